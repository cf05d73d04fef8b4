package comunicacao;

import dados.DadosRetorno;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// Requisições HTTP e downloads do cliente, pelo proxy quando configurado
public class InternetUtils {

    // Envia uma requisição GET e retorna o conteúdo da resposta sem a quebra de linha final
    public DadosRetorno enviaRequisicao(String asUrl) {
        DadosRetorno dadosRetorno;
        try (InputStream lEntrada = ControleProxy.abrirConexao(asUrl).getInputStream()) {
            String lsConteudo = new String(lEntrada.readAllBytes(), StandardCharsets.UTF_8);
            dadosRetorno = new DadosRetorno(1, lsConteudo.replaceFirst("\\r?\\n$", ""));
        } catch (Exception ex) {
            dadosRetorno = new DadosRetorno(-1, "Erro na requisição " + asUrl + ": " + ex);
        }
        return dadosRetorno;
    }

    // Baixa o arquivo do link na pasta temporária do sistema e retorna o caminho dele
    public DadosRetorno realizarDownload(String asLink) {
        DadosRetorno dadosRetorno;
        try (InputStream lEntrada = ControleProxy.abrirConexao(asLink).getInputStream()) {
            String lsCaminho = new URL(asLink).getPath();
            File lArquivo = new File(System.getProperty("java.io.tmpdir"), lsCaminho.substring(lsCaminho.lastIndexOf('/') + 1));
            Files.copy(lEntrada, lArquivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
            dadosRetorno = new DadosRetorno(1, lArquivo.getAbsolutePath());
        } catch (Exception ex) {
            dadosRetorno = new DadosRetorno(-1, "Erro no download " + asLink + ": " + ex);
        }
        return dadosRetorno;
    }
}
