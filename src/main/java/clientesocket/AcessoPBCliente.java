package clientesocket;

import comum.ControleLog;
import comum.ControleNumeroSerie;
import comum.Enderecos;
import comum.JAXBUtils;

import comunicacao.ControleProxy;
import comunicacao.InternetUtils;
import comunicacao.SocketUtils;

import dados.DadosEmpresa;
import dados.DadosRequisicao;
import dados.DadosRequisicaoCliente;
import dados.DadosRetorno;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JOptionPane;
import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.JAXBException;

public class AcessoPBCliente {

    // Constantes
    private static final int TEMPO_SLEEP_CONEXAO = 15000;
    private static final int TEMPO_THREAD_ALIVE = 3600;

    // Atributos
    private static long codigoIdentificador;
    private static String versao;
    private String ip;
    private int porta;
    private boolean autenticarEnderecoComunicacao = true;
    private boolean servidorP2P = false;
    private boolean solicitouTesteComunicao = false;
    private int tentativasComunicacao;
    private static String arquivoBaixado;
    // Objetos
    private static boolean clienteRestrito = false;
    private final ThreadAlive threadAlive = new ThreadAlive();
    private final InternetUtils internetUtils = new InternetUtils();
    ControleLog iControleLog = new ControleLog();

    // Método para retornar o código de identificação para o processo de comunicação
    public static long getCodigoIdentificador() {
        return AcessoPBCliente.codigoIdentificador;
    }

    // Atribui o código de identificação para processo de comunicação
    public static void setCodigoIdentificador(long codigoIdentificador) {
        AcessoPBCliente.codigoIdentificador = codigoIdentificador;
    }

    // Método para retornar a versão atual do cliente
    public static String getVersao() {
        return AcessoPBCliente.versao;
    }

    // Atribui a versão atual do cliente
    public static void setVersao(String asVersao) {
        AcessoPBCliente.versao = asVersao;
    }

    private String getIp() {
        return this.ip;
    }

    private void setIp(String ip) {
        this.ip = ip;
    }

    private int getPorta() {
        return this.porta;
    }

    private void setPorta(int porta) {
        this.porta = porta;
    }

    private boolean isAutenticarEnderecoComunicacao() {
        return this.autenticarEnderecoComunicacao;
    }

    private void setAutenticarEnderecoComunicacao(boolean autenticarEnderecoComunicacao) {
        this.autenticarEnderecoComunicacao = autenticarEnderecoComunicacao;
    }

    private boolean isServidorP2P() {
        return this.servidorP2P;
    }

    private void setServidorP2P(boolean servidorP2P) {
        this.servidorP2P = servidorP2P;
    }

    private int getTentativasComunicacao() {
        return this.tentativasComunicacao;
    }

    private void setTentativasComunicacao(int tentativasComunicacao) {
        this.tentativasComunicacao = tentativasComunicacao;
    }

    public boolean isSolicitouTesteComunicao() {
        return this.solicitouTesteComunicao;
    }

    public void setSolicitouTesteComunicao(boolean solicitouTesteComunicao) {
        this.solicitouTesteComunicao = solicitouTesteComunicao;
    }

    public static boolean isClienteRestrito() {
        return clienteRestrito;
    }

    public static void setClienteRestrito(boolean clienteRestrito) {
        AcessoPBCliente.clienteRestrito = clienteRestrito;
    }

    // Atribui se o cliente deve ou não utilizar proxy
    // Deve ser chamado antes de atribuir os dados do proxy e de qualquer operação com a classe
    public void setUsaProxy(boolean usaProxy) {
        ControleProxy.setUsaProxy(usaProxy);
    }

    // Atribui os dados do proxy para o controle de proxy da comunicação
    public void setDadosProxy(String endereco, int porta, String usuario, String senha) {
        ControleProxy.setEndereco(endereco);
        ControleProxy.setPorta(porta);
        ControleProxy.setUsuario(usuario);
        ControleProxy.setSenha(senha);
    }

    public static String getArquivoBaixado() {
        return arquivoBaixado;
    }

    public static void setArquivoBaixado(String arquivoBaixado) {
        AcessoPBCliente.arquivoBaixado = arquivoBaixado;
    }

