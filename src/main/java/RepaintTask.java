import java.util.TimerTask;

/**
 * Timer callback that only requests a repaint; this period also sets the loading speed.
 */
public final class RepaintTask
extends TimerTask {
    private GameScreen screen;

    public RepaintTask(GameScreen gameScreen) {
        this.screen = gameScreen;
    }

    public final void run() {
        this.screen.repaint();
    }
}
