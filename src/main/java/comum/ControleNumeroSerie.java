package comum;

// Controle do número de série (chave) do cliente
public class ControleNumeroSerie {

    // Valida a chave: só dígitos, e o último é o dígito verificador módulo 11 dos anteriores
    // (pesos 2 a 9 da direita para a esquerda, repetindo; resto 0 ou 1 dá dígito 0)
    public boolean ValidarIdentificador(String asIdentificador) {
        boolean lbValido = false;
        if (asIdentificador != null && asIdentificador.matches("[0-9]{2,}")) {
            int liSoma = 0;
            int liPeso = 2;
            for (int liPosicao = asIdentificador.length() - 2; liPosicao >= 0; liPosicao--) {
                liSoma += (asIdentificador.charAt(liPosicao) - '0') * liPeso;
                liPeso = (liPeso == 9) ? 2 : liPeso + 1;
            }
            int liResto = liSoma % 11;
            int liDigito = (liResto < 2) ? 0 : 11 - liResto;
            lbValido = (asIdentificador.charAt(asIdentificador.length() - 1) - '0') == liDigito;
        }
        return lbValido;
    }
}