    // Envia uma requisição de teste de comunicação P2P com o servidor
    private DadosRetorno solicitaTesteComunicacaoP2P() {
        DadosRetorno dadosRetorno;
        // envia requisição de teste de comunicação apenas uma vez
        if (! this.isSolicitouTesteComunicao()) {
            DadosRequisicao dadosRequisicao = new DadosRequisicao();
            dadosRequisicao.setTipo(2);
            dadosRequisicao.setCodigoIdentificador(AcessoPBCliente.getCodigoIdentificador());
            dadosRequisicao.setVersao(AcessoPBCliente.getVersao());
            dadosRetorno = SocketUtils.enviarRequisicaoGerenciador(dadosRequisicao);
            // ativa o controle para indicar que a solicitação já foi feita
            this.setSolicitouTesteComunicao(true);
        }
        else {
            dadosRetorno = new DadosRetorno(1);
        }
        dadosRetorno = this.verificaRetornoVersaoNaoSuportada(dadosRetorno);
        return dadosRetorno;
    }

    // Verifica se os dados do servidor recebidos são iguais aos que estão cadastrados no cliente
    private boolean verificaDadosServidorIgual(DadosRetorno dadosRetorno) {
        boolean lbRetorno = false;
        // verifica se os dados do servidor são iguais
        if ((this.getIp() != null) && (this.getIp().equalsIgnoreCase(dadosRetorno.getIp())) && (this.getPorta() == dadosRetorno.getPorta()))  {
            lbRetorno = true;
        }
        return lbRetorno;
    }

    // Executa o sleep da thread entre tentativas de conexão
    private void sleepConexao() {
        try {
            iControleLog.log("Aguardando "+(TEMPO_SLEEP_CONEXAO/1000)+" segundos.");
            Thread.sleep(TEMPO_SLEEP_CONEXAO);
        } catch (InterruptedException ex) {
            iControleLog.log("Erro na sleepConexao da Thread: " + ex.getMessage());
        }
    }

    // Identifica o endereço do servidor que o cliente irá se comunicar
    private DadosRetorno identificarServidor() {
        DadosRetorno dadosRetorno;
        int numeroTentativasConexao = 0;
        iControleLog.log("Inicio identificando servidor");
        if (this.isAutenticarEnderecoComunicacao()) {
            DadosRequisicao dadosRequisicao = new DadosRequisicao();
            dadosRequisicao.setTipo(1); // requisição de autenticação do servidor
            dadosRequisicao.setCodigoIdentificador(AcessoPBCliente.getCodigoIdentificador());
            dadosRequisicao.setVersao(AcessoPBCliente.getVersao());
            dadosRetorno = SocketUtils.enviarRequisicaoGerenciador(dadosRequisicao);
            if (dadosRetorno.getCodigo() == -3){// tenta reenviar a
                // requisição após TEMPO_SLEEP_CONEXAO 
                while (numeroTentativasConexao < 5) {                    
                    iControleLog.log(2,"Erro na requisição ao Gerenciador");
                    this.sleepConexao();
                    numeroTentativasConexao++;
                    iControleLog.log("inicio tentativas identificarServidor: " + numeroTentativasConexao);
                    dadosRetorno = SocketUtils.enviarRequisicaoGerenciador(dadosRequisicao);
                    if (dadosRetorno.getCodigo() == -3){
                        continue;
                    }else{
                        iControleLog.log("Sucesso na requisição ao Gerenciador: " + numeroTentativasConexao);
                        break;
                    }
                }
            }
            switch (dadosRetorno.getCodigo()) {
                case 1:
                    // recuperou os dados do servidor com sucesso
                    if (this.verificaDadosServidorIgual(dadosRetorno)) {
                        // solicita o teste de comunicação se o servidor for p2p
                        if (dadosRetorno.isServidorp2p()) {
                            this.solicitaTesteComunicacaoP2P();
                        }
                        iControleLog.log("Servidor igual");
                        this.sleepConexao();
                    }
                    this.setIp(dadosRetorno.getIp());
                    this.setPorta(dadosRetorno.getPorta());
                    // indica que este cliente não precisa mais autenticar o servidor
                    // envia a próxima requisição para o servidor definido no gerenciador
                    this.setAutenticarEnderecoComunicacao(false);
                    this.setServidorP2P(dadosRetorno.isServidorp2p());
                    break;
                case -9:
                    // verifica se a versão do cliente é suportada
                    dadosRetorno = this.verificaRetornoVersaoNaoSuportada(dadosRetorno);
                    break;
                default:
                    break;
            }
        }
        else {
            dadosRetorno = new DadosRetorno(1);
        }
        iControleLog.log("Fim identificando servidor");
        return dadosRetorno;
    }

