package comum;

import dados.DadosEmpresa;
import dados.DadosRetorno;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

// Conversão do xml recebido nas classes de dados
public class JAXBUtils {

    // Converte o xml nos dados da empresa
    public static DadosEmpresa xmlToDadosEmpresa(String asXml) throws JAXBException {
        return JAXBUtils.xmlToObjeto(asXml, DadosEmpresa.class);
    }

    // Converte o xml nos dados de retorno de uma requisição
    public static DadosRetorno xmlToDadosRetorno(String asXml) throws JAXBException {
        return JAXBUtils.xmlToObjeto(asXml, DadosRetorno.class);
    }

    // Converte o xml em um objeto da classe informada
    private static <T> T xmlToObjeto(String asXml, Class<T> aClasse) throws JAXBException {
        return aClasse.cast(JAXBContext.newInstance(aClasse).createUnmarshaller().unmarshal(new StringReader(asXml)));
    }
}
