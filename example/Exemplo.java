// Exemplo de programa hospedeiro: configura o cliente, consulta uma empresa e a situação do escritório.
// Uso: java -cp "target/classes:target/dependency/*" example/Exemplo.java ipGerenciador portaGerenciador linkAtualizacao codigo versao cnpj
import clientesocket.AcessoPBCliente;

import dados.DadosEmpresa;
import dados.DadosRetorno;

public class Exemplo {

    // Executa o exemplo com os argumentos da linha de comando
    public static void main(String[] args) {
        AcessoPBCliente acessoPBCliente = new AcessoPBCliente();
        acessoPBCliente.setIPGerenciador(args[0]);
        acessoPBCliente.setPortaGerenciador(Integer.parseInt(args[1]));
        acessoPBCliente.setLinkAtualizacao(args[2]);
        AcessoPBCliente.setCodigoIdentificador(Long.parseLong(args[3]));
        AcessoPBCliente.setVersao(args[4]);
        DadosRetorno dadosRetorno = acessoPBCliente.consultarEmpresa(args[5]);
        DadosEmpresa dadosEmpresa = acessoPBCliente.converterRetorno(dadosRetorno);
        System.out.println(dadosEmpresa != null ? "Razão social: " + dadosEmpresa.getRazaoSocial()
                : "Consulta: " + dadosRetorno.getCodigo() + " " + dadosRetorno.getMensagem());
        dadosRetorno = acessoPBCliente.verificarSituacaoEscritorio();
        System.out.println("Situação do escritório: " + dadosRetorno.getCodigo());
    }
}