    // Envia o xml para o servidor autenticado
    public DadosRetorno enviarXml(String asXml) {
        iControleLog.setCodigoIdentificador(AcessoPBCliente.getCodigoIdentificador());
        iControleLog.log("Inicio envio : " + asXml);
        DadosRetorno lDadosRetorno;
        // verifica se o cliente não está restrito
        if (! AcessoPBCliente.isClienteRestrito()) {
            lDadosRetorno = this.identificarServidor();
            // se houve algum problema na autenticação do servidor, o xml não é enviado
            if (lDadosRetorno.getCodigo() == 1) {
                // envia o xml para o servidor autenticado
                lDadosRetorno = SocketUtils.enviarRequisicaoServidor(asXml, this.getIp(), this.getPorta());
                // Em caso de erro na comunicação tentar novamente (até 5 tentativas)
                if (lDadosRetorno.getCodigo() == -3) {
                    iControleLog.log("inicio tentativas: " + this.getTentativasComunicacao());
                    if(this.getTentativasComunicacao() < 5){
                        this.setTentativasComunicacao(this.getTentativasComunicacao() + 1);
                        //Se deu erro na comunicacao via servidor direto, refaz comunicacao 
                        //com gerenciador para verificar se o servidor mudou.
                        this.setAutenticarEnderecoComunicacao(true);
                        lDadosRetorno = this.enviarXml(asXml);
                        iControleLog.log("retorno tentativa : " + lDadosRetorno.getCodigo()+" : "+lDadosRetorno.getMensagem());
                    }else{
                        iControleLog.log("Passou de 5 tentativas sem sucesso." + asXml);
                    }                  
                }
                // zera as tentativas para na proxima a variavel ja esteja zerada.
                this.setTentativasComunicacao(0);
                // permitir que na proxima interacao envie a solicitacao teste comunicacao
                this.setSolicitouTesteComunicao(false);
            }
            lDadosRetorno = this.verificaRetornoVersaoNaoSuportada(lDadosRetorno);
            iControleLog.log("Fim envio : " + asXml);
            iControleLog.log("Retorno : " + lDadosRetorno.getCodigo()+" : "+lDadosRetorno.getMensagem());
        }
        else {
            lDadosRetorno = new DadosRetorno(-7, "Cliente cancelado.");
        }
        return lDadosRetorno;
    }

    // Método para retornar os dados da empresa apartir do cnpj.
    public DadosRetorno consultarEmpresa(String cnpj) {
        DadosRequisicaoCliente dadosRequisicaoCliente = new DadosRequisicaoCliente();
        dadosRequisicaoCliente.setTipo(8);
        dadosRequisicaoCliente.setCodigoIdentificador(AcessoPBCliente.codigoIdentificador);
        dadosRequisicaoCliente.setCnpj(cnpj);
        DadosRetorno dadosRetorno;
        try {
            dadosRetorno = this.enviarXml(dadosRequisicaoCliente.toXML());
        } catch (JAXBException ex) {
            dadosRetorno = new DadosRetorno(-1, "Problema ao transformar o objeto de requisição em XML.");
        }
        return dadosRetorno;
    }

    // Método para converter o retorno de uma requisição em objeto empresa
    public DadosEmpresa converterRetorno(DadosRetorno dadosRetorno) {
        DadosEmpresa dadosEmpresa;
        try {
            dadosEmpresa = JAXBUtils.xmlToDadosEmpresa(dadosRetorno.getMensagem());
        } catch (JAXBException ex) {
            dadosEmpresa = null;
        }
        return dadosEmpresa;
    }

    // Método para alimentar o IP do gerenciador.
    // Deve ser chamado antes de iniciarThreadAlive e de qualquer operação com a classe
    public void setIPGerenciador(String ip) {
        Enderecos.setIpGerenciador(ip);
    }

