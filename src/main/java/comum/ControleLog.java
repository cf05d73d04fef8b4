package comum;

import java.time.LocalDateTime;

// Log do cliente: uma linha por chamada na saída de erro
public class ControleLog {

    // Atributos
    private static long codigoIdentificador;

    // Atribui o código de identificação mostrado nas linhas do log
    public void setCodigoIdentificador(long alCodigoIdentificador) {
        ControleLog.codigoIdentificador = alCodigoIdentificador;
    }

    // Registra uma linha comum
    public void log(String asMensagem) {
        this.log(1, asMensagem);
    }

    // Registra uma linha com o nível informado (2 = erro)
    public void log(int aiNivel, String asMensagem) {
        String lsCodigo = ControleLog.codigoIdentificador != 0 ? " [" + ControleLog.codigoIdentificador + "]" : "";
        System.err.println(LocalDateTime.now() + (aiNivel == 2 ? " ERRO" : " INFO") + lsCodigo + " " + asMensagem);
    }
}
