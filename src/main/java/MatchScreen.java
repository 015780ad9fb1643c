/*
 * Runs the foosball screens: mode choice, team grid, layout choice, versus card, the live table,
 * and the result with its points. Key handlers move a shared selectedIndex and set super.state,
 * while the draw methods load the image set they need on first use and the unload methods drop it.
 * The menu set is loaded by drawLogo and the match set by loadGameImages. The match itself runs in
 * super.game on simulationThread; drawMatch reads its ball, rod and goal fields, turns its
 * one-shot flags into local frame counters, and calls wake() when an animation ends. Tournament
 * progress lives in static roundsWon and in remainingOpponents, and the end-of-match handlers
 * store score * 100 + roundsWon squared * 200 in finalScore.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen extends GameScreen {
    /**
     * Read by drawMatch to switch to the result state; nothing in this class sets or clears it.
     */
    public static boolean matchFinished;
    /**
     * While true, drawMatch paints only the pause banner and returns before the game's one-shot
     * flags are read.
     */
    public static boolean paused;
    /**
     * Set to score * 100 + roundsWon squared * 200 by onResultKey and saveGame on the paths that
     * enter state 9 with a score; a lost single match leaves the value it had before.
     */
    public static int finalScore = 0;
    public static boolean soundOn;
    /**
     * The tournament rounds won, which also names the round being played: 0 and 1 are the two
     * opening rounds, then 2 the quarter, 3 the semi and 4 the final. Above 4 the tournament is
     * over, and the value also feeds the squared bonus.
     */
    public static int roundsWon;
    /**
     * Rows of teams that can be drawn as opponents in both modes; onTeamGridKey and pickOpponents
     * skip an entry equal to homeTeam.
     */
    private static int[] opponentIndices = { 6, 0, 1, 7, 8, 12 };
    /**
     * Tournament opponents not yet played; null means no list yet, so pickOpponents builds four
     * entries on its first call and removes one on each later call.
     */
    private int[] remainingOpponents;
    /**
     * Cursor shared by the team grid (0 to 31) and the mode and layout menus (0 or 1); each FIRE
     * handler resets it to 0, so the next screen starts at its first entry.
     */
    private int selectedIndex;
    private boolean singleMatch;
    /**
     * Row of teams chosen by FIRE on the team grid; its name builds the flag path and the versus
     * caption.
     */
    private int homeTeam;
    /**
     * Level 1 to 4, parsed from the team's second column; it selects the player sprite and score
     * digit files and the stage image at index level - 1.
     */
    private int homeLevel;
    private int awayTeam;
    /**
     * Always differs from homeLevel once onTeamGridKey or pickOpponents has set it, so the two
     * sides load different sprite and digit files.
     */
    private int awayLevel;
    private Image menuBackground;
    private Image selectFrame;
    private Image flagSelector;
    private Image vsImage;
    private Image roundOneLabel;
    private Image roundTwoLabel;
    private Image quarterLabel;
    private Image semiLabel;
    private Image finalLabel;
    private Image roundLabel;
    private Image dotImage;
    private Image[] flagImages;
    private Image[] stageImages;
    private Image[] digitImages;
    private Image[] formationImages;
    private Image maskImage;
    private Image timeOverImage;
    private Image homeFlag;
    private Image awayFlag;
    private Image goldenGoalImage;
    private Image goalImage;
    private Image rodImage;
    private Image gameBackground;
    private Image ballImage;
    private Image scoreBackground;
    private Image wonImage;
    private Image lostImage;
    private Image[] starImages;
    private Image[] goalLabelImages;
    private Image[] homeScoreDigits;
    private Image[] awayScoreDigits;
    private Image[] homePlayerImages;
    private Image[] awayPlayerImages;
    /**
     * Each row holds a name, used in image paths and shown in upper case, and a level string from
     * 1 to 4; drawTeamGrid lays the 32 rows out six to a row.
     */
    private String[][] teams = { {"Algeria", "1"}, {"Argentina", "2"}, {"Australia", "3"}, {"Brazil", "3"}, {"Cameroon", "1"}, {"Chile", "4"}, {"Denmark", "2"}, {"C-te-d'Ivoire", "1"}, {"England", "3"}, {"France", "4"}, {"Germany", "3"}, {"Ghana", "1"}, {"Greece", "1"}, {"Honduras", "2"}, {"Italy", "4"}, {"Korea-DPR", "3"}, {"Korea-Republic", "2"}, {"Japan", "3"}, {"Mexico", "4"}, {"Netherlands", "2"}, {"New-Zealand", "3"}, {"Nigeria", "1"}, {"Paraguay", "3"}, {"Portugal", "2"}, {"Serbia", "2"}, {"Slovakia", "3"}, {"Slovenia", "4"}, {"South-Africa", "1"}, {"Switzerland", "3"}, {"Spain", "2"}, {"Uruguay", "4"}, {"USA", "1"} };
    private boolean menuLoaded;
    private boolean gameImagesLoaded;
    /**
     * Counts down once per draw: from 80 for the goal sequence in drawMatch and from 65 for the
     * result sequence in drawResult; 0 means no animation is running.
     */
    private int goalAnimFrames;
    /**
     * Counters of 40 frames for the golden-goal and time-over banners; each one calls wake() on
     * the game as it ends.
     */
    private int goldenAnimFrames;
    private int timeOverAnimFrames;
    /**
     * Runs super.game; onLayoutSelectKey waits until an older thread is no longer alive before it
     * creates and starts a new one.
     */
    private Thread simulationThread;
    
    public MatchScreen(final FoosBall_N240_320 midlet) {
        super(midlet);
    }
    
    /**
     * Action keys are handed to the game as held until keyReleased clears them by game action.
     */
    public final void handleGameKey(final int n) {
        // Leaving for the menu drops the match images, and drawMatch reloads them on the next
        // draw because gameImagesLoaded is then false.
        if (n == -6 || n == KEY_STAR) {
            MatchScreen.paused = true;
            this.unloadGameImages();
            super.state = 12;
            return;
        }
        // Toggling here unloads nothing, so play resumes on the next draw.
        if (n == -7 || n == KEY_POUND) {
            MatchScreen.paused = !MatchScreen.paused;
            return;
        }
        if (n == UP || n == DOWN || n == FIRE || n == LEFT || n == RIGHT) {
            super.game.setHeldAction(n);
        }
    }
    
    public final void keyReleased(final int n) {
        super.game.clearHeldAction(this.getGameAction(n));
    }
    
    /**
     * Draws one frame of the table in layers: background, goal labels, ball, rods, the kicking
     * player, the idle players, the clock, then the goal, golden-goal and time-over overlays, so
     * later layers cover earlier ones.
     */
    public final void drawMatch(final Graphics graphics) {
        if (!this.gameImagesLoaded) {
            this.loadGameImages();
        }
        // Returning here leaves goalScored and the other flags unread, so their animations start
        // only after the pause ends.
        if (MatchScreen.paused) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(5, 140, 230, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString("- PAUSE -", 120, 142, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // Each one-shot flag is cleared as it becomes a frame count, so an event starts its
        // animation only once: 80 frames for a goal, 40 for a golden goal or for time over.
        if (super.game.goalScored) {
            super.game.goalScored = !super.game.goalScored;
            this.goalAnimFrames = 80;
        }
        if (super.game.goldenGoalPending) {
            super.game.goldenGoalPending = !super.game.goldenGoalPending;
            this.goldenAnimFrames = 40;
        }
        if (super.game.timeLimitPending) {
            super.game.timeLimitPending = !super.game.timeLimitPending;
            this.timeOverAnimFrames = 40;
        }
        graphics.drawImage(this.gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.goalLabelImages[0], 120, 23, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawImage(this.goalLabelImages[1], 120, 297, Graphics.TOP | Graphics.HCENTER);
        // The ball is hidden for the whole goal animation.
        if (this.goalAnimFrames == 0) {
            graphics.drawImage(this.ballImage, super.game.ballX, super.game.ballY, Graphics.HCENTER | Graphics.VCENTER);
            // The stars show for this frame only; nextInt() % 20 can be negative, so each star
            // lands up to 19 pixels either side of the ball.
            if (super.game.ballKicked) {
                super.game.ballKicked = !super.game.ballKicked;
                for (int star = 0; star < 3; ++star) {
                    graphics.drawImage(this.starImages[star], super.game.ballX + super.game.random.nextInt() % 20, super.game.ballY + super.game.random.nextInt() % 20, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        // Eight rods at y = 25 + rod * 38, that is 25, 63, 101 and so on up to 291; lastHitRod
        // numbers its rods in this top-to-bottom order.
        for (int rod = 0; rod < 8; ++rod) {
            graphics.drawImage(this.rodImage, -28, 25 + rod * 38, Graphics.VCENTER | Graphics.LEFT);
        }
        // lastHitRod holds player then rod. Rods 2, 4, 6 and 7 are the home side, using
        // topRodCounts 0 to 3 and homePlayerImages; rods 0, 1, 3 and 5 are the away side, using
        // bottomRodCounts 3, 2, 1 and 0. kickFrames is decremented before use, so a count of 3
        // shows frames 2, 1, 0.
        if (super.game.kickFrames != 0) {
            if (super.game.lastHitRod[1] == 2) {
                // Players sit at shift + (player + 1) * 240 / (count + 1), spread evenly over 240
                // pixels; with 3 players that is 60, 120 and 180 before the shift.
                graphics.drawImage(this.homePlayerImages[--super.game.kickFrames], super.game.topRodShift + (1 + super.game.lastHitRod[0]) * 240 / (super.game.topRodCounts[0] + 1), 101, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (super.game.lastHitRod[1] == 4) {
                graphics.drawImage(this.homePlayerImages[--super.game.kickFrames], super.game.topRodShift + (1 + super.game.lastHitRod[0]) * 240 / (super.game.topRodCounts[1] + 1), 177, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (super.game.lastHitRod[1] == 6) {
                graphics.drawImage(this.homePlayerImages[--super.game.kickFrames], super.game.topRodShift + (1 + super.game.lastHitRod[0]) * 240 / (super.game.topRodCounts[2] + 1), 253, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (super.game.lastHitRod[1] == 7) {
                graphics.drawImage(this.homePlayerImages[--super.game.kickFrames], super.game.topRodShift + (1 + super.game.lastHitRod[0]) * 240 / (super.game.topRodCounts[3] + 1), 291, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (super.game.lastHitRod[1] == 0) {
                graphics.drawImage(this.awayPlayerImages[--super.game.kickFrames], super.game.bottomRodShift + (1 + super.game.lastHitRod[0]) * 240 / (super.game.bottomRodCounts[3] + 1), 25, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (super.game.lastHitRod[1] == 1) {
                graphics.drawImage(this.awayPlayerImages[--super.game.kickFrames], super.game.bottomRodShift + (1 + super.game.lastHitRod[0]) * 240 / (super.game.bottomRodCounts[2] + 1), 63, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (super.game.lastHitRod[1] == 3) {
                graphics.drawImage(this.awayPlayerImages[--super.game.kickFrames], super.game.bottomRodShift + (1 + super.game.lastHitRod[0]) * 240 / (super.game.bottomRodCounts[1] + 1), 139, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (super.game.lastHitRod[1] == 5) {
                graphics.drawImage(this.awayPlayerImages[--super.game.kickFrames], super.game.bottomRodShift + (1 + super.game.lastHitRod[0]) * 240 / (super.game.bottomRodCounts[0] + 1), 215, Graphics.HCENTER | Graphics.VCENTER);
            }
            // When the kick frames run out, lastHitRod is set to -1 so the idle loops below draw
            // that player again.
            if (super.game.kickFrames == 0) {
                super.game.lastHitRod[1] = -1;
                super.game.lastHitRod[0] = -1;
            }
        }
        // Top rods 0 to 2 are drawn at y 101, 176 and 251 and rod 3 at 289. The kicking player is
        // skipped: rod 2, 4 or 6 maps to index (rod >> 1) - 1, that is 0, 1 or 2, and rod 7 skips
        // every player on index 3.
        for (int rodIndex = 0; rodIndex < super.game.topRodCounts.length; ++rodIndex) {
            for (int player = 0; player < super.game.topRodCounts[rodIndex]; ++player) {
                if (rodIndex < 3) {
                    if (super.game.lastHitRod[1] != 2 && super.game.lastHitRod[1] != 4 && super.game.lastHitRod[1] != 6) {
                        graphics.drawImage(this.homePlayerImages[0], super.game.topRodShift + (player + 1) * 240 / (super.game.topRodCounts[rodIndex] + 1), 96 + rodIndex * 75 + 5, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else if (player != super.game.lastHitRod[0] || (super.game.lastHitRod[1] >> 1) - 1 != rodIndex) {
                        graphics.drawImage(this.homePlayerImages[0], super.game.topRodShift + (player + 1) * 240 / (super.game.topRodCounts[rodIndex] + 1), 96 + rodIndex * 75 + 5, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                else if (super.game.lastHitRod[1] != 7) {
                    graphics.drawImage(this.homePlayerImages[0], super.game.topRodShift + (player + 1) * 240 / (super.game.topRodCounts[rodIndex] + 1), 134 + (rodIndex - 1) * 75 + 5, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        // Bottom rods run upward: index 0 at y 213, 1 at 138, 2 at 63 and 3 at 25. A kicking rod
        // 5, 3 or 1 maps to index 2 - (rod >> 1), and rod 0 skips all of index 3.
        for (int rodIndex = 0; rodIndex < super.game.bottomRodCounts.length; ++rodIndex) {
            for (int player = 0; player < super.game.bottomRodCounts[rodIndex]; ++player) {
                if (rodIndex < 3) {
                    if (super.game.lastHitRod[1] != 1 && super.game.lastHitRod[1] != 3 && super.game.lastHitRod[1] != 5) {
                        graphics.drawImage(this.awayPlayerImages[0], super.game.bottomRodShift + (player + 1) * 240 / (super.game.bottomRodCounts[rodIndex] + 1), 58 + (2 - rodIndex) * 75 + 5, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else if (player != super.game.lastHitRod[0] || super.game.lastHitRod[1] >> 1 != 2 - rodIndex) {
                        graphics.drawImage(this.awayPlayerImages[0], super.game.bottomRodShift + (player + 1) * 240 / (super.game.bottomRodCounts[rodIndex] + 1), 58 + (2 - rodIndex) * 75 + 5, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                else if (super.game.lastHitRod[1] != 0) {
                    graphics.drawImage(this.awayPlayerImages[0], super.game.bottomRodShift + (player + 1) * 240 / (super.game.bottomRodCounts[rodIndex] + 1), 25, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        // The clock shows seconds and hundredths from digit images; 45678 ms gives 4, 5, dot, 6,
        // 7, that is 45.67. From 90000 ms on it stays at 90.00.
        if (super.game.elapsedMs < 90000L) {
            graphics.drawImage(this.digitImages[(int)super.game.elapsedMs / 10000], 196 - (this.digitImages[0].getWidth() << 2), 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[(int)super.game.elapsedMs % 10000 / 1000], 197 - this.digitImages[0].getWidth() * 3, 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[(int)super.game.elapsedMs % 1000 / 100], 199 - this.digitImages[0].getWidth(), 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[(int)super.game.elapsedMs % 100 / 10], 200, 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.dotImage, 198 - (this.digitImages[0].getWidth() << 1), 2, Graphics.TOP | Graphics.LEFT);
        }
        else {
            graphics.drawImage(this.digitImages[9], 196 - (this.digitImages[0].getWidth() << 2), 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[0], 197 - this.digitImages[0].getWidth() * 3, 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[0], 199 - this.digitImages[0].getWidth(), 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[0], 200, 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.dotImage, 198 - (this.digitImages[0].getWidth() << 1), 2, Graphics.TOP | Graphics.LEFT);
        }
        // Goal sequence by frames left: 80 to 51 the goal image; 50 to 36 the score panels slide
        // in from x 240 to 170; 35 to 16 they stand at the right edge; from 15 down they slide
        // back out as 240 - frames * 5 grows toward the edge.
        if (this.goalAnimFrames > 0) {
            if (this.goalAnimFrames > 50) {
                graphics.drawImage(this.goalImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (this.goalAnimFrames > 35) {
                graphics.drawImage(this.scoreBackground, 240 - (50 - this.goalAnimFrames) * 5, 150, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(this.scoreBackground, 240 - (50 - this.goalAnimFrames) * 5, 170, Graphics.TOP | Graphics.LEFT);
                // The top panel pairs awayFlag with rightGoals and the bottom panel pairs homeFlag
                // with leftGoals, both here and in drawResult.
                graphics.drawImage(this.awayFlag, 240 - (50 - this.goalAnimFrames) * 5 + 36, 147 - this.scoreBackground.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(this.homeFlag, 240 - (50 - this.goalAnimFrames) * 5 + 36, 173 + this.scoreBackground.getHeight(), Graphics.TOP | Graphics.HCENTER);
                GameUtils.drawNumber(graphics, this.homeScoreDigits, 240 - (50 - this.goalAnimFrames) * 5 + 51, 96, 1, super.game.rightGoals);
                GameUtils.drawNumber(graphics, this.awayScoreDigits, 240 - (50 - this.goalAnimFrames) * 5 + 51, 190, 1, super.game.leftGoals);
            }
            else if (this.goalAnimFrames > 15) {
                graphics.drawImage(this.scoreBackground, 240, 150, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawImage(this.scoreBackground, 240, 170, Graphics.TOP | Graphics.RIGHT);
                graphics.drawImage(this.awayFlag, 199, 147 - this.scoreBackground.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(this.homeFlag, 199, 173 + this.scoreBackground.getHeight(), Graphics.TOP | Graphics.HCENTER);
                GameUtils.drawNumber(graphics, this.homeScoreDigits, 214, 96, 1, super.game.rightGoals);
                GameUtils.drawNumber(graphics, this.awayScoreDigits, 214, 190, 1, super.game.leftGoals);
            }
            else {
                graphics.drawImage(this.scoreBackground, 240 - this.goalAnimFrames * 5, 150, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(this.scoreBackground, 240 - this.goalAnimFrames * 5, 170, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.awayFlag, 240 - this.goalAnimFrames * 5 + 36, 147 - this.scoreBackground.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(this.homeFlag, 240 - this.goalAnimFrames * 5 + 36, 173 + this.scoreBackground.getHeight(), Graphics.TOP | Graphics.HCENTER);
                GameUtils.drawNumber(graphics, this.homeScoreDigits, 240 - this.goalAnimFrames * 5 + 51, 96, 1, super.game.rightGoals);
                GameUtils.drawNumber(graphics, this.awayScoreDigits, 240 - this.goalAnimFrames * 5 + 51, 190, 1, super.game.leftGoals);
            }
            --this.goalAnimFrames;
        }
        // Reaching 1 after the decrement ends the sequence: the counter is forced to 0 and the
        // game thread is woken, so a value of 1 is never drawn. The golden-goal and time-over
        // counters below end the same way.
        if (this.goalAnimFrames == 1) {
            --this.goalAnimFrames;
            super.game.wake();
        }
        if (this.goldenAnimFrames > 0) {
            graphics.drawImage(this.goldenGoalImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            --this.goldenAnimFrames;
        }
        if (this.goldenAnimFrames == 1) {
            --this.goldenAnimFrames;
            super.game.wake();
        }
        if (this.timeOverAnimFrames > 0) {
            graphics.drawImage(this.timeOverImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            --this.timeOverAnimFrames;
        }
        if (this.timeOverAnimFrames == 1) {
            --this.timeOverAnimFrames;
            super.game.wake();
        }
        // 65 frames drive the result screen in drawResult: the win or loss image for 65 to 36,
        // the slide for 35 to 21, then a still panel.
        if (MatchScreen.matchFinished) {
            this.goalAnimFrames = 65;
            super.state = 109;
        }
    }
    
    /**
     * Entries are 25 pixels apart from y 90; the selected one gets the frame 9 pixels above its
     * text and is drawn with headingImage, the rest with normalImage.
     */
    public final void drawMenu(final Graphics graphics, final String[] array, final int n) {
        for (int i = 0; i < array.length; ++i) {
            if (i == n) {
                graphics.drawImage(this.selectFrame, 120, 90 + i * 25 - 9, Graphics.TOP | Graphics.HCENTER);
                TextPanel.drawHeading(graphics, array[i], 120, 90 + i * 25, super.headingImage);
            }
            else {
                TextPanel.drawHeading(graphics, array[i], 120, 90 + i * 25, super.normalImage);
            }
        }
    }
    
    /**
     * Player sprites are named level, then 0, then a number: home uses 4 to 6 and away 1 to 3, so
     * homeLevel 3 loads 304.png to 306.png. After an IOException the trace is printed and
     * gameImagesLoaded is still set, so no reload is tried and the images after the failing one
     * stay null.
     */
    private void loadGameImages() {
        this.homePlayerImages = new Image[3];
        this.awayPlayerImages = new Image[3];
        this.goalLabelImages = new Image[2];
        this.awayScoreDigits = new Image[10];
        this.homeScoreDigits = new Image[10];
        this.starImages = new Image[3];
        this.formationImages = new Image[3];
        this.digitImages = new Image[10];
        try {
            this.homeFlag = Image.createImage("/graphics/flags/" + this.teams[this.homeTeam][0] + ".png");
            this.awayFlag = Image.createImage("/graphics/flags/" + this.teams[this.awayTeam][0] + ".png");
            this.timeOverImage = Image.createImage("/graphics/time_over.png");
            this.wonImage = Image.createImage("/graphics/won.png");
            this.dotImage = Image.createImage("/graphics/nos/dot.png");
            this.lostImage = Image.createImage("/graphics/lost.png");
            this.goalImage = Image.createImage("/graphics/goal.png");
            this.goldenGoalImage = Image.createImage("/graphics/golden.png");
            this.maskImage = Image.createImage("/graphics/mask.png");
            // This writes the text image shared with the menu set; unloading either set clears it.
            super.textImage = Image.createImage("/text/nstext.png");
            this.scoreBackground = Image.createImage("/graphics/score/scorebg.png");
            this.ballImage = Image.createImage("/graphics/ball.png");
            this.gameBackground = Image.createImage("/graphics/gamebg.png");
            this.rodImage = Image.createImage("/graphics/rod.png");
            for (int i = 0; i < 3; ++i) {
                this.formationImages[i] = Image.createImage("/graphics/f" + i + ".png");
                this.homePlayerImages[i] = Image.createImage("/graphics/" + this.homeLevel + "0" + (i + 4) + ".png");
                this.awayPlayerImages[i] = Image.createImage("/graphics/" + this.awayLevel + "0" + (i + 1) + ".png");
                this.starImages[i] = Image.createImage("/graphics/star" + (i + 1) + ".png");
            }
            for (int j = 0; j < 10; ++j) {
                this.digitImages[j] = Image.createImage("/graphics/nos/" + j + ".png");
                // awayScoreDigits come from homeLevel's folder and homeScoreDigits from
                // awayLevel's, so the count drawn beside each flag uses the digit style of that
                // flag's side.
                this.awayScoreDigits[j] = Image.createImage("/graphics/score/" + this.homeLevel + "/" + j + ".png");
                this.homeScoreDigits[j] = Image.createImage("/graphics/score/" + this.awayLevel + "/" + j + ".png");
            }
            for (int k = 0; k < 2; ++k) {
                this.goalLabelImages[k] = Image.createImage("/graphics/goal" + k + ".png");
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.gameImagesLoaded = true;
    }
    
    /**
     * Clearing gameImagesLoaded makes the next drawMatch or drawLayoutSelect reload the set with
     * the current team levels.
     */
    private void unloadGameImages() {
        this.digitImages = null;
        this.formationImages = null;
        this.starImages = null;
        this.homeScoreDigits = null;
        this.awayScoreDigits = null;
        this.goalLabelImages = null;
        this.awayPlayerImages = null;
        this.homePlayerImages = null;
        this.rodImage = null;
        this.gameBackground = null;
        this.ballImage = null;
        this.scoreBackground = null;
        super.textImage = null;
        this.maskImage = null;
        this.goldenGoalImage = null;
        this.goalImage = null;
        this.lostImage = null;
        this.wonImage = null;
        this.dotImage = null;
        this.timeOverImage = null;
        this.homeFlag = null;
        this.awayFlag = null;
        this.gameImagesLoaded = false;
    }
    
    /**
     * Clearing menuLoaded makes the next drawLogo reload the whole menu set.
     */
    public final void unloadMenuImages() {
        this.flagImages = null;
        this.stageImages = null;
        this.finalLabel = null;
        this.semiLabel = null;
        this.quarterLabel = null;
        this.roundTwoLabel = null;
        this.roundOneLabel = null;
        this.roundLabel = null;
        this.flagSelector = null;
        this.vsImage = null;
        super.buttonImage = null;
        super.textImage = null;
        super.normalImage = null;
        super.highlightImage = null;
        super.headingImage = null;
        this.menuBackground = null;
        this.menuLoaded = false;
    }
    
    public final void drawBackground(final Graphics graphics) {
        this.drawLogo(graphics);
    }
    
    /**
     * Every menu screen calls this first; it loads the menu set once, keeps it until
     * unloadMenuImages, then paints the background.
     */
    public final void drawLogo(final Graphics graphics) {
        if (!this.menuLoaded) {
            this.flagImages = new Image[this.teams.length];
            this.stageImages = new Image[4];
            try {
                this.menuBackground = Image.createImage("/graphics/menu.png");
                this.selectFrame = Image.createImage("/graphics/btn_select.png");
                super.headingImage = Image.createImage("/text/sMenu.png");
                super.highlightImage = Image.createImage("/text/stext.png");
                super.normalImage = Image.createImage("/text/nsMenu.png");
                super.textImage = Image.createImage("/text/nstext.png");
                super.buttonImage = Image.createImage("/graphics/joystick.png");
                this.flagSelector = Image.createImage("/graphics/flags/select.png");
                this.vsImage = Image.createImage("/graphics/vs.png");
                this.roundOneLabel = Image.createImage("/graphics/1.png");
                this.roundTwoLabel = Image.createImage("/graphics/2.png");
                this.quarterLabel = Image.createImage("/graphics/quarter.png");
                this.semiLabel = Image.createImage("/graphics/semi.png");
                this.finalLabel = Image.createImage("/graphics/final.png");
                this.roundLabel = Image.createImage("/graphics/round.png");
                for (int i = 0; i < 4; ++i) {
                    // Stage images 107.png to 407.png, read in drawVersus at index level - 1.
                    this.stageImages[i] = Image.createImage("/graphics/" + (i + 1) + "07.png");
                }
                for (int j = 0; j < this.flagImages.length; ++j) {
                    this.flagImages[j] = Image.createImage("/graphics/flags/" + this.teams[j][0] + ".png");
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            this.menuLoaded = true;
        }
        graphics.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    public final void endGame() {
        super.game.stop();
    }
    
    /**
     * Driven by goalAnimFrames from 65, set when drawMatch sees matchFinished; the count drops by
     * one per draw and stops at 0, where the score panel stays up.
     */
    protected final void drawResult(final Graphics graphics) {
        graphics.drawImage(this.gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        // 400 mask tiles on a 20 by 20 grid of 12 by 16 pixel cells cover the 240 by 320 screen; i
        // = 21 lands at x 12, y 16.
        for (int i = 0; i < 400; ++i) {
            graphics.drawImage(this.maskImage, i % 20 * 12, i / 20 << 4, Graphics.TOP | Graphics.LEFT);
        }
        if (this.goalAnimFrames > 35) {
            // leftGoals above rightGoals means the home side won.
            if (super.game.rightGoals < super.game.leftGoals) {
                graphics.drawImage(this.wonImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            }
            else {
                graphics.drawImage(this.lostImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        else if (this.goalAnimFrames > 20) {
            graphics.drawImage(this.scoreBackground, 240 - (35 - this.goalAnimFrames) * 5, 150, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.scoreBackground, 240 - (35 - this.goalAnimFrames) * 5, 170, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.awayFlag, 240 - (35 - this.goalAnimFrames) * 5 + 36, 147 - this.scoreBackground.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawImage(this.homeFlag, 240 - (35 - this.goalAnimFrames) * 5 + 36, 173 + this.scoreBackground.getHeight(), Graphics.TOP | Graphics.HCENTER);
            GameUtils.drawNumber(graphics, this.homeScoreDigits, 240 - (35 - this.goalAnimFrames) * 5 + 51, 96, 1, super.game.rightGoals);
            GameUtils.drawNumber(graphics, this.awayScoreDigits, 240 - (35 - this.goalAnimFrames) * 5 + 51, 190, 1, super.game.leftGoals);
        }
        else {
            graphics.drawImage(this.scoreBackground, 240, 150, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(this.scoreBackground, 240, 170, Graphics.TOP | Graphics.RIGHT);
            graphics.drawImage(this.awayFlag, 199, 147 - this.scoreBackground.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawImage(this.homeFlag, 199, 173 + this.scoreBackground.getHeight(), Graphics.TOP | Graphics.HCENTER);
            GameUtils.drawNumber(graphics, this.homeScoreDigits, 214, 96, 1, super.game.rightGoals);
            GameUtils.drawNumber(graphics, this.awayScoreDigits, 214, 190, 1, super.game.leftGoals);
        }
        // The points panel appears once the animation is over, for a single match, a tournament
        // loss, or roundsWon above 4, using the finalScore formula; 7 goals in round 3 give 700 +
        // 9 * 200 = 2500.
        if (this.goalAnimFrames == 0 && (MatchScreen.roundsWon > 4 || super.game.rightGoals > super.game.leftGoals || this.singleMatch)) {
            graphics.setColor(0);
            graphics.fillRect(10, 120, 130, 80);
            TextPanel.drawText(graphics, "Goals:" + super.game.score + " * 100 = " + super.game.score * 100, 75, 140, super.textImage);
            TextPanel.drawText(graphics, "Bonus:" + MatchScreen.roundsWon * MatchScreen.roundsWon * 200, 75, 160, super.textImage);
            TextPanel.drawText(graphics, "Total:" + (super.game.score * 100 + MatchScreen.roundsWon * MatchScreen.roundsWon * 200), 75, 180, super.textImage);
        }
        if (this.goalAnimFrames > 0) {
            --this.goalAnimFrames;
        }
    }
    
    /**
     * Six flags to a row, 30 pixels across and 32 down from (38, 100): index 14 is column 2, row
     * 2, at (98, 164). The selected team's name sits 13 pixels above its flag.
     */
    public final void drawTeamGrid(final Graphics graphics) {
        this.drawLogo(graphics);
        TextPanel.drawHeading(graphics, "Choose Your Team", 120, 70, super.headingImage);
        for (int i = 0; i < this.flagImages.length; ++i) {
            graphics.drawImage(this.flagImages[i], 38 + i % 6 * 30, 100 + (i / 6 << 5), Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawImage(this.flagSelector, 38 + this.selectedIndex % 6 * 30, 100 + (this.selectedIndex / 6 << 5), Graphics.TOP | Graphics.LEFT);
        TextPanel.drawText(graphics, this.teams[this.selectedIndex][0].toUpperCase(), 45 + this.selectedIndex % 6 * 30, 100 + (this.selectedIndex / 6 << 5) - 13, super.textImage);
    }
    
    /**
     * UP and DOWN move by a row of six and stop at the edges; LEFT and RIGHT step through the
     * linear index, so they run on into the neighbouring row.
     */
    protected final void onTeamGridKey(final int n) {
        if (n == DOWN) {
            if (this.selectedIndex + 6 < this.teams.length) {
                this.selectedIndex += 6;
            }
            else if (this.teams.length - this.selectedIndex > 6) {
                this.selectedIndex = this.teams.length - 1;
            }
        }
        else if (n == UP) {
            if (this.selectedIndex - 6 >= 0) {
                this.selectedIndex -= 6;
            }
        }
        else if (n == RIGHT) {
            if (this.selectedIndex + 1 < this.teams.length) {
                ++this.selectedIndex;
            }
        }
        else if (n == LEFT) {
            if (this.selectedIndex - 1 >= 0) {
                --this.selectedIndex;
            }
        }
        else if (n == FIRE) {
            // FIRE fixes the home team, chooses the first opponent and enters state 22, the same
            // state onResultKey sets before the next tournament match.
            this.homeTeam = this.selectedIndex;
            this.selectedIndex = 0;
            super.state = 22;
            this.homeLevel = Integer.parseInt(this.teams[this.homeTeam][1]);
            if (this.singleMatch) {
                do {
                    // Masking with Integer.MAX_VALUE clears the sign bit so the remainder is a
                    // valid index; the loop repeats until the opponent differs from homeTeam.
                    this.awayTeam = MatchScreen.opponentIndices[(super.game.random.nextInt() & Integer.MAX_VALUE) % MatchScreen.opponentIndices.length];
                } while (this.awayTeam == this.homeTeam);
                // When the opponent's level equals homeLevel, a level from 1 to 4 is drawn with
                // (nextInt() & 3) + 1 until it differs.
                if (Integer.parseInt(this.teams[this.awayTeam][1]) != this.homeLevel) {
                    this.awayLevel = Integer.parseInt(this.teams[this.awayTeam][1]);
                }
                else {
                    do {
                        this.awayLevel = (super.game.random.nextInt() & 0x3) + 1;
                    } while (this.awayLevel == this.homeLevel);
                }
            }
            else {
                this.pickOpponents();
            }
        }
    }
    
    /**
     * selectedIndex picks a row of FoosballGame.rodLayouts; the array reference is assigned to
     * topRodCounts, not copied.
     */
    protected final void onLayoutSelectKey(final int n) {
        if (n == FIRE) {
            super.loadProgress = 0;
            super.game.topRodCounts = FoosballGame.rodLayouts[this.selectedIndex];
            this.goalAnimFrames = 0;
            if (this.simulationThread != null) {
                // wait for the previous simulation thread to finish
                while (this.simulationThread.isAlive()) {
                }
                this.simulationThread = null;
            }
            // startGame runs on this thread before start(), so its work is done before run()
            // begins on the new thread.
            this.simulationThread = new Thread(super.game);
            super.game.startGame();
            this.simulationThread.start();
            super.state = 11;
            this.selectedIndex = 0;
            return;
        }
        this.toggleSelection(n);
    }
    
    protected final void onModeSelectKey(final int n) {
        if (n == FIRE) {
            super.loadProgress = 0;
            // Index 0 is Single Match and 1 is Tournament, matching the order in drawModeSelect.
            // Both clear the round and the score, so no earlier match adds to a new total. A new
            // tournament also clears the opponent list, so pickOpponents builds a fresh list.
            MatchScreen.roundsWon = 0;
            super.game.score = 0;
            if (this.selectedIndex == 0) {
                this.singleMatch = true;
            }
            else {
                this.singleMatch = false;
                this.remainingOpponents = null;
            }
            this.selectedIndex = 0;
            super.state = 3;
            return;
        }
        this.toggleSelection(n);
    }
    
    /**
     * DOWN and UP both toggle selectedIndex between 0 and 1, and other keys are ignored. Only
     * two-entry menus use this.
     */
    private void toggleSelection(final int n) {
        if (n == DOWN) {
            // DOWN from 0 falls through to the shared step below and lands on 1, the same wrap
            // that UP gives.
            if (this.selectedIndex != 0) {
                --this.selectedIndex;
                return;
            }
        }
        else if (n != UP) {
            return;
        }
        if (this.selectedIndex == 1) {
            --this.selectedIndex;
            return;
        }
        ++this.selectedIndex;
    }
    
    /**
     * Loads the match set because formationImages and maskImage belong to it; two rows at y 100
     * and 180 show three formation images each, and the outline at 90 + selectedIndex * 80 marks
     * the chosen row.
     */
    protected final void drawLayoutSelect(final Graphics graphics) {
        if (!this.gameImagesLoaded) {
            this.loadGameImages();
        }
        graphics.drawImage(this.gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 400; ++i) {
            graphics.drawImage(this.maskImage, i % 20 * 12, i / 20 << 4, Graphics.TOP | Graphics.LEFT);
        }
        TextPanel.drawText(graphics, "Choose Your Layout", 120, 70, super.textImage);
        graphics.setColor(0);
        graphics.fillRect(75, 113, 20, 5);
        graphics.fillRect(145, 113, 20, 5);
        graphics.fillRect(75, 193, 20, 5);
        graphics.fillRect(145, 193, 20, 5);
        graphics.drawImage(this.formationImages[1], 120, 100, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(this.formationImages[2], 120, 180, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(this.formationImages[2], 45, 100, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(this.formationImages[1], 45, 180, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(this.formationImages[0], 205, 100, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(this.formationImages[0], 205, 180, Graphics.TOP | Graphics.HCENTER);
        graphics.drawRect(20, 90 + this.selectedIndex * 80, 200, 52);
    }
    
    protected final void drawModeSelect(final Graphics graphics) {
        this.drawLogo(graphics);
        // Colours are 0xRRGGBB values: 16777215 is white, 16711680 red for the selected box and
        // 8355711 grey for the other.
        graphics.setColor(16777215);
        graphics.fillRect(60, 110, 120, 15);
        graphics.fillRect(60, 160, 120, 15);
        TextPanel.drawHeading(graphics, "Single Match", 120, 114, super.headingImage);
        TextPanel.drawHeading(graphics, "Tournament", 120, 164, super.headingImage);
        graphics.setColor(8355711);
        for (int i = 0; i < 2; ++i) {
            if (i == this.selectedIndex) {
                graphics.setColor(16711680);
            }
            else {
                graphics.setColor(8355711);
            }
            graphics.drawRect(58, 108 + i * 50, 123, 18);
        }
    }
    
    /**
     * In a tournament the label follows roundsWon: 0 and 1 as round one and round two, then
     * quarter, semi and final; a single match always shows the final label.
     */
    protected final void drawVersus(final Graphics graphics) {
        this.drawLogo(graphics);
        if (!this.singleMatch) {
            switch (MatchScreen.roundsWon) {
                case 1: {
                    graphics.drawImage(this.roundLabel, 117, 80, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawImage(this.roundTwoLabel, 154, 80, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                case 0: {
                    graphics.drawImage(this.roundLabel, 117, 80, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawImage(this.roundOneLabel, 154, 80, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                case 2: {
                    graphics.drawImage(this.quarterLabel, 120, 80, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                case 3: {
                    graphics.drawImage(this.semiLabel, 120, 80, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                case 4: {
                    graphics.drawImage(this.finalLabel, 120, 80, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
            }
        }
        else {
            graphics.drawImage(this.finalLabel, 120, 80, Graphics.TOP | Graphics.HCENTER);
        }
        TextPanel.drawText(graphics, this.teams[this.homeTeam][0].toUpperCase(), 120, 150, super.textImage);
        graphics.drawImage(this.vsImage, 120, 170, Graphics.TOP | Graphics.HCENTER);
        TextPanel.drawText(graphics, this.teams[this.awayTeam][0].toUpperCase(), 120, 240, super.textImage);
        graphics.drawImage(this.stageImages[this.homeLevel - 1], 120, 108, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(this.stageImages[this.awayLevel - 1], 120, 195, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Chooses awayTeam for the next tournament match, then sets awayLevel the same way
     * onTeamGridKey does.
     */
    private void pickOpponents() {
        // First call: walks opponentIndices skipping homeTeam, taking entry i as awayTeam with
        // chance 1 / (6 - i) and putting the others into the four-slot list. If no away team is
        // chosen by the time the list is full, the next candidate becomes it, and the walk stops
        // once both are filled, so a later entry can be left out.
        if (this.remainingOpponents == null) {
            this.remainingOpponents = new int[4];
            int j = 0;
            int k = 0;
            for (int i = 0; i < MatchScreen.opponentIndices.length; ++i) {
                if (MatchScreen.opponentIndices[i] != this.homeTeam) {
                    if (j == 0) {
                        if (k == this.remainingOpponents.length) {
                            this.awayTeam = MatchScreen.opponentIndices[i];
                            break;
                        }
                        if ((super.game.random.nextInt() & Integer.MAX_VALUE) % (MatchScreen.opponentIndices.length - i) == 0) {
                            this.awayTeam = MatchScreen.opponentIndices[i];
                            // j marks that awayTeam is taken, and continue keeps this entry out of
                            // the list.
                            j = ((j != 0) ? 0 : 1);
                            continue;
                        }
                    }
                    this.remainingOpponents[k++] = MatchScreen.opponentIndices[i];
                }
                if (k == this.remainingOpponents.length && j != 0) {
                    break;
                }
            }
        }
        else {
            // Later calls remove one random entry: entry n is taken with chance 1 / (length - n),
            // which makes each entry about equally likely and always takes the last one if none
            // came before. The list shrinks from 4 to 0 over rounds 1 to 4, and onResultKey stops
            // calling here once roundsWon passes 4.
            final int[] remainingOpponents = new int[this.remainingOpponents.length - 1];
            boolean b = false;
            int l = 0;
            for (int n = 0; n < this.remainingOpponents.length; ++n) {
                if (!b && (super.game.random.nextInt() & Integer.MAX_VALUE) % (this.remainingOpponents.length - n) == 0) {
                    this.awayTeam = this.remainingOpponents[n];
                    b = !b;
                }
                else {
                    remainingOpponents[l++] = this.remainingOpponents[n];
                    if (l == remainingOpponents.length && b) {
                        break;
                    }
                }
            }
            this.remainingOpponents = remainingOpponents;
        }
        if (Integer.parseInt(this.teams[this.awayTeam][1]) != this.homeLevel) {
            this.awayLevel = Integer.parseInt(this.teams[this.awayTeam][1]);
        }
        else {
            do {
                this.awayLevel = (super.game.random.nextInt() & 0x3) + 1;
            } while (this.awayLevel == this.homeLevel);
        }
        // Prints the entries left to standard output.
        for (int m = 0; m < this.remainingOpponents.length; ++m) {
            System.out.print(this.remainingOpponents[m] + ",");
        }
        System.out.println();
    }
    
    protected final void onResultKey(final int n) {
        if (n == FIRE) {
            // Game images are dropped first so the next match reloads sprites and digits for its
            // new levels.
            this.unloadGameImages();
            if (n == FIRE) {
                // In a single match finalScore is set only on a home win, leftGoals above
                // rightGoals; either result then goes to state 9.
                if (this.singleMatch) {
                    if (super.game.rightGoals < super.game.leftGoals) {
                        MatchScreen.finalScore = super.game.score * 100 + MatchScreen.roundsWon * MatchScreen.roundsWon * 200;
                    }
                    super.state = 9;
                }
                else if (super.game.rightGoals > super.game.leftGoals) {
                    MatchScreen.finalScore = super.game.score * 100 + MatchScreen.roundsWon * MatchScreen.roundsWon * 200;
                    super.state = 9;
                }
                else {
                    ++MatchScreen.roundsWon;
                    // After the final, roundsWon is 5, so the bonus is 25 * 200 = 5000.
                    if (MatchScreen.roundsWon > 4) {
                        MatchScreen.finalScore = super.game.score * 100 + MatchScreen.roundsWon * MatchScreen.roundsWon * 200;
                        super.state = 9;
                        return;
                    }
                    // Picks the next opponent for state 22 and clears goalAnimFrames, so a count
                    // left by pressing FIRE before the result animation ends does not carry into
                    // the next match.
                    this.pickOpponents();
                    super.state = 22;
                    this.goalAnimFrames = 0;
                }
            }
        }
    }
    
    /**
     * Stops the game; a tournament ends with finalScore from the rounds played so far, while a
     * single match returns to state 0 without setting a score.
     */
    protected final void saveGame() {
        super.game.stop();
        if (!this.singleMatch) {
            MatchScreen.finalScore = super.game.score * 100 + MatchScreen.roundsWon * MatchScreen.roundsWon * 200;
            super.state = 9;
            return;
        }
        super.state = 0;
    }
}
