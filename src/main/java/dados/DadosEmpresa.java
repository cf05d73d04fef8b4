package dados;

import javax.xml.bind.annotation.XmlRootElement;

// Dados da empresa identificada pelo CNPJ
@XmlRootElement
public class DadosEmpresa {

    // Atributos
    private String cnpj;
    private String razaoSocial;

    // Retorna o CNPJ da empresa
    public String getCnpj() {
        return this.cnpj;
    }

    // Atribui o CNPJ da empresa
    public void setCnpj(String asCnpj) {
        this.cnpj = asCnpj;
    }

    // Retorna a razão social da empresa
    public String getRazaoSocial() {
        return this.razaoSocial;
    }

    // Atribui a razão social da empresa
    public void setRazaoSocial(String asRazaoSocial) {
        this.razaoSocial = asRazaoSocial;
    }
}
