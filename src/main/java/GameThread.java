/*
 * Runs one match of a ball game on its own thread, where rows of figures on sliding rods deflect a
 * ball between goals at the low-y and high-y ends of a 128-pixel-wide field. Each pass of the loop
 * moves the key-driven rods. Roughly every 80 ms it advances the ball, bounces it off the walls,
 * counts goals, tests the ball against the two rods around it and steers the computer-driven rods
 * toward it. resetGame() must prepare the state before the thread starts, and
 * setState()/clearState() feed key input. At a goal, at time-up and at a tied finish the thread
 * raises a flag and blocks on its own monitor until wake() or stopGame() releases it.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameThread implements Runnable {

    /**
     * Two possible figure-count rows for the computer-driven rods. resetGame() picks one at
     * random, and bottomCounts then refers to that row itself, so a write through bottomCounts
     * changes ORDERS. Only indices 0, 1 and 2 are read here.
     */
    public static final int[][] ORDERS = { { 4, 3, 2, 1 }, { 3, 4, 2, 1 } };

    /**
     * Time of the previous tick in ms. It is refreshed after every tick, including paused ticks
     * and ticks that blocked in wait(), so time spent paused or waiting never reaches elapsed.
     */
    private long lastTick;
    /**
     * Canvas game action of the held key; LEFT and RIGHT move the key-driven rods, and 0 means no
     * key.
     */
    private int state;
    public Random random = new Random();
    /**
     * Ball velocity in pixels per tick. dy stays at ±5 through walls, hits and restarts. After a
     * hit, dx is the signed distance from the struck figure's centre, so off-centre hits angle the
     * ball.
     */
    private int dx;
    private int dy;
    /**
     * Sum of leftWins over decided matches; resetGame() does not clear it.
     */
    public int totalScore;
    /**
     * Ball centre. A move is taken only when the new position stays strictly inside 8..119 across
     * and 3..154 down, so the ball stays within x 9..118 and y 4..153.
     */
    public int ballX;
    public int ballY;
    /**
     * Goals scored at the low-y end (leftWins) and at the high-y end (rightWins).
     */
    public int leftWins;
    public int rightWins;
    /**
     * Offset of the key-driven rods. It moves 4 per 50 ms pass, and because the ±15 test comes
     * before the step it stops at ±16 (0, 4, 8, 12, 16).
     */
    public int paddleTop;
    /**
     * Offset of the computer-driven rods, stepped toward the ball on each tick.
     */
    public int paddleBottom;
    /**
     * waiting marks a goal pause, hit marks a figure contact and stalled marks a tied-finish
     * pause; this class sets them and clears them only in resetGame().
     */
    public boolean waiting;
    public boolean hit;
    public boolean stalled;
    /**
     * Set once a tie at time-up has restarted the ball; after that a goal no longer restarts the
     * ball.
     */
    private boolean reset;
    /**
     * Makes the time-up wait happen once per match; it is separate from MatchScreen.paused.
     */
    private boolean paused;
    public boolean finished;
    /**
     * Last contact as [figure index, rod index 0..7 counted from low y to high y]; resetGame()
     * starts it at -1, -1.
     */
    public int[] hitInfo;
    /**
     * Set to 3 on each hit; nothing in this class counts it down.
     */
    public int hitTimer;
    /**
     * Figure counts per rod, indexed 0..2, for the key-driven and computer-driven rods.
     */
    public int[] topCounts;
    public int[] bottomCounts;
    /**
     * Play time in ms, measured against the 90000 ms limit below.
     */
    public long elapsed;

    public final void run() {
        lastTick = System.currentTimeMillis();
        // The flag is read once per pass, so a stop made during a tick takes effect only after
        // that tick ends.
        while (!MatchScreen.matchFinished) {
            try {
                if (state == Canvas.LEFT) {
                    if (paddleTop > -15) {
                        paddleTop -= 4;
                    }
                } else if (state == Canvas.RIGHT && paddleTop < 15) {
                    paddleTop += 4;
                }
                // The sleep paces rod movement. Together with the 80 ms test below, a ball tick
                // usually comes every second pass, so the key-driven rods step about twice per
                // ball step.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (System.currentTimeMillis() - lastTick > 80) {
                // break tick ends a tick after a goal restart, skipping the rod tests and the
                // clock test while still refreshing lastTick.
                tick:
                if (!MatchScreen.paused) {

                    elapsed += System.currentTimeMillis() - lastTick;

                    // A blocked move flips the direction without moving. Example: ballX 117, dx 4
                    // gives 121, which is not below 119, so dx becomes -4, the ball stays at 117,
                    // and the next tick brings it to 113.
                    if (ballX + dx > 8 && ballX + dx < 119) {
                        ballX += dx;
                    } else {
                        dx = -dx;
                    }
                    // At either end a goal counts only when the ball is within 18 px of the centre
                    // line x 64 (46..82); elsewhere dy flips as a wall bounce.
                    if (ballY + dy > 3 && ballY + dy < 154) {
                        ballY += dy;
                    } else if (Math.abs(64 - ballX) < 19) {
                        // Exits at the low-y end count for leftWins; any other exit here is at the
                        // high-y end.
                        if (ballY + dy <= 5) {
                            leftWins++;
                        } else {
                            rightWins++;
                        }

                        // waiting is raised before blocking, and the thread sleeps on its monitor
                        // until wake() notifies it.
                        waiting = true;

                        synchronized (this) {
                            try {
                                wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Before sudden death the ball restarts at the centre and the rest of the
                        // tick is skipped. Once reset is set, play continues from where the ball
                        // stopped, and the time-up branch below ends the match because the goal
                        // has broken the tie.
                        if (!reset) {
                            resetBall();
                            break tick;
                        }
                    } else {
                        dy = -dy;
                    }

                    // Rods sit at y = 9 + 20k for k = 0..7, and band k tests the rods at its top
                    // and bottom. Integer division truncates toward zero, so ballY 4..8 also gives
                    // case 0. ballY 149..153 gives 7, which has no case, so there is no test and
                    // no computer move there.
                    switch ((ballY - 9) / 20) {
                        // A contact needs either ball edge (y ± 2) within 3 px of the rod line and
                        // either edge (x ± 2) within 5 px of a figure centre. Rod 0 has one figure
                        // at x 64 + paddleBottom.
                        case 0: {
                            // Top paddle
                            if ((Math.abs(ballY + 2 - 9) < 4 || Math.abs(ballY - 2 - 9) < 4)
                                    && (Math.abs(ballX + 2 - paddleBottom - 64) < 6 || Math.abs(ballX - 2 - paddleBottom - 64) < 6)) {
                                // Computer-driven rods send the ball toward high y.
                                // random.nextInt() % 2 is -1, 0 or 1, because nextInt may be
                                // negative. Example: ballX 68 with paddleBottom 0 gives dx 4 plus
                                // that jitter.
                                dy = 5;
                                dx = ballX - paddleBottom - 64;
                                dx += random.nextInt() % 2;
                                hitInfo[1] = hitInfo[0] = 0;
                                hitTimer = 3;
                                hit = true;
                            }
                            if (Math.abs(ballY + 2 - 9 - 20) < 4 || Math.abs(ballY - 2 - 9 - 20) < 4) {
                                // Figure i of n sits at paddleBottom + 128/(n+1) + 128i/(n+1);
                                // with n = 3 that is 32, 64 and 96. When several figures match,
                                // the last one matched sets dx and hitInfo.
                                for (int i = 0; i < bottomCounts[2]; i++) {
                                    if (Math.abs(ballX + 2 - paddleBottom - 128 / (bottomCounts[2] + 1) - (i << 7) / (bottomCounts[2] + 1)) < 6
                                            || Math.abs(ballX - 2 - paddleBottom - 128 / (bottomCounts[2] + 1) - (i << 7) / (bottomCounts[2] + 1)) < 6) {
                                        dy = 5;
                                        dx = ballX - paddleBottom - 128 / (bottomCounts[2] + 1) - (i << 7) / (bottomCounts[2] + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 1;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            // Rod 0 tracks the ball by stepping toward whichever side of its
                            // single figure the ball is on.
                            if (ballX - paddleBottom - 64 < 0) {
                                if (paddleBottom > -15) {
                                    // The step grows with MatchScreen.roundsWon as 2 + roundsWon/2. The
                                    // ±15 check is made before stepping, so the offset can
                                    // overshoot 15 by up to one step.
                                    paddleBottom -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else if (paddleBottom < 15) {
                                paddleBottom += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }
                        case 1: {
                            if (Math.abs(ballY + 2 - 9 - 20) < 4 || Math.abs(ballY - 2 - 9 - 20) < 4) {
                                for (int i = 0; i < bottomCounts[2]; i++) {
                                    // This test uses the ball centre only, without the ±2 edge
                                    // margin or a second y test inside the loop.
                                    if (Math.abs(ballX - paddleBottom - 128 / (bottomCounts[2] + 1) - (i << 7) / (bottomCounts[2] + 1)) < 6) {
                                        dy = 5;
                                        dx = ballX - paddleBottom - 128 / (bottomCounts[2] + 1) - (i << 7) / (bottomCounts[2] + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 1;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            if (Math.abs(ballY + 2 - 9 - 40) < 4 || Math.abs(ballY - 2 - 9 - 40) < 4) {
                                for (int i = 0; i < topCounts[0]; i++) {
                                    // Positions here are written as 128/(n+1)*(i+1), which rounds
                                    // before multiplying. For n = 3 both forms give 32, 64, 96,
                                    // but for n = 4 this gives 25, 50, 75, 100 against 25, 50, 76,
                                    // 101.
                                    if (Math.abs(ballX + 2 - paddleTop - 128 / (topCounts[0] + 1) * (i + 1)) < 6
                                            || Math.abs(ballX - 2 - paddleTop - 128 / (topCounts[0] + 1) * (i + 1)) < 6) {
                                        // Key-driven rods send the ball toward low y.
                                        dy = -5;
                                        dx = ballX - paddleTop - 128 / (topCounts[0] + 1) * (i + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 2;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            // currentBlock estimates the figure nearest the ball, and the offset
                            // steps toward that figure's position. `currentBlock + 1 << 7` groups
                            // as (currentBlock + 1) << 7 because + binds tighter than <<. Example:
                            // n = 3, paddleBottom 0, ballX 70 gives currentBlock 210/128 = 1 and
                            // target 256/4 = 64; 70 - 64 = 6 is not negative, so the offset grows
                            // by the step.
                            int currentBlock = (ballX - paddleBottom) * bottomCounts[2] / 128;
                            if (ballX - paddleBottom - (currentBlock + 1 << 7) / (bottomCounts[2] + 1) < 0) {
                                if (paddleBottom > -15) {
                                    paddleBottom -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else if (paddleBottom < 15) {
                                paddleBottom += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }
                        case 2: {
                            if (Math.abs(ballY + 2 - 9 - 40) < 4 || Math.abs(ballY - 2 - 9 - 40) < 4) {
                                for (int i = 0; i < topCounts[0]; i++) {
                                    if (Math.abs(ballX + 2 - paddleTop - 128 / (topCounts[0] + 1) - (i << 7) / (topCounts[0] + 1)) < 6
                                            || Math.abs(ballX - 2 - paddleTop - 128 / (topCounts[0] + 1) - (i << 7) / (topCounts[0] + 1)) < 6) {
                                        dy = -5;
                                        dx = ballX - paddleTop - 128 / (topCounts[0] + 1) - (i << 7) / (topCounts[0] + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 2;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            if (Math.abs(ballY + 2 - 9 - 60) < 4 || Math.abs(ballY - 2 - 9 - 60) < 4) {
                                for (int i = 0; i < bottomCounts[1]; i++) {
                                    if (Math.abs(ballX + 2 - paddleBottom - 128 / (bottomCounts[1] + 1) - (i << 7) / (bottomCounts[1] + 1)) < 6
                                            || Math.abs(ballX - 2 - paddleBottom - 128 / (bottomCounts[1] + 1) - (i << 7) / (bottomCounts[1] + 1)) < 6) {
                                        dy = 5;
                                        dx = ballX - paddleBottom - 128 / (bottomCounts[1] + 1) - (i << 7) / (bottomCounts[1] + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 3;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            int currentBlock = (ballX - paddleBottom) * bottomCounts[2] / 128;
                            if (ballX - paddleBottom - (currentBlock + 1 << 7) / (bottomCounts[2] + 1) < 0) {
                                if (paddleBottom > -15) {
                                    paddleBottom -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else if (paddleBottom < 15) {
                                paddleBottom += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }
                        case 3: {
                            if (Math.abs(ballY + 2 - 9 - 60) < 4 || Math.abs(ballY - 2 - 9 - 60) < 4) {
                                for (int i = 0; i < bottomCounts[1]; i++) {
                                    if (Math.abs(ballX - paddleBottom - 128 / (bottomCounts[1] + 1) - (i << 7) / (bottomCounts[1] + 1)) < 6) {
                                        dy = 5;
                                        dx = ballX - paddleBottom - 128 / (bottomCounts[1] + 1) - (i << 7) / (bottomCounts[1] + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 3;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            if (Math.abs(ballY + 2 - 9 - 80) < 4 || Math.abs(ballY - 2 - 9 - 80) < 4) {
                                for (int i = 0; i < topCounts[1]; i++) {
                                    if (Math.abs(ballX + 2 - paddleTop - 128 / (topCounts[1] + 1) - (i << 7) / (topCounts[1] + 1)) < 6
                                            || Math.abs(ballX - 2 - paddleTop - 128 / (topCounts[1] + 1) - (i << 7) / (topCounts[1] + 1)) < 6) {
                                        dy = -5;
                                        dx = ballX - paddleTop - 128 / (topCounts[1] + 1) - (i << 7) / (topCounts[1] + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 4;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            int currentBlock = (ballX - paddleBottom) * bottomCounts[1] / 128;
                            if (ballX - paddleBottom - (currentBlock + 1 << 7) / (bottomCounts[1] + 1) < 0) {
                                if (paddleBottom > -15) {
                                    paddleBottom -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else if (paddleBottom < 15) {
                                paddleBottom += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }
                        case 4: {
                            if (Math.abs(ballY + 2 - 9 - 80) < 4 || Math.abs(ballY - 2 - 9 - 80) < 4) {
                                for (int i = 0; i < topCounts[1]; i++) {
                                    if (Math.abs(ballX + 2 - paddleTop - 128 / (topCounts[1] + 1) - (i << 7) / (topCounts[1] + 1)) < 6
                                            || Math.abs(ballX - 2 - paddleTop - 128 / (topCounts[1] + 1) - (i << 7) / (topCounts[1] + 1)) < 6) {
                                        dy = -5;
                                        dx = ballX - paddleTop - 128 / (topCounts[1] + 1) - (i << 7) / (topCounts[1] + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 4;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            if (Math.abs(ballY + 2 - 9 - 100) < 4 || Math.abs(ballY - 2 - 9 - 100) < 4) {
                                for (int i = 0; i < bottomCounts[0]; i++) {
                                    if (Math.abs(ballX + 2 - paddleBottom - 128 / (bottomCounts[0] + 1) - (i << 7) / (bottomCounts[0] + 1)) < 6
                                            || Math.abs(ballX - 2 - paddleBottom - 128 / (bottomCounts[0] + 1) - (i << 7) / (bottomCounts[0] + 1)) < 6) {
                                        dy = 5;
                                        dx = ballX - paddleBottom - 128 / (bottomCounts[0] + 1) - (i << 7) / (bottomCounts[0] + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 5;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            int currentBlock = (ballX - paddleBottom) * bottomCounts[1] / 128;
                            if (ballX - paddleBottom - (currentBlock + 1 << 7) / (bottomCounts[1] + 1) < 0) {
                                if (paddleBottom > -15) {
                                    paddleBottom -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else if (paddleBottom < 15) {
                                paddleBottom += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }
                        case 5: {
                            if (Math.abs(ballY + 2 - 9 - 100) < 4 || Math.abs(ballY - 2 - 9 - 100) < 4) {
                                for (int i = 0; i < bottomCounts[0]; i++) {
                                    if (Math.abs(ballX + 2 - paddleBottom - 128 / (bottomCounts[0] + 1) - (i << 7) / (bottomCounts[0] + 1)) < 6
                                            || Math.abs(ballX - 2 - paddleBottom - 128 / (bottomCounts[0] + 1) - (i << 7) / (bottomCounts[0] + 1)) < 6) {
                                        dy = 5;
                                        dx = ballX - paddleBottom - 128 / (bottomCounts[0] + 1) - (i << 7) / (bottomCounts[0] + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 5;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            if (Math.abs(ballY + 2 - 9 - 120) < 4 || Math.abs(ballY - 2 - 9 - 120) < 4) {
                                for (int i = 0; i < topCounts[2]; i++) {
                                    if (Math.abs(ballX + 2 - paddleTop - 128 / (topCounts[2] + 1) - (i << 7) / (topCounts[2] + 1)) < 6
                                            || Math.abs(ballX - 2 - paddleTop - 128 / (topCounts[2] + 1) - (i << 7) / (topCounts[2] + 1)) < 6) {
                                        dy = -5;
                                        dx = ballX - paddleTop - 128 / (topCounts[2] + 1) - (i << 7) / (topCounts[2] + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 6;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            int currentBlock = (ballX - paddleBottom) * bottomCounts[0] / 128;
                            if (ballX - paddleBottom - (currentBlock + 1 << 7) / (bottomCounts[0] + 1) < 0) {
                                if (paddleBottom > -15) {
                                    paddleBottom -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else if (paddleBottom < 15) {
                                paddleBottom += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }
                        case 6: {
                            if (Math.abs(ballY + 2 - 9 - 120) < 4 || Math.abs(ballY - 2 - 9 - 120) < 4) {
                                for (int i = 0; i < topCounts[2]; i++) {
                                    if (Math.abs(ballX + 2 - paddleTop - 128 / (topCounts[2] + 1) - (i << 7) / (topCounts[2] + 1)) < 6
                                            || Math.abs(ballX - 2 - paddleTop - 128 / (topCounts[2] + 1) - (i << 7) / (topCounts[2] + 1)) < 6) {
                                        dy = -5;
                                        dx = ballX - paddleTop - 128 / (topCounts[2] + 1) - (i << 7) / (topCounts[2] + 1);
                                        dx += random.nextInt() % 2;
                                        hitInfo[0] = i;
                                        hitInfo[1] = 6;
                                        hitTimer = 3;
                                        hit = true;
                                    }
                                }
                            }
                            // The last rod is one figure at x 64 + paddleTop, and its y test uses
                            // <= 4, one pixel wider than the other rods.
                            if ((Math.abs(ballY + 2 - 9 - 140) <= 4 || Math.abs(ballY - 2 - 9 - 140) <= 4)
                                    && (Math.abs(ballX + 2 - paddleTop - 64) < 6 || Math.abs(ballX - 2 - paddleTop - 64) < 6)) {
                                dy = -5;
                                dx = ballX - paddleTop - 64;
                                dx += random.nextInt() % 2;
                                hitInfo[1] = 7;
                                hitInfo[0] = 0;
                                hitTimer = 3;
                                hit = true;
                            }
                            int currentBlock = (ballX - paddleBottom) * bottomCounts[0] / 128;
                            if (ballX - paddleBottom - (currentBlock + 1 << 7) / (bottomCounts[0] + 1) < 0) {
                                if (paddleBottom > -15) {
                                    paddleBottom -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else if (paddleBottom < 15) {
                                paddleBottom += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }
                    }

                    // The limit is 90 s of play time.
                    if (elapsed >= 90000) {
                        if (!paused) {
                            // finished is raised just before the thread blocks, and paused then
                            // keeps this wait from repeating on later ticks.
                            finished = true;
                            synchronized (this) {
                                try {
                                    wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            paused = true;
                        }

                        // A decided match sets matchFinished, which ends the outer loop after this
                        // pass, and adds leftWins to totalScore. A tie waits once more, restarts
                        // the ball and sets reset, so the next goal decides the match, unless
                        // stopGame() ended the match during the finished wait.
                        if (leftWins != rightWins) {
                            MatchScreen.matchFinished = true;
                            totalScore += leftWins;
                        } else if (!reset && !MatchScreen.matchFinished) {
                            // stalled is raised before the tie wait; after wake() the ball
                            // restarts at the centre and reset makes the next goal final.
                            stalled = true;
                            synchronized (this) {
                                try {
                                    wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            resetBall();
                            reset = true;
                        }
                    }
                }

                // Refreshing after the waits above keeps the next tick from counting blocked time.
                lastTick = System.currentTimeMillis();
            }
        }
    }

    /**
     * notify() wakes one thread waiting on this object. A call made while nothing waits has no
     * lasting effect.
     */
    public final void wake() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * Movement stops only if the released action matches the held one, so releasing a different
     * key leaves the rods moving.
     */
    public final void clearState(int s) {
        if (state == s) {
            state = 0;
        }
    }

    /**
     * matchFinished is set before wake(), so the released thread sees it at the next loop check.
     */
    public final void stopGame() {
        MatchScreen.matchFinished = true;
        MatchScreen.paused = false;
        wake();
    }

    /**
     * Stores the pressed key's game action; the loop reads it on every pass.
     */
    public final void setState(int s) {
        state = s;
    }

    /**
     * Must run before the thread starts. It sets matchFinished to false and refreshes lastTick, so
     * the first tick's elapsed is not measured from an old time. topCounts is never assigned in
     * this class and must be set before play reaches a top-rod check.
     */
    public final void resetGame() {
        lastTick = System.currentTimeMillis();
        MatchScreen.matchFinished = false;
        elapsed = 0;
        // A fresh array each match, with -1 in both slots meaning no contact yet.
        hitInfo = new int[2];
        hitInfo[1] = -1;
        hitInfo[0] = -1;
        hitTimer = 0;
        leftWins = 0;
        rightWins = 0;
        paddleTop = paddleBottom = 0;
        paused = false;
        finished = stalled = reset = hit = waiting = false;
        // nextInt() & 1 is 0 or 1 whatever the sign, so either ORDERS row can be chosen.
        bottomCounts = ORDERS[random.nextInt() & 1];
        resetBall();
    }

    /**
     * Centres the ball at (64, 80), in band 3 between the rods at y 69 and 89, and gives it a
     * random vertical direction and angle.
     */
    private void resetBall() {
        ballY = 80;
        ballX = 64;
        dy = (random.nextInt() & 1) == 1 ? 5 : -5;
        // Masking with 0x7FFFFFFF clears the sign bit, so the remainder is 0..8 and each value
        // reaches a case; dx ends as one of 0, ±2, ±4, ±6 or ±8.
        switch ((random.nextInt() & 0x7FFFFFFF) % 9) {
            case 0: {
                dx = 0;
                break;
            }
            case 1: {
                dx = 2;
                break;
            }
            case 2: {
                dx = -2;
                break;
            }
            case 3: {
                dx = 4;
                break;
            }
            case 4: {
                dx = -4;
                break;
            }
            case 5: {
                dx = 6;
                break;
            }
            case 6: {
                dx = -6;
                break;
            }
            case 7: {
                dx = 8;
                break;
            }
            case 8: {
                dx = -8;
                break;
            }
        }
    }
}
