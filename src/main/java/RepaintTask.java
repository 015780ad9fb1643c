/*
 * Timer task that asks its canvas to repaint on each run of the timer.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask
extends TimerTask {
    private Canvas screen;

    public RepaintTask(Canvas gameScreen) {
        this.screen = gameScreen;
    }

    public final void run() {
        this.screen.repaint();
    }
}
