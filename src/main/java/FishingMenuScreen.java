/*
 * Runs the menu side of a fishing game on a 128 by 128 pixel canvas, with game.getState() choosing
 * the active screen: an opening image, the title menu, settings, instructions, about, pause menu,
 * tab selection, a press-any-key prompt, the trophy room, a delete-save prompt and a sound prompt.
 * enter() fills the shared fields items, selectedIndex, the soft labels and the panel geometry for
 * the current state. onKeyPress(), tick() and paint() all read those fields, so they depend on
 * enter() having run for that state. Key presses go to per-state handlers that move selectedIndex,
 * page, tabIndex or fishIndex, or to select() and goBack(), which change game state and mode and
 * call into GameData and SoundPlayer. paint() draws some parts only once, behind the
 * backgroundDrawn and panelDrawn flags that enter(), reset() and some key handlers clear, and
 * every bordered box is drawn by the static drawPanelFramed().
 */
import data.FishData;
import javax.microedition.lcdui.Canvas;

public final class FishingMenuScreen implements Screen {
    private Game game;

    private GameData data;

    private BitmapFont font = new BitmapFont((short) 2,
            GameData.FONT_GLYPHS, (byte) 10, GameData.FONT_WIDTHS);

    private BitmapFont smallFont = new BitmapFont((short) 3,
            GameData.SMALL_FONT_GLYPHS, (byte) 8, GameData.SMALL_FONT_WIDTHS);

    /**
     * enter() never resets it: in state 0 it counts up toward splashDelay * 2, and states 3 and 8
     * also advance it.
     */
    private int tickCounter = 0; // idle tick counter

    /**
     * Whole menu labels in states 1, 2, 5 and 8, and font-wrapped text lines in states 3, 4, 7, 9
     * and 10. select() compares entries against exact label literals, so a changed label must
     * change in both places.
     */
    private String[] items; // menu items or wrapped text lines
    private int selectedIndex; // selected index or first visible line

    private String leftLabel; // left soft label
    private String rightLabel; // right soft label

    private short page = 0; // instructions page

    /**
     * onKeyPress sets these in every state, but only tick() in state 3 reads them, for
     * hold-to-scroll. A press sets one held flag and clears the other.
     */
    private boolean downHeld = false; // down key held
    private boolean upHeld = false; // up key held

    /**
     * onKeyRelease sets both release flags for either direction, and tick() clears all four flags
     * together on its next state 3 tick.
     */
    private boolean downReleased = false; // down pending release
    private boolean upReleased = false; // up pending release

    /**
     * Count the ticks a direction has scrolled since its press. A zero count at release lets a tap
     * shorter than one tick still scroll one line.
     */
    private int upRepeat = 0; // up repeat counter
    private int downRepeat = 0; // down repeat counter

    /**
     * In the states that use them, paint() skips the background image and some frames while these
     * are true. enter() and reset() clear both, and the trophy and title key handlers clear
     * panelDrawn to force a redraw.
     */
    private boolean backgroundDrawn = false; // has the background been drawn

    private boolean panelDrawn = false; // are the static panels drawn

    /**
     * Indexed by fishIndex 0 to 8 and filled on entering state 9. Values are ounces, which
     * paintCatchDetail formats as pounds and ounces.
     */
    private int[] totalWeights; // total weight per fish

    private int[] recordWeights; // weight shown beside the total

    private int[] catchCounts; // catch counts

    /**
     * handleTrophyKey wraps it over 0 to 8, one value per slot of the nine-entry arrays. enter()
     * does not reset it, so the trophy room reopens on the last fish viewed.
     */
    private byte fishIndex; // trophy room fish index

    /**
     * Counts down from 30 and is set back to 30 once it goes below 0. State 8 blinks its prompt by
     * this value, and state 9 moves its sprites by animTimer / 3.
     */
    private byte animTimer; // animation timer

    /**
     * When true, the next paint() draws only "Loading" (in states 1, 2, 3, 4, 7 and 9) and clears
     * the flag. Each repaint-and-service pair made before slow work therefore shows one loading
     * frame.
     */
    private boolean showLoading; // show loading state

    /**
     * enter() sets this geometry per state, and paint(), the list drawers and the scroll markers
     * read it. The initial values centre a 121-wide panel at x (128 - 121) / 2 = 3, with y 128 -
     * 42 = 86.
     */
    private int panelWidth = 121; // current panel width

    private int panelHeight = 42; // current panel height

    private int panelX = (128 - panelWidth) / 2; // current panel x pos

    private int panelY = 128 - panelHeight; // current panel y pos

    /**
     * Rows of text that one screen shows, derived from a panel height and a font height plus one
     * pixel of spacing. The scroll bounds and the more-below marker both use it.
     */
    private int visibleLines; // max visible lines

    /**
     * handleTabKey keeps it within 0 to 2, and select() passes it to data.selectTab when a tab is
     * chosen.
     */
    private byte tabIndex = 0; // current tab index

