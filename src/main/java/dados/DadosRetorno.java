package dados;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

// Retorno de uma requisição: código (1 = sucesso), mensagem e, do gerenciador, o servidor a usar
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DadosRetorno {

    // Atributos
    private int codigo;
    private String mensagem;
    private String ip;
    private int porta;
    private boolean servidorp2p;

    // Construtor usado pelo JAXB
    public DadosRetorno() {
    }

    // Cria o retorno apenas com o código
    public DadosRetorno(int aiCodigo) {
        this.codigo = aiCodigo;
    }

    // Cria o retorno com o código e a mensagem
    public DadosRetorno(int aiCodigo, String asMensagem) {
        this.codigo = aiCodigo;
        this.mensagem = asMensagem;
    }

    // Retorna o código do retorno
    public int getCodigo() {
        return this.codigo;
    }

    // Retorna a mensagem do retorno
    public String getMensagem() {
        return this.mensagem;
    }

    // Retorna o IP do servidor indicado pelo gerenciador
    public String getIp() {
        return this.ip;
    }

    // Retorna a porta do servidor indicado pelo gerenciador
    public int getPorta() {
        return this.porta;
    }

    // Indica se o servidor indicado pelo gerenciador é P2P
    public boolean isServidorp2p() {
        return this.servidorp2p;
    }
}
