package dados;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

// Requisição do cliente ao servidor com o CNPJ da empresa consultada
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DadosRequisicaoCliente extends DadosRequisicao {

    // Atributos
    private String cnpj;

    // Atribui o CNPJ da empresa consultada
    public void setCnpj(String asCnpj) {
        this.cnpj = asCnpj;
    }
}
