/*
 * Runs AcessoPBCliente against one BackEndSimulado shared by all tests, with current version 2.0
 * and identifier 99 cancelled. The client's settings are reset before every test because
 * identifier, version and restriction are static and some tests change them. The tests cover
 * routing to the data server, company lookup, the -7 cancellation code, the alive thread, the -3
 * and -1 failure codes, version download, the proxy, note compression and key validation.
 */
package clientesocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dados.DadosRetorno;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import simulador.BackEndSimulado;

// Testes dos trabalhos do cliente contra o simulador do back end
public class AcessoPBClienteTest {

    /**
     * Absent from the simulator's cancelled list, so its situation checks answer 1, while
     * CANCELADO is listed and gets -7.
     */
    private static final long ATIVO = 10;
    private static final long CANCELADO = 99;
    private static BackEndSimulado backEnd;
    private AcessoPBCliente acessoPBCliente;

    @BeforeClass
    public static void iniciarBackEnd() throws Exception {
        // Port 0 lets the system choose free ports, which are read back below. Version 2.0 must
        // match setVersao in configurarCliente, or the gerenciador answers -9 to every request.
        backEnd = new BackEndSimulado(0, 0, 0, "2.0", List.of(String.valueOf(CANCELADO)));
    }

    @Before
    public void configurarCliente() {
        this.acessoPBCliente = new AcessoPBCliente();
        this.acessoPBCliente.setIPGerenciador("127.0.0.1");
        this.acessoPBCliente.setPortaGerenciador(backEnd.gerenciador.getLocalPort());
        this.acessoPBCliente.setLinkAtualizacao("http://127.0.0.1:" + backEnd.site.getAddress().getPort());
        this.acessoPBCliente.setUsaProxy(false);
        AcessoPBCliente.setCodigoIdentificador(ATIVO);
        AcessoPBCliente.setVersao("2.0");
        // Reset because a cancelled check leaves the static restriction set for the next test.
        AcessoPBCliente.setClienteRestrito(false);
    }

    @Test
    public void enviarXmlChegaAoServidorIndicadoPeloGerenciador() {
        DadosRetorno dadosRetorno = this.acessoPBCliente.enviarXml("<notaFiscal><numero>1</numero></notaFiscal>");
        assertEquals(1, dadosRetorno.getCodigo());
        // For anything but a tipo 8 client request, the data server echoes the root tag, so this
        // shows the XML reached the server the gerenciador pointed to.
        assertEquals("Recebido: notaFiscal", dadosRetorno.getMensagem());
    }

    @Test
    public void consultarEmpresaPeloCnpj() {
        DadosRetorno dadosRetorno = this.acessoPBCliente.consultarEmpresa("11222333000181");
        // This CNPJ is in the simulator's map, and the ampersand it escapes must come back intact.
        assertEquals("Padaria Pão & Cia Ltda", this.acessoPBCliente.converterRetorno(dadosRetorno).getRazaoSocial());
        dadosRetorno = this.acessoPBCliente.consultarEmpresa("00000000000000");
        assertEquals(-1, dadosRetorno.getCodigo());
        assertNull(this.acessoPBCliente.converterRetorno(dadosRetorno));
    }

    @Test
    public void escritorioCanceladoRestringeEAtivoLibera() {
        AcessoPBCliente.setCodigoIdentificador(CANCELADO);
        assertEquals(-7, this.acessoPBCliente.verificarSituacaoEscritorio().getCodigo());
        DadosRetorno dadosRetorno = this.acessoPBCliente.enviarXml("<notaFiscal/>");
        assertEquals(-7, dadosRetorno.getCodigo());
        // The simulator's -7 reply carries no message, so this text is produced by the client.
        assertEquals("Cliente cancelado.", dadosRetorno.getMensagem());
        AcessoPBCliente.setCodigoIdentificador(ATIVO);
        assertEquals(1, this.acessoPBCliente.verificarSituacaoEscritorio().getCodigo());
        assertEquals(1, this.acessoPBCliente.enviarXml("<notaFiscal/>").getCodigo());
    }

    @Test(timeout = 10000)
    public void situacaoEscritorioComThreadAliveRodando() throws Exception {
        this.acessoPBCliente.iniciarThreadAlive();
        // aguarda a thread terminar a primeira verificação e esperar pela próxima
        while (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Thread-Alive-Cliente") && t.getState() == Thread.State.TIMED_WAITING)) {
            Thread.sleep(20);
        }
        assertEquals(1, this.acessoPBCliente.verificarSituacaoEscritorio().getCodigo());
        this.acessoPBCliente.interromperThreadAlive();
    }

