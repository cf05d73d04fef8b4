/*
 * Sends one XML request per TCP connection and turns the reply into a DadosRetorno.
 * enviarRequisicaoGerenciador marshals the request and targets the address held in Enderecos, so
 * those setters must run first. enviarRequisicaoServidor writes the request, half-closes, reads to
 * end of stream and unmarshals the reply. Failures come back as return codes rather than
 * exceptions: -3 when connecting or exchanging bytes fails, and -1 when the request cannot be
 * marshalled or the reply is not a DadosRetorno.
 */
package comunicacao;

import comum.Enderecos;
import comum.JAXBUtils;

import dados.DadosRequisicao;
import dados.DadosRetorno;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBException;

// Comunicação por socket: uma requisição xml por conexão, respondida com um DadosRetorno em xml
public class SocketUtils {

    // Envia a requisição ao gerenciador no endereço configurado
    public static DadosRetorno enviarRequisicaoGerenciador(DadosRequisicao aDadosRequisicao) {
        DadosRetorno dadosRetorno;
        try {
            dadosRetorno = SocketUtils.enviarRequisicaoServidor(aDadosRequisicao.toXML(), Enderecos.getIpGerenciador(), Enderecos.getPortaGerenciador());
        } catch (JAXBException ex) {
            dadosRetorno = new DadosRetorno(-1, "Problema ao transformar o objeto de requisição em XML.");
        }
        return dadosRetorno;
    }

    // Envia o xml ao servidor informado e retorna a resposta dele
    public static DadosRetorno enviarRequisicaoServidor(String asXml, String asIp, int aiPorta) {
        DadosRetorno dadosRetorno;
        String lsResposta;
        try (Socket socket = new Socket(asIp, aiPorta)) {
            socket.getOutputStream().write(asXml.getBytes(StandardCharsets.UTF_8));
            // Half-closing the output sends end of stream, which a peer reading all bytes must see
            // before it answers; without it both sides would block.
            socket.shutdownOutput();
            lsResposta = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return new DadosRetorno(-3, "Sem comunicação com " + asIp + ":" + aiPorta + ": " + ex.getMessage());
        }
        try {
            dadosRetorno = JAXBUtils.xmlToDadosRetorno(lsResposta);
        } catch (JAXBException ex) {
            dadosRetorno = new DadosRetorno(-1, "Retorno inválido de " + asIp + ":" + aiPorta + ".");
        }
        return dadosRetorno;
    }
}
