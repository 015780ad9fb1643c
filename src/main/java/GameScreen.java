/*
 * Runs every non-match screen of the game as one canvas whose behaviour is chosen by the int state
 * field, while subclasses fill in the abstract drawing and key hooks. The constructor schedules a
 * RepaintTask every 80 ms, so paint is called over and over. The loading screen counts
 * loadProgress down once per paint and then hands over to the intro, and later paints start the
 * intro tune and pick up scores fetched off the UI thread. keyPressed turns key codes into game
 * actions and changes the state, menu cursors and country cursor, which paint then reads. Sound is
 * shared through the static MatchScreen.soundOn flag and pausing through MatchScreen.paused.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Canvas for every screen outside the match, switched by the int state: 8 loading, 7 intro, 0 main
 * menu, 12 pause menu, 11 playing, 21 mode, 3 team, 22 versus and 23 layout setup screens, 109
 * match result, 9 and 10 score submission, 101, 103, 104, 105 and 111 info and score screens. The
 * abstract hooks below supply the drawing and keys of several states.
 */
public abstract class GameScreen
extends Canvas {
    /**
     * One row per initial letter, in order a to z (26 rows, matching the letters array), each
     * ending with "other"; the rows for 'w' and 'x' hold only "other". letterIndex picks the row
     * and countryIndex the entry. Rows differ in length, so countryIndex must be reset whenever
     * the row changes.
     */
    private String[][] countries = new String[][] {{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"}, {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"}, {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"}, {"Denmark", "other"}, {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"}, {"Finland", "France", "other"}, {"Germany", "Ghana", "Greece", "other"}, {"Hong Kong", "Hungary", "other"}, {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"}, {"Jamaica", "Japan", "Jordan", "other"}, {"Kazakhstan", "Kenya", "Kuwait", "other"}, {"Latvia", "Lebanon", "Libya", "Lithuania", "other"}, {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"}, {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, {"Oman", "other"}, {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, {"Qatar", "other"}, {"Romania", "Russia", "other"}, {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"}, {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"}, {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"}, {"Venezuela", "Vietnam", "other"}, {"other"}, {"other"}, {"Yemen", "other"}, {"Zambia", "Zimbabwe", "other"}};
    /**
     * Selected letter, 0 to 25; LEFT and RIGHT wrap from one end to the other.
     */
    private int letterIndex = 0;
    /**
     * Entry within countries[letterIndex], kept below that row's length by the wrap in UP and DOWN
     * and by the reset to 0 on every letter change.
     */
    private int countryIndex = 0;
    /**
     * Configured in state 9 and shown with Display.setCurrent, either straight from state 9 or
     * after a country is picked in state 10.
     */
    private ScoreSubmitForm submitForm;
    /**
     * Plays only while in state 7; it is closed and set to null when FIRE leaves the intro, so a
     * null player means no tune.
     */
    private Player introPlayer;
    protected FoosballGame game;
    private TextPanel textPanel;
    private FoosBall_N240_320 midlet;
    /**
     * Steps of the loading bar: it starts at 20, paint in state 8 takes one off per call, and
     * state 8 ends when it reaches 0.
     */
    protected int loadProgress;
    /**
     * Current screen (values on the class comment); keyPressed and paint both switch on it, and in
     * the match state 11 keys go straight to handleGameKey.
     */
    protected int state;
    /**
     * Labels of the main menu; FIRE on index 0 to 6 runs the actions in this same order, and
     * toggleSound rewrites item 2.
     */
    private String[] mainMenuItems;
    /**
     * Labels of the pause menu, used the same way with indices 0 to 4; item 2 is also rewritten by
     * toggleSound.
     */
    private String[] pauseMenuItems;
    /**
     * One-letter labels for the country strip in state 10, indexed by letterIndex.
     */
    private String[] letters;
    protected Image highlightImage;
    protected Image headingImage;
    protected Image normalImage;
    protected Image textImage;
    protected Image buttonImage;
    /**
     * Set to null once loading ends; paint checks for null, which also covers a failed load in the
     * constructor.
     */
    private Image loadingImage;
    /**
     * Drawn in state 7 and set to null when the intro is left.
     */
    private Image introImage;
    /**
     * Cursor in the main menu, kept within 0 to mainMenuItems.length - 1 by wrapping in both
     * directions.
     */
    private int mainMenuIndex;
    private int pauseMenuIndex;
    /**
     * Rows of the global score table, read as [name, score] pairs. It is null until the fetch
     * thread started from state 104 stores a result, and state 111 shows statusMessage while it is
     * null. The table reads rows scorePage to scorePage + 4, so with scorePage up to 5 it reads
     * indices 0 to 9.
     */
    private String[][] onlineScores;
    /**
     * Text shown in state 111 while onlineScores is still null.
     */
    private String statusMessage;
    /**
     * First row shown in state 111, from 0 to 5; UP and DOWN move it one row at a time, and it is
     * reset to 0 on leaving.
     */
    private int scorePage;

    /**
     * Builds the menus and helpers, starts the repaint timer and loads the loading and intro
     * images, then enters state 8. A missing image only prints a stack trace and leaves its field
     * null, which paint allows for.
     */
    public GameScreen(FoosBall_N240_320 midlet) {
        this.pauseMenuItems = new String[]{"Save Game And Exit", "Continue", "Sound OFF", "Main Menu", "Exit"};
        this.mainMenuItems = new String[]{"Start Game", "Instructions", "Sound OFF", "Top Score", "Global Scorecard", "About Nimbrel", "Exit"};
        this.letters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        this.midlet = midlet;
        // Repaints every 80 ms after an initial 80 ms delay; paint advances the loading countdown,
        // so the loading screen lasts at least 20 of these ticks.
        new Timer().schedule(new RepaintTask(this), 80, 80);
        this.loadProgress = 20;
        this.game = new FoosballGame();
        this.introPlayer = GameUtils.loadSound("/sound/intro.mid");
        this.submitForm = new ScoreSubmitForm(this.midlet);
        this.textPanel = new TextPanel(240, 320);
        // Sound starts on, so the intro tune plays in state 7.
        MatchScreen.soundOn = true;
        try {
            this.loadingImage = Image.createImage("/graphics/loading.png");
            this.introImage = Image.createImage("/graphics/intro.png");
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // Start on the loading screen; paint moves on to the intro by itself.
        this.state = 8;
    }

    /**
     * Passes the superclass the game action rather than the raw key code.
     */
    public void keyReleased(int keyCode) {
        super.keyReleased(this.getGameAction(keyCode));
    }

    /**
     * Routes a press by state: keys that map to a direction or FIRE drive most screens as game
     * actions, while states 9 and 104 also answer the soft keys and '*' / '#' read from the raw
     * key code.
     */
    public void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        // During the match, directional and FIRE keys reach handleGameKey as game action constants
        // and every other key as its raw key code, so the hook receives both kinds of value.
        if (this.state == 11) {
            switch (gameAction) {
                case UP: 
                case LEFT: 
                case RIGHT: 
                case DOWN: 
                case FIRE: {
                    this.handleGameKey(gameAction);
                    return;
                }
            }
            this.handleGameKey(keyCode);
            return;
        }
        // Outside the match, presses that map to a direction or FIRE are handled here per state;
        // any other key falls through to the soft-key switch below.
        switch (gameAction) {
            case UP: 
            case LEFT: 
            case RIGHT: 
            case DOWN: 
            case FIRE: {
                switch (this.state) {
                    case 7: {
                        // Only FIRE leaves the intro. The player is closed and dropped so paint
                        // cannot restart the tune, and the intro image is released.
                        if (gameAction != FIRE) return;
                        if (this.introPlayer != null) {
                            this.introPlayer.close();
                            this.introPlayer = null;
                        }
                        this.state = 0;
                        // Sound is off once the menu appears, matching the initial "Sound OFF"
                        // label of both menus; from here on toggleSound keeps the label and the
                        // flag in step.
                        MatchScreen.soundOn = false;
                        this.introImage = null;
                        return;
                    }
                    case 111: {
                        // FIRE returns to the main menu and resets the table to its first row; UP
                        // and DOWN move the first visible row within 0 to 5.
                        if (gameAction == FIRE) {
                            this.state = 0;
                            this.scorePage = 0;
                            return;
                        }
                        if (gameAction == UP) {
                            if (this.scorePage <= 0) return;
                            --this.scorePage;
                            return;
                        }
                        // With five rows visible, scorePage 5 shows rows 6 to 10, the last
                        // position the table scrolls to.
                        if (gameAction != DOWN || this.scorePage >= 5) return;
                        ++this.scorePage;
                        return;
                    }
                    case 109: {
                        this.onResultKey(gameAction);
                        return;
                    }
                    case 105: {
                        if (gameAction != FIRE) return;
                        this.state = 0;
                        return;
                    }
                    case 103: {
                        if (gameAction != FIRE) return;
                        this.state = 0;
                        return;
                    }
                    case 101: {
                        if (gameAction != FIRE) return;
                        this.loadProgress = 0;
                        this.state = 0;
                        this.scorePage = 0;
                        return;
                    }
                    case 23: {
                        this.onLayoutSelectKey(gameAction);
                        return;
                    }
                    case 22: {
                        if (gameAction != FIRE) return;
                        this.unloadMenuImages();
                        // The menu images are dropped before the layout screen (23) takes over.
                        this.state = 23;
                        return;
                    }
                    case 21: {
                        this.onModeSelectKey(gameAction);
                        return;
                    }
                    case 12: {
                        if (gameAction == DOWN) {
                            // Pre-increment then modulo wraps past the end: with five items, index
                            // 4 becomes 5 % 5 = 0.
                            this.pauseMenuIndex = ++this.pauseMenuIndex % this.pauseMenuItems.length;
                            return;
                        }
                        if (gameAction == UP) {
                            // UP on the first item wraps to the last one, index 4.
                            if (this.pauseMenuIndex > 0) {
                                --this.pauseMenuIndex;
                                return;
                            }
                            this.pauseMenuIndex = this.pauseMenuItems.length - 1;
                            return;
                        }
                        if (gameAction != FIRE) return;
                        // FIRE runs the item at pauseMenuIndex, in the order of pauseMenuItems.
                        switch (this.pauseMenuIndex) {
                            case 0: {
                                this.saveGame();
                                return;
                            }
                            case 1: {
                                // Continue releases the menu images, flips MatchScreen.paused and
                                // returns to the match.
                                this.unloadMenuImages();
                                MatchScreen.paused = !MatchScreen.paused;
                                this.state = 11;
                                return;
                            }
                            case 2: {
                                this.toggleSound();
                                return;
                            }
                            case 3: {
                                // Main Menu calls the endGame hook before the state goes back to
                                // 0.
                                this.endGame();
                                this.state = 0;
                                return;
                            }
                            case 4: {
                                try {
                                    // Exit asks the MIDlet to destroy itself; if that throws
                                    // MIDletStateChangeException, the trace is printed and the
                                    // screen stays as it is.
                                    this.midlet.destroyApp(true);
                                    return;
                                }
                                catch (MIDletStateChangeException mIDletStateChangeException) {
                                    mIDletStateChangeException.printStackTrace();
                                }
                            }
                        }
                        return;
                    }
                    case 10: {
                        switch (gameAction) {
                            case LEFT: {
                                // LEFT from 'a' (0) wraps to 'z' (0 + 25) and RIGHT from 'z' wraps
                                // to 'a'. Either move resets countryIndex because the new row may
                                // be shorter.
                                this.letterIndex = this.letterIndex <= 0 ? this.letterIndex + 25 : this.letterIndex - 1;
                                this.countryIndex = 0;
                                return;
                            }
                            case RIGHT: {
                                this.letterIndex = this.letterIndex >= 25 ? 0 : this.letterIndex + 1;
                                this.countryIndex = 0;
                                return;
                            }
                            case UP: {
                                // UP from the first entry wraps to the last one, always "other":
                                // for 'd', whose row has two entries, 0 becomes 1.
                                this.countryIndex = this.countryIndex <= 0 ? this.countryIndex + (this.countries[this.letterIndex].length - 1) : this.countryIndex - 1;
                                return;
                            }
                            case DOWN: {
                                // DOWN past the last entry wraps back to 0.
                                this.countryIndex = this.countryIndex >= this.countries[this.letterIndex].length - 1 ? 0 : this.countryIndex + 1;
                                return;
                            }
                            case FIRE: {
                                // The chosen name is stored on the MIDlet before the form
                                // configured in state 9 is shown.
                                this.midlet.country = this.countries[this.letterIndex][this.countryIndex];
                                Display.getDisplay(this.midlet).setCurrent(this.submitForm);
                                return;
                            }
                        }
                        return;
                    }
                    case 3: {
                        this.onTeamGridKey(gameAction);
                        return;
                    }
                    case 0: {
                        if (gameAction == DOWN) {
                            // Same wrapping as the pause menu: with seven items, index 6 becomes 7
                            // % 7 = 0.
                            this.mainMenuIndex = ++this.mainMenuIndex % this.mainMenuItems.length;
                            return;
                        }
                        if (gameAction == UP) {
                            if (this.mainMenuIndex > 0) {
                                --this.mainMenuIndex;
                                return;
                            }
                            this.mainMenuIndex = this.mainMenuItems.length - 1;
                            return;
                        }
                        if (gameAction != FIRE) return;
                        // FIRE on the main menu: 0 opens mode selection (21), 1 the instructions
                        // (101), 2 toggles sound, 3 the top scores (103), 4 the global scorecard
                        // prompt (104), 5 the about screen (105), and 6 exits.
                        switch (this.mainMenuIndex) {
                            case 0: {
                                this.state = 21;
                                return;
                            }
                            case 1: {
                                this.state = 101;
                                return;
                            }
                            case 2: {
                                this.toggleSound();
                                return;
                            }
                            case 3: {
                                this.state = 103;
                                return;
                            }
                            case 4: {
                                this.state = 104;
                                return;
                            }
                            case 5: {
                                this.state = 105;
                                return;
                            }
                            case 6: {
                                try {
                                    this.midlet.destroyApp(true);
                                    return;
                                }
                                catch (MIDletStateChangeException mIDletStateChangeException) {
                                    mIDletStateChangeException.printStackTrace();
                                }
                            }
                        }
                        return;
                    }
                }
                return;
            }
        }
        // Screens answered with the soft keys or '*' / '#'
        switch (this.state) {
            case 9: {
                switch (keyCode) {
                    // The soft keys -7 and -6 are paired with '#' and '*', so either key answers
                    // "No(#)" or "Yes(*)".
                    case -7: 
                    case KEY_POUND: {
                        // No configures the form with false and the final score and shows it at
                        // once, skipping the country step; the state stays 9.
                        this.submitForm.configure(false, MatchScreen.finalScore);
                        Display.getDisplay(this.midlet).setCurrent(this.submitForm);
                        return;
                    }
                    case -6: 
                    case KEY_STAR: {
                        // Yes configures the form with true and first opens the country picker
                        // (state 10), where FIRE shows the form.
                        this.submitForm.configure(true, MatchScreen.finalScore);
                        this.state = 10;
                        return;
                    }
                }
                return;
            }
            case 104: {
                switch (keyCode) {
                    case -7: 
                    case KEY_POUND: {
                        // Back returns to the main menu without fetching anything.
                        this.state = 0;
                        return;
                    }
                    case -6: 
                    case KEY_STAR: {
                        this.statusMessage = "Please wait while retrieving online scores...";
                        this.state = 111;
                        // The fetch runs on a thread of its own, so this key callback returns at
                        // once. Until it returns, state 111 shows statusMessage instead of the table.
                        this.onlineScores = null;
                        new Thread() {
                            public void run() {
                                // This runs off the UI thread, and the repeating repaint shows the
                                // table on the first paint after the field is set. Whatever
                                // fetchGlobalScores returns is stored, so a null result leaves the
                                // wait message on screen.
                                GameScreen.this.onlineScores = GameUtils.fetchGlobalScores();
                            }
                        }.start();
                        this.statusMessage = "Please wait while retrieving online scores...";
                    }
                }
                return;
            }
        }
    }

    /**
     * Draws the screen for the current state on the fixed 240 x 320 area. State 8 also advances
     * the loading countdown and state 7 starts the intro tune, so paint does more than draw.
     */
    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        System.out.println(this.state);
        switch (this.state) {
            case 0: 
            case 12: {
                this.drawLogo(graphics);
                int currentState = this.state;
                this.drawLogo(graphics);
                // Both menus share the drawMenu hook; the state picks which item labels and cursor
                // to pass.
                String[] menuItems = currentState == 0 ? this.mainMenuItems : this.pauseMenuItems;
                int selectedIndex = currentState == 0 ? this.mainMenuIndex : this.pauseMenuIndex;
                this.drawMenu(graphics, menuItems, selectedIndex);
                return;
            }
            case 3: {
                this.drawTeamGrid(graphics);
                return;
            }
            case 7: {
                // A started player leaves the PREFETCHED state, so repeated paints don't restart
                // the tune. It returns to PREFETCHED at the end of the media, so the
                // tune starts again while the intro is shown.
                if (MatchScreen.soundOn && this.introPlayer != null && this.introPlayer.getState() == Player.PREFETCHED) {
                    try {
                        this.introPlayer.start();
                    }
                    catch (MediaException mediaException) {
                        mediaException.printStackTrace();
                    }
                }
                // introImage is null after the intro has been left or when it failed to load, and
                // then nothing is drawn.
                if (this.introImage == null) return;
                graphics.drawImage(this.introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }
            case 8: {
                // One step per paint. The bar fill is 5 * (20 - loadProgress) pixels wide: after
                // the first paint (19 left) it is 5 px, and at 0 it is 100 px, filling the inside
                // of the 101-px outline from x 70 to 169.
                --this.loadProgress;
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, 240, 320);
                if (this.loadingImage != null) {
                    graphics.drawImage(this.loadingImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                graphics.setColor(0, 0, 0);
                graphics.drawRect(69, 309, 101, 9);
                graphics.setColor(255, 0, 0);
                graphics.fillRect(70, 310, 5 * (20 - this.loadProgress), 8);
                if (this.loadProgress != 0) return;
                // At 0 the intro takes over and the loading image is released.
                this.state = 7;
                this.loadingImage = null;
                return;
            }
            case 9: {
                this.drawBackground(graphics);
                TextPanel.drawHeading(graphics, "submit score", 120, 90, this.headingImage);
                // The text is wrapped again on every paint at 25 characters per line, and the
                // empty title becomes the panel's heading line.
                this.textPanel.setText("", "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)", 25);
                // Up to 10 body lines, 15 px apart, below y 90.
                this.textPanel.drawLines(graphics, 90, 10, 15, this.headingImage, this.textImage);
                TextPanel.drawText(graphics, "Yes(*)", 40, 260, this.textImage);
                TextPanel.drawText(graphics, "No(#)", 204, 260, this.textImage);
                return;
            }
            case 10: {
                this.drawCountrySelect(graphics);
                return;
            }
            case 11: {
                this.drawMatch(graphics);
                return;
            }
            case 21: {
                this.drawModeSelect(graphics);
                return;
            }
            case 22: {
                this.drawVersus(graphics);
                return;
            }
            case 23: {
                this.drawLayoutSelect(graphics);
                return;
            }
            case 101: {
                this.drawBackground(graphics);
                graphics.drawImage(this.buttonImage, 120, 260, Graphics.TOP | Graphics.HCENTER);
                TextPanel.drawHeading(graphics, "instructions", 120, 90, this.headingImage);
                this.textPanel.setText("", "Select the team that you want to represent and then select your field layout. Use 4 & 6 to move your players left and right to connect with the ball. Defeat the opposing team to move on to the next round and become the Foosball Master.", 25);
                this.textPanel.drawLines(graphics, 85, 15, 13, this.headingImage, this.textImage);
                return;
            }
            case 103: {
                this.drawTop5Scores(graphics);
                return;
            }
            case 104: {
                System.out.println("FoosBall");
                this.drawBackground(graphics);
                TextPanel.drawHeading(graphics, "Global Scorecard", 120, 90, this.headingImage);
                this.textPanel.setText("", "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility", 25);
                this.textPanel.drawLines(graphics, 110, 10, 15, this.headingImage, this.textImage);
                TextPanel.drawText(graphics, "Continue(*)", 52, 260, this.textImage);
                TextPanel.drawText(graphics, "Back(#)", 198, 260, this.textImage);
                return;
            }
            case 105: {
                this.drawBackground(graphics);
                graphics.drawImage(this.buttonImage, 120, 260, Graphics.TOP | Graphics.HCENTER);
                TextPanel.drawHeading(graphics, "about nimbrel", 120, 90, this.headingImage);
                this.textPanel.setText("", "Did you know that Nimbrel is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.nimbrel.example. What r u waiting for? Get Hooked!", 25);
                this.textPanel.drawLines(graphics, 80, 10, 14, this.headingImage, this.textImage);
                return;
            }
            case 109: {
                this.drawResult(graphics);
                return;
            }
            case 111: {
                this.drawBackground(graphics);
                graphics.drawImage(this.buttonImage, 120, 260, Graphics.TOP | Graphics.HCENTER);
                // Until the fetch thread stores its rows, only the wait message is drawn.
                if (this.onlineScores == null) {
                    this.textPanel.setText("", this.statusMessage, 25);
                    this.textPanel.drawLines(graphics, 90, 10, 15, null, this.textImage);
                    return;
                }
                // A white frame with a black inside holds the table; the separator lines are then
                // drawn in white.
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(40, 80, 160, 115);
                graphics.setColor(0);
                graphics.fillRect(42, 82, 156, 111);
                graphics.setColor(0xFFFFFF);
                // Draws five rows starting at scorePage. Row r sits at y 104 + r * 18 with a
                // separator 4 px above it, and its number is scorePage + r + 1, so scorePage 2
                // starts with "3". The headers and the heading are drawn after the rows.
                int row = 0;
                while (true) {
                    if (row >= 5) {
                        TextPanel.drawText(graphics, "Name", 100, 87, this.textImage);
                        TextPanel.drawText(graphics, "Score", 160, 87, this.textImage);
                        TextPanel.drawText(graphics, "No", 60, 87, this.textImage);
                        TextPanel.drawHeading(graphics, "Global Score Card", 120, 90, this.normalImage);
                        // '}' is drawn while DOWN can still scroll (scorePage below 5) and '{'
                        // while UP can (scorePage above 0), matching the limits in keyPressed.
                        if (this.scorePage != 5) {
                            TextPanel.drawText(graphics, "}", 120, 203, this.textImage);
                        }
                        if (this.scorePage == 0) return;
                        TextPanel.drawText(graphics, "{", 120, 198, this.textImage);
                        return;
                    }
                    TextPanel.drawText(graphics, String.valueOf(this.scorePage + row + 1), 60, 104 + row * 18, this.textImage);
                    // Both the score (column 1) and the name (column 0) are drawn only when the
                    // score entry is non-null; the row number and separator are always drawn.
                    if (this.onlineScores[this.scorePage + row][1] != null) {
                        TextPanel.drawText(graphics, this.onlineScores[this.scorePage + row][1], 160, 104 + row * 18, this.textImage);
                    }
                    if (this.onlineScores[this.scorePage + row][1] != null) {
                        TextPanel.drawText(graphics, this.onlineScores[this.scorePage + row][0], 100, 104 + row * 18, this.textImage);
                    }
                    graphics.drawLine(44, 100 + row * 18, 195, 100 + row * 18);
                    ++row;
                }
            }
        }
    }

    protected abstract void drawLogo(Graphics graphics);

    protected abstract void drawResult(Graphics graphics);

    protected abstract void drawBackground(Graphics graphics);

    protected abstract void drawMenu(Graphics graphics, String[] menuItems, int selectedIndex);

    /**
     * Receives the game action pressed in state 3.
     */
    protected abstract void onTeamGridKey(int gameAction);

    /**
     * Receives the game action pressed in state 23.
     */
    protected abstract void onLayoutSelectKey(int gameAction);

    /**
     * Receives the game action pressed in state 21.
     */
    protected abstract void onModeSelectKey(int gameAction);

    protected abstract void drawLayoutSelect(Graphics graphics);

    protected abstract void drawModeSelect(Graphics graphics);

    protected abstract void drawVersus(Graphics graphics);

    /**
     * Receives the game action pressed in state 109.
     */
    protected abstract void onResultKey(int gameAction);

    /**
     * Called for the first pause menu item; no state change follows it here.
     */
    protected abstract void saveGame();

    /**
     * Receives a game action constant for directional and FIRE keys in state 11, and the raw key
     * code for any other key.
     */
    protected abstract void handleGameKey(int key);

    protected abstract void drawMatch(Graphics graphics);

    /**
     * Called before the layout screen (23) opens and before the match resumes from the pause menu.
     */
    protected abstract void unloadMenuImages();

    /**
     * Called when the pause menu returns to the main menu, before the state becomes 0.
     */
    protected abstract void endGame();

    /**
     * Default drawing for state 3: the background plus an empty text panel. setText has to come
     * first because drawLines reads the lines it builds.
     */
    protected void drawTeamGrid(Graphics graphics) {
        this.drawBackground(graphics);
        this.textPanel.setText("", "", 25);
        this.textPanel.drawLines(graphics, 70, 15, 13, this.highlightImage, this.textImage);
    }

    /**
     * Flips MatchScreen.soundOn and rewrites item 2 of both menus so the label shows the new
     * setting. The new labels start with lower-case "sound" and replace the initial "Sound OFF".
     */
    private void toggleSound() {
        if (MatchScreen.soundOn) {
            this.mainMenuItems[2] = "sound OFF";
            this.pauseMenuItems[2] = "sound OFF";
            MatchScreen.soundOn = false;
            return;
        }
        this.mainMenuItems[2] = "sound ON";
        this.pauseMenuItems[2] = "sound ON";
        MatchScreen.soundOn = true;
    }

    /**
     * Draws a five-row table from the static FoosBall_N240_320.scores and playerNames arrays, at
     * indices 0 to 4. The row layout is the same as the global table in state 111, moved 30 px
     * down (rows at y 134 + r * 18).
     */
    private void drawTop5Scores(Graphics graphics) {
        this.drawBackground(graphics);
        graphics.drawImage(this.buttonImage, 120, 260, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(40, 110, 160, 110);
        graphics.setColor(0);
        graphics.fillRect(42, 112, 156, 106);
        graphics.setColor(0xFFFFFF);
        int row = 0;
        while (true) {
            if (row >= 5) {
                TextPanel.drawText(graphics, "Name", 100, 117, this.textImage);
                TextPanel.drawText(graphics, "Score", 160, 117, this.textImage);
                TextPanel.drawText(graphics, "Top 5", 60, 117, this.textImage);
                TextPanel.drawHeading(graphics, "TOP Score", 120, 90, this.normalImage);
                return;
            }
            TextPanel.drawText(graphics, String.valueOf(row + 1), 60, 134 + row * 18, this.textImage);
            TextPanel.drawText(graphics, String.valueOf(FoosBall_N240_320.scores[row]), 160, 134 + row * 18, this.textImage);
            TextPanel.drawText(graphics, String.valueOf(FoosBall_N240_320.playerNames[row]), 100, 134 + row * 18, this.textImage);
            graphics.drawLine(44, 130 + row * 18, 195, 130 + row * 18);
            ++row;
        }
    }

    /**
     * Draws the letter strip for state 10 with the selected letter in headingImage, then lists
     * that letter's countries 13 px apart from y 130, with the selected one in highlightImage.
     */
    private void drawCountrySelect(Graphics graphics) {
        this.drawLogo(graphics);
        TextPanel.drawHeading(graphics, "select your country", 120, 90, this.headingImage);
        int index = 0;
        // Only 21 letters fit; past 'u' the strip scrolls so the selected letter stays last
        while (index < 21) {
            // Up to 'u' (index 20) the strip shows a to u unshifted and highlights the slot at
            // letterIndex.
            if (this.letterIndex < 21) {
                if (index == this.letterIndex) {
                    TextPanel.drawHeading(graphics, this.letters[index], 18 + index * 10, 110, this.headingImage);
                } else {
                    TextPanel.drawHeading(graphics, this.letters[index], 18 + index * 10, 110, this.normalImage);
                }
            } else {
                // Past 'u' each slot shows the letter letterIndex - 20 places further on, so the
                // selected letter lands in the last slot: for 'z' (25), slot 0 shows 'f' and slot
                // 20 shows 'z'.
                int letter = index == 20 ? index + (this.letterIndex - 20) : index + (this.letterIndex - 20);
                Image image = index == 20 ? this.headingImage : this.normalImage;
                TextPanel.drawHeading(graphics, this.letters[letter], 18 + index * 10, 110, image);
            }
            ++index;
        }
        index = 0;
        // The longest row, for 's', has 12 entries, so its last entry is drawn at y 130 + 11 * 13
        // = 273.
        while (index < this.countries[this.letterIndex].length) {
            if (index == this.countryIndex) {
                TextPanel.drawText(graphics, this.countries[this.letterIndex][index], 120, 130 + index * 13, this.highlightImage);
            } else {
                TextPanel.drawText(graphics, this.countries[this.letterIndex][index], 120, 130 + index * 13, this.textImage);
            }
            ++index;
        }
    }
}