    // Método para retornar o IP do gerenciador setado.
    public String getIPGerenciador() {
        return Enderecos.getIpGerenciador();
    }

    // Método para alimentar a porta do gerenciador.
    // Deve ser chamado antes de iniciarThreadAlive e de qualquer operação com a classe
    public void setPortaGerenciador(int porta) {
        Enderecos.setPortaGerenciador(porta);
    }

    // Método para retornar a porta do gerenciador setado.
    public int getPortaGerenciador() {
        return Enderecos.getPortaGerenciador();
    }

    // Método para alimentar o link de atualização do sistema.
    // Deve ser chamado antes de de qualquer operação com a classe
    public void setLinkAtualizacao(String link) {
        Enderecos.setLinkAtualizacao(link);
    }

    // Método para retornar o link de atualização do sistema setado.
    public String getLinkAtualizacao() {
        return Enderecos.getLinkAtualizacao();
    }

    // Inicia a Thread que verifica a situação deste cliente
    public DadosRetorno iniciarThreadAlive() {
        DadosRetorno dadosRetorno;
        try {
            threadAlive.setTempoSleep(TEMPO_THREAD_ALIVE);
            Thread thread = new Thread(threadAlive);
            thread.setName("Thread-Alive-Cliente");
            thread.start();
            dadosRetorno = new DadosRetorno(1);
        }
        catch (Exception ex) {
            dadosRetorno = new DadosRetorno(-1, "Erro ao iniciar a ThreadAlive: " + ex.getMessage());
        }
        return dadosRetorno;
    }

    // Método para interromper a Thread que verifica a situação deste cliente
    public void interromperThreadAlive() {
        threadAlive.setPararThread(true);
        threadAlive.aguardarThreadFinalizada();
    }

    // Método para preparar a String de Nota para envio - compressão e codificação base64
    public String prepararNotaEnvio(String asNota) {
        String lsConteudoAjustado = "";
        try {
            //compacta com gzip e converte para base64
            ByteArrayOutputStream baostream = new ByteArrayOutputStream();
            OutputStream outStream = new GZIPOutputStream(baostream);
            outStream.write(asNota.getBytes("UTF-8"));
            outStream.close();
            byte[] compressedBytes = baostream.toByteArray();
            lsConteudoAjustado  = DatatypeConverter.printBase64Binary(compressedBytes);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Erro : "+ex.getMessage());
        }
        return lsConteudoAjustado;
    }

    // Método para retornar a situação do escritório junto ao gerenciador
    public DadosRetorno verificarSituacaoEscritorio() {
        DadosRetorno dadosRetorno;
        iControleLog.log("Inicio AcessoPBCliente->verificarSituacaoEscritorio.");
        if(threadAlive.isThreadExecutando()){
            // Aguarda a thread fazer esta operação e finaliza para prosseguir!
            threadAlive.setAguardarOperacaoSincrona(true);
            // Pausou a Thread
            threadAlive.aguardarThreadPausada();
            // agora executa esta operação
            dadosRetorno = threadAlive.verificarCancelamento();
            // Solicito a finalização da pausa
            threadAlive.setAguardarOperacaoSincrona(false);
        }
        else{
            // Agora executa a operação
            dadosRetorno = threadAlive.verificarCancelamento();
        }
        if(dadosRetorno==null){
            iControleLog.log("AcessoPBCliente->verificarSituacaoEscritorio dadosRetorno NULO!");
        }else {
            iControleLog.log("AcessoPBCliente->verificarSituacaoEscritorio dadosRetorno.getCodigo(): " + dadosRetorno.getCodigo());
            if(dadosRetorno.getMensagem()==null){
                iControleLog.log("AcessoPBCliente->verificarSituacaoEscritorio dadosRetorno.getMensagem() NULO!");
            }else {
                iControleLog.log("AcessoPBCliente->verificarSituacaoEscritorio dadosRetorno.getMensagem(): " + dadosRetorno.getMensagem());
            }
        }
        iControleLog.log("Fim AcessoPBCliente->verificarSituacaoEscritorio");
        return dadosRetorno;
    }