    @Test(timeout = 10000)
    public void threadAliveVerificaJaNoInicioEPara() throws Exception {
        AcessoPBCliente.setCodigoIdentificador(CANCELADO);
        this.acessoPBCliente.iniciarThreadAlive();
        // Only a check of identifier 99 sets the restriction, so this loop ending shows the thread
        // checked at start instead of after one interval.
        while (!AcessoPBCliente.isClienteRestrito()) {
            Thread.sleep(20);
        }
        this.acessoPBCliente.interromperThreadAlive();
        // Joins the thread by name for up to one second; if it no longer exists, nothing is
        // asserted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Thread-Alive-Cliente")) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void situacaoBoxE() {
        assertEquals(1, this.acessoPBCliente.verificarSituacaoBoxE().getCodigo());
        AcessoPBCliente.setCodigoIdentificador(CANCELADO);
        assertEquals(-7, this.acessoPBCliente.verificarSituacaoBoxE().getCodigo());
    }

    @Test
    public void gerenciadorFechadoOuQueNaoRespondeDadosRetorno() throws Exception {
        int liPortaFechada;
        // Binding port 0 and closing it at once yields a port that is most likely closed, so
        // connecting fails with -3.
        try (ServerSocket serverSocket = new ServerSocket(0)) {
            liPortaFechada = serverSocket.getLocalPort();
        }
        this.acessoPBCliente.setPortaGerenciador(liPortaFechada);
        assertEquals(-3, this.acessoPBCliente.verificarSituacaoBoxE().getCodigo());
        // The HTTP site accepts the connection but does not answer with DadosRetorno XML, so
        // parsing fails with -1.
        this.acessoPBCliente.setPortaGerenciador(backEnd.site.getAddress().getPort());
        assertEquals(-1, this.acessoPBCliente.verificarSituacaoBoxE().getCodigo());
    }

    @Test
    public void versaoNaoSuportadaBaixaANovaVersao() throws Exception {
        AcessoPBCliente.setVersao("1.0");
        DadosRetorno dadosRetorno = this.acessoPBCliente.enviarXml("<notaFiscal/>");
        // Version 1.0 gets -9 carrying 2.0. Code 6 returns the path of the downloaded file, whose
        // body is the site's download text.
        assertEquals(6, dadosRetorno.getCodigo());
        assertEquals("Cliente versão 2.0\n", Files.readString(Paths.get(dadosRetorno.getMensagem())));
        // The site answers 0| for any version but the current one, which the client reports as -1.
        assertEquals(-1, this.acessoPBCliente.downloadNovaVersao("3.0").getCodigo());
    }

    @Test
    public void atualizacaoPeloProxy() {
        // A .invalid host never resolves, so success shows both requests went through the proxy.
        // The site builds the download link from the Host header, which keeps that host.
        this.acessoPBCliente.setLinkAtualizacao("http://atualizacao.invalid");
        this.acessoPBCliente.setUsaProxy(true);
        this.acessoPBCliente.setDadosProxy("127.0.0.1", backEnd.site.getAddress().getPort(), "usuario", "senha");
        DadosRetorno dadosRetorno = this.acessoPBCliente.downloadNovaVersao("2.0");
        assertEquals(1, dadosRetorno.getCodigo());
        assertTrue(Files.exists(Paths.get(dadosRetorno.getMensagem())));
    }

    @Test
    public void prepararNotaEnvioCompactaEmBase64() throws Exception {
        String lsNota = "<nota>Serviço de manutenção</nota>";
        byte[] lCompactado = Base64.getDecoder().decode(this.acessoPBCliente.prepararNotaEnvio(lsNota));
        // Base64 decoding then gunzipping must give back the note, accented characters included.
        String lsNotaDescompactada = new String(new GZIPInputStream(new ByteArrayInputStream(lCompactado)).readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(lsNota, lsNotaDescompactada);
    }

    @Test
    public void validarIdentificadorRecusaChavesInvalidas() {
        assertFalse(this.acessoPBCliente.validarIdentificador(null));
        assertFalse(this.acessoPBCliente.validarIdentificador(""));
        assertFalse(this.acessoPBCliente.validarIdentificador("12345a7"));
        // By the module-11 rule in ControleNumeroSerie, 123456789 sums to 202, leaving remainder 4
        // and check digit 7, so a final 0 fails.
        assertFalse(this.acessoPBCliente.validarIdentificador("1234567890"));
    }
}
