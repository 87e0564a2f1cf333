/*
 * Runs the game's frame loop and draws each frame into a band 256 pixels tall, centered on the
 * screen. runLoop polls keys through KeyUtil, advances a state machine with updateState, requests
 * a repaint and waits for paint to finish before the next frame. Startup goes loading, then splash
 * sprites, then a progress screen while records, language and scene resources load, then the menu.
 * All state is static and shared with MenuScreen, Scene, ResourceStore and SoundPlayer. High
 * scores and options live in static arrays and are saved through ResourceStore under keys such as
 * "highscoreName" + i.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameView extends GameCanvas {

    /**
     * Set by the constructor. requestRepaint does nothing while this is still null.
     */
    public static GameView instance;

    public static boolean paused = false;
    /**
     * Set by the loop thread in requestRepaint and cleared at the end of paint, which the platform
     * calls outside the loop thread, so it must be volatile.
     */
    public static volatile boolean repaintPending = false;
    public static boolean highscorePending = false;
    /**
     * Holds the visibility seen on the previous frame. Becoming hidden while playing opens the
     * pause menu.
     */
    public static boolean wasShown = false;
    public static boolean dataLoaded = false;
    /**
     * gameHeight is fixed to BUFFER_HEIGHT. The space left over from the screen height is split
     * into black bars above and below the band.
     */
    public static int screenWidth = 0, gameHeight = 0, screenHeight = 0;
    public static final int CELL_SIZE = 16;
    /**
     * rowCount is gameHeight / CELL_SIZE rounded up: (256 + 15) / 16 = 16 rows of the backdrop.
     */
    public static int rowCount = 0;
    /**
     * scrollY starts at scrollLimit (16 + 16 = 32), which covers every backdrop row, and moves one
     * step per frame toward scrollTarget.
     */
    public static int scrollLimit = 0;
    public static int scrollY = 0;
    public static int scrollTarget = 0;


    public static final int BUFFER_WIDTH = 256;
    public static final int BUFFER_HEIGHT = 256;

    public static int spareA = 0, spareB = 0, frameCounter = 0;
    /**
     * Holds one of the STATE_ constants. Only setState runs setup work; other transitions assign
     * this field directly.
     */
    public static int state = 0;
    public static final int STATE_BLANK = 0;
    public static final int STATE_MENU = STATE_BLANK + 1;
    public static final int STATE_PLAYING = STATE_MENU + 1;
    public static final int STATE_MESSAGE = STATE_PLAYING + 1;
    public static final int STATE_ANIMATION = STATE_MESSAGE + 1;
    public static final int STATE_LOADING = STATE_ANIMATION + 1;
    public static final int STATE_EXIT = STATE_LOADING + 1;


    /**
     * needsClear asks the message screen to fill white once. message is drawn once, then paint
     * sets it to null.
     */
    public static boolean needsClear = false;
    public static String message = null;
    public static boolean showProgress = false;

    public static final int PROGRESS_WIDTH = 100;

    public static final int MUSIC_TRACK_GAME = 0x07;
    public static final int COLOR_PROGRESS_START = 0xffff21;
    public static final int COLOR_PROGRESS_END = 0xb0f44e;
    public static final int COLOR_PROGRESS_BG = 0x202020;

    public static SpriteFrames[] animations = null;
    public static int animIndex = 0;
    public static long animStartTime = 0;
    public static final int ANIM_STEP_MS = 2500;
    public static final int FRAME_DELAY_MS = 50;

    public static long unusedTime = 0;
    public static long now = 0;

    /**
     * defaultNames and defaultScores are indexed up to HIGHSCORE_COUNT, so each needs at least
     * that many entries. The scores are kept in descending order, which findHighscoreIndex relies
     * on.
     */
    public static final int HIGHSCORE_COUNT = 0x0a;
    public static String[] highscoreNames = new String[HIGHSCORE_COUNT];
    public static int[] highscoreScores = new int[HIGHSCORE_COUNT];
    public static final String[] defaultNames = {"MONKEY", "COW", "KANGAROO", "LION", "ELEPHANT", "FISH", "OCTAPUS", "DOG", "CAT", "BIRD"};
    public static final int[] defaultScores = {15000, 13000, 11000, 10000, 9000, 8000, 7000, 6000, 5000, 4000};

    public static final int OPTION_MUSIC = 0x0;
    public static final int OPTION_LANGUAGE = OPTION_MUSIC + 1;
    /**
     * Indexed by the OPTION_ constants. savedOptions gets a copy of options whenever they are read
     * or saved.
     */
    public static final int[] defaultOptions = {0x01, 0x00};
    public static int[] options = {0, 0};
    public static int[] savedOptions = {0, 0};


    /**
     * Indexed by animIndex in paint, so it needs one color for each splash sprite.
     */
    public static int[] animBackgroundColors = {0x1a6db3, 0xffffff};


    /**
     * Called by Main before runLoop, so the first paint shows the blank state.
     */
    public boolean prepare() {
        dataLoaded = false;
        state = STATE_BLANK;
        return true;
    }

    public GameView() {
        // Passing false keeps key events flowing to keyPressed and keyReleased, which feed
        // KeyUtil.
        super(false);
        setFullScreenMode(true);
        instance = this;
    }

    public void shutdown() {
        MenuScreen.releaseResources();
        Scene.clearPools();
    }

    /**
     * Blocks the calling thread until state becomes STATE_EXIT, then releases menu and scene
     * resources.
     */
    public boolean runLoop() {
        try {
            Thread.sleep(500);
        } catch (Exception ex) {
        }

        screenWidth = getWidth();
        screenHeight = getHeight();
        gameHeight = BUFFER_HEIGHT;
        // Screen size is read only here, after the half-second wait, so later size changes are not
        // picked up.
        rowCount = ((gameHeight + (CELL_SIZE - 1)) / CELL_SIZE);
        scrollLimit = (rowCount + CELL_SIZE);
        scrollY = scrollLimit;
        scrollTarget = 0;


        // The first updateState sees STATE_LOADING and loads the splash sprites.
        state = STATE_LOADING;

        // Fills the table with defaults before any records are read.
        copyDefaultHighscores();

        do {
            now = System.currentTimeMillis();
            boolean shown = isShown();
            // Only a change from shown to hidden while playing pauses the game. Hiding during the
            // menu or while loading does not.
            if (!shown && wasShown && state == STATE_PLAYING) {
                setMenuOpen(true);
            } else if (shown && !wasShown) {
                wasShown = true;
            }
            wasShown = shown;

            KeyUtil.updateKeyStates();
            updateState();

            // The loop waits until paint clears repaintPending, so the next update never overlaps
            // a paint in progress. A hidden canvas is not painted, so then the loop goes on.
            requestRepaint();
            try {
                Thread.sleep(FRAME_DELAY_MS);
            } catch (Exception ex) {
            }
            while (repaintPending && isShown()) {
                Thread.yield();
            }
        } while (state != STATE_EXIT);

        MenuScreen.releaseResources();
        Scene.clearPools();

        return true;
    }

    /**
     * Does nothing if the state is unchanged. Both PLAYING and MENU restart the scene and menu and
     * set scrollTarget to 0. scrollY is left as it is, so the backdrop only animates while it
     * still differs from 0.
     */
    public static void setState(int _state) {
        if (state != _state) {

            if (_state == STATE_PLAYING) {
                MenuScreen.releaseResources();

                Scene.startLevel(false);
                MenuScreen.initMenu(false);
                scrollTarget = 0;
            } else if (_state == STATE_MENU) {
                Scene.clearPools();
                Scene.startLevel(true);
                MenuScreen.initMenu(true);
                scrollTarget = 0;
            }
            state = _state;
        }
    }

    public static void updateState() {
        frameCounter++;

        switch (state) {
            case STATE_BLANK:
                break;

            case STATE_PLAYING:
                updateScroll();
                // While paused or while the menu is sliding, the scene ticks with false and the
                // menu takes updates. Otherwise the scene gets true only once the backdrop scroll
                // has finished.
                if (paused || MenuScreen.slideOffset != 0) {
                    Scene.tick(false);
                    MenuScreen.updateMenu();
                } else
                    Scene.tick(!isScrolling());
                break;

            case STATE_MENU:
                updateScroll();
                MenuScreen.updateMenu();
                Scene.update();
                break;

            case STATE_LOADING:

                // Any paint that runs while the sprites load sees STATE_MESSAGE with needsClear
                // set and no message, so it shows only a white band.
                requestRepaint();
                state = STATE_MESSAGE;
                showProgress = false;
                needsClear = true;
                message = null;

                ResourceStore.stepsDone = 0;
                // stepCount divides 256 in the progress bar, so it must stay above zero.
                ResourceStore.stepCount = 1;

                animations = ResourceStore.loadSprites("splash.dat", ResourceStore.splashNames, false);

                state = STATE_ANIMATION;
                animIndex = 0;
                animStartTime = now;
                break;

            case STATE_ANIMATION:
                // Each splash sprite stays up for ANIM_STEP_MS. With two sprites the menu load
                // starts about 5000 ms after animStartTime was first set.
                if (now - animStartTime >= ANIM_STEP_MS) {
                    animStartTime = now;
                    animIndex++;
                    if (animIndex >= animations.length) {
                        ResourceStore.releaseSprites(animations);
                        animations = null;

                        state = STATE_MESSAGE;
                        showProgress = true;
                        needsClear = true;
                        message = null;
                        ResourceStore.stepsDone = 0;
                        // Two steps divide the bar in halves. The steps are counted by
                        // ResourceStore, not here.
                        ResourceStore.stepCount = 2;

                        // Records must be read first, because the language index comes from
                        // options[OPTION_LANGUAGE] as stored.
                        loadData();
                        Lang.loadLanguage(GameView.options[OPTION_LANGUAGE]);
                        message = Lang.translate("PleaseWait");
                        Scene.loadResources();
                        // Reaching STATE_MENU goes through setState, so the scene and menu are set
                        // up before the first menu frame.
                        setState(STATE_MENU);
                    }
                }

                break;

            case STATE_MESSAGE:
                break;

            case STATE_EXIT:
                break;

        }
    }


    public static void requestRepaint() {
        if (instance != null) {
            repaintPending = true;
            instance.repaint();
        }
    }

    /**
     * The bands above and below get (screenHeight - gameHeight) / 2 rows each. With a 320-pixel
     * screen that is 32, so the game band is moved down 32 and clipped to 256 rows. Every case
     * below draws in band coordinates.
     */
    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, (screenHeight - gameHeight) >> 1);
        g.fillRect(0, gameHeight + ((screenHeight - gameHeight) >> 1), screenWidth, (screenHeight - gameHeight) >> 1);
        g.translate(0, (screenHeight - gameHeight) >> 1);
        g.setClip(0, 0, screenWidth, gameHeight);

        switch (state) {
            case STATE_BLANK:
                g.fillRect(0, 0, screenWidth, gameHeight);
                break;

            case STATE_PLAYING:
                Scene.render(g);
                if (paused || MenuScreen.slideOffset != 0)
                    MenuScreen.paint(g);
                // The backdrop is drawn last, so its white rows cover the scene until the scroll
                // has shrunk them.
                drawBackdrop(g);

                break;

            case STATE_MENU:
                Scene.render(g);
                MenuScreen.paint(g);
                drawBackdrop(g);
                break;

            case STATE_LOADING:
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, gameHeight);
                break;

            case STATE_MESSAGE:

                // Because the clear and the message each run once, later paints in this state only
                // redraw the progress bar over what is already there.
                if (needsClear) {
                    needsClear = false;
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, gameHeight);
                }

                if (message != null) {
                    Font font = KeyUtil.getFontByIndex(KeyUtil.FONT_SMALL);
                    int w = font.stringWidth(message);
                    int h = font.getHeight();
                    g.setFont(font);
                    g.setColor(0x000000);
                    g.drawString(message, (screenWidth - w) >> 1, (gameHeight - h) >> 1, Graphics.TOP | Graphics.LEFT);

                    message = null;
                }

                if (ResourceStore.stepCount > 0 && showProgress) {
                    // percent is a 0..256 fraction. With stepCount 2, stepsDone 1 and
                    // loadProgress 128 it is 128 + 64 = 192, which gives a bar (99 * 192) >> 8 =
                    // 74 pixels wide.
                    int percent = (256 / ResourceStore.stepCount) * ResourceStore.stepsDone;
                    percent += ((256 / ResourceStore.stepCount) * ResourceStore.loadProgress) >> 8;

                    int x = (screenWidth - (PROGRESS_WIDTH)) >> 1;
                    int y = gameHeight - 14;

                    g.setColor(COLOR_PROGRESS_BG);
                    g.fillRect(x - 1, y - 1, PROGRESS_WIDTH + 1, 8);

                    // blendColor gets the same 0..256 fraction, so the bar's color moves from the
                    // start color to the end color as loading goes on.
                    g.setColor(KeyUtil.blendColor(COLOR_PROGRESS_START, COLOR_PROGRESS_END, percent));
                    g.fillRect(x, y, ((PROGRESS_WIDTH - 1) * percent) >> 8, 6);
                }

                break;

            case STATE_ANIMATION:
                if (animations != null && animIndex < animations.length) {
                    g.setColor(animBackgroundColors[animIndex]);
                    g.fillRect(0, 0, screenWidth, gameHeight);
                    animations[animIndex].setPosition((screenWidth - animations[animIndex].getFrameWidth()) >> 1, (gameHeight - animations[animIndex].getFrameHeight()) >> 1);
                    animations[animIndex].draw(g);
                }
                break;
        }

        // reverse translate
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        // Clearing this ends the wait in runLoop.
        repaintPending = false;

    }

    /**
     * Acts only when the value changes. Opening shows the paused screen and closing shows the
     * blank screen.
     */
    public static void setMenuOpen(boolean b) {
        if (b != paused) {
            paused = b;
            if (paused) {
                MenuScreen.setScreen(MenuScreen.SCREEN_PAUSED);
            } else {
                MenuScreen.setScreen(MenuScreen.SCREEN_BLANK);
            }
        }
    }

    public void keyPressed(int keyCode) {
        KeyUtil.onKeyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        KeyUtil.onKeyReleased(keyCode);
    }


    private static void copyDefaultHighscores() {
        for (int i = 0; i < highscoreNames.length; i++) {
            highscoreNames[i] = defaultNames[i];
            highscoreScores[i] = defaultScores[i];
        }
    }

    /**
     * A score must be strictly greater than some entry. Equal to the lowest entry does not
     * qualify.
     */
    static public boolean qualifiesForHighscore(int currentScore) {
        for (int i = 0; i < highscoreScores.length; i++) {
            if (currentScore > highscoreScores[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the 1-based position of the first entry the score beats, or 0 if it beats none. With
     * the defaults, 12000 fails at 15000 and 13000 and beats 11000 at i = 2, so it returns 3.
     */
    static public int findHighscoreIndex(int score) {
        System.out.println("check score: " + score);
        for (int i = 0; i < highscoreScores.length; i++) {
            System.out.println("i: " + i + " val=" + highscoreScores[i] );

            if (score > highscoreScores[i]) {
                int newHighscoreIndex = (i + 1);
                System.out.println("Returning new highscore index: newHighscoreIndex");
                return newHighscoreIndex;
            }
        }
        return 0;
    }

    /**
     * Entries from the new slot to the second-to-last move down one place and the last entry drops
     * off. For 12000 with the defaults, slots 2..8 move to 3..9, 12000 goes into slot 2 and 4000
     * is lost. The table is then saved.
     */
    static public void addHighscore(String currentPlayer, int score) {
        int newHighscoreIndex = findHighscoreIndex(score);

        if (newHighscoreIndex > 0) {
            newHighscoreIndex--;

            for (int subidx = (highscoreScores.length - 2); subidx >= newHighscoreIndex; subidx = subidx - 1) {
                highscoreScores[(subidx + 1)] = highscoreScores[subidx];
                highscoreNames[(subidx + 1)] = highscoreNames[subidx];
            }
            highscoreScores[newHighscoreIndex] = score;
            highscoreNames[newHighscoreIndex] = currentPlayer;

            saveData();
        }
    }


    /**
     * If no records load, the defaults are written and saved. Either way readData fills the arrays
     * from the records afterwards.
     */
    private static void loadData() {

        if (!ResourceStore.loadRecords()) {
            writeDefaults();
            ResourceStore.saveRecords();
        }
        readData();

        dataLoaded = true;
    }

    /**
     * Uses the same keys that saveData writes and readData reads.
     */
    private static void writeDefaults() {
        for (int i = 0; i < highscoreNames.length; i++) {
            ResourceStore.putString("highscoreName" + i, defaultNames[i]);
        }
        for (int i = 0; i < highscoreScores.length; i++) {
            ResourceStore.putInt("highscoreScore" + i, defaultScores[i]);
        }
        for (int i = 0; i < options.length; i++) {
            ResourceStore.putInt("options" + i, defaultOptions[i]);
        }

    }

    /**
     * Switches to STATE_MESSAGE for the save so paint shows the progress bar. stepCount 1 makes
     * a single save step fill the whole bar. The previous state is restored afterwards.
     */
    public static void saveData() {
        // The save runs on the caller's thread. The whole table and all options are written each
        // time.
        int oldState = state;
        ResourceStore.stepCount = 1;
        ResourceStore.stepsDone = 0;
        state = STATE_MESSAGE;

        for (int i = 0; i < options.length; i++) {
            savedOptions[i] = options[i];
        }

        for (int i = 0; i < highscoreNames.length; i++) {
            ResourceStore.putString("highscoreName" + i, highscoreNames[i]);
        }
        for (int i = 0; i < highscoreScores.length; i++) {
            ResourceStore.putInt("highscoreScore" + i, highscoreScores[i]);
        }
        for (int i = 0; i < options.length; i++) {
            ResourceStore.putInt("options" + i, options[i]);
        }

        ResourceStore.saveRecords();
        state = oldState;
    }

    /**
     * Reads every key that writeDefaults and saveData write. Options also go into savedOptions.
     */
    private static void readData() {
        System.out.println("get values!");
        for (int i = 0; i < highscoreNames.length; i++) {
            highscoreNames[i] = ResourceStore.getString("highscoreName" + i);
        }
        for (int i = 0; i < highscoreScores.length; i++) {
            highscoreScores[i] = ResourceStore.getInt("highscoreScore" + i);
        }
        for (int i = 0; i < options.length; i++) {
            options[i] = ResourceStore.getInt("options" + i);
            savedOptions[i] = options[i];
            System.out.println("option[" + i + "]: " + options[i]);
        }

    }

    static public boolean isScrolling() {
        return scrollY != scrollTarget;
    }

    /**
     * Moves scrollY by one per call. Going from 32 to 0 takes 32 frames, so at least 1.6 seconds
     * with the 50 ms frame delay.
     */
    public static void updateScroll() {
        if (isScrolling()) {
            if (scrollY > scrollTarget)
                scrollY--;
            else
                scrollY++;
        }

    }

    // white rows covering the screen, each row as tall as scrollY allows
    public static void drawBackdrop(Graphics g) {
        // Row i gets height scrollY - i, capped at CELL_SIZE. At scrollY 20, rows 0 to 4 are full,
        // row 5 is 15 high and row 15 is 5 high. Rows with zero or negative height draw nothing,
        // so at scrollY 0 the scene shows fully.
        int amount = scrollY;

        int y = 0;
        g.setColor(0xffffff);

        for (int i = 0; i < rowCount; i++) {
            int h = amount - i;
            if (h > CELL_SIZE)
                h = CELL_SIZE;

            g.fillRect(0, y, screenWidth, h);
            y += CELL_SIZE;
        }
    }


}
