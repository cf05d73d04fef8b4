/*
 * Asks the manager whether this client's office status changed and stores the answer in
 * AcessoPBCliente's static restricted flag. executar runs the same check that
 * verificarSituacaoEscritorio can call directly, and enviarXml reads that flag before each send.
 */
package clientesocket;

import comum.ControleLog;
import comum.ThreadBase;

import comunicacao.SocketUtils;

import dados.DadosRequisicao;
import dados.DadosRetorno;

public class ThreadAlive extends ThreadBase {
    
    ControleLog iControleLog = new ControleLog();

    @Override
    public void acoesExcecao(Exception ex) {
        iControleLog.log("Thread alive cliente : "+ex.getMessage());
    }

    @Override
    public void executar() {
        this.verificarCancelamento();
    }

    /**
     * Sends a type 13 request carrying the client's identifier and version. It returns the reply
     * unchanged, which may be null. Only codes -7 and 1 change the flag; any other code leaves it
     * as it was.
     */
    public DadosRetorno verificarCancelamento() {
        DadosRequisicao dadosRequisicao = new DadosRequisicao();
        iControleLog.log("Inicio ThreadAlive->verificarCancelamento");
        dadosRequisicao.setCodigoIdentificador(AcessoPBCliente.getCodigoIdentificador());
        dadosRequisicao.setTipo(13); // tipo 13 para verificação de alteração de status do escritório
        dadosRequisicao.setVersao(AcessoPBCliente.getVersao());
        DadosRetorno dadosRetorno;
        dadosRetorno = SocketUtils.enviarRequisicaoGerenciador(dadosRequisicao);
        if(dadosRetorno==null){
            iControleLog.log("ThreadAlive->verificarCancelamento dadosRetorno NULO!");
        }else {
            iControleLog.log("ThreadAlive->verificarCancelamento dadosRetorno.getCodigo(): " + dadosRetorno.getCodigo());
            if(dadosRetorno.getMensagem()==null){
                iControleLog.log("ThreadAlive->verificarCancelamento dadosRetorno.getMensagem() NULO!");
            }else {
                iControleLog.log("ThreadAlive->verificarCancelamento dadosRetorno.getMensagem(): " + dadosRetorno.getMensagem());
            }
        }
        // A null reply maps to 0, so it falls to default instead of throwing.
        switch (dadosRetorno == null ? 0 : dadosRetorno.getCodigo()) {
            // While set, enviarXml returns -7 without contacting any server, until a later check
            // returns 1.
            case -7:
                // cliente não existe mais no gerenciador
                AcessoPBCliente.setClienteRestrito(true);
                break;
            case 1:
                // alterar o indicador de cliente restrito
                AcessoPBCliente.setClienteRestrito(false);
                break;
            default:
                break;
        }
        iControleLog.log("Fim ThreadAlive->verificarCancelamento");
        return dadosRetorno;
    }
}
