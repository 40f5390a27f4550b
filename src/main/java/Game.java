/*
 * Runs the game on a full-screen canvas. start sizes the screen, queues the menu music and starts
 * a thread whose run loop wakes every 50 ms; each pass applies queued state changes, animates the
 * main menu, advances the level clock and repaints. Key presses, hideNotify, setState, paint and
 * the loop all lock this object, so the state, the text box and the menu screen change under one
 * lock. beginLevel starts a level; when the clock reaches the level's length, levelWon moves on or
 * asks the menu for screen 5. While storyText is set, a scrolling text box covers the play area
 * and the clock stands still.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Game extends Canvas implements Runnable {
    public Volkodav midlet;
    public MenuScreen menu;
    public Image cover;
    /**
     * Set by hideNotify during a level; the clock stops until the menu raises resumeRequested and
     * the run loop clears this flag.
     */
    public boolean paused;
    /**
     * Raised by levelWon when it moves to the next level; the run loop clears it on its next pass.
     */
    public boolean startRequested;

    // the scrolling text box
    public String[] textLines;
    /**
     * Whole lines that fit in the text box, computed by showText.
     */
    public int visibleLines;
    /**
     * Index of the first line shown; keyPressed keeps it within 0..textLines.length -
     * visibleLines.
     */
    public int scrollLine;
    /**
     * Makes the run loop repaint while a text is open; paint clears it, so an unchanged text is
     * not redrawn each pass.
     */
    public boolean textDirty;
    /**
     * Non-null while the text box is open; it stops the clock and sends keys to scrolling.
     */
    public static String storyText;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Height of the play area: the screen minus one font line and 2 pixels, which are left for the
     * soft-key bar.
     */
    public static int clipHeight;
    public static int centerX;
    public static int skin;
    public static Hashtable animSet = new Hashtable();
    /**
     * While true in state 2, the menu draws over the level and takes the keys, and the clock
     * stands still; setState clears it.
     */
    public static boolean dialogShown;
    public static boolean screenFlag;
    public static byte messageStyle;
    /**
     * A state queued for the run loop, which applies it under the lock and resets it to 0; 0 means
     * nothing is queued.
     */
    public static byte nextState;

    // states: 1 main menu, 2 playing a level, 3 the level menu
    private byte state;
    /**
     * String ids of the soft-key labels that paint draws; 0 leaves that side blank.
     */
    private static int leftSoftKey;
    private static int rightSoftKey;

    public static byte level;
    public static byte gameMode;
    public static byte restartLevel;
    /**
     * String ids of each level's briefing; the array's length, 8, also makes level 7 the last one
     * for levelWon.
     */
    public static final int[] levelTextIds = {140, 141, 142, 143, 144, 145, 146, 147};
    // each level's mode: 0 story, 11 timed, 13 restartable
    private final static byte[] LEVEL_MODES = {0, 13, 0, 13, 0, 13, 0, 11};
    /**
     * Length in ms of every level that loadLevel starts: 30 seconds.
     */
    private final static long LEVEL_LENGTH = 30000L;
    /**
     * Milliseconds slept per pass; the clock gains this much per pass, so it counts passes, not
     * wall time.
     */
    private final static int FRAME = 50;
    static long levelTime;
    static long levelLength;

    public Game(Volkodav midlet) {
        this.midlet = midlet;
        menu = new MenuScreen(this);
        setFullScreenMode(true);
    }

    /**
     * Must run once, after construction: it reads the screen size that paint and the text box
     * need, then sets state 1 and menu screen 2 before the thread starts, so the first frame
     * already has a screen.
     */
    public void start() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Example: a 320-pixel-high screen with a 16-pixel font gives clipHeight 302.
        clipHeight = screenHeight - Resources.fontHeights[0] - 2;
        centerX = screenWidth / 2;
        SoundPlayer.allocate(1);
        SoundPlayer.add("/menu", SoundPlayer.TYPE_MIDI, -1);
        state = Volkodav.gameState = 1;
        menu.setScreen((byte) 2);
        Volkodav.display = Display.getDisplay(midlet);
        Volkodav.display.setCurrent(this);
        Volkodav.gameThread = new Thread(this);
        Volkodav.gameThread.start();
    }

    public void run() {
        while (Volkodav.running) {
            synchronized (this) {
                if (menu.resumeRequested) {
                    menu.resumeRequested = false;
                    paused = false;
                    setState((byte) 2);
                }
                if (nextState != 0) {
                    setState(nextState);
                    nextState = 0;
                }
                if (state == 1) {
                    menu.animate();
                }
                if (startRequested) {
                    startRequested = false;
                    // the demo ends here: only the full version plays on
                    if (!Volkodav.fullVersion && level >= 2) {
                        menu.setScreen((byte) 9);
                    }
                }
                // Each pass adds 50 ms, so a 30000 ms level ends after 600 unpaused passes.
                if (state == 2 && !paused && !dialogShown && storyText == null) {
                    levelTime += FRAME;
                    if (levelTime >= levelLength) {
                        levelWon();
                    }
                }
            }
            // Repaints outside the lock, and skips frames while a text sits unchanged with no menu
            // over it.
            if (storyText == null || textDirty || dialogShown) {
                repaint();
                serviceRepaints();
            }
            try {
                Thread.sleep(FRAME);
            } catch (InterruptedException ignored) {
            }
        }
        // Reached once Volkodav.running turns false: the music stops and the MIDlet is destroyed
        // from this thread.
        SoundPlayer.stop();
        try {
            midlet.destroyApp(true);
        } catch (MIDletStateChangeException ignored) {
        }
    }

    /**
     * State 1 closes any text, opens menu screen 0 and plays sound 0; state 3 opens menu screen 4;
     * any other value, such as 2, drops the menu and sets soft keys 0 and 5.
     */
    public synchronized void setState(byte s) {
        state = s;
        Volkodav.gameState = s;
        if (s == 1) {
            closeText();
            menu.setScreen((byte) 0);
            SoundPlayer.play(0);
        } else if (s == 3) {
            menu.setScreen((byte) 4);
        } else {
            dialogShown = false;
            setSoftKeys(0, 5);
        }
    }

    /**
     * Mode 11 gives a timed clock of 60 s below level 5 and 200 s from it, so level 7 runs 200000
     * ms; mode 13 records the level for restarting and starts it with no briefing; mode 0 starts
     * it with its briefing open.
     */
    public void beginLevel() {
        gameMode = LEVEL_MODES[level];
        if (gameMode == 11) {
            resetTimedLevel();
            startTimedLevel((byte) 1, (byte) (level < 5 ? 4 : 6), (byte) 4, level < 5 ? 60000L : 200000L);
        } else if (gameMode == 13) {
            restartLevel = level;
            prepareRestart();
            loadLevel(level);
        } else {
            loadLevel(level, true);
        }
    }

    public static void prepareRestart() {
        levelTime = 0;
    }

    public void resetTimedLevel() {
        prepareRestart();
    }

    /**
     * What the first three values set up inside a timed level is not part of this game yet:
     * the level lasts the given time.
     */
    public void startTimedLevel(byte a, byte b, byte c, long time) {
        levelLength = time;
    }

    public void loadLevel(byte l) {
        loadLevel(l, false);
    }

    public void loadLevel(byte l, boolean briefing) {
        level = l;
        prepareRestart();
        // Only startTimedLevel sets any other length.
        levelLength = LEVEL_LENGTH;
        if (briefing) {
            showText(Resources.getString(levelTextIds[l]));
        }
    }

    /**
     * Runs under the loop's lock. Timed levels and level 7 end on menu screen 5; any other level
     * advances and saves before starting, so the new level is stored. Example: winning level 0
     * loads level 1, mode 13, with no briefing.
     */
    private void levelWon() {
        Volkodav.vibrate(500);
        if (gameMode == 11 || level == levelTextIds.length - 1) {
            menu.setScreen((byte) 5);
        } else {
            level++;
            Volkodav.saveSettings();
            startRequested = true;
            beginLevel();
        }
    }

    /**
     * Outside play, or with a menu shown, keys go to the menu. With a text open, either soft key
     * (-6, -7) closes it and 2 or 8 (codes 50, 56) scroll it; in plain play a soft key opens the
     * level menu.
     */
    protected synchronized void keyPressed(int key) {
        if (state != 2 || dialogShown) {
            menu.handleKey(key);
        } else if (storyText != null) {
            if (key == -6 || key == -7) {
                closeText();
            } else if (key == 50 && scrollLine > 0 || key == 56 && scrollLine < textLines.length - visibleLines) {
                scrollLine += key == 50 ? -1 : 1;
                textDirty = true;
            }
        } else if (key == -6 || key == -7) {
            setState((byte) 3);
        }
    }

    /**
     * Pausing happens only mid-level with no menu shown; menu screen 3 then takes over until a
     * resume.
     */
    protected synchronized void hideNotify() {
        if (state == 2 && !dialogShown) {
            paused = true;
            menu.setScreen((byte) 3);
        }
    }

    public static void setSoftKeys(int left, int right) {
        leftSoftKey = left;
        rightSoftKey = right;
    }

    /**
     * Wraps to nine tenths of the screen width and opens at the top. Example: a 240-pixel screen
     * gives lines up to 216 pixels, drawn from x = 12 by paintText.
     */
    public void showText(String s) {
        storyText = s;
        textLines = Resources.wrapText(s, (byte) 0, screenWidth - screenWidth / 10);
        // Example: (302 - 8) / 16 = 18 lines.
        visibleLines = (clipHeight - 8) / Resources.fontHeights[0];
        scrollLine = 0;
        textDirty = true;
    }

    public void closeText() {
        storyText = null;
    }

    /**
     * Clears the whole play area, then draws up to visibleLines lines from scrollLine, 4 pixels
     * down, one font height apart.
     */
    public void paintText(Graphics g) {
        g.setClip(0, 0, screenWidth, clipHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, clipHeight);
        drawFrame(g, 0, 0, screenWidth, clipHeight, true);
        for (int i = 0; i < visibleLines && scrollLine + i < textLines.length; i++) {
            Resources.drawString(g, screenWidth / 20, 4 + i * Resources.fontHeights[0], textLines[scrollLine + i], 0);
        }
    }

    /**
     * A frame of skin pictures: 27 along the top and bottom edges, 13 down the sides.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean sides) {
        // Tiles sprite 27 along the top and bottom and, when sides is set, sprite 13 down both
        // sides; the rectangle clips the last tiles and the caller's clip is put back.
        SkinSprite edge = Resources.sprites[skin][27];
        SkinSprite side = Resources.sprites[skin][13];
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int i = x; i < x + w; i += edge.width) {
            g.drawImage(edge.image, i, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(edge.image, i, y + h - edge.height, Graphics.TOP | Graphics.LEFT);
        }
        for (int j = y; sides && j < y + h; j += side.height) {
            g.drawImage(side.image, x, j, Graphics.TOP | Graphics.LEFT);
            g.drawImage(side.image, x + w - side.width, j, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Centres the text both ways in the play area.
     */
    public static void drawMessage(Graphics g, String s, byte style) {
        Resources.drawString(g, centerX - Resources.textWidth(s, style) / 2, (clipHeight - Resources.fontHeights[style]) / 2, s, style);
    }

    /**
     * In state 2 it draws the framed level, then any text and any menu over it; other states leave
     * the play area to the menu. The soft-key bar is drawn last.
     */
    protected synchronized void paint(Graphics g) {
        if (state == 2) {
            g.setClip(0, 0, screenWidth, clipHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, clipHeight);
            drawFrame(g, 0, 0, screenWidth, clipHeight, true);
            // the level and the seconds left on its clock
            drawMessage(g, (level + 1) + "   " + (levelLength - levelTime + 999) / 1000, messageStyle);
            if (storyText != null) {
                paintText(g);
            }
            if (dialogShown) {
                menu.paint(g);
            }
        } else {
            menu.paint(g);
        }
        // Clearing here stops the loop repainting a text until a key scrolls it.
        textDirty = false;
        // the soft-key bar
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, clipHeight, screenWidth, screenHeight - clipHeight);
        if (leftSoftKey != 0) {
            Resources.drawString(g, 2, clipHeight + 1, Resources.getString(leftSoftKey), 0);
        }
        if (rightSoftKey != 0) {
            String s = Resources.getString(rightSoftKey);
            Resources.drawString(g, screenWidth - 2 - Resources.textWidth(s, (byte) 0), clipHeight + 1, s, 0);
        }
    }
}
