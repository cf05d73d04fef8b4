package comum;

// Base das threads que executam uma ação de tempos em tempos
public abstract class ThreadBase implements Runnable {

    // Atributos
    private int tempoSleep;
    private boolean pararThread = false;
    private boolean threadExecutando = false;
    private boolean aguardarOperacaoSincrona = false;
    private boolean threadPausada = false;

    // Ação executada a cada ciclo da thread
    public abstract void executar();

    // Tratamento de uma exceção lançada por executar()
    public abstract void acoesExcecao(Exception ex);

    // Atribui o intervalo, em segundos, entre duas execuções
    public void setTempoSleep(int aiTempoSleep) {
        this.tempoSleep = aiTempoSleep;
    }

    // Solicita a parada da thread
    public synchronized void setPararThread(boolean abPararThread) {
        this.pararThread = abPararThread;
        this.notifyAll();
    }

    // Indica se a thread está em execução
    public synchronized boolean isThreadExecutando() {
        return this.threadExecutando;
    }

    // Solicita (true) ou encerra (false) a pausa da thread entre duas execuções
    public synchronized void setAguardarOperacaoSincrona(boolean abAguardar) {
        this.aguardarOperacaoSincrona = abAguardar;
        this.notifyAll();
    }

    // Aguarda a thread pausar após a solicitação de pausa
    public synchronized void aguardarThreadPausada() {
        try {
            while (this.threadExecutando && this.aguardarOperacaoSincrona && !this.threadPausada) {
                this.wait();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    // Aguarda o fim da thread
    public synchronized void aguardarThreadFinalizada() {
        try {
            while (this.threadExecutando) {
                this.wait();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    // Executa a ação já no início e depois a cada tempoSleep segundos, até a parada
    @Override
    public void run() {
        long llProximaExecucao = System.currentTimeMillis();
        synchronized (this) {
            this.threadExecutando = true;
        }
        try {
            while (this.aguardarProximaExecucao(llProximaExecucao)) {
                try {
                    this.executar();
                } catch (Exception ex) {
                    this.acoesExcecao(ex);
                }
                llProximaExecucao = System.currentTimeMillis() + this.tempoSleep * 1000L;
            }
        } catch (InterruptedException ex) {
            this.acoesExcecao(ex);
        } finally {
            synchronized (this) {
                this.threadExecutando = false;
                this.threadPausada = false;
                this.notifyAll();
            }
        }
    }

    // Aguarda a hora da próxima execução, ficando pausada enquanto solicitado; false se deve parar
    private synchronized boolean aguardarProximaExecucao(long alProximaExecucao) throws InterruptedException {
        long llEspera = alProximaExecucao - System.currentTimeMillis();
        while (!this.pararThread && (this.aguardarOperacaoSincrona || llEspera > 0)) {
            this.threadPausada = this.aguardarOperacaoSincrona;
            this.notifyAll();
            this.wait(this.threadPausada ? 0 : llEspera);
            llEspera = alProximaExecucao - System.currentTimeMillis();
        }
        this.threadPausada = false;
        return !this.pararThread;
    }
}
