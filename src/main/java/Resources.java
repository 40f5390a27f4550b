/*
 * Holds the shared static assets and storage. init loads one system font, the string table and
 * three skin pictures; the other methods draw and wrap text, load pictures and animation frames,
 * and read or write one record-store record. Strings and animation files are key=value text read
 * by readTable. Saving is beginRecord, the write calls, then saveRecord; loading is openRecord,
 * the read calls, then closeRecord. All reads share one static stream and all writes another, so a
 * second openRecord or beginRecord replaces the first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Resources {
    /**
     * Indexed by skin, then picture number; only numbers in SKIN_SPRITES are filled and the rest
     * stay null.
     */
    public static SkinSprite[][] sprites;
    public static int[] fontHeights;

    private static MIDlet midlet;
    /**
     * Only index 0 exists, so every font argument must be 0.
     */
    private static Font[] fonts;
    private static Hashtable strings;
    private static Hashtable animations = new Hashtable();
    private static DataInputStream record;
    private static ByteArrayOutputStream recordBytes;
    private static DataOutputStream recordOut;

    // the skin pictures in use: the frame's sides (13) and edges (27), the menu arrow (80)
    private final static int[] SKIN_SPRITES = {13, 27, 80};

    public static void init(MIDlet m) {
        midlet = m;
        fonts = new Font[]{Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)};
        fontHeights = new int[]{fonts[0].getHeight()};
        strings = readTable("/strings.txt");
        // Sized by the last number, 80, so each listed number is its own index; the last number
        // must stay the largest.
        sprites = new SkinSprite[1][SKIN_SPRITES[SKIN_SPRITES.length - 1] + 1];
        for (int i = 0; i < SKIN_SPRITES.length; i++) {
            // Loads /skin13.png, /skin27.png and /skin80.png, since loadImage adds the slash and
            // the extension.
            sprites[0][SKIN_SPRITES[i]] = new SkinSprite(loadImage("skin" + SKIN_SPRITES[i]));
        }
    }

    public static InputStream openResource(String name) {
        return midlet.getClass().getResourceAsStream(name);
    }

    /**
     * Reads a UTF-8 text resource of "key=value" lines.
     */
    private static Hashtable readTable(String name) {
        // Reads the whole resource, decodes it, splits it at '\n' and drops a trailing '\r'. Keys
        // run to the first '=', so "140=a=b" maps 140 to "a=b"; lines without '=' or starting with
        // it are skipped. An IOException leaves the table empty.
        Hashtable table = new Hashtable();
        try {
            InputStream in = openResource(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            String s = new String(bytes.toByteArray(), "UTF-8");
            for (int start = 0, end; start < s.length(); start = end + 1) {
                end = s.indexOf('\n', start);
                // The last line needs no line break.
                if (end < 0) end = s.length();
                String line = s.substring(start, end > start && s.charAt(end - 1) == '\r' ? end - 1 : end);
                int eq = line.indexOf('=');
                if (eq > 0) table.put(line.substring(0, eq), line.substring(eq + 1));
            }
        } catch (IOException ignored) {
        }
        return table;
    }

    /**
     * Ids are looked up as decimal strings; an unknown id gives null.
     */
    public static String getString(int id) {
        return (String) strings.get(String.valueOf(id));
    }

    public static int textWidth(String s, byte font) {
        return fonts[font].stringWidth(s);
    }

    /**
     * Always white, anchored top-left.
     */
    public static void drawString(Graphics g, int x, int y, String s, int font) {
        g.setFont(fonts[font]);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Breaks a text into lines no wider than width, at spaces and at line breaks.
     */
    public static String[] wrapText(String s, byte font, int width) {
        Vector lines = new Vector();
        String line = "";
        // i runs to s.length() inclusive, so text ending in a space or line break still yields a
        // last, empty word.
        for (int i = 0, next; i <= s.length(); i = next + 1) {
            next = i;
            while (next < s.length() && s.charAt(next) != ' ' && s.charAt(next) != '\n') next++;
            String word = s.substring(i, next);
            String joined = line.length() == 0 ? word : line + ' ' + word;
            // A line breaks only when it already holds a word, so a word wider than width gets a
            // line to itself.
            if (line.length() > 0 && textWidth(joined, font) > width) {
                lines.addElement(line);
                joined = word;
            }
            line = joined;
            // A line break closes the line however short: "a\n\nb" gives "a", "" and "b", and ""
            // gives one empty line.
            if (next == s.length() || s.charAt(next) == '\n') {
                lines.addElement(line);
                line = "";
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static Image loadImage(String name) {
        try {
            // A missing picture gives null.
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads an animation file: "frame=image" lines.
     */
    public static void loadAnimation(String file) {
        // Each table maps a frame name to an image name.
        animations.put(file, readTable(file));
    }

    public static void loadAnimationFrame(String frame, String file, Hashtable set) {
        // Stores the picture under file + frame, the key drawAnimation reads; loadAnimation must
        // have read that file first.
        set.put(file + frame, loadImage((String) ((Hashtable) animations.get(file)).get(frame)));
    }

    /**
     * Draws a named frame; the frames here are still pictures, so time does not change them.
     */
    public static void drawAnimation(Graphics g, String frame, String file, int x, int y, Hashtable set, long time,
                                     boolean centred, boolean mirrored) {
        Image image = (Image) set.get(file + frame);
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x, y, centred ? Graphics.HCENTER | Graphics.VCENTER : Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Copies record id of an existing store into memory and closes the store at once; any failure,
     * a missing store included, returns false.
     */
    public static boolean openRecord(String name, int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            record = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static byte readByte() throws IOException {
        return record.readByte();
    }

    public static boolean readBoolean() throws IOException {
        return record.readBoolean();
    }

    public static void closeRecord() {
        record = null;
    }

    public static void beginRecord() {
        recordBytes = new ByteArrayOutputStream();
        recordOut = new DataOutputStream(recordBytes);
    }

    public static void writeByte(int b) throws IOException {
        recordOut.writeByte(b);
    }

    public static void writeBoolean(boolean b) throws IOException {
        recordOut.writeBoolean(b);
    }

    /**
     * Creates the store when needed. If it holds fewer than id records the data is added as a new
     * record, otherwise record id is replaced; failures are dropped.
     */
    public static void saveRecord(String name, int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = recordBytes.toByteArray();
            if (store.getNumRecords() < id) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(id, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }
}