    /**
     * Stores the game and data references. The fonts are built by the field initialisers, and all
     * per-state setup is left to enter().
     */
    public FishingMenuScreen(Game game, GameData data) {
        this.game = game;
        this.data = data;
        System.out.println(127);
    }
    /**
     * Sets up the items, soft labels and panel geometry for the current state, and clears the
     * draw-once flags, the selection and the instructions page.
     */
    public final void enter() {
        smallFont.setStyle(1);
        // Shows the loading frame before the slower setup below: repaint() queues a paint,
        // serviceRepaints() blocks until that paint is done, and paint() draws "Loading" because
        // showLoading is true.
        showLoading = true;
        game.getCanvas().repaint();
        game.getCanvas().serviceRepaints();
        game.getTimer().reset();

        System.gc();
        // This uses the panelHeight left by the previous state, before panelHeight goes back to
        // its default of 42 on the next line. States that set their own panelY override this
        // value.
        panelY = 128 - panelHeight - font.getHeight();

        panelHeight = 42;
        // Default row count for states that set no height of their own. If the font were 9 pixels
        // high, 42 / 10 would give 4 rows.
        visibleLines = panelHeight / (font.getHeight() + 1);
        animTimer = 30;
        // Clearing the draw-once flags makes the first real paint of the new state redraw the
        // background and frames.
        backgroundDrawn = false;
        panelDrawn = false;
        selectedIndex = 0;
        page = 0;
        // If no "Player" record exists, newGame() runs first, so prepare() always works on set-up
        // data even when nothing has been saved.
        if (!SaveStore.exists("Player")) {
            data.newGame();
        }
        data.prepare();
        // Per-state setup. States 0 and 6 fall to default and keep the defaults set above.
        switch (game.getState()) {
            case 1: // title menu
            {
                panelX = 16;
                panelY = 85;
                panelWidth = 96;
                panelHeight = 21;
                // Mode 1 puts a RESUME entry at the front of the list. Otherwise the list starts
                // at New Game and sound 0 is started with play(0, true).
                if (game.getMode() == 1) {
                    items = new String[] {
                            "RESUME",
                            "New Game",
                            "Load Game",
                            "Trophy Room",
                            "Settings",
                            "Instructions",
                            "About"
                    };
                } else {
                    items = new String[] {
                            "New Game",
                            "Load Game",
                            "Trophy Room",
                            "Settings",
                            "Instructions",
                            "About"
                    };
                    SoundPlayer.play(0, true);
                }
                leftLabel = "SELECT";
                rightLabel = "EXIT";
            }
            break;
            case 2: // settings
            case 3: // instructions
            case 4: // about
            {
                leftLabel = null;
                rightLabel = "BACK";
                // States 3 and 4 show wrapped text with no left label. Only Settings has
                // selectable entries, so only it gets SELECT and CONFIRM.
                if (game.getState() == 3) {
                    items = font.wrap(
                            "Rules:\n\nSelect a fishing spot among various depths from the map. \n\nThe density and species of fish vary according to the periods within the day and temperatures. \n\nAfter coming to anchor, remember to visit the lure market to get the right lure to fish. \n\nDifferent colours shown on the radar indicate the various weights of the fish. Heavier fish will be shown in red, lighter ones in yellow, and the lightest will be in green. Remember, heavier fish worth more money.\n\nOn the fishing screen, the parameter on the left shows the tenacity of the fishing line - the upper fraction indicates it is tightened; the lower fraction indicates it is lessened."
                                    .toCharArray(), panelWidth - 8);
                }
                else if (game.getState() == 4) {
                    items = font.wrap(
                            "Reelworks\nSim Fishing\nv. 1.0.2.\nProgram by Reelworks.\n[c] Reelworks 2005.\nAll Rights Reserved."
                                    .toCharArray(), panelWidth - 8);
                } else {
                    // The labels show the current switches. select() flips an entry by its text
                    // and rewrites items[0], [1] or [2] directly, so Sound, Vibration and Tips
                    // must stay in this order.
                    items = new String[] {

                            (SoundPlayer.isSoundEnabled() ? "Sound On" : "Sound Off"),
                            (SoundPlayer.isVibrationEnabled() ? "Vibration On" : "Vibration Off"),
                            (data.isTipsEnabled() ? "Tips On" : "Tips Off")

                    };
                    leftLabel = "SELECT";
                    rightLabel = "CONFIRM";
                }
                panelX = 8;
                panelY = 19;
                panelWidth = 112;
                panelHeight = 88;
                // If the font were 9 pixels high, (88 - 6) / 10 would give 8 rows.
                visibleLines = (panelHeight - 6) / (font.getHeight() + 1);
                // The instructions lose one row to make room for the page counter and arrows that
                // paintInstructions draws along the panel's bottom.
                if (game.getState() == 3) {
                    visibleLines--;
                }
            }
            break;
            case 5: // pause menu
            {
                // Same switches as Settings, plus "Back to Title" at index 3; select() uses the
                // same fixed-index rewrite here.
                items = new String[] {
                        (SoundPlayer.isSoundEnabled() ? "Sound On" : "Sound Off"),
                        (SoundPlayer.isVibrationEnabled() ? "Vibration On" : "Vibration Off"),
                        (data.isTipsEnabled() ? "Tips On" : "Tips Off"),
                        "Back to Title"
                };
                leftLabel = "SELECT";
                rightLabel = "RESUME";
                panelX = 8;
                panelY = 19;
                panelWidth = 112;
                panelHeight = 88;
                visibleLines = (panelHeight - 6) / (font.getHeight() + 1);
            }
            break;
            case 7: // tab selection
            {
                // Tab selection always opens on the first tab, and data.selectTab(0) is called to
                // match.
                tabIndex = 0;
                // Wrapping here gives handleTabKey a line count to bound scrolling before the
                // first paint. paintTabSelection rewraps the current tab on every paint.
                items = font.wrap(FishData.tabTexts[tabIndex].toCharArray(), panelWidth - 14);
                leftLabel = "SELECT";
                rightLabel = "BACK";
                panelX = 3;
                panelY = 70;
                panelWidth = 122;
                panelHeight = 44;
                // Tab text is drawn with smallFont by drawSmallItemList, so the row count uses
                // that font's height.
                visibleLines = (panelHeight - 6) / (smallFont.getHeight() + 1);
                data.selectTab((byte) 0);
            }
            break;
            case 8: // press any key
                leftLabel = null;
                rightLabel = null;
                // A single entry, so paint() can draw items[selectedIndex] with selectedIndex at
                // 0.
                items = new String[] {"PRESS ANY KEY"};
                break;
            case 9: // trophy room
                // items stays null until paintCatchDetail wraps the detail text on the first paint
                // of this state.
                items = null;
                leftLabel = null;
                rightLabel = "BACK";

                // Copies the totals, record weights and counts for all nine fish once on entry;
                // paint() reads these arrays rather than data.
                totalWeights = new int[9];
                recordWeights = new int[9];
                catchCounts = new int[9];

                panelX = 7;
                panelY = 73;
                panelWidth = 114;
                panelHeight = 48;
                // Catch details are drawn with smallFont, so its height sets the row count.
                visibleLines = (panelHeight - 4) / (smallFont.getHeight() + 1);

                for (byte i = 0; i < 9; i++) {
                    totalWeights[i] = data.getTotalWeight(i);
                    recordWeights[i] = data.getRecordWeight(i);
                    catchCounts[i] = data.getCatchCount(i);
                }

                break;
            case 10: // delete saved record prompt
            {
                // The prompt is wrapped at panelWidth - 10, and this case does not set panelWidth,
                // so the current width applies; coming from the title menu that is 96 - 10 = 86
                // pixels.
                font.setStyle(1);

                items = font.wrap(
                        ("The saved record will be erased. Are you sure?")
                                .toCharArray(), panelWidth - 10);
                leftLabel = "CONFIRM";
                rightLabel = "CANCEL";
            }
            break;
            case 11: // sound prompt
            {
                // Only y and height change. x and width keep their current values, which are 3 and
                // 121 from the field initialisers if no earlier state changed them.
                panelY = 85;
                panelHeight = 25;
                leftLabel = "Yes";
                rightLabel = "No";
            }
            break;
            default:
                break;
        }
    }
    /**
     * Only restarts the game timer. Unlike reset(), it leaves the draw-once flags alone.
     */
    public final void refresh() {
        game.getTimer().reset();
    }
    /**
     * Steps animTimer on every tick, then does per-state timing: the wait in state 0 before moving
     * to state 8, the counter in state 8, hold-to-scroll in state 3, and a second animTimer step
     * in state 9.
     */
    public final void tick() {
        animTimer--;

        // animTimer runs from 30 down to 0 and is set back to 30 once it drops below 0, giving a
        // 31-tick cycle.
        if (animTimer < 0)
            animTimer = 30;

        switch (game.getState()) {
            case 0:
                this.tickCounter++;
                // After more than splashDelay * 2 ticks, the centred image of state 0 gives way to
                // the PRESS ANY KEY state. A key press in onKeyPress skips this wait.
                if (this.tickCounter > GameData.splashDelay * 2) {
                    game.setState((byte) 8);
                    return;
                }
                break;
            case 8:
                this.tickCounter++;
                // Keeps the counter near 20 instead of letting it grow while the prompt waits for
                // a key.
                if (this.tickCounter > 20) {
                    this.tickCounter = this.tickCounter - 20;
                    return;
                }
                break;
            case 3: {

                // Hold-to-scroll, traced: pressing down makes tick 1 scroll and set downRepeat to
                // 1; releasing sets the release flags; tick 2 sees downReleased with downRepeat 1,
                // so it does not scroll, and clears everything. A press and release between two
                // ticks leaves downRepeat at 0, so that tick still scrolls once.
                if (downHeld) {
                    if (!downReleased || (downReleased && this.downRepeat == 0)) {
                        this.downRepeat++;
                        // Scrolling stops once the last line is on screen: with 20 lines and 8
                        // rows, the first visible line stops at 12.
                        if (selectedIndex < items.length - visibleLines) {
                            selectedIndex++;
                        }
                    }
                }
                if (upHeld) {
                    if (!upReleased || (upReleased && this.upRepeat == 0)) {
                        this.upRepeat++;
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                    }
                }
                // Either release flag ends both directions, because onKeyRelease always sets the
                // two flags together.
                if (upReleased || downReleased) {
                    this.upRepeat = 0;
                    this.downRepeat = 0;
                    upReleased = false;
                    upHeld = false;
                    downReleased = false;
                    downHeld = false;
                }
                this.tickCounter++;
                break;
            }
            case 9:
                // A second decrement, so in the trophy room animTimer falls by two per tick and
                // its cycle runs about twice as fast.
                animTimer--;

                if (animTimer < 0) {
                    animTimer = 30;
                    return;
                }
                break;
            default:
                break;

        }
    }
    /**
     * Replaces items with the wrapped text of page 0 to 3, at panelWidth - 12, which is 100 pixels
     * with the instructions width of 112. Any other page value leaves items unchanged.
     */
    private void loadInstructionPage() {
        switch (page) {
            case 0:
                items = font.wrap(
                        "Rules:\n\nSelect a fishing spot among various depths from the map. \n\nThe density and species of fish vary according to the periods within the day and temperatures. \n\nAfter coming to anchor, remember to visit the lure market to get the right lure to fish. \n\nDifferent colours shown on the radar indicate the various weights of the fish. Heavier fish will be shown in red, lighter ones in yellow, and the lightest will be in green. Remember, heavier fish worth more money.\n\nOn the fishing screen, the parameter on the left shows the tenacity of the fishing line - the upper fraction indicates it is tightened; the lower fraction indicates it is lessened."
                                .toCharArray(), panelWidth - 12);
                break;
            case 1:
                items = font.wrap(
                        "Keypad:\n\nLeft Soft Key:\nBack to Title\nRight Soft Key:\nPause Menu\n0:\nBack to Previous Page\n7:\nRadar On/ Off \n\nNavigating Screen: \n4/Left:\nmove left\n6/Right:\nmove right\n2/Up:\nmove upwards\n8/Down:\nmove downwards\n5/Fire:\nLower anchor and start fishing\n0:\nBack to Previous Page\n\n"
                                .toCharArray(), panelWidth - 12);
                break;
            case 2:
                items = font.wrap(
                        "Keypad:\n\nFishing ( Waiting):\n4/Left:\nmove float to the left\n6/Right:\nmove float to the right\n8/Down:\nmove float towards the player\n0:\nBack to previous page/ visit the lure market\n\nFishing (Fish baited the hook):\n2/Up:\ndispense the fishing line\n8/Down:\nretrieve and reel in the fishing line\n"
                                .toCharArray(), panelWidth - 12);
                break;
            case 3:
                items = font
                        .wrap("Sec=Second\nlbs=pounds\noz=ounces\n\ncm=centimeters\n"
                                .toCharArray(), panelWidth - 12);
                break;
        }
    }
    /**
     * Only the codes paired with KEY_NUM8 and KEY_NUM2 are handled, and each sets both release
     * flags for tick() to use in state 3.
     */
    public final void onKeyRelease(int keyCode) {
        switch (keyCode) {
            case -2:
            case Canvas.KEY_NUM8:
                downReleased = true;
                upReleased = true;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                downReleased = true;
                upReleased = true;
                break;
        }
    }
    /**
     * First records the held direction for tick()'s hold-to-scroll, then dispatches by state. Some
     * branches return and others break, but nothing follows the switch, so both end the same way.
     */
    public final void onKeyPress(int keyCode) {
        switch (keyCode) {
            case -2:
            case Canvas.KEY_NUM8:
                upHeld = false;
                downHeld = true;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                downHeld = false;
                upHeld = true;
                break;
        }
        switch (game.getState()) {
            // Any key skips the wait of state 0.
            case 0: {

                game.setState((byte) 8);
            }
            break;
            // The title menu shows one entry at a time; handleTitleKey moves through it.
            case 1:
                handleTitleKey(keyCode);
                return;

            // The delete prompt reacts only to -6, which confirms through select(), and -7, which
            // cancels through goBack().
            case 10: {
                if (keyCode == -6) {
                    select();
                } else if (keyCode == -7) {
                    goBack();
                }

                break;

            }
            case 2:
            case 5:
            {
                switch (keyCode) {
                    case -7:
                        goBack();
                        break;

                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        select();
                        return;

                    case -2:
                    case Canvas.KEY_NUM8:
                        // Menu lists move one entry at a time and stop at the last entry, unlike
                        // text views, which stop at items.length - visibleLines.
                        if (selectedIndex < items.length - 1) {
                            selectedIndex++;
                        }
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        return;

                }
                break;
            }

            case 3:
            {
                // Instruction lines scroll only through tick()'s hold-to-scroll. Here the codes
                // paired with KEY_NUM6 and KEY_NUM4 turn pages.
                switch (keyCode) {
                    case -7:
                        goBack();
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // Pages wrap, so 3 forward goes to 0 and 0 back goes to 3. The scroll
                        // position resets and the new page is rewrapped.
                        if (page < 3) {
                            page++;
                        } else
                            page = 0;
                        selectedIndex = 0;
                        loadInstructionPage();
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if (page > 0) {
                            page--;
                        } else
                            page = 3;
                        selectedIndex = 0;
                        loadInstructionPage();
                        break;
                    case Canvas.KEY_NUM5:
                        select();
                        return;

                }
                break;
            }
            case 4:
            case 6:
            {
                // State 6 shares the About key handling, which scrolls one line at a time within
                // items.length - visibleLines.
                switch (keyCode) {
                    case -7:
                        goBack();
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        select();
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (selectedIndex < items.length - visibleLines) {
                            selectedIndex++;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        break;
                }
                return;
            }
            case 7: {
                handleTabKey(keyCode);
                return;
            }
            case 9: {

                handleTrophyKey(keyCode);
            }
            break;
            // Any key on the press-any-key prompt opens the title menu.
            case 8: {
                game.setState((byte) 1);
                return;
            }
            // The sound prompt answers only the soft keys and the fire codes. Other keys fall
            // through to default and do nothing.
            case 11: {
                switch (keyCode) {
                    case -7:
                        goBack();
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        select();
                        return;

                }
            }
            default:
                break;

        }
    }
    /**
     * Left and right change the tab, and up and down scroll its text. The scroll is bounded by
     * items, which holds the current tab's wrapped lines from enter() or from the last paint.
     */
    private void handleTabKey(int keyCode) {
        switch (keyCode) {
            case -7:
                goBack();
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                select();
                return;
            case -4:
            case Canvas.KEY_NUM6:
                // tabIndex wraps over the three tabs, 0 to 2. paintTabSelection rewraps that tab's text,
                // so only the scroll position needs resetting here.
                tabIndex++;
                selectedIndex = 0;

                if (tabIndex >= 3) {
                    tabIndex = (byte) (tabIndex - 3);
                    return;
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                // Stepping back from tab 0 gives -1, which the check below turns into 2.
                tabIndex--;
                selectedIndex = 0;

                if (tabIndex < 0) {
                    tabIndex = (byte) (tabIndex + 3);
                    return;
                }
                break;

            case -2:
            case Canvas.KEY_NUM8:
                if (selectedIndex < items.length - visibleLines) {
                    selectedIndex++;
                    return;
                }
                break;

            case -1:
            case Canvas.KEY_NUM2:
                if (selectedIndex > 0) {
                    selectedIndex--;
                    return;
                }
                break;
        }
    }

    /**
     * Right and left cycle fishIndex over 0 to 8 with wraparound, so 8 + 1 goes to 0 and 0 - 1
     * goes to 8. Every navigation key clears panelDrawn, so the next paint rebuilds and redraws
     * the detail text for the new fish or scroll position.
     */
    private void handleTrophyKey(int keyCode) {
        switch (keyCode) {
            case -7:
                game.setState((byte) 1);
                break;

            case -4:
            case Canvas.KEY_NUM6:
                selectedIndex = 0;
                fishIndex++;

                if (fishIndex > 8)
                    fishIndex = 0;

                panelDrawn = false;

                return;

            case -3:
            case Canvas.KEY_NUM4:
                selectedIndex = 0;
                fishIndex--;

                if (fishIndex < 0)
                    fishIndex = 8;

                panelDrawn = false;
                return;

            case -2:
            case Canvas.KEY_NUM8:
                // items is the detail text wrapped by the last paintCatchDetail, so this bound
                // follows the fish currently shown.
                if (selectedIndex < items.length - visibleLines)
                    selectedIndex++;
                panelDrawn = false;
                return;

            case -1:
            case Canvas.KEY_NUM2:
                if (selectedIndex > 0)
                    selectedIndex--;
                panelDrawn = false;

                return;
        }
    }

    /**
     * The title menu shows one item at a time, so left and right step through items without
     * wrapping, and the codes paired with up and down are ignored. Each step clears panelDrawn.
     */
    private void handleTitleKey(int keyCode) {
        switch (keyCode) {
            case -7:
                goBack();
                break;

            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                select();
                return;

            case -4:
            case Canvas.KEY_NUM6:
                if (selectedIndex < items.length - 1)
                    selectedIndex++;

                panelDrawn = false;

                return;

            case -3:
            case Canvas.KEY_NUM4:
                if (selectedIndex > 0)
                    selectedIndex--;

                panelDrawn = false;

                return;

        }

    }
    /**
     * Handles the action of the right soft key.
     */
    public final void goBack() {
        // Every back action plays sound 2 except in the sound prompt, where answering No turns
        // sound off instead.
        if (game.getState() != 11) {
            SoundPlayer.play(2, false);
        }

        switch (game.getState()) {
            // Back on the title menu leaves the game through game.exit().
            case 1:
                game.exit();
                return;

            case 2:
                game.setState((byte) 1);
                return;

            case 3:
            case 4:
            case 9:
                game.setState((byte) 1);
                return;

            // Back from the pause menu sets mode 2 and state 6, the same pair that the RESUME
            // title entry uses.
            case 5:
                game.setMode((byte) 2);
                game.setState((byte) 6);
                return;

            case 7:
                game.setState((byte) 1);
                break;
            case 10:
                game.setState((byte) 1);
                return;
            // Answering No turns sound off and moves on to state 0.
            case 11:
                SoundPlayer.setSoundEnabled(false);
                game.setState((byte) 0);
                return;
        }
    }

    /**
     * Handles the action of the left soft key or the fire key.
     */
    public final void select() {
        SoundPlayer.play(2, false);

        switch (game.getState()) {
            case 5:
            case 2:
            {
                // The choice is matched by its label text, and the toggled label is written back
                // at its fixed slot so the list shows the new setting. Turning vibration on also
                // calls vibrate() once.
                String item = items[selectedIndex];

                if (item.equals("Sound On")) {
                    items[0] = "Sound Off";
                    SoundPlayer.setSoundEnabled(false);
                } else if (item.equals("Sound Off")) {
                    items[0] = "Sound On";
                    SoundPlayer.setSoundEnabled(true);
                } else if (item.equals("Vibration On")) {
                    items[1] = "Vibration Off";
                    SoundPlayer.setVibrationEnabled(false);
                } else if (item.equals("Vibration Off")) {
                    items[1] = "Vibration On";
                    SoundPlayer.setVibrationEnabled(true);
                    SoundPlayer.vibrate();
                }else if (item.equals("Tips On")) {
                    items[2] = "Tips Off";
                    data.setTipsEnabled(false);
                } else if (item.equals("Tips Off")) {
                    items[2] = "Tips On";
                    data.setTipsEnabled(true);
                }else if (item.equals("Back to Title")) {
                    game.setMode((byte) 0);
                    game.setState((byte) 1);
                }
            }
            break;

            case 1:
            {
                String item = items[selectedIndex];

                if (item.equals("RESUME")) {
                    game.setMode((byte) 2);
                    game.setState((byte) 6);
                    return;
                } else if (item.equals("New Game")) {

                    // When a "Player" record exists, New Game goes through the delete prompt of
                    // state 10 first. Otherwise it shows the loading frame and fresh data goes
                    // straight to tab selection.
                    if (SaveStore.exists("Player")) {
                        game.setState((byte) 10);
                        return;
                    } else {
                        showLoading = true;
                        game.getCanvas().repaint();
                        game.getCanvas().serviceRepaints();
                        data.newGame();
                        game.setState((byte) 7);
                    }

                    return;
                } else if (item.equals("Load Game")) {
                    // Load Game shows the loading frame, then loads the player and records and
                    // prepares them when a save exists. With no save it falls back to a new game;
                    // both paths continue to tab selection.
                    showLoading = true;
                    game.getCanvas().repaint();
                    game.getCanvas().serviceRepaints();
                    if (SaveStore.exists("Player")) {
                        data.loadPlayer();
                        data.loadRecords();
                        data.prepare();
                        game.setState((byte) 7);
                        return;
                    } else {
                        data.newGame();
                        game.setState((byte) 7);
                        return;
                    }

                } else if (item.equals("Trophy Room")) {
                    game.setState((byte) 9);
                } else if (item.equals("Settings")) {
                    game.setState((byte) 2);
                    return;
                } else if (item.equals("Instructions")) {
                    game.setState((byte) 3);
                    return;
                } else if (item.equals("About")) {
                    game.setState((byte) 4);
                    return;
                }

            }
            break;
            case 9: {
                game.setState((byte) 1);
                return;
            }
            case 4:
            case 3: {
                game.setState((byte) 1);
                return;
            }
            // Choosing a tab passes tabIndex to data, then sets mode 3 and state 6.
            case 7: {
                data.selectTab(tabIndex);
                game.setMode((byte) 3);
                game.setState((byte) 6);
            }
            break;
            case 10: {

                // Confirming the delete prompt starts a new game behind the loading frame and goes
                // on to tab selection, as New Game does when there is no save.
                showLoading = true;
                game.getCanvas().repaint();
                game.getCanvas().serviceRepaints();
                data.newGame();
                game.setState((byte) 7);
                return;

            }
            case 11: {

                // Yes turns sound on and moves on to state 0, the counterpart of No in goBack().
                SoundPlayer.setSoundEnabled(true);
                game.setState((byte) 0);
                return;

            }
        }
    }

    /**
     * Draws one frame: the loading-only frame when requested, otherwise the shared background
     * once, then the current state's content, then the soft labels along the bottom edge.
     */
    public final void paint(Renderer g) {
        // The loading frame draws only the text and returns, so the previous picture stays
        // underneath. showLoading is cleared so the next paint draws normally.
        if (showLoading) {
            switch (game.getState()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                case 9:
                    font.drawAligned(g, 64, 128 - font.getHeight(), "Loading",
                            (byte) 1);
                    break;
            }
            showLoading = false;
            return;
        }
        font.setStyle(0);
        switch (game.getState()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:

                // Image 31 is drawn once per state entry or reset. Strips of image 40, each one
                // ninth of its width, are then placed every 6 pixels across the width, at the
                // height of image 31.
                if (!backgroundDrawn) {
                    g.drawImage(31, 0, 0);

                    for (int i = 0; i < 128; i += 6) {
                        g.drawRegion(40, i, g.getImageHeight(31), g.getImageWidth(40) / 9, g.getImageHeight(40), 0,
                                0);
                    }

                    backgroundDrawn = true;
                }

                break;
        }

        switch (game.getState()) {

            case 0: {
                // A white screen with image 0 centred; a 100-wide image, for example, sits at x
                // (128 - 100) / 2 = 14.
                g.setColor(0xffffff);
                g.fillRect(0, 0, 128, 128);
                g.drawImage(0, (128 - g.getImageWidth(0)) / 2,
                        (128 - g.getImageHeight(0)) / 2);
            }
            break;
            case 1: {
                g.setClip(0, 0, 128, 128);

                drawPanel(g, 0, panelX, panelY, panelWidth, panelHeight);

                // The arrows hint at further entries: the left one shows only when selectedIndex >
                // 0, and the right one only before the last entry.
                if (selectedIndex > 0) {

                    g.drawRegion(8, panelX + 7, panelY + 6, 6, 9, 0,
                            -4);
                }

                if (selectedIndex < items.length - 1) {
                    g.drawTransformed(8, panelX + panelWidth
                            - g.getImageWidth(7)
                            + 1, panelY + 6, 6, 9, 0, -4,
                            8192);
                }

                font.drawAligned(g, 64, panelY + 6, items[selectedIndex], (byte) 1);
                g.drawImage(1, (128 - g.getImageWidth(1)) / 2, 4);

                break;
            }
            case 2:
            case 4:
            case 5: {

                // States 2, 4 and 5 share an outer frame, a title bar and a content panel, all
                // redrawn on every paint.
                drawPanel(g, 3, 3, 1, 122, 115);
                drawPanel(g, 2, 13, 5, 102, 13);
                drawPanel(g, 0, 8, 20, 112, 88);
                if (game.getState() == 4) {
                    font.drawAligned(g, 64, 8, "About", (byte) 1);
                    drawItemList(g, 9, 23, panelWidth - 6, panelHeight);

                    // A marker near the panel's bottom-right corner shows while lines remain below
                    // the last visible row.
                    if (selectedIndex + visibleLines < items.length) {
                        g
                                .drawRegion(
                                8,
                                panelX
                                        + panelWidth
                                        - g
                                        .getImageWidth(8)
                                        - 6,
                                panelY + panelHeight
                                        - font
                                        .getHeight()
                                        - 3, 7,
                                4, 0, 0);
                    }
                } else if (game.getState() == 2) {
                    font.drawAligned(g, 64, 8, "Settings", (byte) 1);
                    // The highlight bar sits 2 pixels above the selected row's text: bar y is 27 +
                    // selectedIndex * (h + 3) and text y is 29 + i * (h + 3). With h of 9, the
                    // second entry's bar is at 39 and its text at 41.
                    drawPanel(g, 3, 14, 27 + selectedIndex
                            * (font.getHeight() + 3), panelWidth - 12,
                            font.getHeight() + 3);

                    // These lists always start at item 0 and do not scroll. The loop stops at
                    // visibleLines or at the end of items, whichever comes first.
                    for (int i = 0; i < visibleLines; i++) {
                        if (i >= items.length) {
                            break;
                        }

                        font.drawAligned(g, 64, 29 + i * (font.getHeight() + 3),
                                items[i], (byte) 1);
                    }

                } else {

                    font.drawAligned(g, 64, 8, "PAUSED", (byte) 1);
                    drawPanel(g, 3, 14, 27 + selectedIndex
                            * (font.getHeight() + 3), panelWidth - 12,
                            font.getHeight() + 3);

                    for (int i = 0; i < visibleLines; i++) {
                        if (i >= items.length) {
                            break;
                        }

                        font.drawAligned(g, 64, 29 + i * (font.getHeight() + 3),
                                items[i], (byte) 1);
                    }
                }
            }
            break;
            case 3:
                paintInstructions(g);
                break;
            case 9:
                try {
                    paintCatchDetail(g);
                } catch (Exception e) {}
                break;

            case 7: {
                paintTabSelection(g);
            }
            break;

            case 8: {
                // Once the background has been drawn, state 8 repaints it on every paint, so the
                // blinking prompt's last frame is covered. The first paint uses the draw-once path
                // above.
                if (backgroundDrawn) {
                    g.drawImage(31, 0, 0);
                    for (int i = 0; i < 128; i += 6) {
                        g.drawRegion(40, i, g.getImageHeight(31), g.getImageWidth(40) / 9, g.getImageHeight(40), 0,
                                0);
                    }
                }
                g.setColor(0x010101);
                // The geometry set here stays in the fields for any later state that does not set
                // its own.
                panelX = 14;
                panelY = 85;
                panelWidth = 100;
                panelHeight = 30;
                g.setClip(0, 0, 128, 128);
                g.drawImage(1, (128 - g.getImageWidth(1)) / 2, 4);

                // blink the prompt
                if (animTimer > 10) {
                    // With animTimer cycling from 30 to 0, the prompt shows for the 20 values
                    // above 10 and is hidden for the other 11.
                    font.drawAligned(g, 64, 96, items[selectedIndex], (byte) 1);
                }

            }
            break;

            case 10: {

                g.drawImage(1, (128 - g.getImageWidth(1)) / 2, 4);
                // The delete prompt reuses drawItemList at fixed coordinates. Its wrapped lines
                // start at the selectedIndex of 0 set by enter().
                drawPanel(g, 0, 6, 64, 116, 42);
                drawItemList(g, 7, 67, 110, 26);
            }

            break;
            case 11: {

                // The sound prompt clears the whole screen to white and draws its question in the
                // panel that enter() set up.
                g.setColor(0xffffff);
                g.fillRect(0, 0, 128, 128);
                drawPanel(g, 0, panelX, panelY, panelWidth, panelHeight);
                font.drawAligned(g, 64, panelY + 8, "Enable Sound?", (byte) 1);
            }
            break;

        }
        // Each soft label sits in a small type 3 panel just above the bottom edge, sized to the
        // text width plus 6. The left one starts at x 0, the right one ends at x 128, and a null
        // label draws nothing.
        if (leftLabel != null) {
            drawPanel(g, 3, 0, 128 - font.getHeight() - 3, font.stringWidth(leftLabel) + 6,
                    font.getHeight() + 2);
            font.drawString(g, 3, 128 - font.getHeight() - 1, leftLabel);
        }
        if (rightLabel != null) {
            drawPanel(g, 3, 128 - font.stringWidth(rightLabel) - 6,
                    128 - font.getHeight() - 3, font.stringWidth(rightLabel) + 6,
                    font.getHeight() + 2);
            font.drawAligned(g, 125, 128 - font.getHeight() - 1, rightLabel,
                    (byte) 2);
        }
    }

    /**
     * Uses the same three-panel layout as About, then adds the visible lines from selectedIndex, a
     * page counter such as "2/4" for page 1, arrows on either side of it, and a marker when more
     * lines lie below.
     */
    private void paintInstructions(Renderer g) {
        drawPanel(g, 3, 3, 1, 122, 115);
        drawPanel(g, 2, 13, 5, 102, 13);
        drawPanel(g, 0, 8, 20, 112, 88);
        font.setStyle(1);
        font.drawAligned(g, 64, 8, "Instructions", (byte) 1);
        drawItemList(g, 9, 23, panelWidth - 6, panelHeight);

        font.drawAligned(g, 64, panelY + panelHeight - font.getHeight() - 2,
                (Integer.toString(page + 1) + "/" + Integer.toString(4)),
                (byte) 1);

        // Page arrows at x 44 and 78 flank the centred counter. They are always drawn, because
        // paging wraps in both directions.
        g.drawTransformed(8, 78, panelY + panelHeight - font.getHeight() - 3, 6,
                9, 0, -4, 8192);

        g.drawRegion(8, 44, panelY + panelHeight - font.getHeight() - 3, 6,
                9, 0, -4);

        if (selectedIndex + visibleLines < items.length) {
            g
                    .drawRegion(
                    8,
                    panelX
                            + panelWidth
                            - g
                            .getImageWidth(8)
                            - 6,
                    panelY + panelHeight
                            - font
                            .getHeight() - 2, 7, 4,
                    0, 0);
        }
    }

    /**
     * Paints the detailed view of a caught fish from the trophy room
     *
     * @param g
     *            The given graphics object
     */

    private void paintCatchDetail(Renderer g) {
        String text = "";

        // The outer frame is drawn only while panelDrawn is false. The sprite panel, animation,
        // name and weights are redrawn on every paint, because the sprites move with animTimer.
        if (!panelDrawn) {
            drawPanel(g, 3, 5, 1, 118, 123);
        }

        drawPanel(g, 1, 7, 11, 114, 58);
        // Row fishIndex of trophyRects holds the sprite's source x and y, negated into offsets,
        // followed by its width and height. The sprite is centred on the 128 pixel width.
        g.drawRegion(20, (128 - FishingScreen.trophyRects[fishIndex][2]) / 2, 18,
                FishingScreen.trophyRects[fishIndex][2], FishingScreen.trophyRects[fishIndex][3],
                -FishingScreen.trophyRects[fishIndex][0], -FishingScreen.trophyRects[fishIndex][1]);
        // Two copies of image 7, offset by animTimer / 3. As animTimer runs from 30 down to 0, the
        // left copy moves from x 26 to 16 and the other from 90 to 100.
        g.drawRegion(7, 16 + animTimer / 3, 24, 13, 13, 0, 0);
        g
                .drawTransformed(7, 100 - animTimer / 3, 24, 13, 13, 0, 0,
                        8192);

        // The name tab is sized to the name's width plus 4.
        drawPanel(g, 2, 7, 3, font.stringWidth(FishData.fishNames[fishIndex]) + 4,
                font.getHeight() + 4);
        font.setStyle(1);
        font.drawString(g, 13, 6, FishData.fishNames[fishIndex]);

        font.drawString(g, 11, 68 - font.getHeight() * 2, "Total");

        // weights are stored in ounces
        if ((totalWeights[fishIndex] / 16 > 0)
                || (totalWeights[fishIndex] / 16 == 0 && totalWeights[fishIndex] % 16 == 0)) {
            // The pounds part appears when there is at least one pound or the weight is exactly 0,
            // and the ounces part appears when the remainder is nonzero. So 37 gives "2lbs5oz", 32
            // gives "2lbs", 5 gives "5oz" and 0 gives "0lbs".
            text += Integer.toString(totalWeights[fishIndex] / 16);
            text += "lbs";
        }

        if (totalWeights[fishIndex] % 16 > 0) {
            text += Integer.toString(totalWeights[fishIndex] % 16);
            text += "oz";
        }

        // Text wider than 48 pixels falls back to whole pounds only, dropping the ounces. The
        // record weight below has no such limit.
        if (font.stringWidth(text) > 48) {
            text = Integer.toString(totalWeights[fishIndex] / 16) + "lbs";
        }

        font.drawString(g, 11, 68 - font.getHeight(), text);

        // The record weight gets its own panel and is drawn by the same pounds-and-ounces rule,
        // aligned at x 115 with mode 2.
        drawPanel(g, 0, 58, 54, 64, font.getHeight() + 8);

        text = "";
        if ((recordWeights[fishIndex] / 16 > 0)
                || (recordWeights[fishIndex] / 16 == 0 && recordWeights[fishIndex] % 16 == 0)) {
            text += Integer.toString(recordWeights[fishIndex] / 16);
            text += "lbs";
        }

        if (recordWeights[fishIndex] % 16 > 0) {
            text += Integer.toString(recordWeights[fishIndex] % 16);
            text += "oz";
        }

        font.drawAligned(g, 115, 59, text, (byte) 2);
        // The detail text is rebuilt and wrapped only when panelDrawn is false, which enter(),
        // reset() and every trophy navigation key bring about. It lists the catch count followed
        // by the per-fish fields from FishData.
        if (!panelDrawn) {
            g.setColor(0xffffff);
            drawPanel(g, 1, 7, 73, 114, 48);
            text = "Number of Catches: " + catchCounts[fishIndex] + "\n";

            text += "Name: \n" + FishData.fishNames[fishIndex] + "\n"; //fish specific
            text += "Scientific Name: \n" + FishData.scientificNames[fishIndex] + "\n"; //fish specific
            text += "Favourite Lure:\n" + FishData.favouriteLures[fishIndex] + "\n"; //fish specific
            text += "Active Period:\n" + FishData.activePeriods[fishIndex] + "\n"; //fish specific
            text += "Active Locations:\n" + FishData.activeLocations[fishIndex] + "\n"; //fish specific

            // panelWidth - 10 gives 104 pixels with the trophy panel width of 114, and the rows
            // are drawn with smallFont.
            items = font.wrap(text.toCharArray(), panelWidth - 10);
            drawSmallItemList(g, panelX, panelY, panelWidth, panelHeight);

            if (selectedIndex + visibleLines < items.length) {
                g.drawRegion(8, panelX + panelWidth - g.getImageWidth(8) - 6, panelY + panelHeight - font.getHeight() - 3,
                        7, 4, 0, 0);
            }

            panelDrawn = true;
        }

        panelDrawn = true;

    }

    /**
     * Draws the picture frame and its fill once; every paint then redraws the title bar with
     * arrows, the tab's picture strip and its wrapped text from selectedIndex, plus a marker when
     * more text lies below.
     */
    private void paintTabSelection(Renderer g) {
        font.setStyle(1);

        if (!panelDrawn) {
            drawPanel(g, 0, 3, 6, 122, 59);
            panelDrawn = true;
            g.setColor(0xe3f78a);

            g.fillRect(6, 9, 116, 53);
        }

        drawPanel(g, 2, 8, 47, 110, 14);

        // Arrows at x 32 and 90 flank the centred tab title. Tabs wrap, so both arrows are always
        // shown.
        g.drawRegion(8, 32, 50, 6, 9, 0, -4);
        g.drawTransformed(8, 90, 50, 6, 9, 0, -4,
                8192);

        font.drawAligned(g, 64, 50, FishData.tabTitles[tabIndex],
                (byte) 1);

        g.setColor(0x9ead8a);
        g.setClip(0, 0, 128, 128);

        g.drawRect(
                (128 - g.getImageWidth(6)) / 2 - 1, 12, 108, 31);

        // each tab picture is a 31 pixel high strip of image 6
        if (tabIndex == 0) {
            // Tab 0 uses source offset 0, tab 1 uses -31, and any other value, here tab 2, uses
            // -62.
            g.drawRegion(6, (128 - g.getImageWidth(6)) / 2, 13, 107, 30,
                    0, 0);
        } else if (tabIndex == 1) {
            g.drawRegion(6, (128 - g.getImageWidth(6)) / 2, 13, 107, 30,
                    0, -31);
        } else {
            g.drawRegion(6, (128 - g.getImageWidth(6)) / 2, 13, 107, 30,
                    0, -62);
        }

        // The text panel is drawn 3 pixels above panelY, while drawSmallItemList lays out its rows
        // from panelY.
        drawPanel(g, 0, panelX, panelY - 3, panelWidth, panelHeight);

        // Rewrapping on each paint keeps items in step with tabIndex after handleTabKey changes
        // it. The width is panelWidth - 10, which is 112 with the tab panel width of 122.
        items = font.wrap(FishData.tabTexts[tabIndex].toCharArray(), panelWidth - 10);
        drawSmallItemList(g, panelX + 1, panelY, panelWidth, panelHeight);

        if (selectedIndex + visibleLines < items.length) {
            g.drawRegion(8, panelX + panelWidth - g.getImageWidth(8) - 6, panelY + panelHeight - font.getHeight() - 3,
                    7, 4, 0, 0);
        }
    }

    /**
     * Draws up to visibleLines entries of items from selectedIndex, in the main font with style 1.
     * Text starts at x + 6 and row r sits at y + 4 + r * fontHeight, with no spacing between rows,
     * unlike the settings lists.
     */
    private void drawItemList(Renderer g, int x, int y, int width,
                              int height) {
        int textX = x + 2;
        int textY = y;

        font.setStyle(1);

        for (int i = selectedIndex; i < (selectedIndex + visibleLines); i++) {
            if (i >= items.length)
                break;
            font.drawString(g, textX + 4, textY + 4 + (i - selectedIndex)
                            * font.getHeight(),
                    items[i]);
        }
    }

    /**
     * Same as drawItemList, but with smallFont and its height as the row step.
     */
    private void drawSmallItemList(Renderer g, int x, int y, int width,
                                     int height) {
        int textX = x + 2;
        int textY = y;

        smallFont.setStyle(1);

        for (int i = selectedIndex; i < (selectedIndex + visibleLines); i++) {
            if (i >= items.length) // to prevent out of bounds error when scrolling
                break;

            smallFont.drawString(g, textX + 4,
                    textY + 4 + (i - selectedIndex) * smallFont.getHeight(),
                    items[i]);
        }
    }

    public final void silence() {
        SoundPlayer.stop();
    }
    /**
     * Called when a screen may need to re-render its state.
     *
     */
    public final void reset() {
        // Clearing both flags makes the next paint redraw the background and frames that are
        // otherwise drawn only once.
        backgroundDrawn = false;
        panelDrawn = false;
    }

    /**
     * Draws a panel with its type's default fill, which the fillColor of -1 selects.
     */
    public static final void drawPanel(Renderer g, int type, int x, int y,
                                       int w, int h) {
        drawPanelFramed(g, type, x, y, w, h, -1);
    }

    /**
     * Draws a w by h panel at x, y. Types 0, 1 and 2 pick their own frame tables, and any other
     * type uses panelFrames3. Each frames row holds a source x, source y, width and height in
     * image 5, in the order top-left, top, top-right, left, centre, right, bottom-left, bottom,
     * bottom-right.
     */
    public static final void drawPanelFramed(Renderer g, int type, int x,
                                             int y, int w, int h, int fillColor) {

        byte[][] frames;
        if (type == 0) {
            frames = GameData.panelFrames0;
        } else if (type == 1) {
            frames = GameData.panelFrames1;
        } else if (type == 2) {
            frames = GameData.panelFrames2;
        } else {
            frames = GameData.panelFrames3;
        }

        int dX = x;
        int dY = y;

        // innerW is the width between the two top corners: w minus the widths of frames 0 and 2.
        // For example, w of 112 with 7-wide corners gives 98.
        int innerW = w - frames[2][2] - frames[0][2];
        // innerH subtracts the heights of both top corners and adds 3. It sets the length of the
        // side edges and the height of the fill.
        int innerH = h - frames[2][3] - frames[0][3] + 3;

        // Clipping to the panel keeps the edge lines, which run innerW or innerH pixels from the
        // cursor, inside the w by h box.
        g.setClip(x, y, w, h);

        // nine-slice panel: corners come from image 5, edges are drawn as lines
        for (int part = 0; part < 9; part++) {
            // dX and dY form a drawing cursor: each part draws at the cursor and then moves it to
            // where the next part starts, so the parts must run in order from 0 to 8.
            int offsetX = -frames[part][0];
            int offsetY = -frames[part][1];
            byte imgW = frames[part][2];
            byte imgH = frames[part][3];

            switch (part) {
                case 0:
                    g.drawRegion(5, dX, dY, imgW, imgH, offsetX, offsetY);
                    dX += imgW;
                    break;
                case 1:

                    g.setClip(x, y, w, h);
                    if (type == 0) {
                        g.setColor(0x1f231a);
                        g.drawLine(dX, dY, dX + innerW, dY);

                        g.setColor(0xe3f78a);
                        g.drawLine(dX, dY + 1, dX + innerW, dY + 1);

                        g.setColor(0xc2db8a);
                        g.drawLine(dX, dY + 2, dX + innerW, dY + 2);

                        g.setColor(0x9ead8a);
                        g.drawLine(dX, dY + 3, dX + innerW, dY + 3);

                        g.setColor(0x555b50);
                        g.drawLine(dX, dY + 4, dX + innerW, dY + 4);

                        g.setColor(0xcc9999);
                        g.drawLine(dX, dY + 5, dX + innerW, dY + 5);

                        g.setColor(0xdde58a);
                        g.drawLine(dX, dY + 6, dX + innerW, dY + 6);

                    } else if (type == 1) {
                        g.setColor(0x555b50);
                        g.drawLine(dX, dY, dX + innerW, dY);
                        g.setColor(0xcc9999);
                        g.drawLine(dX, dY + 1, dX + innerW, dY + 1);
                        g.setColor(0xf9fde7);
                        g.drawLine(dX, dY + 2, dX + innerW, dY + 2);

                    } else if (type == 2) {
                        g.setColor(0x9ead8a);
                        g.drawLine(dX, dY, dX + innerW, dY);
                        g.setColor(0x555b50);
                        g.drawLine(dX, dY + 1, dX + innerW, dY + 1);
                        g.setColor(0xc2db8a);
                        g.drawLine(dX, dY + 2, dX + innerW, dY + 2);
                    } else {
                        g.setColor(0x1f231a);
                        g.drawLine(dX, dY, dX + innerW, dY);
                        g.setColor(0xe3f78a);
                        g.drawLine(dX, dY + 1, dX + innerW, dY + 1);
                        g.setColor(0xc2db8a);
                        g.drawLine(dX, dY + 2, dX + innerW, dY + 2);

                    }

                    // After the top edge, the cursor jumps to the top-right corner's x, which is x
                    // + w minus that corner's width.
                    dX = x + w - frames[2][2];
                    break;
                case 2:
                    g.drawRegion(5, dX, dY, imgW, imgH, offsetX, offsetY);
                    dX = x;
                    // The top-right corner moves the cursor down by its own height and back to x,
                    // ready for the left edge.
                    dY += imgH;
                    g.setClip(x, y, w, h);

                    break;
                case 3:
                    g.setClip(x, y, w, h);

                    if (type == 0) {
                        g.setColor(0x1f231a);
                        g.drawLine(dX, dY, dX, innerH + dY);

                        g.setColor(0xe3f78a);
                        g.drawLine(dX + 1, dY, dX + 1, innerH + dY);

                        g.setColor(0xc2db8a);
                        g.drawLine(dX + 2, dY, dX + 2, innerH + dY);

                        g.setColor(0x9ead8a);
                        g.drawLine(dX + 3, dY, dX + 3, innerH + dY);

                        g.setColor(0x555b50);
                        g.drawLine(dX + 4, dY, dX + 4, innerH + dY);

                        g.setColor(0xcc9999);
                        g.drawLine(dX + 5, dY, dX + 5, innerH + dY);

                        g.setColor(0xf9fde7);
                        g.drawLine(dX + 6, dY, dX + 6, innerH + dY);

                    } else if (type == 1) {
                        g.setColor(0x9ead8a);
                        g.drawLine(dX, dY, dX, innerH + dY - 2);
                        g.setColor(0x555b50);
                        g.fillRect(dX + 1, dY, dX + 1, innerH - 2);
                        g.setColor(0xcc9999);
                        g.fillRect(dX + 2, dY, dX + 2, innerH - 2);
                        g.setColor(0xf9fde7);
                        g.fillRect(dX + 3, dY, dX + 3, innerH - 2);
                    }
                    else if (type == 2) {
                        g.setColor(0x9ead8a);
                        g.drawLine(dX, dY, dX, innerH + dY - 2);
                        g.setColor(0x555b50);
                        g.fillRect(dX + 1, dY, dX + 1, innerH - 2);
                        g.setColor(0xc2db8a);
                        g.fillRect(dX + 2, dY, dX + 2, innerH - 2);
                    } else if (type == 3) {
                        g.setColor(0x1f231a);
                        g.drawLine(dX, dY, dX, innerH + dY - 2);

                        g.setColor(0xe3f78a);
                        g.drawLine(dX + 1, dY, dX + 1, innerH + dY - 2);

                        g.setColor(0xc2db8a);
                        g.drawLine(dX + 2, dY, dX + 2, innerH + dY - 2);

                    }

                    // After the left edge, the cursor moves to the fill's top-left: one pixel
                    // above the bottom of the top-left corner, just right of its width.
                    dY = y + frames[0][3] - 1;
                    dX = x + frames[0][2];

                    break;
                case 4:

                    // A negative fillColor selects the type's default colour, which is what
                    // drawPanel requests with -1. Any other value fills with that colour.
                    if (fillColor < 0) {
                        if (type == 0) {
                            g.setColor(0xf9fde7);
                        } else if (type == 1) {
                            g.setColor(0xf9fde7);
                        } else if (type == 2) {
                            g.setColor(0x999966);
                        } else {
                            g.setColor(0xe3f78a);
                        }
                    } else {
                        g.setColor(fillColor);
                    }

                    g.setClip(x, y, w, h);
                    // The fill is innerW + 2 wide and innerH high, starting at the cursor set
                    // after the left edge.
                    g.fillRect(dX, dY, innerW + 2, innerH);
                    // The right edge starts at the top-right corner's x and at the same y as the
                    // fill.
                    dX = x + w - frames[2][2];
                    dY = y + frames[0][3] - 1;

                    break;
                case 5:

                    g.setClip(x, y, w, h);
                    if (type == 0) {
                        g.setColor(0x555b50);
                        g.drawLine(dX, dY, dX, innerH + dY);

                        g.setColor(0xc2db8a);
                        g.fillRect(dX + 1, dY, 2, innerH);
                        g.setColor(0x9ead8a);
                        g.drawLine(dX + 3, dY, dX + 3, innerH + dY);

                        g.setColor(0x1f231a);
                        g.drawLine(dX + 4, dY, dX + 4, innerH + dY);
                    } else if (type == 1) {
                        g.setColor(0xf9fde7);
                        g.fillRect(dX + 1, dY, 2, innerH - 2);
                        g.setColor(0x555b50);
                        g.drawLine(dX + 2, dY, dX + 2, innerH + dY - 2);
                        g.setColor(0xe3f78a);
                        g.drawLine(dX + 3, dY, dX + 3, innerH + dY - 2);
                    } else if (type == 2) {
                        g.setColor(0xa6a75d);
                        g.drawLine(dX, dY, dX, innerH + dY - 2);
                        g.setColor(0x555b50);
                        g.drawLine(dX + 1, dY, dX + 1, innerH + dY - 2);
                    } else if (type == 3) {
                        g.setColor(0xc2db8a);
                        g.drawLine(dX, dY, dX, innerH + dY - 2);
                        g.setColor(0x9ead8a);
                        g.drawLine(dX + 1, dY, dX + 1, innerH + dY - 2);
                        g.setColor(0x1f231a);
                        g.drawLine(dX + 2, dY, dX + 2, innerH + dY - 2);
                    }

                    dX = x;
                    // The bottom-left corner sits its own height above the panel's bottom edge, at
                    // x.
                    dY = y + h - frames[6][3];
                    break;

                case 6:
                    g.drawRegion(5, dX, dY, imgW, imgH, offsetX, offsetY);
                    // The bottom edge starts just right of the bottom-left corner.
                    dX = x + frames[6][2];

                    break;

                case 7:
                    g.setClip(x, y, w, h);
                    if (type == 0) {
                        g.setColor(0xf9fde7);
                        g.drawLine(dX, dY, dX + innerW, dY);
                        g.setColor(0x555b50);
                        g.drawLine(dX, dY + 1, dX + innerW, dY + 1);
                        g.setColor(0xc2db8a);
                        g.fillRect(dX, dY + 2, innerW, 2);
                        g.setColor(0x9ead8a);
                        g.drawLine(dX, dY + 4, dX + innerW, dY + 4);
                        g.setColor(0x1f231a);
                        g.drawLine(dX, dY + 5, dX + innerW, dY + 5);

                    } else if (type == 1) {
                        g.setColor(0xf9fde7);
                        g.drawLine(dX, dY, dX + innerW, dY);
                        g.setColor(0x555b50);
                        g.drawLine(dX, dY + 1, dX + innerW, dY + 1);

                        g.setColor(0xe3f78a);
                        g.drawLine(dX, dY + 2, dX + innerW, dY + 2);
                    } else if (type == 2) {
                        g.setColor(0xa6a75d);
                        g.drawLine(dX, dY, dX + innerW, dY);
                        g.setColor(0x555b50);
                        g.drawLine(dX, dY + 1, dX + innerW, dY + 1);
                    } else if (type == 3) {
                        g.setColor(0xe3f78a);
                        g.drawLine(dX, dY, dX + innerW, dY);
                        g.setColor(0x9ead8a);
                        g.drawLine(dX, dY + 1, dX + innerW, dY + 1);
                        g.setColor(0x1f231a);
                        g.drawLine(dX, dY + 2, dX + innerW, dY + 2);

                    }

                    // The bottom-right corner shares the top-right corner's x and keeps the y of
                    // the bottom-left corner.
                    dX = x + w - frames[2][2];
                    break;
                case 8:
                    g.drawRegion(5, dX, dY, imgW, imgH, offsetX, offsetY);

                    break;

            }

        }
        // Restoring the full 128 by 128 clip lets callers draw anywhere after a panel without
        // resetting the clip themselves.
        g.setClip(0, 0, 128, 128);
    }
}
