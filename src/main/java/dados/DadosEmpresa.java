package dados;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

// Dados da empresa identificada pelo CNPJ
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DadosEmpresa {

    // Atributos
    private String cnpj;
    private String razaoSocial;

    // Retorna o CNPJ da empresa
    public String getCnpj() {
        return this.cnpj;
    }

    // Retorna a razão social da empresa
    public String getRazaoSocial() {
        return this.razaoSocial;
    }
}
