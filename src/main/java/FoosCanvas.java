/*
 * Runs a 128 by 128 MIDP canvas as a screen state machine: screenState picks both what paint draws
 * and how keyPressed reacts. The constructor schedules a RepaintTask on a Timer, loads the intro
 * images and starts in STATE_INTRO, where each paint call counts loadingCounter down before the
 * splash appears. Key codes are turned into game actions; the five directional and fire actions go
 * through a per-state switch, while other keys only matter on the submit-score and compete
 * screens. Match drawing, menus, frames and most per-screen key handling come from the abstract
 * methods a subclass supplies.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class FoosCanvas extends javax.microedition.lcdui.Canvas {

	/**
	 * Screen-state codes kept in screenState; the shown code only compares them for equality, so
	 * the gaps between values carry no meaning here.
	 */
	protected static final int STATE_MAIN_MENU = 0;

	protected static final int STATE_FIELD_SETUP = 3;

	protected static final int STATE_SPLASH = 7;

	protected static final int STATE_INTRO = 8;

	protected static final int STATE_SUBMIT_SCORE_1 = 9;

	protected static final int STATE_MATCH = 11;

	protected static final int STATE_PAUSE_MENU = 12;

	protected static final int STATE_TEAM_SELECT = 21;

	protected static final int STATE_LAYOUT_PREVIEW = 22;

	protected static final int STATE_INSTRUCTIONS = 23;

	protected static final int STATE_APPLET_INTRO = 101;

	protected static final int STATE_SCORES = 103;

	protected static final int STATE_COMPETE = 104;

	protected static final int STATE_ABOUT = 105;

	protected static final int STATE_LAYOUT_SCREEN = 109;

	protected static final int STATE_SCORES_ONLINE = 111;

	/**
	 * Used to reach the Display when the score form is shown and to call destroyApp on exit.
	 */
	private FoosBall_N240_320 midlet;

	/**
	 * Built once in the constructor and reconfigured by configure each time it is shown.
	 */
	private ScoreSubmitForm submitForm;

	protected GameThread model;

	/**
	 * Starts at 20 and drops by one per intro paint; the bar width 5 * (20 - loadingCounter) grows
	 * from 5 pixels on the first frame to 100 on the last, filling the 101-wide outline.
	 */
	protected int loadingCounter;

	/**
	 * One TextBox is shared by every text screen, so each paint branch calls setText before
	 * drawLines to replace the lines left by the previous screen.
	 */
	private TextBox textBox;

	/**
	 * Shared page or row offset for the instructions, about and online-score screens; leaving any
	 * of them with FIRE resets it to 0.
	 */
	protected int scrollIndex;

	/**
	 * Order matters: keyPressed maps cursor 0 to save, 1 to continue, 2 to main menu and 3 to
	 * exit, so reordering needs the cases changed too.
	 */
	private String pauseMenuItems[] = { "Save Game And Exit", "Continue",
			"Main Menu", "Exit" };

	/**
	 * Cursor 0 opens team select, 1 the instructions pages, 2 top scores, 3 the scorecard notice,
	 * 4 the about pages and 5 exits.
	 */
	private String mainMenuItems[] = { "Start Game", "Instructions",
			"Top Score", "Global Scorecard", "About Kestrel Games", "Exit" };

	protected int screenState;

	protected Image fontImage;

	protected Image textFontImage;

	protected Image fieldImage;

	protected Image highlightFontImage;

	protected Image iconImage;

	private Image loadingImage;

	private Image introImage;

	/**
	 * Both cursors keep their position between visits to the menu.
	 */
	private int mainMenuCursor;

	private int pauseMenuCursor;

	private String statusMessage;

	/**
	 * Filled by the fetch thread; paint reads column 0 as the name and column 1 as the score, for
	 * rows scrollIndex to scrollIndex + 4.
	 */
	private String scoreRows[][];

	/**
	 * Subclass hooks; paint and keyPressed choose among them by screenState.
	 */
	protected abstract void initGame();

	protected abstract void drawGameField(Graphics g);

	protected abstract void saveGame();

	protected abstract void handleGameKey(int keyCode);

	protected abstract void resetToMainMenu();

	protected abstract void drawBackground(Graphics g);

	protected abstract void drawLayoutPicker(Graphics g);

	protected abstract void drawFrame(Graphics g);

	protected abstract void drawMenu(Graphics g, String item[], int cursorPos);

	protected abstract void handleOptionsKey(int keyCode);

	protected abstract void handleInstructionsKey(int keyCode);

	protected abstract void handleTeamSelectKey(int keyCode);

	protected abstract void drawTeamSelect(Graphics g);

	protected abstract void drawLayoutPreview(Graphics g);

	protected abstract void drawFieldSetup(Graphics g);

	protected abstract void handleScoresKey(int keyCode);

	public FoosCanvas(FoosBall_N240_320 midlet) {
		this.midlet = midlet;
		// First run after 80 ms, then every 80 ms.
		new Timer().schedule(new RepaintTask(this), 80, 80);
		// Must match the 20 in the progress-bar width formula in paint, or the bar will not end
		// full.
		loadingCounter = 20;
		model = new GameThread();
		submitForm = new ScoreSubmitForm(midlet);

		textBox = new TextBox(128, 128);
		// A load failure is only printed; paint checks both images for null, so the intro still
		// runs without them.
		try {
			loadingImage = Image.createImage("/graphics/loading.png");
			introImage = Image.createImage("/graphics/intro.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		screenState = STATE_INTRO;

	}

	public void keyReleased(int keyCode) {
		// Passes the game action, not the raw key code, on to Canvas.
		super.keyReleased(getGameAction(keyCode));
	}

	public void keyPressed(int keyCode) {

		int action = getGameAction(keyCode);

		// In a match, the five actions reach handleGameKey as action codes and any other key as
		// its raw key code, so the subclass receives values from two code spaces.
		if (screenState == STATE_MATCH) {
			if (action == LEFT || action == FIRE || action == RIGHT
					|| action == DOWN || action == UP) {
				handleGameKey(action);
			} else {
				handleGameKey(keyCode);
			}

			return;
		}

		// Outside a match, only these five actions reach the state switch below.
		if (action == RIGHT || action == LEFT || action == DOWN || action == UP
				|| action == FIRE) {

			switch (screenState) {
			case STATE_TEAM_SELECT:
				handleTeamSelectKey(action);
				break;

			case STATE_FIELD_SETUP:
				handleOptionsKey(action);
				break;

			case STATE_INSTRUCTIONS:
				handleInstructionsKey(action);
				break;

			// The layout screen's keys are handled by handleScoresKey.
			case STATE_LAYOUT_SCREEN:
				handleScoresKey(action);
				break;

			case STATE_LAYOUT_PREVIEW:
				// initGame runs before the switch, so the first paint in STATE_INSTRUCTIONS, drawn
				// by drawFieldSetup, comes after setup.
				if (action == FIRE) {
					initGame();
					screenState = STATE_INSTRUCTIONS;
				}
				break;

			case STATE_PAUSE_MENU:
				if (action == DOWN) {
					// Wraps forward: from 3, the increment gives 4 and 4 % 4 returns the cursor to
					// 0.
					pauseMenuCursor = (++pauseMenuCursor)
							% pauseMenuItems.length;
				} else if (action == UP) {
					// Wraps backward from 0 to the last item, 3.
					if (pauseMenuCursor > 0)
						pauseMenuCursor--;
					else
						pauseMenuCursor = pauseMenuItems.length - 1;
				} else if (action == FIRE) {
					switch (pauseMenuCursor) {
					case 0:
						// Only saves; screenState is left unchanged here.
						saveGame();
						break;
					case 1:
						// Continue re-runs initGame, inverts the shared MatchScreen.paused flag
						// rather than setting it, and returns to the match.
						initGame();

						MatchScreen.paused = !MatchScreen.paused;
						screenState = STATE_MATCH;
						break;
					case 2:
						resetToMainMenu();

						screenState = STATE_MAIN_MENU;
						break;
					case 3:
						try {
							// A MIDletStateChangeException from destroyApp is only printed.
							midlet.destroyApp(true);
						} catch (MIDletStateChangeException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			case STATE_MAIN_MENU:
				if (action == DOWN) {
					// Same wrap as the pause menu: 5 becomes 6 % 6 = 0.
					mainMenuCursor = (++mainMenuCursor) % mainMenuItems.length;
				} else if (action == UP) {
					if (mainMenuCursor > 0)
						mainMenuCursor--;
					else
						mainMenuCursor = mainMenuItems.length - 1;
				} else if (action == FIRE) {
					switch (mainMenuCursor) {
					case 0:
						screenState = STATE_TEAM_SELECT;
						break;
					case 1:
						// The Instructions item leads to STATE_APPLET_INTRO, the two-page help
						// text, not STATE_INSTRUCTIONS.
						screenState = STATE_APPLET_INTRO;
						break;
					case 2:
						screenState = STATE_SCORES;
						break;
					case 3:
						// Opens only the notice screen; the online fetch starts from there.
						screenState = STATE_COMPETE;
						break;
					case 4:
						screenState = STATE_ABOUT;
						break;
					case 5:
						try {
							midlet.destroyApp(true);
						} catch (MIDletStateChangeException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			case STATE_SCORES:
				if (action == FIRE) {
					screenState = STATE_MAIN_MENU;
				}
				break;
			case STATE_SCORES_ONLINE:
				if (action == FIRE) {
					screenState = STATE_MAIN_MENU;
					scrollIndex = 0;
				} else if (action == UP) {
					// UP and DOWN clamp scrollIndex to 0..5, and five rows show at once, so rows 0
					// to 9, ranked 1 to 10, are reachable.
					if (scrollIndex > 0)
						scrollIndex--;
				} else if (action == DOWN) {
					if (scrollIndex < 5)
						scrollIndex++;
				}
				break;

			case STATE_ABOUT:
				if (action == FIRE) {
					screenState = STATE_MAIN_MENU;
					scrollIndex = 0;
				} else if (action == UP) {
					if (scrollIndex > 0)
						scrollIndex--;
				} else if (action == DOWN) {
					if (scrollIndex < 1)
						scrollIndex++;
				}
				break;

			case STATE_SPLASH:
				if (action == FIRE) {
					screenState = STATE_MAIN_MENU;
					// The splash image is dropped once the menu opens; paint's null check covers
					// the branch.
					introImage = null;
				}
				break;

			case STATE_APPLET_INTRO:
				if (action == FIRE) {
					scrollIndex = 0;
					loadingCounter = 0;
					screenState = STATE_MAIN_MENU;
				} else if (action == UP) {
					if (scrollIndex > 0)
						scrollIndex--;
				} else if (action == DOWN) {
					if (scrollIndex < 1)
						scrollIndex++;
				}
				break;
			}
		} else {
			switch (screenState) {
			case STATE_SUBMIT_SCORE_1:
				// Both key pairs show the form; -6 or '*' passes true to configure and -7 or '#'
				// passes false, while paint labels '*' Yes and '#' No.
				if (keyCode == -7 || keyCode == '#') {
					submitForm.configure(false, MatchScreen.finalScore);
					Display.getDisplay(midlet).setCurrent(submitForm);
				} else if (keyCode == -6 || keyCode == '*') {
					submitForm.configure(true, MatchScreen.finalScore);
					Display.getDisplay(midlet).setCurrent(submitForm);
				}
				break;
			case STATE_COMPETE:
				// -7 or '#' goes back; -6 or '*' starts the online retrieval.
				if (keyCode == -7 || keyCode == '#') {
					screenState = STATE_MAIN_MENU;
				} else if (keyCode == -6 || keyCode == '*') {
					statusMessage = "Please wait while retrieving online scores...";
					screenState = STATE_SCORES_ONLINE;
					// The fetch runs on a thread of its own, so the key handler returns at once.
					// Until scoreRows is non-null, paint() shows statusMessage instead of the table.
					scoreRows = null;
					new Thread() {
						public void run() {
							scoreRows = GameUtils.fetchGlobalScores();
						}
					}.start();
					statusMessage = "Please wait while retrieving online scores...";
				}
				break;
			}

		}

	}

	public void paint(Graphics g) {
		// All coordinates below assume this 128 by 128 area.
		g.setClip(0, 0, 128, 128);
		System.out.println(screenState);
		switch (screenState) {
		case STATE_INTRO:
			// Decremented before drawing, so the frame where it reaches 0 still draws the full
			// 100-pixel bar, then switches to the splash and releases the loading image.
			loadingCounter--;
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 128, 128);

			if (loadingImage != null) {
				g.drawImage(loadingImage, 64, 64, Graphics.HCENTER
						| Graphics.VCENTER);
			}
			g.setColor(0, 0, 0);
			g.drawRect(13, 117, 101, 9);
			g.setColor(255, 0, 0);
			g.fillRect(14, 118, 5 * (20 - loadingCounter), 8);
			if (loadingCounter == 0) {
				screenState = STATE_SPLASH;
				loadingImage = null;
			}
			break;

		case STATE_SPLASH:
			if (introImage != null) {
				g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}

			break;

		case STATE_PAUSE_MENU:
		// Both menus share one branch; screenState picks the item array and cursor passed to
		// drawMenu.
		case STATE_MAIN_MENU:
			drawBackground(g);
			drawBackground(g);
			int cursorPos;
			String items[];
			if (screenState == STATE_MAIN_MENU) {
				items = mainMenuItems;
				cursorPos = mainMenuCursor;
			} else {
				items = pauseMenuItems;
				cursorPos = pauseMenuCursor;
			}
			drawMenu(g, items, cursorPos);
			break;
		case STATE_SCORES_ONLINE:
			drawFrame(g);
			// Row i sits at y 50 + 12i, with the rank at x 23, name at 55, score at 91 and a rule
			// 4 pixels above; with scrollIndex 2, row 0 shows rank 3 and scoreRows[2].
			if (scoreRows != null) {
				g.setColor(0xffffff);
				g.fillRect(10, 30, 108, 78);
				g.setColor(0x000000);
				g.fillRect(12, 32, 104, 74);
				g.setColor(0xffffff);
				for (int i = 0; i < 5; i++) {
					TextBox.drawText(g, "" + (scrollIndex + i + 1), 23,
							50 + (i * 12), textFontImage);
					// Both the score and the name are drawn only when the score cell, column 1, is
					// non-null.
					if (scoreRows[scrollIndex + i][1] != null)
						TextBox.drawText(g, scoreRows[scrollIndex + i][1], 91, 50
								+ (i * 12), textFontImage);
					if (scoreRows[scrollIndex + i][1] != null)
						TextBox.drawText(g, scoreRows[scrollIndex + i][0], 55, 50
								+ (i * 12), textFontImage);
					g.drawLine(14, 46 + (i * 12), 113, 46 + (i * 12));
				}

				// Headings
				TextBox.drawText(g, "Name", 50, 37, textFontImage);
				TextBox.drawText(g, "Score", 91, 37, textFontImage);
				TextBox.drawText(g, "No", 23, 37, textFontImage);
				TextBox.drawCenteredText(g, "Global Score Card", 64, 20,
						highlightFontImage);

				// '}' appears while more rows lie below (scrollIndex under 5) and '{' while rows
				// lie above.
				if (scrollIndex != 5)
					TextBox.drawText(g, "}", 64, 116, textFontImage);
				if (scrollIndex != 0)
					TextBox.drawText(g, "{", 64, 111, textFontImage);
			} else {
				// Wraps the waiting message at 25 characters under an empty header.
				textBox.setText("", statusMessage, 25);
				textBox.drawLines(g, 20, 10, 15, null, textFontImage);
			}
			break;
		case STATE_SCORES:
			drawTopScores(g);
			break;
		case STATE_APPLET_INTRO:
			drawFrame(g);
			g.drawImage(iconImage, 64, 118, Graphics.TOP | Graphics.HCENTER);
			TextBox.drawCenteredText(g, "instructions", 64, 20, fontImage);
			// The help text is split across two pages by scrollIndex, the second string continuing
			// the first's sentence; each page draws its own arrow glyph.
			if (scrollIndex == 0) {
				TextBox.drawText(g, "}", 64, 112, textFontImage);
				textBox
						.setText(
								"",
								"Select the team that you want to represent and then select your field layout. Use 4 & 6 to move your players left and right to ",
								20);

			} else if (scrollIndex == 1) {

				TextBox.drawText(g, "{", 64, 106, textFontImage);
				textBox
						.setText(
								"",
								"connect with the ball. Defeat the opposing team to move on to the next round and become the Foosball Master.",
								20);

			}
			textBox.drawLines(g, 10, 10, 10, fontImage, textFontImage);
			break;
		case STATE_ABOUT:
			drawFrame(g);
			g.drawImage(iconImage, 64, 123, Graphics.BOTTOM | Graphics.HCENTER);
			TextBox.drawCenteredText(g, "about kestrel", 64, 20, fontImage);
			if (scrollIndex == 0) {
				TextBox.drawText(g, "}", 64, 110, textFontImage);
				textBox
						.setText(
								"",
								"Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously",
								20);
			} else if (scrollIndex == 1) {
				TextBox.drawText(g, "{", 64, 104, textFontImage);
				textBox
						.setText(
								"",
								" prepared menu of games @ www.kestrelgames.example. What r u waiting for? Get Hooked!",
								20);
			}
			textBox.drawLines(g, 20, 10, 10, fontImage, textFontImage);
			break;
		case STATE_FIELD_SETUP:
			// STATE_FIELD_SETUP paints through drawPanel, while STATE_INSTRUCTIONS paints through
			// drawFieldSetup.
			drawPanel(g);

			break;
		case STATE_TEAM_SELECT:
			drawTeamSelect(g);
			break;
		case STATE_MATCH:
			drawGameField(g);
			break;
		case STATE_COMPETE:
			drawFrame(g);
			TextBox.drawCenteredText(g, "Global Scorecard", 64, 20, fontImage);
			textBox
					.setText(
							"",
							"Retrieval of Global Scorecard will depend on carrier networks and handset compatibility",
							20);

			textBox.drawLines(g, 20, 10, 10, fontImage, textFontImage);
			TextBox.drawText(g, "Continue(*)", 40, 118, textFontImage);
			TextBox.drawText(g, "Back(#)", 96, 118, textFontImage);
			break;
		case STATE_SUBMIT_SCORE_1:
			drawFrame(g);
			TextBox.drawCenteredText(g, "submit score", 64, 20, fontImage);
			textBox
					.setText(
							"",
							"Submit your score to compete with gamers all round the globe. "
									+ "(This feature will depend on carrier networks and handset compatibility.)",
							20);

			textBox.drawLines(g, 10, 10, 10, fontImage, textFontImage);
			TextBox.drawText(g, "Yes(*)", 30, 118, textFontImage);
			TextBox.drawText(g, "No(#)", 102, 118, textFontImage);
			break;
		case STATE_LAYOUT_SCREEN:
			drawLayoutPicker(g);
			break;
		case STATE_LAYOUT_PREVIEW:
			drawLayoutPreview(g);
			break;
		case STATE_INSTRUCTIONS:
			drawFieldSetup(g);
			break;
		}
	}

	/**
	 * Draws the frame with a blank text box: setText with empty text yields the empty header plus
	 * a single blank line, so nothing readable appears over the frame.
	 */
	protected void drawPanel(Graphics g) {
		drawFrame(g);
		textBox.setText("", "", 25);
		textBox.drawLines(g, 0, 15, 13, fieldImage, textFontImage);
	}

	/**
	 * Uses the same table layout as the online scorecard, but with fixed ranks 1 to 5 and no
	 * scrolling, reading the static scores and playerNames arrays.
	 */
	private void drawTopScores(Graphics g) {
		drawFrame(g);
		g.drawImage(iconImage, 64, 118, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		g.fillRect(10, 30, 108, 78);
		g.setColor(0x000000);
		g.fillRect(12, 32, 104, 74);
		g.setColor(0xffffff);
		for (int i = 0; i < 5; i++) {
			TextBox.drawText(g, "" + (i + 1), 23, 50 + (i * 12), textFontImage);
			// scores and playerNames must hold at least 5 entries each.
			TextBox.drawText(g, "" + FoosBall_N240_320.scores[i], 91, 50 + (i * 12),
					textFontImage);
			// String concatenation turns a null name into the text "null" rather than failing.
			TextBox.drawText(g, "" + FoosBall_N240_320.playerNames[i], 55, 50 + (i * 12),
					textFontImage);

			g.drawLine(14, 46 + (i * 12), 113, 46 + (i * 12));

		}

		// Headings
		TextBox.drawText(g, "Name", 50, 37, textFontImage);
		TextBox.drawText(g, "Score", 91, 37, textFontImage);
		TextBox.drawText(g, "Top 5", 23, 37, textFontImage);
		TextBox.drawCenteredText(g, "TOP Score", 64, 20, highlightFontImage);

	}

}
