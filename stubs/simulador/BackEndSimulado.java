// SIMULADOR (stand-in) do back end, não o back end real: gerenciador, servidor de dados e site de
// atualização numa só aplicação, só com o JDK, escutando em 127.0.0.1 para rodar e testar o cliente.
// Uso: java stubs/simulador/BackEndSimulado.java portaGerenciador portaServidor portaSite versaoAtual [codigosCancelados...]
package simulador;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BackEndSimulado {

    // Empresas conhecidas pelo servidor de dados simulado (CNPJ -> razão social)
    private static final Map<String, String> EMPRESAS = Map.of(
            "11222333000181", "Padaria Pão & Cia Ltda",
            "44555666000172", "Oficina São João ME");

    // Atributos
    private final String versaoAtual;
    private final List<String> cancelados;
    public final ServerSocket gerenciador;
    public final ServerSocket servidor;
    public final HttpServer site;

    // Inicia o gerenciador, o servidor de dados e o site nas portas informadas (0 = porta livre)
    public BackEndSimulado(int aiPortaGerenciador, int aiPortaServidor, int aiPortaSite, String asVersaoAtual, List<String> aCancelados) throws IOException {
        this.versaoAtual = asVersaoAtual;
        this.cancelados = aCancelados;
        this.gerenciador = new ServerSocket(aiPortaGerenciador, 50, InetAddress.getLoopbackAddress());
        this.servidor = new ServerSocket(aiPortaServidor, 50, InetAddress.getLoopbackAddress());
        this.site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), aiPortaSite), 0);
        this.site.createContext("/", this::atenderSite);
        this.site.start();
        this.atender(this.gerenciador, this::responderGerenciador);
        this.atender(this.servidor, this::responderServidor);
    }

    // Inicia o simulador com os argumentos da linha de comando
    public static void main(String[] args) throws IOException {
        new BackEndSimulado(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3],
                Arrays.asList(args).subList(4, args.length));
        System.out.println("Simulador do back end em 127.0.0.1: gerenciador " + args[0] + ", servidor " + args[1] + ", site " + args[2]);
    }

    // Atende as conexões do socket numa thread: um xml recebido, um DadosRetorno em xml respondido
    private void atender(ServerSocket aServerSocket, Function<Element, String> aResposta) {
        new Thread(() -> {
            while (true) {
                try (Socket socket = aServerSocket.accept()) {
                    byte[] lRequisicao = socket.getInputStream().readAllBytes();
                    Element lRaiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(lRequisicao)).getDocumentElement();
                    socket.getOutputStream().write(aResposta.apply(lRaiz).getBytes(StandardCharsets.UTF_8));
                } catch (Exception ex) {
                    System.err.println("Simulador: " + ex);
                }
            }
        }).start();
    }

    // Responde ao gerenciador: versão diferente da atual é -9; depois, conforme o tipo
    private String responderGerenciador(Element aRequisicao) {
        String lsRetorno;
        if (!this.versaoAtual.equals(texto(aRequisicao, "versao"))) {
            lsRetorno = retorno(-9, this.versaoAtual, "");
        }
        else {
            switch (texto(aRequisicao, "tipo")) {
                case "1":
                    lsRetorno = retorno(1, null, "<ip>127.0.0.1</ip><porta>" + this.servidor.getLocalPort() + "</porta><servidorp2p>false</servidorp2p>");
                    break;
                case "2":
                    lsRetorno = retorno(1, null, "");
                    break;
                case "13":
                case "14":
                    lsRetorno = retorno(this.cancelados.contains(texto(aRequisicao, "codigoIdentificador")) ? -7 : 1, null, "");
                    break;
                default:
                    lsRetorno = retorno(-1, "Tipo de requisição desconhecido.", "");
                    break;
            }
        }
        return lsRetorno;
    }

    // Responde ao servidor de dados: consulta de empresa (tipo 8) ou o nome do elemento recebido
    private String responderServidor(Element aRequisicao) {
        String lsRetorno;
        if (aRequisicao.getTagName().equals("dadosRequisicaoCliente") && texto(aRequisicao, "tipo").equals("8")) {
            String lsCnpj = texto(aRequisicao, "cnpj");
            String lsRazaoSocial = EMPRESAS.get(lsCnpj);
            if (lsRazaoSocial == null) {
                lsRetorno = retorno(-1, "Empresa não encontrada.", "");
            }
            else {
                lsRetorno = retorno(1, "<dadosEmpresa><cnpj>" + lsCnpj + "</cnpj><razaoSocial>" + escapar(lsRazaoSocial) + "</razaoSocial></dadosEmpresa>", "");
            }
        }
        else {
            lsRetorno = retorno(1, "Recebido: " + aRequisicao.getTagName(), "");
        }
        return lsRetorno;
    }

    // Atende o site de atualização: o link da versão pedida e o download do arquivo da versão atual
    private void atenderSite(HttpExchange aTroca) throws IOException {
        String lsCaminho = aTroca.getRequestURI().getPath();
        String lsDownload = "/download/cliente-" + this.versaoAtual + ".txt";
        String lsResposta = null;
        if (lsCaminho.equals("/linkAtualizacao.jsp")) {
            Matcher lVersao = Pattern.compile("(^|&)versao=([^&]*)").matcher(String.valueOf(aTroca.getRequestURI().getQuery()));
            boolean lbVersaoAtual = lVersao.find() && lVersao.group(2).equals(this.versaoAtual);
            lsResposta = lbVersaoAtual ? "1|http://" + aTroca.getRequestHeaders().getFirst("Host") + lsDownload : "0|";
        }
        else if (lsCaminho.equals(lsDownload)) {
            lsResposta = "Cliente versão " + this.versaoAtual;
        }
        byte[] lConteudo = (lsResposta == null ? "Não encontrado." : lsResposta + "\n").getBytes(StandardCharsets.UTF_8);
        aTroca.sendResponseHeaders(lsResposta == null ? 404 : 200, lConteudo.length);
        try (OutputStream lSaida = aTroca.getResponseBody()) {
            lSaida.write(lConteudo);
        }
    }

    // Retorna o texto do primeiro elemento com o nome informado, ou vazio
    private static String texto(Element aRaiz, String asNome) {
        NodeList lElementos = aRaiz.getElementsByTagName(asNome);
        return lElementos.getLength() == 0 ? "" : lElementos.item(0).getTextContent();
    }

    // Monta o xml de um DadosRetorno
    private static String retorno(int aiCodigo, String asMensagem, String asOutros) {
        String lsMensagem = asMensagem == null ? "" : "<mensagem>" + escapar(asMensagem) + "</mensagem>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dadosRetorno><codigo>" + aiCodigo + "</codigo>" + lsMensagem + asOutros + "</dadosRetorno>";
    }

    // Escapa o texto para dentro de um elemento xml
    private static String escapar(String asTexto) {
        return asTexto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
