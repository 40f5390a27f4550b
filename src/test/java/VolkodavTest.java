/*
 * Runs the whole MIDlet in a headless emulator once for the class and drives it through
 * Game.keyPressed, checking the static state of Game, MenuScreen, Volkodav and SoundPlayer after
 * each step. Tests run in name order and share one running game, so each one relies on choose,
 * play or setState to reach a known state. Statics are changed inside synchronized (game) where
 * the run loop must not see a half-made change.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.cldc.sms.Connection;

/**
 * Plays the game in MicroEmulator's headless mode with the keys a player presses, one test a job.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VolkodavTest {
    /**
     * Key codes as Game reads them: -6 and -7 the soft keys, 50 and 56 the 2 and 8 keys, 52 and 54
     * the 4 and 6 keys.
     */
    static final int LEFT = -6, RIGHT = -7, UP = 50, DOWN = 56, KEY4 = 52, KEY6 = 54;
    static Game game;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main(new String[]{"--usesystemclassloader", "Volkodav", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        waitFor(() -> Volkodav.gameThread != null);
        game = Volkodav.game;
        Thread.sleep(300);
    }

    /**
     * Polls every 50 ms, up to 100 times (about 5 s), and fails if the condition is still false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Each press waits 150 ms and then until the drawn cursor catches up with the cursor, so the
     * menu has handled the key.
     */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            game.keyPressed(key);
            Thread.sleep(150);
            waitFor(() -> MenuScreen.draw_cursor == MenuScreen.cursor);
        }
    }

    /** Back to the main menu, then 6 until the item shows and the left soft key. */
    static void choose(int item) throws InterruptedException {
        game.setState((byte) 1);
        for (int i = 0; MenuScreen.items[MenuScreen.cursor] != item; i++) {
            // Fails after itemCount presses without the item, so a missing item cannot loop
            // forever.
            assertTrue(i < MenuScreen.itemCount);
            press(KEY6);
        }
        press(LEFT);
    }

    static void play(int level) throws InterruptedException {
        Game.level = (byte) level;
        // Level 0 is begun with item 131 and any other with 151; a briefing that opens is closed
        // so the clock runs.
        choose(level == 0 ? 131 : 151);
        waitFor(() -> Volkodav.gameState == 2);
        if (Game.storyText != null) {
            press(LEFT);
        }
    }

    @Test
    public void job01StartAsksForSoundThenShowsMainMenu() throws Exception {
        // The first screen, 2, turns sound off with DOWN then LEFT; reopened, LEFT alone starts
        // the music.
        assertEquals(2, MenuScreen.screen);
        assertEquals(1, Volkodav.vibrateMode);
        press(DOWN, LEFT);
        assertFalse(SoundPlayer.isSoundEnabled());
        assertNull(SoundPlayer.player);
        assertEquals(0, MenuScreen.screen);

        synchronized (game) {
            game.menu.setScreen((byte) 2);
        }
        press(LEFT);
        assertEquals(Player.STARTED, SoundPlayer.player.getState());
        assertEquals(0, MenuScreen.screen);
    }

    @Test
    public void job02MainMenuMovesWith4And6() throws Exception {
        // From item 0, 6 moves to item 1 and 4 twice wraps to the last item.
        game.setState((byte) 1);
        press(KEY6);
        assertEquals(1, MenuScreen.draw_cursor);
        press(KEY4, KEY4);
        assertEquals(MenuScreen.itemCount - 1, MenuScreen.draw_cursor);
    }

    static int[] rootItems(int level, boolean full, String site) {
        // The root menu is built inside setState(1) from the level, full version and site set just
        // before.
        synchronized (game) {
            Game.level = (byte) level;
            Volkodav.fullVersion = full;
            Volkodav.siteUrl = site;
            game.setState((byte) 1);
            return Arrays.copyOf(MenuScreen.items, MenuScreen.itemCount);
        }
    }

    @Test
    public void job02RootItemsFollowSavedLevelFullVersionAndSite() {
        String site = Volkodav.siteUrl;
        // In these three cases item 151 shows only with a saved level, 160 only without the full
        // version and 161 only with a site.
        assertArrayEquals(new int[]{131, 132, 133, 134, 160, 161, 135}, rootItems(0, false, site));
        assertArrayEquals(new int[]{151, 131, 132, 133, 134, 161, 135}, rootItems(3, true, site));
        assertArrayEquals(new int[]{151, 131, 132, 133, 134, 160, 135}, rootItems(3, false, null));
        // Puts back the values the later tests expect.
        rootItems(0, false, site);
    }

    @Test
    public void job03NewGameShowsLoadingThenPlaysFirstLevel() throws Exception {
        // A new game resets a saved level 4 to 0 and opens the briefing, string 140.
        Game.level = 4;
        choose(131);
        waitFor(() -> Volkodav.gameState == 2);
        assertEquals(131, MenuScreen.pendingSelect);
        assertEquals(0, Game.level);
        assertEquals(Resources.getString(140), Game.storyText);
    }

    @Test
    public void job03ContinuePlaysSavedLevel() throws Exception {
        // Level 1 is mode 13, so it starts with no briefing.
        play(1);
        assertEquals(1, Game.level);
        assertEquals(13, Game.gameMode);
        assertNull(Game.storyText);
    }

    static void assertScrollsWithinLines() throws InterruptedException {
        // UP at the top must leave scrollLine at 0; a DOWN press per line must stop at the last
        // full page, which needs a text longer than one page.
        press(UP);
        assertEquals(0, game.scrollLine);
        for (int i = 0; i < game.textLines.length; i++) {
            press(DOWN);
        }
        assertTrue(game.scrollLine > 0);
        assertEquals(game.textLines.length - game.visibleLines, game.scrollLine);
    }

    @Test
    public void job04StoryScrollsWithinItsLinesAndCloses() throws Exception {
        choose(132);
        assertEquals(8, MenuScreen.screen);
        assertScrollsWithinLines();
        press(RIGHT);
        assertNull(Game.storyText);
        assertEquals(0, MenuScreen.screen);
    }

    @Test
    public void job04TextInPlayScrollsWithinItsLinesAndCloses() throws Exception {
        play(1);
        synchronized (game) {
            // Three strings joined by line breaks, so wrapText gives at least three lines.
            game.showText(Resources.getString(168) + '\n' + Resources.getString(172) + '\n' + Resources.getString(173));
        }
        assertScrollsWithinLines();
        press(RIGHT);
        assertNull(Game.storyText);
        assertEquals(2, Volkodav.gameState);
    }

    @Test
    public void job05HelpShowsVendorNameAndVersion() throws Exception {
        choose(134);
        assertArrayEquals(new String[]{"Volkodav developers", "Volkodav", "1.0.0"}, MenuScreen.text);
        press(RIGHT);
        assertEquals(0, MenuScreen.screen);
    }

    @Test
    public void job06OptionsAreSavedAndReadBack() throws Exception {
        choose(133);
        assertEquals(7, MenuScreen.screen);
        press(LEFT);
        assertEquals(0, Volkodav.vibrateMode);
        press(DOWN, LEFT);
        assertFalse(SoundPlayer.isSoundEnabled());
        press(LEFT);
        assertTrue(SoundPlayer.isSoundEnabled());
        Volkodav.vibrateMode = 1;
        assertTrue(Volkodav.loadSettings());
        assertEquals(0, Volkodav.vibrateMode);
        press(UP, LEFT, RIGHT);
        assertEquals(0, MenuScreen.screen);
    }

    @Test
    public void job07SiteLinkAsksThePhoneToOpenSiteUrl() throws Exception {
        StringBuffer shown = new StringBuffer();
        // The emulator's message listener receives the text the phone is asked to open; screen 12
        // must show the same address.
        Message.addListener((level, title, text, e) -> shown.append(text));
        choose(161);
        waitFor(() -> shown.toString().endsWith("http://localhost/volkodav"));

        synchronized (game) {
            game.menu.setScreen((byte) 12);
        }
        assertTrue(String.join(" ", MenuScreen.text).contains("http://localhost/volkodav"));
        press(RIGHT);
        assertEquals(0, MenuScreen.screen);
    }

    @Test
    public void job09LevelWonSavesProgressThenLastLevelShowsSuccess() throws Exception {
        // Checks the clock runs, that reaching levelLength moves level 0 to 1 and saves it
        // (loadSettings reads 1 back over 5), and that level 7 stops on screen 5.
        play(0);
        long before = Game.levelTime;
        Thread.sleep(300);
        assertTrue(Game.levelTime > before);
        Game.levelTime = Game.levelLength;
        waitFor(() -> Game.level == 1 && !game.startRequested);
        Game.level = 5;
        assertTrue(Volkodav.loadSettings());
        assertEquals(1, Game.level);

        synchronized (game) {
            Game.level = 7;
            game.beginLevel();
            Game.levelTime = Game.levelLength;
        }
        waitFor(() -> Game.dialogShown && MenuScreen.screen == 5);
        // LEFT on screen 5 closes the menu with the clock restarted; after a second win, DOWN,
        // LEFT leave for the main menu.
        press(LEFT);
        waitFor(() -> !Game.dialogShown);
        assertTrue(Game.levelTime < Game.levelLength);
        Game.levelTime = Game.levelLength;
        waitFor(() -> Game.dialogShown && MenuScreen.screen == 5);
        press(DOWN, LEFT);
        assertEquals(1, Volkodav.gameState);
    }

    @Test
    public void job10LevelMenuItems() throws Exception {
        play(0);
        // A soft key in play opens the level menu (state 3) with six items; the later presses
        // reopen the briefing, the text starting with string 168 and options screen 7.
        press(LEFT);
        assertEquals(3, Volkodav.gameState);
        assertEquals(6, MenuScreen.itemCount);
        press(LEFT);
        waitFor(() -> Volkodav.gameState == 2);

        press(RIGHT, DOWN, DOWN, LEFT);
        waitFor(() -> Resources.getString(140).equals(Game.storyText));
        press(LEFT, LEFT, DOWN, DOWN, DOWN, LEFT);
        waitFor(() -> Game.storyText != null && Game.storyText.startsWith(Resources.getString(168)));
        press(LEFT, LEFT, DOWN, DOWN, DOWN, DOWN, LEFT);
        assertEquals(7, MenuScreen.screen);
        press(RIGHT);
        assertEquals(4, MenuScreen.screen);
        press(UP, LEFT);
        assertEquals(1, Volkodav.gameState);
    }

    @Test
    public void job10RestartMissionInEachMode() throws Exception {
        // Levels 0, 1 and 7 cover modes 0, 13 and 11; LEFT, DOWN, LEFT must restart each with the
        // clock below 5000 ms, the same level and no text. Level 7 comes last, so mode 11 and its
        // 200000 ms clock remain.
        for (int level : new int[]{0, 1, 7}) {
            synchronized (game) {
                Game.level = (byte) level;
                game.setState((byte) 2);
                game.beginLevel();
                // Closes a briefing so the soft key opens the level menu instead.
                game.closeText();
            }
            Game.levelTime = 5000;
            press(LEFT, DOWN, LEFT);
            waitFor(() -> Volkodav.gameState == 2);
            assertTrue(Game.levelTime < 5000);
            assertEquals(level, Game.level);
            assertNull(Game.storyText);
        }
        assertEquals(11, Game.gameMode);
        assertEquals(200000L, Game.levelLength);
    }

    @Test
    public void job11PauseOnHideNoResumesYesOpensLevelMenu() throws Exception {
        play(0);
        // hideNotify pauses on screen 3; DOWN, LEFT resumes the clock, while LEFT alone opens the
        // level menu, screen 4.
        game.hideNotify();
        assertEquals(3, MenuScreen.screen);
        long paused = Game.levelTime;
        Thread.sleep(200);
        assertEquals(paused, Game.levelTime);
        press(DOWN, LEFT);
        waitFor(() -> Game.levelTime > paused);
        game.hideNotify();
        press(LEFT);
        waitFor(() -> Volkodav.gameState == 3);
        assertEquals(4, MenuScreen.screen);
    }

    @Test
    public void job12BuyFromMainMenuUnpaidShowsFailure() throws Exception {
        // The billing connection refuses payment by default, so buying shows screen 11 and keeps
        // the demo.
        choose(160);
        press(LEFT);
        assertEquals(11, MenuScreen.screen);
        assertFalse(Volkodav.fullVersion);
        press(LEFT);
        assertEquals(0, MenuScreen.screen);
    }

    @Test
    public void job12BuyGateAtLevel2ReturnsToMainMenuOnNo() throws Exception {
        // Continuing from level 2 in the demo opens screen 9 in state 2 with the clock stopped;
        // DOWN, LEFT return to the main menu.
        Game.level = 2;
        choose(151);
        waitFor(() -> MenuScreen.screen == 9);
        assertEquals(2, Volkodav.gameState);
        long clock = Game.levelTime;
        Thread.sleep(200);
        assertEquals(clock, Game.levelTime);
        press(DOWN, LEFT);
        waitFor(() -> Volkodav.gameState == 1);
    }

    @Test
    public void job12BuyPaidUnlocksFullVersion() throws Exception {
        // With payment accepted, buying sends to the billing number, shows screen 10 and saves the
        // full version, which loadSettings restores; the root menu then drops item 160.
        Connection.paid = true;
        choose(160);
        press(LEFT);
        assertEquals(10, MenuScreen.screen);
        assertEquals("5777", Connection.sentAddress);
        Volkodav.fullVersion = false;
        Volkodav.loadSettings();
        assertTrue(Volkodav.fullVersion);
        press(LEFT);
        assertFalse(Arrays.toString(MenuScreen.items).contains("160"));
    }
}
