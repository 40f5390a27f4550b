/*
 * MIDlet entry point that owns the Game instance and the global settings. The constructor creates
 * the Game; startApp initialises resources, loads saved settings, reads the SiteURL property and
 * starts the game while gameThread is null; destroyApp ends the MIDlet. Settings live in the
 * record named options, id 1, as vibrate mode, level and full-version flag, in that order.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Volkodav extends MIDlet {
    public static Game game;
    public static byte gameState = -1;
    public static boolean running = true;
    public static boolean fullVersion;
    public static String siteUrl;
    public static byte vibrateMode;
    public static Display display;
    public static Thread gameThread;

    private static Volkodav instance;

    public Volkodav() {
        instance = this;
        game = new Game(instance);
    }

    public static Volkodav get() {
        return instance;
    }



    @Override
    public final void startApp() throws MIDletStateChangeException {
        // The setup runs only while gameThread is null, so a later startApp call skips it once
        // that field has been set.
        if (gameThread == null) {
            Resources.init(instance);
            loadSettings();
            siteUrl = getAppProperty("SiteURL");
            game.start();
        }
    }

    @Override
    public final void pauseApp() {
    }

    @Override
    public final synchronized void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Requests a garbage collection and waits 200 ms before telling the platform the MIDlet is
        // destroyed.
        System.gc();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }


    public static boolean loadSettings() {
        // Defaults come first, so with no record vibration is on and the full-version flag is off.
        // Returns true only when all three fields were read; an IOException partway keeps the
        // values read before it.
        boolean loaded = false;
        vibrateMode = 1;
        fullVersion = false;
        if (Resources.openRecord("options", 1)) {
            try {
                vibrateMode = Resources.readByte();
                Game.level = Resources.readByte();
                fullVersion = Resources.readBoolean();
                loaded = true;
            } catch (IOException ignored) {
            }
            Resources.closeRecord();
        }
        return loaded;
    }

    public static void saveSettings() {
        // The write order must match loadSettings: byte, byte, boolean. Write failures are
        // ignored.
        Resources.beginRecord();
        try {
            Resources.writeByte(vibrateMode);
            Resources.writeByte(Game.level);
            Resources.writeBoolean(fullVersion);
            Resources.saveRecord("options", 1);
        } catch (IOException ignored) {}
    }

    public static void vibrate(int ms) {
        // Vibrates only when vibrateMode is 1; any error, including a null display, is swallowed.
        if (vibrateMode == 1) {
            try {
                display.vibrate(ms);
            } catch (Throwable ignored) {}
        }
    }
}
