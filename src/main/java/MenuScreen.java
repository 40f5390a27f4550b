/*
 * Drives the game's menu screens. setScreen fills the shared static items, text and itemCount for
 * the chosen screen. handleKey moves the cursor or routes the soft keys to selectItem and goBack,
 * and animate runs one step of the sliding cover box. paint draws either the single-item cover
 * menu or a framed panel listing every item. cursor is what the player has chosen and draw_cursor
 * is what is on screen; while they differ the cover box closes and reopens, and direction keys are
 * ignored. Starting a game takes two passes through selectItem, linked by pendingSelect, so a
 * loading message is painted first.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
    public Game game;
    /**
     * Index into items of the highlighted entry, kept within 0..itemCount-1 by the wrap at the end
     * of handleKey.
     */
    public static byte cursor;
    /**
     * Index whose label is currently drawn. It differs from cursor only while the cover box is
     * changing label, and paintMenu sets it equal on every frame.
     */
    public static byte draw_cursor;
    /**
     * Current width in pixels of the cover box. animate grows it by 8 or shrinks it by 16, and
     * paintCover clamps it to the width the label needs.
     */
    public static int slideOffset;
    /**
     * Wrapped message lines drawn above the items, or null when the screen has no message.
     */
    public static String[] text;

    public MenuScreen(Game game) {
        this.game = game;
    }

    // screen indices
    private final static byte SCR_ROOT = 0;
    private final static byte SCR_EXIT = 1;
    private final static byte SCR_SOUND_PROMPT = 2;
    private final static byte SCR_PAUSE = 3;
    private final static byte SCR_LEVEL_MENU = 4;
    private final static byte SCR_SUCCESS = 5;
    private final static byte SCR_HELP = 6;
    private final static byte SCR_OPTIONS = 7;
    private final static byte SCR_STORY = 8;
    private final static byte SCR_BUY = 9;
    private final static byte SCR_BUY_SUCCESS = 10;
    private final static byte SCR_BUY_FAIL = 11;
    private final static byte SCR_SITE_LINK = 12;

    // menu item ids
    private final static int MI_NEW_GAME = 131;
    private final static int MI_STORY = 132;
    private final static int MI_OPTIONS = 133;
    private final static int MI_HELP = 134;
    private final static int MI_EXIT = 135;
    private final static int MI_DA = 138;
    private final static int MI_NET = 139;
    private final static int MI_MAIN_MENU = 136;
    private final static int MI_CONTINUE = 151;
    private final static int MI_RESTART_MISSION = 152;
    private final static int MI_ABOUT_LEVEL = 153;
    private final static int MI_RULES = 154;
    private final static int MI_OPTIONS_LEVEL = 155;
    private final static int MI_VIBRO = 158;
    private final static int MI_SOUND = 157;
    private final static int MI_BUY = 160;
    private final static int MI_SITE = 161;

    /**
     * Number of valid entries at the front of items; painting and cursor wrapping look only at
     * these.
     */
    public static byte itemCount;
    /**
     * Menu item ids for the current screen, also passed to Resources.getString as the ids of their
     * labels; refilled by each setScreen.
     */
    public static int[] items;

    /**
     * Set once the arrow animation frames are loaded, so returning to the root screen does not
     * load them again.
     */
    public boolean loadedAnim;
    /**
     * Raised by selectItem and goBack to ask the game to leave the menu; this class only ever sets
     * it.
     */
    public boolean resumeRequested;
    /**
     * Width of the framed panel in paintMenu; every screen here sets it to the full screen width.
     */
    public static int panelWidth;

    // store current transition state and target screen
    public static int pendingSelect;
    /**
     * Current screen, one of the SCR_ constants; every key, tick and paint call branches on it.
     */
    public static byte screen;

    /**
     * Clears the message, both cursors and the game's dialog and screen flags, so each screen set
     * up by setScreen opens on its first item.
     */
    public final void resetState() {
        text = null;
        cursor = 0;
        draw_cursor = 0;
        Game.dialogShown = false;
        Game.screenFlag = false;
    }

    /**
     * Initialize a menu screen.
     */
    public final void setScreen(byte i) {
        // Transition state must not carry over, because a leftover positive pendingSelect would
        // make animate run selectItem on the new screen.
        pendingSelect = 0;
        screen = i;
        resetState();

        // The array is shared by all screens and created on first use; its 15 slots exceed the
        // largest list built here, eight on the root screen.
        if (items == null) {
            items = new int[15];
        }

        switch (screen) {

            case SCR_ROOT:
                if (!loadedAnim) {
                    Resources.loadAnimation("/strel.anm2");
                    for (int i2 = 1; i2 < 5; i2++) {
                        Resources.loadAnimationFrame("" + i2, "/strel.anm2", Game.animSet);
                    }
                    loadedAnim = true;
                }

                // Items shift by one when a saved level exists. Example: level 2, demo version and
                // a site URL give idx 1 and itemCount 8: CONTINUE, NEW_GAME, STORY, OPTIONS, HELP,
                // BUY, SITE, EXIT. Full version, no URL and level 0 give five items, with EXIT at
                // index 4.
                int idx = 0;
                itemCount = 5;

                if (Game.level != 0) {
                    items[0] = MI_CONTINUE;
                    idx = 1;
                    itemCount++;
                }
                items[idx] = MI_NEW_GAME;
                items[idx + 1] = MI_STORY;
                items[idx + 2] = MI_OPTIONS;
                items[idx + 3] = MI_HELP;
                if (!Volkodav.fullVersion) {
                    items[idx + 4] = MI_BUY;
                    itemCount++;
                }
                if (Volkodav.siteUrl != null && Volkodav.siteUrl.length() > 0) {
                    // SITE goes after BUY when BUY is present, otherwise into the slot BUY would
                    // have taken.
                    items[idx + (Volkodav.fullVersion ? 4 : 5)] = MI_SITE;
                    itemCount++;
                }
                // itemCount already counts every optional item, so EXIT always lands right after
                // the last one written.
                items[itemCount - 1] = MI_EXIT;

                Game.setSoftKeys(2, 1);
                break;

            case SCR_EXIT:
            case SCR_SOUND_PROMPT:
            case SCR_PAUSE:
                Game.dialogShown = true;
                panelWidth = Game.screenWidth;
                if (screen == SCR_SOUND_PROMPT) {
                    // The message wraps with a 10% margin: on a 176 pixel screen the width is 176
                    // - 17 = 159 pixels.
                    text = Resources.wrapText(Resources.getString(149), (byte) 0, Game.screenWidth - Game.screenWidth / 10);
                } else if (screen == SCR_EXIT) {
                    text = Resources.wrapText(Resources.getString(150), (byte) 0, Game.screenWidth - Game.screenWidth / 10);
                } else if (screen == SCR_PAUSE) {
                    text = Resources.wrapText(Resources.getString(124), (byte) 0, Game.screenWidth - Game.screenWidth / 10);
                }
                itemCount = 2;
                // Since cursor was reset to 0, the exit prompt starts on MI_NET, which returns to
                // the root screen, while the sound and pause prompts start on MI_DA.
                items[0] = screen == SCR_EXIT ? MI_NET : MI_DA;
                items[1] = screen == SCR_EXIT ? MI_DA : MI_NET;
                Game.setSoftKeys(2, 0);
                break;

            case SCR_LEVEL_MENU:
                Game.dialogShown = true;
                panelWidth = Game.screenWidth;
                text = null;

                // Modes 11 and 13 leave out the level description item, so their list has five
                // entries instead of six.
                if (Game.gameMode == 11 || Game.gameMode == 13) {
                    itemCount = 5;
                    items[0] = MI_CONTINUE;
                    items[1] = MI_RESTART_MISSION;
                    items[2] = MI_RULES;
                    items[3] = MI_OPTIONS_LEVEL;
                    items[4] = MI_EXIT;
                } else {
                    itemCount = 6;
                    items[0] = MI_CONTINUE;
                    items[1] = MI_RESTART_MISSION;
                    items[2] = MI_ABOUT_LEVEL;
                    items[3] = MI_RULES;
                    items[4] = MI_OPTIONS_LEVEL;
                    items[5] = MI_EXIT;
                }

                Game.setSoftKeys(2, 5);
                break;

            case SCR_SUCCESS:
                Game.dialogShown = true;
                panelWidth = Game.screenWidth;
                text = Resources.wrapText(Resources.getString(171), (byte) 0, Game.screenWidth - Game.screenWidth / 10);
                itemCount = 2;
                items[0] = MI_RESTART_MISSION;
                items[1] = MI_MAIN_MENU;

                Game.setSoftKeys(2, 0);
                break;

            case SCR_HELP:
            case SCR_STORY:
                panelWidth = Game.screenWidth;
                // The story screen keeps an empty message, because its text was handed to
                // game.showText before this screen was entered and game.paintText draws it.
                String txt = "";
                if (screen == SCR_HELP) {
                    // The help text is the descriptor's vendor, name and version, one per line; a
                    // missing property is concatenated as the four letters null.
                    txt = game.midlet.getAppProperty("MIDlet-Vendor") + '\n'
                            + game.midlet.getAppProperty("MIDlet-Name") + '\n'
                            + game.midlet.getAppProperty("MIDlet-Version");
                }
                text = Resources.wrapText(txt, (byte) 0, Game.screenWidth - Game.screenWidth / 10);
                // No selectable items: selectItem has no case for help or story, so only the back
                // soft key leaves them.
                itemCount = 0;
                Game.setSoftKeys(0, 5);
                break;

            case SCR_OPTIONS:
                Game.dialogShown = true;
                panelWidth = Game.screenWidth;
                itemCount = 2;
                items[0] = MI_VIBRO;
                items[1] = MI_SOUND;
                Game.setSoftKeys(2, 5);
                break;

            case SCR_BUY:
                Game.dialogShown = true;
                panelWidth = Game.screenWidth;
                String price = game.midlet.getAppProperty("Payment-Text");
                if (price != null && price.length() > 0) {
                    "\n".concat(price);
                }
                text = Resources.wrapText("Это демо версия. Вы хотите активировать полную версию? Стоимость 3 у.е. без НДС", (byte) 0, Game.screenWidth - Game.screenWidth / 10);

                itemCount = 2;
                items[0] = screen == SCR_EXIT ? MI_NET : MI_DA;
                items[1] = screen == SCR_EXIT ? MI_DA : MI_NET;
                Game.setSoftKeys(2, 0);
                break;

            case SCR_SITE_LINK:

                Game.dialogShown = true;
                panelWidth = Game.screenWidth;
                // Shown after platformRequest fails; the message ends with the URL itself followed
                // by a period.
                text = Resources.wrapText(Resources.getString(162) + Volkodav.siteUrl + ".", (byte) 0, Game.screenWidth - Game.screenWidth / 10);
                itemCount = 0;
                Game.setSoftKeys(0, 5);
                break;

            case SCR_BUY_SUCCESS:
            case SCR_BUY_FAIL:
                Game.dialogShown = true;
                panelWidth = Game.screenWidth;
                if (screen == SCR_BUY_FAIL) {
                    text = Resources.wrapText(Resources.getString(165), (byte) 0, Game.screenWidth - Game.screenWidth / 10);
                } else {
                    text = Resources.wrapText(Resources.getString(164), (byte) 0, Game.screenWidth - Game.screenWidth / 10);
                }

                // No items; the left soft key still reaches selectItem, which moves on from these
                // result screens.
                itemCount = 0;
                Game.setSoftKeys(8, 0);
                break;
        }
        // Starting at zero makes the cover box open from nothing after every screen change.
        slideOffset = 0;
    }

    public final void animate() {
        // Width at which a closing box stops: two widths of sprite 13 plus 2, so 14 with a 6 pixel
        // sprite.
        int target = 2 * Resources.sprites[Game.skin][13].width + 2;
        // A positive value means the loading message has already been painted, so the deferred
        // game start runs now instead of animating.
        if (pendingSelect > 0) {
            selectItem();
            return;
        }
        // The box shows the chosen item and keeps opening by 8 pixels up to the screen width;
        // paintCover cuts it back to the label's full width.
        if (draw_cursor == cursor) {
            if (slideOffset < Game.screenWidth) {
                slideOffset += 8;
                return;
            }
        } else {
            // The cursor moved, so the box shrinks by 16 a step. At or below target it snaps to
            // target and draw_cursor takes the new index, and the next steps open the box on the
            // new label. Example with a 6 pixel sprite: 88 goes to 72, 56, 40, 24 and 8, then
            // snaps to 14.
            if (slideOffset > Resources.sprites[Game.skin][13].width) {
                slideOffset -= 16;
            }
            if (slideOffset <= target) {
                slideOffset = target;
                draw_cursor = cursor;
            }
        }
    }

    private void selectItem() {
        // While pendingSelect is negative the loading message has not been drawn yet, so further
        // presses do nothing until paintCover flips it.
        if (pendingSelect < 0) return;

        switch (screen) {

            case SCR_ROOT:
                switch (items[cursor]) {
                    // NEW_GAME clears the level and falls through to CONTINUE to share its
                    // two-pass start.
                    case MI_NEW_GAME:
                        Game.level = 0;
                    case MI_CONTINUE:
                        // The first pass only arms pendingSelect with (0 - 150) + 19 = -131. The
                        // second pass comes from animate after the loading message and starts the
                        // game.
                        if (pendingSelect == 0) {
                            // a negative value shows the loading screen before the game starts
                            pendingSelect = (0 - 150) + 19;
                        } else {
                            game.startRequested = true;
                            game.setState((byte) 2);
                            game.beginLevel();
                        }
                        // Music stops on both passes.
                        SoundPlayer.stop();
                        break;
                    case MI_STORY:
                        // The story goes through the shared text viewer as four resource strings
                        // joined by newlines, the same text the level menu's rules item shows
                        // outside modes 11 and 13.
                        game.showText(Resources.getString(168)
                                + '\n' + Resources.getString(172)
                                + '\n' + Resources.getString(173)
                                + '\n' + Resources.getString(174));
                        setScreen(SCR_STORY);
                        break;
                    case MI_HELP:
                        setScreen(SCR_HELP);
                        break;
                    case MI_EXIT:
                        setScreen(SCR_EXIT);
                        break;
                    case MI_OPTIONS:
                        setScreen(SCR_OPTIONS);
                        break;
                    case MI_BUY:
                        setScreen(SCR_BUY);
                        break;
                    case MI_SITE:
                        // If the platform refuses to open the URL, the link screen shows it as
                        // text instead.
                        try {
                            game.midlet.platformRequest(Volkodav.siteUrl);
                        } catch (Exception e) {
                            setScreen(SCR_SITE_LINK);
                        }
                        break;
                }
                break;

            case SCR_EXIT:
                // Only MI_NET returns to the root menu; the other answer clears Volkodav.running.
                if (items[cursor] == MI_NET) {
                    setScreen(SCR_ROOT);
                } else {
                    Volkodav.running = false;
                }
                break;

            case SCR_SOUND_PROMPT:
                // Sound is enabled only when MI_DA was chosen. play(0) does nothing if it was
                // turned off, and the root menu opens either way.
                SoundPlayer.setSoundEnabled(items[cursor] == MI_DA);
                SoundPlayer.play(0);
                setScreen(SCR_ROOT);
                break;

            case SCR_PAUSE:
                // MI_DA hands state 3 to the game through nextState; both answers raise
                // resumeRequested.
                if (items[cursor] == MI_DA) {
                    Game.nextState = 3;
                } else {
                    game.paused = false;
                    resumeRequested = true;
                }
                resumeRequested = true;
                break;

            case SCR_LEVEL_MENU:
                switch (items[cursor]) {
                    case MI_CONTINUE:
                        resumeRequested = true;
                        break;
                    case MI_RESTART_MISSION:
                        // Restart depends on the mode. Mode 13 prepares and reloads the saved
                        // restart level. Mode 11 resets and restarts a timed level, with 60000 as
                        // the last argument below level 5 and 200000 from level 5 on. Other modes
                        // reload the current level.
                        if (Game.gameMode == 13) {
                            Game.prepareRestart();
                            game.loadLevel(Game.restartLevel);
                        } else if (Game.gameMode == 11) {
                            game.resetTimedLevel();
                            if (Game.level < 5) {
                                game.startTimedLevel((byte) 1, (byte) 4, (byte) 4, 60000L);
                            } else {
                                game.startTimedLevel((byte) 1, (byte) 6, (byte) 4, 200000L);
                            }
                        } else {
                            game.loadLevel(Game.level, false);
                        }
                        resumeRequested = true;
                        break;
                    case MI_ABOUT_LEVEL:
                        // The text id is looked up in levelTextIds by the current level.
                        game.showText(Resources.getString(Game.levelTextIds[Game.level]));
                        resumeRequested = true;
                        break;
                    case MI_RULES:
                        if (Game.gameMode == 11) {
                            game.showText(Resources.getString(169));
                        } else if (Game.gameMode == 13) {
                            game.showText(Resources.getString(170));
                        } else {
                            game.showText(Resources.getString(168)
                                    + '\n' + Resources.getString(172)
                                    + '\n' + Resources.getString(173)
                                    + '\n' + Resources.getString(174));
                        }
                        resumeRequested = true;
                        break;
                    case MI_OPTIONS_LEVEL:
                        // Options opened from here go back to the level menu, because goBack
                        // checks gameState.
                        setScreen(SCR_OPTIONS);
                        break;
                    case MI_EXIT:
                        game.setState((byte) 1);
                        break;
                }
                break;

            case SCR_SUCCESS:
                // Same restart branches as the level menu; MI_MAIN_MENU switches the game to state
                // 1 instead.
                if (items[cursor] == MI_RESTART_MISSION) {
                    if (Game.gameMode == 13) {
                        Game.prepareRestart();
                        game.loadLevel(Game.restartLevel);
                    } else if (Game.gameMode == 11) {
                        game.resetTimedLevel();
                        if (Game.level < 5) {
                            game.startTimedLevel((byte) 1, (byte) 4, (byte) 4, 60000L);
                        } else {
                            game.startTimedLevel((byte) 1, (byte) 6, (byte) 4, 200000L);
                        }
                    } else {
                        game.loadLevel(Game.level, false);
                    }
                    resumeRequested = true;
                } else if (items[cursor] == MI_MAIN_MENU) {
                    game.setState((byte) 1);
                }

                break;
            case SCR_OPTIONS:
                // Each press toggles the highlighted setting and saves at once; saveSettings also
                // writes the level and the full-version flag.
                if (items[cursor] == MI_VIBRO) {
                    Volkodav.vibrateMode = Volkodav.vibrateMode == 1 ? (byte) 0 : (byte) 1;
                } else if (items[cursor] == MI_SOUND) {
                    SoundPlayer.setSoundEnabled(!SoundPlayer.isSoundEnabled());
                    // Turning sound off also stops whatever is playing.
                    if (!SoundPlayer.isSoundEnabled()) SoundPlayer.stop();
                }
                Volkodav.saveSettings();
                break;
            case SCR_BUY:
                if ((items[cursor]) == MI_DA) {
                    // send is called directly rather than through start, so this waits until the
                    // message has gone out or failed; status 1 means success.
                    SmsSender sms = new SmsSender("5777", "unlock.APP_ID_PLACEHOLDER");
                    sms.send();

                    if (sms.status == 1) {
                        setScreen((SCR_BUY_SUCCESS));

                        // The unlock is saved immediately in the settings record.
                        Volkodav.fullVersion = true;
                        Volkodav.saveSettings();
                    } else {
                        setScreen(SCR_BUY_FAIL);
                    }
                } else {
                    // Declining returns to the root menu when gameState is 1 and otherwise
                    // switches the game to state 1.
                    if (Volkodav.gameState == 1) {
                        setScreen(SCR_ROOT);
                        break;
                    }
                    game.setState((byte) 1);
                }
                break;
            case SCR_BUY_SUCCESS:

                // When gameState is not 1, the dialog flag is cleared and resumeRequested raised,
                // so the game can leave the menu.
                if (Volkodav.gameState == 1) {
                    setScreen(SCR_ROOT);
                    break;
                }

                resumeRequested = true;
                Game.dialogShown = false;
                break;
            case SCR_BUY_FAIL:
                if (Volkodav.gameState == 1) {
                    setScreen(SCR_ROOT);
                    break;
                }

                game.setState((byte) 1);
                break;
        }
    }

    private void goBack() {
        // Back on the sound prompt, pause, success and purchase screens matches no case and is
        // ignored.
        switch (screen) {
            case SCR_STORY:
            case SCR_SITE_LINK:
                // The story also closes the text viewer, then falls through with the site link
                // screen to the root menu.
                if (screen == SCR_STORY) {
                    game.closeText();
                }
            case SCR_EXIT:
            case SCR_HELP:
                setScreen(SCR_ROOT);
                break;
            case SCR_OPTIONS:
                // Options goes back to the root menu when gameState is 1 and to the level menu
                // otherwise.
                if (Volkodav.gameState == 1) {
                    setScreen(SCR_ROOT);
                    break;
                }
                setScreen(SCR_LEVEL_MENU);
                break;
            case SCR_ROOT:
                // Back on the root menu asks for confirmation through the exit prompt instead of
                // quitting.
                setScreen(SCR_EXIT);
                break;
            case SCR_LEVEL_MENU:
                // Back on the level menu simply resumes.
                resumeRequested = true;
                break;
        }
    }

    public final void handleKey(int key) {
        // -6 and -7 are the left and right soft keys
        if (key == -6) {
            selectItem();
            return;
        }
        if (key == -7) {
            goBack();
            return;
        }

        // Direction keys are ignored while the cover box is changing label, so the cursor cannot
        // run ahead of what is drawn.
        if (draw_cursor == cursor) {
            switch (screen) {

                case SCR_ROOT:
                    // keys 4 and 6 move through the cover menu
                    if (key == 52) cursor--;
                    if (key == 54) cursor++;
                    break;

                case SCR_STORY:
                    // keys 2 and 8 scroll the text
                    if (key == 50) {
                        // Scrolling stays within 0..textLines.length - visibleLines and marks the
                        // text for repaint.
                        if(game.scrollLine > 0) {
                            game.scrollLine--;
                            game.textDirty = true;
                        }
                    }
                    if (key == 56) {
                        if(game.scrollLine < game.textLines.length - game.visibleLines) {
                            game.scrollLine++;
                            game.textDirty = true;
                        }
                    }
                    break;

                case SCR_EXIT:
                case SCR_SOUND_PROMPT:
                case SCR_PAUSE:
                case SCR_LEVEL_MENU:
                case SCR_SUCCESS:
                case SCR_OPTIONS:
                case SCR_BUY:
                    // On list screens, keys 2 and 8 move up and down.
                    if (key == 50) cursor--;
                    if (key == 56) cursor++;
                    break;

            }
            // The cursor wraps: with five items, -1 becomes 4 and 5 becomes 0. On screens with no
            // items the second test puts it back to 0.
            if (cursor < 0) {
                cursor = (byte) (itemCount - 1);
            }
            if (cursor > itemCount - 1) {
                cursor = 0;
            }
        }
    }


    public final void paint(Graphics g) {
        switch (screen) {
            case SCR_STORY:
                // The story screen draws nothing until storyText exists; paintMenu supplies the
                // background and paintText the text.
                if (Game.storyText != null) {
                    paintMenu(g);
                    game.paintText(g);
                    Game.setSoftKeys(0, 5);
                }
                break;


            case SCR_LEVEL_MENU:
            case SCR_SOUND_PROMPT:
            case SCR_PAUSE:
            case SCR_EXIT:
            case SCR_HELP:
            case SCR_SUCCESS:
            case SCR_OPTIONS:
            case SCR_BUY:
            case SCR_BUY_SUCCESS:
            case SCR_BUY_FAIL:
            case SCR_SITE_LINK:
                paintMenu(g);
                break;

            case SCR_ROOT:
                paintCover(g);
                break;
        }

    }


    /**
     * Draws the framed panel: background, optional message, then one centred line per item, with
     * the highlighted one on a coloured bar.
     */
    private void paintMenu(Graphics g) {
        int menuHeight = 0;
        int textWidth = 0;
        g.setClip(0, 0, Game.screenWidth, Game.clipHeight);

        // The sound prompt gets a plain black background; other screens draw the cover image, and
        // when it is loaded the story screen stops there so paintText can draw over it.
        if (screen == SCR_SOUND_PROMPT) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        } else if (game.cover != null) {
            g.drawImage(game.cover, Game.centerX, 0, 17);
            if (screen == SCR_STORY) return;
        }

        // Height is the message lines, plus two margins of sprite 27's height plus 4, plus 4, plus
        // one font line per item. Example: 3 lines and 2 items at font height 14 with a 5 pixel
        // sprite give 42 + 22 + 28 = 92.
        if (text != null) {
            menuHeight += text.length * Resources.fontHeights[0];
        }
        menuHeight += 2 * (Resources.sprites[Game.skin][27].height + 4) + 4;
        menuHeight += Resources.fontHeights[0] * itemCount;

        textWidth = panelWidth;

        // Subtraction binds before the shift, so this is (screenWidth - textWidth) / 2, which is 0
        // at full width; menuY centres the panel within clipHeight the same way.
        int menuX = Game.screenWidth - textWidth >> 1;
        int menuY = Game.clipHeight - menuHeight >> 1;


        g.setColor(0, 0, 0);
        g.fillRect(menuX, menuY, textWidth, menuHeight);

        Game.drawFrame(g, menuX, menuY, textWidth, menuHeight, true);

        // The first line starts below the top margin, and each line is centred on centerX using
        // its measured width.
        int yPos = menuY + 4 + Resources.sprites[Game.skin][27].height;
        if (text != null) {
            for (int i = 0; i < text.length; i++) {
                textWidth = Resources.textWidth(text[i], (byte) 0);
                Resources.drawString(g, Game.centerX - textWidth / 2, yPos, text[i], 0);
                yPos += Resources.fontHeights[0];
            }
        }

        yPos += 4;
        String s = "";
        for (int i = 0; i < itemCount; i++) {
            s = Resources.getString(items[i]);
            // Option labels get a suffix: string 166 when the setting is on and 167 when it is
            // off, read live on every frame.
            if (screen == SCR_OPTIONS) {
                if (items[i] == MI_VIBRO) {
                    s += " " + Resources.getString(Volkodav.vibrateMode == 1 ? 166 : 167);
                } else if (items[i] == MI_SOUND) {
                    s += " " + Resources.getString(SoundPlayer.isSoundEnabled() ? 166 : 167);
                }
            }
            textWidth = Resources.textWidth(s, (byte) 0);
            // The highlight bar is inset on each side by sprite 13's width plus 4.
            if (i == cursor) {
                g.setColor(0x2900B9);
                g.fillRect(menuX + Resources.sprites[Game.skin][13].width + 4, yPos, panelWidth - 2 * (Resources.sprites[Game.skin][13].width + 4), Resources.fontHeights[0]);
            }
            Resources.drawString(g, Game.centerX - textWidth / 2, yPos, s, 0);
            yPos += Resources.fontHeights[0];
        }

        // Panels have no slide animation, so the drawn cursor catches up every frame and handleKey
        // accepts direction keys again.
        draw_cursor = cursor;
    }

    /**
     * render root menu
     */
    private void paintCover(Graphics g) {
        int arrowGap;
        g.setClip(0, 0, Game.screenWidth, Game.clipHeight);
        int padding;
        // Screens 170 pixels tall or less use tighter padding and arrow spacing.
        if (Game.screenHeight <= 170) {
            padding = 1;
            arrowGap = 4;
        } else {
            padding = 4;
            arrowGap = 8;
        }
        // Box height is two margins of sprite 27's height plus padding, plus one text line; the
        // box sits 2 * menuHeight above the bottom edge.
        int menuHeight = 2 * (Resources.sprites[Game.skin][27].height + padding) + Resources.fontHeights[0];
        int border = Resources.sprites[Game.skin][13].width;

        int menuX;
        int menuY = Game.screenHeight - menuHeight * 2;
        int strelka_offset = Resources.sprites[Game.skin][80].width;

        // The cover image is loaded on first paint and reused by paintMenu.
        if (game.cover == null) game.cover = Resources.loadImage("cover");
        g.drawImage(game.cover, Game.centerX, 0, 17);

        g.setColor(0, 0, 0);

        // The label comes from draw_cursor rather than cursor, so the old text stays while the box
        // closes.
        int textWidth = Resources.textWidth(Resources.getString(items[draw_cursor]), (byte) 0);
        // width of the fully opened box
        int fullWidth = textWidth + (arrowGap + border) * 2;
        // The clamp stops animate's growth at the label's size. Example: textWidth 60, gap 8 and
        // border 6 give fullWidth 60 + 28 = 88.
        if (slideOffset > fullWidth) slideOffset = fullWidth;
        int menuWidth = slideOffset;
        menuX = Game.centerX - menuWidth / 2;


        g.setClip(0, 0, Game.screenWidth, Game.clipHeight);
        g.fillRect(menuX, menuY, menuWidth, menuHeight);
        Game.drawFrame(g, menuX, menuY, menuWidth, menuHeight, true);

        // arrow frames 2 and 1 once the box is fully open, 4 and 3 while it slides
        int arrowFrame = slideOffset == fullWidth ? 1 : 3;

        Resources.drawAnimation(g, "" + (arrowFrame + 1), "/strel.anm2", menuX - strelka_offset - arrowGap, menuY + menuHeight / 2,
                Game.animSet, -1L, true, false);
        Resources.drawAnimation(g, "" + arrowFrame, "/strel.anm2", menuX + menuWidth + strelka_offset + arrowGap, menuY + menuHeight / 2,
                Game.animSet, -1L, true, false);

        // While sliding, the label is clipped to the inside of the border so it is revealed
        // gradually; the full clip is restored afterwards.
        if (slideOffset < fullWidth) g.setClip(menuX + border, menuY, menuWidth - 2 * border, menuHeight);
        Resources.drawString(g, Game.centerX - textWidth / 2, menuY + border + padding, Resources.getString(items[draw_cursor]), 0);
        g.setClip(0, 0, Game.screenWidth, Game.clipHeight);

        // First frame after a game start is chosen: the screen goes black with the loading
        // message, soft keys are cleared, and pendingSelect turns positive so animate runs the
        // second selectItem pass.
        if (pendingSelect < 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Game.screenWidth, Game.clipHeight);
            Game.drawMessage(g, Resources.getString(148), Game.messageStyle);
            pendingSelect = Math.abs(pendingSelect);
            Game.setSoftKeys(0, 0);
            return;
        }

    }

}