    // Verifica a situação do BoxE junto ao gerenciador
    public DadosRetorno verificarSituacaoBoxE() {
        DadosRequisicao dadosRequisicao = new DadosRequisicao();
        dadosRequisicao.setTipo(14);
        dadosRequisicao.setCodigoIdentificador(AcessoPBCliente.getCodigoIdentificador());
        dadosRequisicao.setVersao(AcessoPBCliente.getVersao());
        DadosRetorno dadosRetorno;
        dadosRetorno = SocketUtils.enviarRequisicaoGerenciador(dadosRequisicao);
        dadosRetorno = this.verificaRetornoVersaoNaoSuportada(dadosRetorno);
        return dadosRetorno;
    }

    // Método para validar a chave retornada pelo gerenciador
    public boolean validarIdentificador(String asIdentificador) {
        ControleNumeroSerie controleNumeroSerie = new ControleNumeroSerie();
        boolean lbIdentificadorValido = controleNumeroSerie.ValidarIdentificador(asIdentificador);
        return lbIdentificadorValido;
    }

    // Verifica se a versão do cliente é suportada na resposta obtida
    // Caso não seja, baixa a nova versão e retorna o arquivo baixado
    public DadosRetorno verificaRetornoVersaoNaoSuportada(DadosRetorno aDadosRetorno) {
        DadosRetorno dadosRetorno = null;
        if (aDadosRetorno.getCodigo()== -9) {
            if (this.downloadNovaVersao(aDadosRetorno.getMensagem()).getCodigo() == 1) {
                dadosRetorno = new DadosRetorno(6, AcessoPBCliente.getArquivoBaixado());
            }
        }
        if (dadosRetorno == null) {
            dadosRetorno = aDadosRetorno;
        }
        return dadosRetorno;
    }

    // Baixa a nova versão do software
    public DadosRetorno downloadNovaVersao(String asVersao) {
        iControleLog.log("Iniciando downloadNovaVersao...");
        String lsLinkSGD;
        DadosRetorno dadosRetorno;
        lsLinkSGD = Enderecos.getLinkAtualizacao() + "/linkAtualizacao.jsp?tipo=3&sistemaVersao=0&versao=" + asVersao;
        dadosRetorno = internetUtils.enviaRequisicao(lsLinkSGD);
        if(dadosRetorno.getCodigo() == 1){
            String lsRetornoSGD = dadosRetorno.getMensagem();
            dadosRetorno = this.validaRetornoSGD(lsRetornoSGD);
            if(dadosRetorno.getCodigo() == 1){
                String lsLinkDownload = dadosRetorno.getMensagem();
                dadosRetorno = internetUtils.realizarDownload(lsLinkDownload);
                if(dadosRetorno.getCodigo() == 1){
                    AcessoPBCliente.setArquivoBaixado(dadosRetorno.getMensagem());
                    iControleLog.log("Arquivo baixado: " + dadosRetorno.getMensagem());
                }else{
                    iControleLog.log(2,"Erro ao realizar download:" + dadosRetorno.getMensagem());
                }
            }
        }else{
            iControleLog.log(2,"Erro ao enviar requisição para o SGD:" + dadosRetorno.getMensagem());
        }        
        iControleLog.log("Fim downloadNovaVersao...");
        return dadosRetorno;
    } 

    // Valida e retorna o link de download, caso ok
    private DadosRetorno validaRetornoSGD(String asRetornoSGD){
        String lsMensagemErro = "";
        DadosRetorno dadosRetorno = null;
        if(asRetornoSGD != null){
            int liPosPipe = asRetornoSGD.indexOf("|");
            if(liPosPipe > 0){
                String lsLinkDownload = asRetornoSGD.substring(liPosPipe+1,asRetornoSGD.length());
                if(lsLinkDownload != null && !lsLinkDownload.trim().equals("")){
                    dadosRetorno = new DadosRetorno(1,lsLinkDownload);
                }else{
                    lsMensagemErro = "Link de download inválido.";
                }
            }else{
                lsMensagemErro = "Retorno do SGD inválido.";
            }
        }else{
            lsMensagemErro = "Retorno do SGD nulo.";
        }
        if(dadosRetorno == null){
            dadosRetorno = new DadosRetorno(-1,lsMensagemErro);
            iControleLog.log(2,lsMensagemErro);
        }
        return dadosRetorno;
    }

}
