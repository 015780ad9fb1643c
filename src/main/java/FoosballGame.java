/*
 * Runs a foosball match on its own thread. run() loops until MatchScreen.matchFinished is set. On
 * every pass it moves the player's top rods from the held key. Once more than 80 ms have passed
 * since the last tick, it also moves the ball, counts goals, tests rod kicks band by band and
 * steers the computer's bottom rods. startGame() resets the match, creates lastHitRod and picks
 * bottomRodCounts, all of which run() uses. At a goal, at the 90-second limit and before overtime,
 * run() raises a public flag and blocks in wait() until another thread calls wake() or stop(),
 * while setHeldAction() and clearHeldAction() pass key input in through heldAction.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class FoosballGame implements Runnable
{

    /**
     * Time the last physics check ended. Each unpaused tick adds the gap since it to elapsedMs, so
     * it is set at the start of run() and again after every check, which keeps waits and paused
     * time out of the clock.
     */
    private long lastTickMs;
    /**
     * The one player for all sounds. kickOff() and the goal path close it and load a new one, and
     * the kick path reuses whatever it holds. run() closes it once the match ends.
     */
    private Player soundPlayer;
    /**
     * The game action of the key held down. Only LEFT and RIGHT move the top rod, in steps of 5 on
     * each pass of run(); any other value leaves it where it is.
     */
    private int heldAction;
    /**
     * The ball's horizontal step, added to ballX on every physics tick.
     */
    private int dx;
    /**
     * Shared source for the kick-off direction, the -1..1 jitter added to kicks and the layout
     * pick in startGame().
     */
    public Random random = new Random();
    /**
     * Grows by leftGoals each time run() ends a match with unequal goals. startGame() does not
     * reset it, so it adds up over matches.
     */
    public int score;
    /**
     * The ball's vertical step, added to ballY on every physics tick. Rod kicks set it to +7
     * (bottom rods) or -7 (top rods).
     */
    private int dy;
    /**
     * Horizontal ball position. run() only takes a step that lands strictly between 17 and 220, so
     * the ball stays in that range from the kick-off value of 120.
     */
    public int ballX;
    /**
     * Vertical ball position, kept strictly between 14 and 305. A step that would leave that range
     * while the ball is less than 38 from x 120 counts as a goal instead.
     */
    public int ballY;
    /**
     * Counted when the ball would reach y 14 or less inside the goal mouth.
     */
    public int leftGoals;
    /**
     * Counted when the ball would reach y 305 or more inside the goal mouth.
     */
    public int rightGoals;
    /**
     * The player's shift shared by all top rods. The bound test comes before the step of 5, so
     * from 0 it stops at -35 or 35.
     */
    public int topRodShift;
    /**
     * The computer's shift shared by all bottom rods, steered toward the ball in run().
     * startGame() sets it to 0.
     */
    public int bottomRodShift;
    /**
     * Set at each goal. Within this class only startGame() clears it.
     */
    public boolean goalScored;
    /**
     * Set on any rod kick. While it stays true, every unpaused tick with sound on plays the held
     * player again. Within this class only startGame() clears it.
     */
    public boolean ballKicked;
    /**
     * Raised just before run() blocks on a draw at the time limit. Within this class only
     * startGame() clears it.
     */
    public boolean goldenGoalPending;
    /**
     * Makes the time-limit wait happen once per match.
     */
    private boolean timeLimitShown;
    /**
     * True once overtime begins. A goal after that no longer kicks off, and the same tick's clock
     * check ends the match, because goals equal at the start of overtime now differ.
     */
    private boolean overtimeStarted;
    /**
     * Raised just before run() first blocks at the 90-second limit. Within this class only
     * startGame() clears it.
     */
    public boolean timeLimitPending;
    /**
     * Entry 0 holds the kicking man's index on his rod. Entry 1 holds the rod number, 0 to 7,
     * counted from the keeper at y 20 to the keeper at y 286. startGame() sets both to -1.
     */
    public int lastHitRod[];
    /**
     * Set to 3 on each kick and to 0 by startGame(). run() never counts it down.
     */
    public int kickFrames;
    /**
     * Men per top rod: entries 0, 1 and 2 give the rods at y 96, 172 and 248. Nothing in this
     * class assigns it.
     */
    public int topRodCounts[];
    /**
     * Men per bottom rod: entries 2, 1 and 0 give the rods at y 58, 134 and 210. startGame()
     * points it at a row of rodLayouts, so it shares that array rather than holding a copy.
     */
    public int bottomRodCounts[];
    /**
     * Two bottom-rod layouts that differ only in their first two counts. startGame() picks one at
     * random.
     */
    public static final int rodLayouts[][] = {
        {
            4, 3, 2, 1
        }, {
            3, 4, 2, 1
        }
    };
    /**
     * Match time in milliseconds, counted only on unpaused ticks. Reaching 90000 starts the
     * time-limit handling.
     */
    public long elapsedMs;

    /**
     * Rod movement runs on every pass of about 50 ms. Physics runs only when more than 80 ms have
     * passed since lastTickMs, so it falls on about every second pass.
     */
    public final void run()
    {
        // Starts the clock here so that time before the thread began is not added to elapsedMs.
        lastTickMs = System.currentTimeMillis();

        while (!MatchScreen.matchFinished) 
        {
            try
            {
                if(heldAction == Canvas.LEFT)
                {

                    if(topRodShift > -31)
                    {
                        topRodShift -= 5;
                    }
                } else if(heldAction == Canvas.RIGHT && topRodShift < 31)
                {
                    topRodShift += 5;
                }
                // The sleep paces the rod moves. An interrupt is only printed, and the pass
                // carries on.
                Thread.sleep(50L);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
            if(System.currentTimeMillis() - lastTickMs > 80L)
            {
                tick:
                {
                    // While paused nothing moves and elapsedMs does not grow. lastTickMs is still
                    // refreshed after the block, so resuming adds no paused time.
                    if(!MatchScreen.paused)
                    {
                        // Adds the measured gap, always over 80 ms, rather than a fixed step.
                        elapsedMs += System.currentTimeMillis() - lastTickMs;
                        // A step that would reach 17 or 220 is not taken; dx flips instead, so the
                        // ball stays put for one tick at a side wall.
                        if(ballX + dx > 17 && ballX + dx < 220)
                        {
                            ballX += dx;
                        } else
                        {
                            dx = -dx;
                        }
                        // The same rule applies vertically, except that a blocked step near the
                        // centre is a goal instead of a bounce.
                        if(ballY + dy > 14 && ballY + dy < 305)
                        {
                            ballY += dy;
                        } else
                        if(Math.abs(120 - ballX) < 38)
                        {

                            // Getting here means the step would leave the vertical range with
                            // ballX between 83 and 157. The side it would reach decides which
                            // count grows.
                            if(ballY + dy <= 14)
                            {
                                leftGoals++;
                            } else
                            {
                                rightGoals++;
                            }
                            goalScored = true;
                            if(MatchScreen.soundOn)
                            {
                                // The one soundPlayer is closed and replaced, so the goal
                                // sound ends any kick sound still held.
                                if(soundPlayer != null)
                                {
                                    soundPlayer.close();
                                    soundPlayer = null;
                                }
                                // The goal sound takes the player's place. The next kickOff()
                                // closes it and loads the kick sound again.
                                soundPlayer = GameUtils.loadSound("/sound/goal.mid");
                                try
                                {
                                    soundPlayer.start();
                                }
                                catch(MediaException mediaexception)
                                {
                                    mediaexception.printStackTrace();
                                }
                            }
                            // Blocks until wake() or stop() calls notify(). The time spent here is
                            // not added to elapsedMs, because lastTickMs is reset after the tick.
                            synchronized(this)
                            {
                                try
                                {
                                    wait();
                                }
                                catch(InterruptedException interruptedexception1)
                                {
                                    interruptedexception1.printStackTrace();
                                }
                            }
                            // Before overtime, a goal restarts from the centre and skips the rods,
                            // the sound and the clock check for this tick. In overtime, control
                            // falls through to the clock check, which ends the match.
                            if(!overtimeStarted)
                            {
                                kickOff();
                                break tick;
                            }
                        } else
                        {
                            // Outside the goal mouth the ball bounces off the end line and does
                            // not move this tick.
                            dy = -dy;
                        }
                        // Each band of 37 pixels checks the rods next to the ball and moves the computer's rods toward it
                        switch((ballY - 20) / 37)
                        {
                        // Band n covers y 20+37n to 56+37n, and y 15 to 19 also give band 0
                        // because integer division truncates toward zero. Rods sit 38 apart at y
                        // 20, 58, … 286, each with a hit window of ±5. A window can straddle two
                        // bands (the rod at 58 spans 53 to 63 across bands 0 and 1), so each case
                        // tests the rods near both ends of its band.
                        case 0:
                            // Bottom keeper at y 20, centred at x 120 plus the shift. dx becomes
                            // the ball's offset from the man, -9 to 9, so off-centre hits angle
                            // the ball: ball at 130 with shift 4 gives dx 6. random.nextInt() % 2
                            // then adds -1, 0 or 1, because the remainder keeps the sign of a
                            // negative int.
                            if(Math.abs(ballY - 20) < 6 && Math.abs(ballX - bottomRodShift - 120) < 10)
                            {
                                dy = 7;
                                dx = ballX - bottomRodShift - 120;
                                dx += random.nextInt() % 2;
                                lastHitRod[1] = 0;
                                lastHitRod[0] = 0;
                                kickFrames = 3;
                                ballKicked = true;
                            }
                            if(Math.abs(ballY - 20 - 38) < 6)
                            {
                                // Man k stands at shift + 240/(n+1) + k*240/(n+1), the product
                                // taken before the division. With shift 0, n 2 puts men at 80 and
                                // 160, and n 4 puts them at 48, 96, 144 and 192. A hit needs the
                                // ball within 9 of a man.
                                for(int man = 0; man < bottomRodCounts[2]; man++)
                                {
                                    if(Math.abs(ballX - bottomRodShift - 240 / (bottomRodCounts[2] + 1) - man * 240 / (bottomRodCounts[2] + 1)) < 10)
                                    {
                                        dy = 7;
                                        dx = ballX - bottomRodShift - 240 / (bottomRodCounts[2] + 1) - man * 240 / (bottomRodCounts[2] + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 1;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                    
                                }

                            }
                            // All bottom rods share one shift, which steers toward the ball by 2 +
                            // roundsWon/2 per tick; roundsWon 3 gives a step of 3. The test
                            // comes before the step, so the shift can pass ±31 by up to one step
                            // less than its size.
                            if(ballX - bottomRodShift - 120 < 0)
                            {
                                if(bottomRodShift > -31)
                                {
                                    bottomRodShift -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else
                            if(bottomRodShift < 31)
                            {
                                bottomRodShift += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;

                        case 1:
                        {
                            if(Math.abs(ballY - 20 - 38) < 6)
                            {
                                for(int man = 0; man < bottomRodCounts[2]; man++)
                                {
                                    if(Math.abs(ballX - bottomRodShift - 240 / (bottomRodCounts[2] + 1) - man * 240 / (bottomRodCounts[2] + 1)) < 10)
                                    {
                                        dy = 7;
                                        dx = ballX - bottomRodShift - 240 / (bottomRodCounts[2] + 1) - man * 240 / (bottomRodCounts[2] + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 1;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                    
                                }

                            }
                            // Top rod, entry 0, at y 96. Kicks from it send the ball the other way
                            // with dy -7. Its spot formula truncates 240/(n+1) before multiplying,
                            // which gives the same spots as the other cases whenever n+1 divides
                            // 240.
                            if(Math.abs(ballY - 20 - 76) < 6)
                            {
                                for(int man = 0; man < topRodCounts[0]; man++)
                                {
                                    if(Math.abs(ballX - topRodShift - 240 / (topRodCounts[0] + 1) * (man + 1)) < 10)
                                    {
                                        dy = -7;
                                        dx = ballX - topRodShift - 240 / (topRodCounts[0] + 1) * (man + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 2;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                    
                                }

                            }
                            // Steers the bottom rods so the man nearest the ball lines up with it.
                            // nearestMan is (ballX - shift)*n/240 and that man's spot is
                            // (nearestMan+1)*240/(n+1). Example: n 3, ballX 100, shift 0 gives
                            // nearestMan 1 and spot 120, and 100-120 is below 0, so the shift
                            // falls.
                            int nearestMan = ((ballX - bottomRodShift) * bottomRodCounts[2]) / 240;
                            if(ballX - bottomRodShift - (nearestMan + 1) * 240 / (bottomRodCounts[2] + 1) < 0)
                            {
                                if(bottomRodShift > -31)
                                {
                                    bottomRodShift -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else
                            if(bottomRodShift < 31)
                            {
                                bottomRodShift += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }

                        case 2:
                        {
                            if(Math.abs(ballY - 20 - 76) < 6)
                            {
                                for(int man = 0; man < topRodCounts[0]; man++)
                                {
                                    if(Math.abs(ballX - topRodShift - 240 / (topRodCounts[0] + 1) - man * 240 / (topRodCounts[0] + 1)) < 10)
                                    {
                                        dy = -7;
                                        dx = ballX - topRodShift - 240 / (topRodCounts[0] + 1) - man * 240 / (topRodCounts[0] + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 2;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                }

                            }
                            if(Math.abs(ballY - 20 - 114) < 6)
                            {
                                for(int man = 0; man < bottomRodCounts[1]; man++)
                                {
                                    if(Math.abs(ballX - bottomRodShift - 240 / (bottomRodCounts[1] + 1) - man * 240 / (bottomRodCounts[1] + 1)) < 10)
                                    {
                                        dy = 7;
                                        dx = ballX - bottomRodShift - 240 / (bottomRodCounts[1] + 1) - man * 240 / (bottomRodCounts[1] + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 3;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                }

                            }
                            // Steering here uses bottomRodCounts[2], as band 1 does. Bands 3 and 4
                            // use entry 1, and bands 5 to 7 use entry 0.
                            int nearestMan = ((ballX - bottomRodShift) * bottomRodCounts[2]) / 240;
                            if(ballX - bottomRodShift - (nearestMan + 1) * 240 / (bottomRodCounts[2] + 1) < 0)
                            {
                                if(bottomRodShift > -31)
                                {
                                    bottomRodShift -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else
                            if(bottomRodShift < 31)
                            {
                                bottomRodShift += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }

                        case 3:
                        {
                            if(Math.abs(ballY - 20 - 114) < 6)
                            {
                                for(int man = 0; man < bottomRodCounts[1]; man++)
                                {
                                    if(Math.abs(ballX - bottomRodShift - 240 / (bottomRodCounts[1] + 1) - man * 240 / (bottomRodCounts[1] + 1)) < 10)
                                    {
                                        dy = 7;
                                        dx = ballX - bottomRodShift - 240 / (bottomRodCounts[1] + 1) - man * 240 / (bottomRodCounts[1] + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 3;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                }

                            }
                            if(Math.abs(ballY - 20 - 152) < 6)
                            {
                                for(int man = 0; man < topRodCounts[1]; man++)
                                {
                                    if(Math.abs(ballX - topRodShift - 240 / (topRodCounts[1] + 1) - man * 240 / (topRodCounts[1] + 1)) < 10)
                                    {
                                        dy = -7;
                                        dx = ballX - topRodShift - 240 / (topRodCounts[1] + 1) - man * 240 / (topRodCounts[1] + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 4;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                }

                            }
                            int nearestMan = ((ballX - bottomRodShift) * bottomRodCounts[1]) / 240;
                            if(ballX - bottomRodShift - (nearestMan + 1) * 240 / (bottomRodCounts[1] + 1) < 0)
                            {
                                if(bottomRodShift > -31)
                                {
                                    bottomRodShift -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else
                            if(bottomRodShift < 31)
                            {
                                bottomRodShift += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }

                        case 4:
                        {
                            if(Math.abs(ballY - 20 - 152) < 6)
                            {
                                for(int man = 0; man < topRodCounts[1]; man++)
                                {
                                    if(Math.abs(ballX - topRodShift - 240 / (topRodCounts[1] + 1) - man * 240 / (topRodCounts[1] + 1)) < 10)
                                    {
                                        dy = -7;
                                        dx = ballX - topRodShift - 240 / (topRodCounts[1] + 1) - man * 240 / (topRodCounts[1] + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 4;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                }

                            }
                            if(Math.abs(ballY - 20 - 190) < 6)
                            {
                                for(int man = 0; man < bottomRodCounts[0]; man++)
                                {
                                    if(Math.abs(ballX - bottomRodShift - 240 / (bottomRodCounts[0] + 1) - man * 240 / (bottomRodCounts[0] + 1)) < 10)
                                    {
                                        dy = 7;
                                        dx = ballX - bottomRodShift - 240 / (bottomRodCounts[0] + 1) - man * 240 / (bottomRodCounts[0] + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 5;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                }

                            }
                            int nearestMan = ((ballX - bottomRodShift) * bottomRodCounts[1]) / 240;
                            if(ballX - bottomRodShift - (nearestMan + 1) * 240 / (bottomRodCounts[1] + 1) < 0)
                            {
                                if(bottomRodShift > -31)
                                {
                                    bottomRodShift -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else
                            if(bottomRodShift < 31)
                            {
                                bottomRodShift += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }

                        case 5:
                        {
                            if(Math.abs(ballY - 20 - 190) < 6)
                            {
                                for(int man = 0; man < bottomRodCounts[0]; man++)
                                {
                                    if(Math.abs(ballX - bottomRodShift - 240 / (bottomRodCounts[0] + 1) - man * 240 / (bottomRodCounts[0] + 1)) < 10)
                                    {
                                        dy = 7;
                                        dx = ballX - bottomRodShift - 240 / (bottomRodCounts[0] + 1) - man * 240 / (bottomRodCounts[0] + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 5;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                }

                            }
                            if(Math.abs(ballY - 20 - 228) < 6)
                            {
                                for(int man = 0; man < topRodCounts[2]; man++)
                                {
                                    if(Math.abs(ballX - topRodShift - 240 / (topRodCounts[2] + 1) - man * 240 / (topRodCounts[2] + 1)) < 10)
                                    {
                                        dy = -7;
                                        dx = ballX - topRodShift - 240 / (topRodCounts[2] + 1) - man * 240 / (topRodCounts[2] + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 6;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                }

                            }
                            int nearestMan = ((ballX - bottomRodShift) * bottomRodCounts[0]) / 240;
                            if(ballX - bottomRodShift - (nearestMan + 1) * 240 / (bottomRodCounts[0] + 1) < 0)
                            {
                                if(bottomRodShift > -31)
                                {
                                    bottomRodShift -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else
                            if(bottomRodShift < 31)
                            {
                                bottomRodShift += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }

                        // Band 7 holds only the top keeper's window, at 266.
                        case 6:
                        case 7:
                        {
                            if(Math.abs(ballY - 20 - 228) < 6)
                            {
                                for(int man = 0; man < topRodCounts[2]; man++)
                                {
                                    if(Math.abs(ballX - topRodShift - 240 / (topRodCounts[2] + 1) - man * 240 / (topRodCounts[2] + 1)) < 10)
                                    {
                                        dy = -7;
                                        dx = ballX - topRodShift - 240 / (topRodCounts[2] + 1) - man * 240 / (topRodCounts[2] + 1);
                                        dx += random.nextInt() % 2;
                                        lastHitRod[0] = man;
                                        lastHitRod[1] = 6;
                                        kickFrames = 3;
                                        ballKicked = true;
                                    }
                                }

                            }
                            // Top keeper at y 286, centred at x 120 plus topRodShift.
                            if(Math.abs(ballY - 20 - 266) < 6)
                            {
                                if(Math.abs(ballX - topRodShift - 120) < 10)
                                {
                                    dy = -7;
                                    dx = ballX - topRodShift - 120;
                                    dx += random.nextInt() % 2;
                                    lastHitRod[0] = 0;
                                    lastHitRod[1] = 7;
                                    kickFrames = 3;
                                    ballKicked = true;
                                }
                            }
                            int nearestMan = ((ballX - bottomRodShift) * bottomRodCounts[0]) / 240;
                            if(ballX - bottomRodShift - (nearestMan + 1) * 240 / (bottomRodCounts[0] + 1) < 0)
                            {
                                if(bottomRodShift > -31)
                                {
                                    bottomRodShift -= 2 + (MatchScreen.roundsWon >> 1);
                                }
                            } else
                            if(bottomRodShift < 31)
                            {
                                bottomRodShift += 2 + (MatchScreen.roundsWon >> 1);
                            }
                            break;
                        }
                        }
                        // With sound on, an empty player is first loaded with the kick sound.
                        // While ballKicked is set, the held player is stopped, prefetched and
                        // started on each tick, and after an overtime goal it may hold the goal
                        // sound.
                        if(MatchScreen.soundOn)
                        {
                            if(soundPlayer == null)
                            {
                                soundPlayer = GameUtils.loadSound("/sound/kick.mid");
                            }
                            if(ballKicked)
                            {
                                try
                                {
                                    soundPlayer.stop();
                                    soundPlayer.prefetch();
                                    soundPlayer.start();
                                }
                                catch(MediaException mediaexception1)
                                {
                                    mediaexception1.printStackTrace();
                                }
                            }
                        }
                        // 90000 ms is 90 seconds of unpaused play.
                        if(elapsedMs >= 90000L)
                        {

                            // The first tick at the limit raises timeLimitPending and blocks until
                            // woken, whatever the score.
                            if(!timeLimitShown)
                            {
                                timeLimitPending = true;
                                synchronized(this)
                                {
                                    try
                                    {
                                        wait();
                                    }
                                    catch(InterruptedException interruptedexception2)
                                    {
                                        interruptedexception2.printStackTrace();
                                    }
                                }
                                timeLimitShown = true;
                            }
                            // Unequal goals end the match and add leftGoals to score. This same
                            // test ends overtime on its first goal.
                            if(leftGoals != rightGoals)
                            {
                                MatchScreen.matchFinished = true;
                                score += leftGoals;
                            } else
                            if(!overtimeStarted && !MatchScreen.matchFinished)
                            {
                                // On a draw at the limit, waits once more, then restarts for
                                // overtime, unless stop() ended the match during the time-limit
                                // wait. overtimeStarted stops this from repeating and turns off
                                // kick-offs after goals.
                                goldenGoalPending = true;
                                synchronized(this)
                                {
                                    try
                                    {
                                        wait();
                                    }
                                    catch(InterruptedException interruptedexception3)
                                    {
                                        interruptedexception3.printStackTrace();
                                    }
                                }

                                // Play restarts from the centre before overtimeStarted is set.
                                // Later ticks past the limit with equal goals do nothing here.
                                kickOff();
                                overtimeStarted = true;
                            }
                        }
                    }
                }
                // Reset after every check, including paused ticks, waits and kick-offs, so the
                // next elapsedMs step counts only time from this point.
                lastTickMs = System.currentTimeMillis();
            }
        }
        // The match is over, so the held sound player is released.
        if(soundPlayer != null)
        {
            soundPlayer.close();
            soundPlayer = null;
        }
    }

    /**
     * Releases run() from whichever wait() it is blocked in. notify() reaches only a thread
     * already waiting, so a call made before run() blocks does not carry over to that later wait.
     */
    public final void wake()
    {
        synchronized(this)
        {
            notify();
        }
    }

    /**
     * Clears the held action only when it still equals action, so releasing a key whose action has
     * since been replaced leaves the newer one in place.
     */
    public final void clearHeldAction(int action)
    {
        // 0 stands for no action; it is neither Canvas.LEFT nor Canvas.RIGHT, so run() leaves the
        // rods still.
        if(heldAction == action)
        {
            heldAction = 0;
        }
    }

    /**
     * Makes the loop end at its next check and frees a blocked run(). Woken from a goal wait
     * before overtime, run() kicks off once more and then exits. Woken from the time-limit wait,
     * it still adds leftGoals to score when the goals differ.
     */
    public final void stop()
    {
        MatchScreen.matchFinished = true;
        MatchScreen.paused = false;
        wake();
    }

    /**
     * Replaces any earlier action, and run() reads it on its next pass.
     */
    public final void setHeldAction(int action)
    {
        heldAction = action;
    }

    /**
     * Resets one match but not score, paused, topRodCounts or the sound player. It starts no
     * thread; the loop is run().
     */
    public final void startGame()
    {
        lastTickMs = System.currentTimeMillis();
        MatchScreen.matchFinished = false;
        elapsedMs = 0L;
        lastHitRod = new int[2];
        lastHitRod[1] = -1;
        lastHitRod[0] = -1;
        kickFrames = 0;
        leftGoals = 0;
        rightGoals = 0;
        bottomRodShift = 0;
        topRodShift = 0;
        timeLimitShown = false;
        timeLimitPending = false;
        goldenGoalPending = false;
        overtimeStarted = false;
        ballKicked = false;
        goalScored = false;
        // random.nextInt() & 1 is 0 or 1, a row index into rodLayouts.
        bottomRodCounts = rodLayouts[random.nextInt() & 1];
        kickOff();
    }

    /**
     * Puts the ball at the centre, (120,160), and gives it a random start. With sound on it also
     * replaces any held player with a fresh kick sound.
     */
    private void kickOff()
    {
        ballX = 120;
        ballY = 160;
        // The lowest bit of a random int picks whether the ball heads up or down.
        dy = (random.nextInt() & 1) != 1 ? -7 : 7;
        // Masking the sign bit keeps the value non-negative, so % 9 gives 0 to 8, which maps to dx
        // 0, ±2, ±4, ±6 or ±8.
        switch((random.nextInt() & Integer.MAX_VALUE) % 9)
        {
        case 0:
            dx = 0;
            break;

        case 1:
            dx = 2;
            break;

        case 2:
            dx = -2;
            break;

        case 3:
            dx = 4;
            break;

        case 4:
            dx = -4;
            break;

        case 5:
            dx = 6;
            break;

        case 6:
            dx = -6;
            break;

        case 7:
            dx = 8;
            break;

        case 8:
            dx = -8;
            break;
        }
        if(MatchScreen.soundOn)
        {
            // Closing first releases the previous player, which after a goal holds the goal sound,
            // before the kick sound is loaded into its place.
            if(soundPlayer != null)
            {
                soundPlayer.close();
                soundPlayer = null;
            }
            soundPlayer = GameUtils.loadSound("/sound/kick.mid");
            try
            {
                if(soundPlayer != null)
                {
                    soundPlayer.stop();
                    soundPlayer.start();
                }
            }
            catch(MediaException mediaexception)
            {
                mediaexception.printStackTrace();

            }

        }
    }

   
}
