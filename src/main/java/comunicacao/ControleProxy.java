package comunicacao;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

// Controle do proxy HTTP usado pela comunicação do cliente
public class ControleProxy {

    // Atributos
    private static boolean usaProxy = false;
    private static String endereco;
    private static int porta;
    private static String usuario;
    private static String senha;

    // Atribui se o proxy deve ser usado
    public static void setUsaProxy(boolean abUsaProxy) {
        ControleProxy.usaProxy = abUsaProxy;
    }

    // Atribui o endereço do proxy
    public static void setEndereco(String asEndereco) {
        ControleProxy.endereco = asEndereco;
    }

    // Atribui a porta do proxy
    public static void setPorta(int aiPorta) {
        ControleProxy.porta = aiPorta;
    }

    // Atribui o usuário do proxy
    public static void setUsuario(String asUsuario) {
        ControleProxy.usuario = asUsuario;
    }

    // Atribui a senha do proxy
    public static void setSenha(String asSenha) {
        ControleProxy.senha = asSenha;
    }

    // Abre a conexão com a url, pelo proxy quando ele está em uso
    public static URLConnection abrirConexao(String asUrl) throws IOException {
        URL lUrl = new URL(asUrl);
        URLConnection lConexao;
        if (ControleProxy.usaProxy) {
            lConexao = lUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ControleProxy.endereco, ControleProxy.porta)));
            if (ControleProxy.usuario != null && !ControleProxy.usuario.isEmpty()) {
                String lsCredencial = ControleProxy.usuario + ":" + ControleProxy.senha;
                lConexao.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(lsCredencial.getBytes(StandardCharsets.UTF_8)));
            }
        }
        else {
            lConexao = lUrl.openConnection();
        }
        return lConexao;
    }
}
