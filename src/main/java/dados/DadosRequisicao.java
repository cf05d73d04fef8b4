package dados;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

// Requisição enviada ao gerenciador: tipo, código de identificação e versão do cliente
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DadosRequisicao {

    // Atributos
    private int tipo;
    private long codigoIdentificador;
    private String versao;

    // Atribui o tipo da requisição
    public void setTipo(int aiTipo) {
        this.tipo = aiTipo;
    }

    // Atribui o código de identificação do cliente
    public void setCodigoIdentificador(long alCodigoIdentificador) {
        this.codigoIdentificador = alCodigoIdentificador;
    }

    // Atribui a versão do cliente
    public void setVersao(String asVersao) {
        this.versao = asVersao;
    }

    // Converte a requisição em xml
    public String toXML() throws JAXBException {
        StringWriter lXml = new StringWriter();
        JAXBContext.newInstance(this.getClass()).createMarshaller().marshal(this, lXml);
        return lXml.toString();
    }
}
