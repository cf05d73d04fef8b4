package comum;

// Endereços do gerenciador e do site de atualização usados pelo cliente
public class Enderecos {

    // Atributos
    private static String ipGerenciador;
    private static int portaGerenciador;
    private static String linkAtualizacao;

    // Retorna o IP do gerenciador
    public static String getIpGerenciador() {
        return Enderecos.ipGerenciador;
    }

    // Atribui o IP do gerenciador
    public static void setIpGerenciador(String asIp) {
        Enderecos.ipGerenciador = asIp;
    }

    // Retorna a porta do gerenciador
    public static int getPortaGerenciador() {
        return Enderecos.portaGerenciador;
    }

    // Atribui a porta do gerenciador
    public static void setPortaGerenciador(int aiPorta) {
        Enderecos.portaGerenciador = aiPorta;
    }

    // Retorna o link do site de atualização
    public static String getLinkAtualizacao() {
        return Enderecos.linkAtualizacao;
    }

    // Atribui o link do site de atualização
    public static void setLinkAtualizacao(String asLink) {
        Enderecos.linkAtualizacao = asLink;
    }
}
