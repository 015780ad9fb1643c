/*
 * Runs the foosball game as a MIDlet, holding the player's name, email and country and a
 * five-place high score table in static arrays that ScoreSubmitForm also updates.
 * VSERV_BCI_orgApp_Start_000 builds the full-screen MatchScreen canvas and fills the table from
 * the string ScoreSubmitForm.loadScores leaves in scoreData. VSERV_BCI_orgApp_Start_001 shows
 * whatever canvas that step set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FoosBall_N240_320 extends MIDlet {
	public String playerName = "";
	public String email = "";
	public String country;
	/**
	 * These are defaults until parsing replaces them. Index 0 is the top place, and
	 * ScoreSubmitForm.saveScores reorders both arrays together.
	 */
	public static String playerNames[] = { "A", "B", "C", "D", "E" };
	public static int scores[] = new int[5];
	public GameScreen canvas;

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if (unconditional) {
			VSERV_BCI_CLASS_000  vs = new VSERV_BCI_CLASS_000(this);		
			vs.showAtEnd();
		}
	} 

	protected void pauseApp() {}

	public final void resetGame() {
		canvas.state = 0;
	}

	protected void VSERV_BCI_orgApp_Start_001() {
		Display d = Display.getDisplay(this);
		d.setCurrent(canvas);
	}

	public void VSERV_BCI_orgApp_Start_000() {
		FoosBall_N240_320.this.canvas = new MatchScreen(this);
		canvas.setFullScreenMode(true);
		ScoreSubmitForm.loadScores();
		String temp = ScoreSubmitForm.scoreData;
		System.out.println("temp " + temp);
		try {
			// Each name ends at its own delimiter and each score at the next one, in the order @ /
			// * ~ ^ ( ) ! # %. The default "A@0/B*0~C^0(D)0!E#0%&$+" yields names A to E with
			// score 0. A bad number or a missing delimiter stops parsing there, and entries
			// already read are kept.
			playerNames[0] = temp.substring(0, temp.indexOf('@'));
			scores[0] = Integer.parseInt(temp.substring(temp.indexOf('@') + 1, temp.indexOf('/')));

			playerNames[1] = temp.substring(temp.indexOf('/') + 1, temp.indexOf('*'));
			scores[1] = Integer.parseInt(temp.substring(temp.indexOf('*') + 1, temp.indexOf('~')));

			playerNames[2] = temp.substring(temp.indexOf('~') + 1, temp.indexOf('^'));
			scores[2] = Integer.parseInt(temp.substring(temp.indexOf('^') + 1, temp.indexOf('(')));

			playerNames[3] = temp.substring(temp.indexOf('(') + 1, temp.indexOf(')'));
			scores[3] = Integer.parseInt(temp.substring(temp.indexOf(')') + 1, temp.indexOf('!')));

			playerNames[4] = temp.substring(temp.indexOf('!') + 1, temp.indexOf('#'));
			scores[4] = Integer.parseInt(temp.substring(temp.indexOf('#') + 1, temp.indexOf('%')));
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Here is an exception in reading Game settings" + e);
		}
	}

	protected void startApp() {
		VSERV_BCI_CLASS_000 vs = new VSERV_BCI_CLASS_000(this);
		vs.showAtStart();
	}
}
