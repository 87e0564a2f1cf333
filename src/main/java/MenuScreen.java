import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen {

    // UI constants (layout, colors)
    public static final int UI_STEP = 5;
    public static final int UI_PADDING = 5;
    public static final int UI_SPACING = 4;
    public static final int NAME_LENGTH = 8;
    public static final int CURSOR_RESET = 0;
    public static final int UI_COL_YELLOW = 0xffff21;
    public static final int UI_COL_WHITE = 0xffffff;
    public static final int UI_COL_SKYBLUE = 0x58bfce;
    public static final int UI_COL_WHITE2 = 0xffffff;
    public static final int UI_COL_ORANGE = 0xffc21a;
    public static final int UI_COL_BLACK = 0x000000;
    public static final int UI_COL_DARKORANGE = 0xf26c00;
    public static final int UI_COL_GREEN = 0x599810;

    public static final int CURSOR_KEEP = 1;
    public static final int CURSOR_NONE = 2;
    public static final int MenuCalcMode_3 = 5;

    // Menu state
    public static int typeCaret;
    public static char[] nameChars;
    public static StringBuffer nameBuffer;
    public static int lineHeight;
    public static int rowHeight;
    public static int currentScreen;
    public static int pendingScreen;
    public static int pendingAction;
    public static boolean transitioning;
    public static final int SCREEN_BLANK = 0;
    public static final int SCREEN_MAIN_MENU = 1;
    public static final int SCREEN_OPTIONS = 2;
    public static final int SCREEN_HIGHSCORE = 3;
    public static final int SCREEN_ENTER_HIGHSCORE = 4;
    public static final int SCREEN_INSTRUCTIONS = 5;
    public static final int SCREEN_LANGUAGE = 6;
    public static final int SCREEN_PAUSED = 7;
    public static final int ANCHOR_DEFAULT = 0;
    public static final int ANCHOR_X_START = 0x101;
    public static final int ANCHOR_X_END = 0x102;
    public static final int ANCHOR_Y_START = 0x210;
    public static final int ANCHOR_Y_END = 0x220;
    public static final int ANCHOR_X_MASK = 0x10f;
    public static final int ANCHOR_Y_MASK = 0x2f0;
    public static final int SHOW_NONE = 0;
    public static final int SHOW_SOFT = 1;
    public static final int SHOW_HARD = 2;

    // Cursor saved per screen
    public static int[][] savedCursorByScreen = {
            {0, 0},
            {0, 0},
            {0, 0},
            {0, 0},
            {0, 0},
            {0, 0},
            {0, 0},
            {0, 0}
    };

    // Base values for current menu
    public static String windowTitle = null;
    public static String[] itemLabels = null;
    public static int[] itemWidths = null;
    public static int[] cursor = {0, 0};
    public static int[] windowBounds = {0, 0, 0, 0};
    public static int[] clipBounds = {0, 0, 0, 0};

    // Scrolling
    public static int contentHeight;
    public static int scrollOffset = 0;
    public static int scrollTarget = 0;
    public static int scrollMax = 0;
    public static boolean noScroll = true;

    // Animation
    public static int slideOffset;

    // Fading
    public static int fadeAlpha;

    // Images
    public static int logoImageIndex;
    public static int arrowsImageIndex;

    // Scroll bars/arrows
    public static final int SCROLL_NONE = 0;
    public static final int SCROLL_UP = 1;
    public static final int SCROLL_DOWN = 2;

    // Menu configurations
    // width, height, x offset, y offset, anchor flags, draw over background, item count, cursor mode
    public static int[][] screenLayouts = {
            {0, 0, 0, 0, 0, 0, 0, 0}, //	MENU_BLANK

            {100, 100, 0, 20, 0, 0, 5, CURSOR_KEEP}, //	MENU_MAIN

            {130, 70, 0, 0, 0, 0, 3, CURSOR_KEEP}, //	MENU_OPTIONS

            {110, 80, 0, 25, 0, 1, 0, CURSOR_KEEP}, //	MENU_HIGHSCORE

            {140, 36, 0, 25, 0, 1, 0, CURSOR_RESET}, //	MENU_ENTER_HIGHSCORE

            {120, 90, 0, 20, 0, 1, 0, CURSOR_NONE}, //	MENU_INSTRUCTIONS

            {120, 100, 0, 0, 0, 0, 2, CURSOR_KEEP}, //	MENU_LANGUAGE

            {90, 50, 0, 0, 0, 1, 2, CURSOR_RESET}, //	MENU_PAUSED
    };

    public static String[] screenCaptionKeys = {
            null, //		MENU_BLANK
            "Cap_MainMenu", //		MENU_MAIN
            "Cap_Options", //		MENU_OPTIONS
            "Cap_Highscore", //		MENU_HIGHSCORE
            "Cap_EnterHighscore", //		MENU_ENTER_HIGHSCORE
            "Cap_Instructions", //		MENU_INSTRUCTIONS
            "Cap_SelectLanguage", //		MENU_LANGUAGE
            "Cap_Paused" //		MENU_PAUSED
    };

    public static String[] mainMenuKeys = {

            "MenuMain_Play", //	MENU_ITEM_MAIN_PLAY
            "MenuMain_Highscore", //	MENU_ITEM_MAIN_HIGHSCORE
            "MenuMain_Options", //	MENU_ITEM_MAIN_OPTIONS
            "MenuMain_Instructions", //	MENU_ITEM_MAIN_INSTRUCTIONS
            "MenuMain_Exit", //	MENU_ITEM_MAIN_EXIT
    };

    public static String[] optionsMenuKeys = {

            "MenuOptions_ToggleSounds", //		MENU_ITEM_OPTIONS_SOUND
            "MenuOptions_SelectLanguage", //		MENU_ITEM_OPTIONS_LANGUAGE
            "MenuOptions_Back", //		MENU_ITEM_OPTIONS_BACK
    };

    public static String[] pausedMenuKeys = {

            "MenuPaused_Resume", //	MENU_ITEM_PAUSED_RESUME
            "MenuPaused_Exit", //	MENU_ITEM_PAUSED_EXIT
    };

    public static String[] languageMenuKeys = {

            "MenuLanguage_English", //		MENU_ITEM_LANGUAGE_ENGLISH
            "MenuLanguage_German", //		MENU_ITEM_LANGUAGE_GERMAN
    };

    // Menu background
    public static int limboHeadImage;
    public static int seagulHeadImage;
    public static SpriteActor[] sprites = {
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
    };
    public static int spawnX;
    public static int spawnY;
    public static int spawnCooldown;

    // Highscore menu
    public static char[] letterSet = {
            'A',
            'B',
            'C',
            'D',
            'E',
            'F',
            'G',
            'H',
            'I',
            'J',
            'K',
            'L',
            'M',
            'N',
            'O',
            'P',
            'Q',
            'R',
            'S',
            'T',
            'U',
            'V',
            'W',
            'X',
            'Y',
            'Z',
            '~',
            127
    };
    public static String deleteLabel;
    public static String endLabel;
    public static int[] letterWidths = null;
    public static int[] letterOffsets = null;
    public static int totalLettersWidth;

    static public void initMenu(boolean setup) {
        logoImageIndex = SpriteFrames.indexOfString(Scene.imageNames, "logo");
        arrowsImageIndex = SpriteFrames.indexOfString(Scene.imageNames, "arrows");
        limboHeadImage = SpriteFrames.indexOfString(Scene.imageNames, "limbokinghead");
        seagulHeadImage = SpriteFrames.indexOfString(Scene.imageNames, "seagulhead");
        spawnX = KeyUtil.toFixed(GameView.screenWidth - 34);
        spawnY = KeyUtil.toFixedScaled(GameView.gameHeight - 20);
        if (setup) {
            deleteLabel = Lang.translate("MenuHighscore_DEL");
            endLabel = Lang.translate("MenuHighscore_END");
            letterWidths = new int[letterSet.length];
            letterOffsets = new int[letterSet.length];
            nameChars = new char[NAME_LENGTH];
            nameBuffer = new StringBuffer(NAME_LENGTH);
            nameBuffer.setLength(NAME_LENGTH);
            int offset = 0;
            for (int i = 0; i < letterSet.length; i++) {
                Font font = KeyUtil.getFontByIndex(KeyUtil.FONT_SMALL);
                if (letterSet[i] < '~') {
                    letterWidths[i] = font.charWidth(letterSet[i]);
                } else if (letterSet[i] == '~') {
                    letterWidths[i] = font.stringWidth(deleteLabel);
                } else {
                    letterWidths[i] = font.stringWidth(endLabel);
                }
                letterOffsets[i] = offset;
                offset += letterWidths[i] + UI_SPACING;
            }
            totalLettersWidth = offset;
            System.out.println("highscoreLettersWidth: " + totalLettersWidth);
            //sprites: allocate/init objects
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = new SpriteActor();
            }
            int scrollRangeX = 4096 - SpriteActor.VIEW_WIDTH;
            int scrollRangeY = 4096 - SpriteActor.VIEW_HEIGHT;
            SpriteActor.SCREEN_X = (2048 * scrollRangeX) >> 12;
            SpriteActor.SCREEN_Y = (4096 * scrollRangeY) / SpriteActor.GROUND_Y;
            currentScreen = SCREEN_BLANK;
            transitioning = false;
            slideOffset = 0;
            if (GameView.highscorePending) {
                GameView.highscorePending = false;
                if (GameView.qualifiesForHighscore(Scene.points)) {
                    setScreen(SCREEN_ENTER_HIGHSCORE);
                } else {
                    setScreen(SCREEN_MAIN_MENU);
                }
            } else {
                setScreen(SCREEN_MAIN_MENU);
            }
            Main.soundPlayer.playTrack(true, SoundPlayer.TRACK_TITLE);
        }
        lineHeight = KeyUtil.getFontByIndex(KeyUtil.FONT_SMALL).getHeight();
        rowHeight = lineHeight + 8;
    }

    static public void releaseResources() {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        letterWidths = null;
        letterOffsets = null;
        nameChars = null;
        nameBuffer = null;
        Main.soundPlayer.stopTrack();
    }

    static public void setScreen(int menu) {
        if ((menu == pendingScreen || transitioning) && currentScreen != SCREEN_BLANK
                || menu > SCREEN_PAUSED) {
            return;
        }

        // remember the cursor of the screen being left
        savedCursorByScreen[currentScreen][0] = cursor[0];
        savedCursorByScreen[currentScreen][1] = cursor[1];
        if (currentScreen == SCREEN_BLANK) {
            slideOffset = 0;
        }
        if (menu != SCREEN_BLANK) {
            pendingAction = 0;
        }
        transitioning = true;
        pendingScreen = menu;
    }

    static public void updateMenu() {
        int flagsY;
        int flagsX;
        if (transitioning) {
            if (currentScreen != pendingScreen) {
                slideOffset -= UI_STEP;
                if (slideOffset <= 0 && !GameView.isScrolling()) {
                    slideOffset = 0;
                    currentScreen = pendingScreen;
                    if (screenLayouts[currentScreen][7] == CURSOR_KEEP) {
                        cursor[0] = savedCursorByScreen[currentScreen][0];
                        cursor[1] = savedCursorByScreen[currentScreen][1];
                    } else {
                        cursor[1] = 0;
                        cursor[0] = 0;
                    }
                    enterScreen(currentScreen);
                    // reset the name entry
                    if (currentScreen == SCREEN_ENTER_HIGHSCORE) {
                        scrollTarget = letterOffsets[cursor[0]] + (letterWidths[cursor[0]] >> 1);
                        scrollOffset = scrollTarget;
                        typeCaret = 0;
                        for (int i = 0; i < NAME_LENGTH; i++) {
                            nameChars[i] = '.';
                            nameBuffer.setCharAt(i, '\u0000');
                        }
                    }

                    if (pendingAction == 0) {
                        flagsX = screenLayouts[currentScreen][4] & ANCHOR_X_MASK;
                        flagsY = screenLayouts[currentScreen][4] & ANCHOR_Y_MASK;
                        if (flagsX != 0) {
                            if (flagsX == ANCHOR_X_START) {
                                windowBounds[0] = screenLayouts[currentScreen][2];
                                windowBounds[2] = windowBounds[0] + screenLayouts[currentScreen][0];
                            } else if (flagsX == ANCHOR_X_END) {
                                windowBounds[2] = GameView.screenWidth - screenLayouts[currentScreen][2];
                                windowBounds[0] = windowBounds[2] - screenLayouts[currentScreen][0];
                            }
                        } else {
                            windowBounds[0] = (((GameView.screenWidth - screenLayouts[currentScreen][0]) >> 1) + screenLayouts[currentScreen][2]);
                            windowBounds[2] = windowBounds[0] + screenLayouts[currentScreen][0];
                        }
                        if (flagsY != 0) {
                            if (flagsY == ANCHOR_Y_START) {
                                windowBounds[1] = screenLayouts[currentScreen][3];
                                windowBounds[3] = windowBounds[1] + (screenLayouts[currentScreen][1] + rowHeight);
                            } else if (flagsY == ANCHOR_Y_END) {
                                windowBounds[3] = GameView.gameHeight - screenLayouts[currentScreen][3];
                                windowBounds[1] = windowBounds[3] - (screenLayouts[currentScreen][1] + rowHeight);
                            }
                        } else {
                            windowBounds[1] = (((GameView.gameHeight - (screenLayouts[currentScreen][1] + rowHeight)) >> 1) + screenLayouts[currentScreen][3]);
                            windowBounds[3] = windowBounds[1] + (screenLayouts[currentScreen][1] + rowHeight);
                        }
                    } else {
                        if (pendingAction == 1) {
                            GameView.setState(GameView.STATE_PLAYING);
                        }
                        if (pendingAction == 2) {
                            GameView.setState(GameView.STATE_EXIT);
                        }
                    }
                }
            } else if (slideOffset < 48) {
                slideOffset += UI_STEP;
                if (slideOffset >= 48) {
                    slideOffset = 48;
                    transitioning = false;
                }
            }
            fadeAlpha = 256 - (((48 - slideOffset) * (48 - slideOffset)) / 9);
            int width = windowBounds[2] - windowBounds[0];
            int centerX = windowBounds[0] + (width >> 1);
            int clipWidth = (width * fadeAlpha) >> 8;
            clipBounds[1] = windowBounds[1];
            clipBounds[3] = windowBounds[3];
            clipBounds[0] = centerX - (clipWidth >> 1);
            clipBounds[2] = centerX + (clipWidth >> 1);
        } else if (!GameView.isScrolling()) {
            if (KeyUtil.isKeyJustPressed(KeyUtil.ACTION_FIRE) || KeyUtil.isKeyJustPressed(KeyUtil.ACTION_SOFT_LEFT)) {
                handleSelect();
            }
            if (KeyUtil.isKeyJustPressed(KeyUtil.ACTION_SOFT_RIGHT)) {
                handleBack();
            }
            if (currentScreen != SCREEN_ENTER_HIGHSCORE) {
                //Scroll: if has items
                if (screenLayouts[currentScreen][6] != 0) {
                    if (KeyUtil.isKeyJustPressed(KeyUtil.ACTION_UP)) {
                        cursor[1]--;
                        if (cursor[1] < 0) {
                            cursor[1] = 0;
                        }
                    }
                    if (KeyUtil.isKeyJustPressed(KeyUtil.ACTION_DOWN)) {
                        cursor[1]++;
                        if (cursor[1] >= screenLayouts[currentScreen][6]) {
                            cursor[1] = screenLayouts[currentScreen][6] - 1;
                        }
                    }
                }
                // Scroll: if free scroll
                else {
                    if (KeyUtil.isKeyDown(KeyUtil.ACTION_UP)) {
                        scrollOffset -= UI_STEP;
                        if (scrollOffset < -2) {
                            scrollOffset = -2;
                        }
                    }
                    if (KeyUtil.isKeyDown(KeyUtil.ACTION_DOWN)) {
                        scrollOffset += UI_STEP;
                        if (scrollOffset > scrollMax) {
                            scrollOffset = scrollMax;
                        }
                    }
                }

                if (!noScroll && screenLayouts[currentScreen][6] != 0) {
                    int top = cursor[1] * (lineHeight + 1);
                    int bottom = (cursor[1] + 1) * (lineHeight + 1);
                    if (top < scrollOffset + 1) {
                        scrollTarget = top - 1;
                    } else if (bottom > (scrollOffset + screenLayouts[currentScreen][1]) - 2) {
                        scrollTarget = bottom - (screenLayouts[currentScreen][1] - 2);
                    }
                    scrollOffset = (scrollTarget + scrollOffset) >> 1;
                }
            } else {
                if (KeyUtil.isKeyJustPressed(KeyUtil.ACTION_LEFT)) {
                    cursor[0]--;
                    if (cursor[0] < 0) {
                        cursor[0] = letterSet.length - 1;
                    }
                }
                if (KeyUtil.isKeyJustPressed(KeyUtil.ACTION_RIGHT)) {
                    cursor[0]++;
                    if (cursor[0] >= letterSet.length) {
                        cursor[0] = 0;
                    }
                }
                scrollTarget = letterOffsets[cursor[0]] + (letterWidths[cursor[0]] >> 1);
                scrollOffset = (scrollTarget + scrollOffset) >> 1;
            }
        }
        SpriteActor.updateCamera();
        if (sprites != null) {
            spawnCooldown--;
            if (spawnCooldown < 0) {
                spawnCooldown = 3;
                SpriteActor actor = Scene.findFree(sprites);
                if (actor != null) {
                    actor.reset();
                    actor.posX = spawnX + SpriteActor.SCREEN_X;
                    actor.posY = spawnY + SpriteActor.SCREEN_Y;
                    actor.velocityX = ((Main.random.nextInt() & 31) - 16);
                    actor.velocityY = -50;
                    actor.lifeTimer = SpriteActor.SHORT_ANIM_FRAMES;
                    actor.phase = Main.random.nextInt();
                    actor.phaseX = Main.random.nextInt();
                    actor.type = SpriteActor.TYPE_PARTICLES;
                    actor.frame = 0;
                    actor.amplitudeY = 4;
                }
            }
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].update();
                }
            }
            return;
        }
    }

    static private void enterScreen(int menu) {
        // setup scrollable area
        if (screenLayouts[menu][6] > 0) {
            contentHeight = ((lineHeight + 1) * screenLayouts[menu][6]) - 1;
            if (contentHeight < screenLayouts[menu][1]) {
                scrollOffset = -(screenLayouts[menu][1] - contentHeight) >> 1;
                scrollMax = 0;
                noScroll = true;
            } else {
                scrollMax = contentHeight - screenLayouts[menu][1];
                noScroll = false;
                int top = cursor[1] * (lineHeight + 1);
                int bottom = (cursor[1] + 1) * (lineHeight + 1);
                if (top < scrollOffset + 1) {
                    scrollTarget = top - 1;
                } else if (bottom > (scrollOffset + screenLayouts[menu][1]) - 2) {
                    scrollTarget = bottom - (screenLayouts[menu][1] - 2);
                }
                scrollOffset = scrollTarget;
            }
        }
        windowTitle = Lang.translate(screenCaptionKeys[menu]);
        itemLabels = null;
        itemWidths = null;
        switch (menu) {
            case SCREEN_MAIN_MENU:
                loadItems(mainMenuKeys);
                break;
            case SCREEN_OPTIONS:
                loadItems(optionsMenuKeys);
                if (GameView.options[GameView.OPTION_MUSIC] == 0) {
                    itemLabels[0] = Lang.translate("MenuOptions_SoundsOn");
                } else {
                    itemLabels[0] = Lang.translate("MenuOptions_SoundsOff");
                }
                break;
            case SCREEN_PAUSED:
                loadItems(pausedMenuKeys);
                break;
            case SCREEN_LANGUAGE:
                loadItems(languageMenuKeys);
                break;
            case SCREEN_INSTRUCTIONS: {
                int wrapWidth = screenLayouts[menu][0] - UI_SPACING;
                Font font = KeyUtil.getFontByIndex(KeyUtil.FONT_SMALL);
                int lineCount = KeyUtil.countWrappedLines(Lang.translate("Menu_Instructions"), font, wrapWidth);
                itemLabels = new String[lineCount];
                itemWidths = new int[lineCount];
                KeyUtil.wrapText(Lang.translate("Menu_Instructions"), itemLabels, itemWidths, font, wrapWidth);
            }
            break;
        }
        if (screenLayouts[menu][6] == 0) {
            switch (menu) {
                case SCREEN_HIGHSCORE:
                    contentHeight = ((lineHeight + 2) * 10) - 2;
                    break;
                case SCREEN_INSTRUCTIONS:
                    if (itemLabels != null) {
                        contentHeight = (itemLabels.length * (lineHeight + 1)) - 1;
                        break;
                    }
                    break;
                default:
                    contentHeight = 0;
                    break;
            }
            scrollOffset = -2;
            scrollTarget = -2;
            scrollMax = (contentHeight - screenLayouts[menu][1]) + 2;
            if (scrollMax > 0) {
                noScroll = false;
            } else {
                noScroll = true;
            }
        }
    }

    static public void loadItems(String[] keys) {
        if (itemLabels != null) {
            for (int i = 0; i < itemLabels.length; i++) {
                itemLabels[i] = null;
            }
        }
        itemLabels = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null) {
                itemLabels[i] = Lang.translate(keys[i]);
            }
        }
    }

    static public void handleSelect() {
        switch (currentScreen) {
            case SCREEN_BLANK:
                setScreen(SCREEN_MAIN_MENU);
                return;
            case SCREEN_MAIN_MENU:
                switch (cursor[1]) {
                    //play
                    case 0:
                        pendingAction = 1;
                        GameView.scrollTarget = GameView.scrollLimit;
                        setScreen(SCREEN_BLANK);
                        break;
                    //highscore
                    case 1:
                        setScreen(SCREEN_HIGHSCORE);
                        return;
                    //option
                    case 2:
                        setScreen(SCREEN_OPTIONS);
                        return;
                    //instructions
                    case 3:
                        setScreen(SCREEN_INSTRUCTIONS);
                        return;
                    //exit
                    case 4:
                        pendingAction = 2;
                        GameView.scrollTarget = GameView.scrollLimit;
                        setScreen(SCREEN_BLANK);
                        break;
                }
                return;
            case SCREEN_OPTIONS:
                switch (cursor[1]) {
                    //sound
                    case 0:
                        GameView.options[GameView.OPTION_MUSIC] = GameView.options[GameView.OPTION_MUSIC] ^ 1;
                        if (GameView.options[GameView.OPTION_MUSIC] == 0) {
                            itemLabels[0] = Lang.translate("MenuOptions_SoundsOn");
                        } else {
                            itemLabels[0] = Lang.translate("MenuOptions_SoundsOff");
                        }
                        Main.soundPlayer.stopTrack();
                        Main.soundPlayer.playTrack(true, SoundPlayer.TRACK_TITLE);
                        return;
                    //language
                    case 1:
                        setScreen(SCREEN_LANGUAGE);
                        return;
                    //back
                    case 2:
                        setScreen(SCREEN_MAIN_MENU);
                        if (KeyUtil.arrayDifference(GameView.options, GameView.savedOptions) != 0) {
                            GameView.requestRepaint();
                            GameView.saveData();
                            return;
                        }
                        return;
                }
                return;
            case SCREEN_INSTRUCTIONS:
                setScreen(SCREEN_MAIN_MENU);
                return;
            case SCREEN_HIGHSCORE:
                setScreen(SCREEN_MAIN_MENU);
                return;
            case SCREEN_ENTER_HIGHSCORE:
                char selopt = letterSet[cursor[0]];
                // OK
                if (selopt == 127) {
                    String highscoreName = nameBuffer.toString();
                    if (typeCaret != 0) {
                        highscoreName = highscoreName.substring(0, typeCaret);
                    } else {
                        highscoreName = " ";
                    }
                    GameView.addHighscore(highscoreName, Scene.points);
                    setScreen(SCREEN_HIGHSCORE);
                }
                // BACK
                else if (selopt == 126) {
                    typeCaret--;
                    if (typeCaret < 0) {
                        typeCaret = 0;
                    }
                    nameBuffer.setCharAt(typeCaret, '\u0000');
                }
                // REGULAR
                else {
                    if (typeCaret >= NAME_LENGTH) {
                        typeCaret = NAME_LENGTH - 1;
                    }
                    nameChars[typeCaret] = selopt;
                    nameBuffer.setCharAt(typeCaret, selopt);
                    typeCaret++;
                }
                return;
            case SCREEN_PAUSED:
                switch (cursor[1]) {
                    //resume
                    case 0:
                        GameView.setMenuOpen(false);
                        return;
                    //Exit
                    case 1:
                        Scene.gameOver = true;
                        GameView.highscorePending = false;
                        GameView.scrollTarget = GameView.scrollLimit;
                        setScreen(SCREEN_BLANK);
                        GameView.setMenuOpen(false);
                        return;
                }
                return;
            case SCREEN_LANGUAGE:
                GameView.options[GameView.OPTION_LANGUAGE] = cursor[1];
                if (Lang.languageIndex != cursor[1]) {
                    Lang.clearStrings();
                    Lang.loadLanguage(GameView.options[GameView.OPTION_LANGUAGE]);
                }
                setScreen(SCREEN_OPTIONS);
                return;
        }
    }

    static public void handleBack() {
        switch (currentScreen) {
            case SCREEN_MAIN_MENU:
                cursor[1] = screenLayouts[currentScreen][6] - 1;
                return;
            case SCREEN_ENTER_HIGHSCORE:
                cursor[0] = letterSet.length - 1;
                return;
            case SCREEN_OPTIONS:
                setScreen(SCREEN_MAIN_MENU);
                if (KeyUtil.arrayDifference(GameView.options, GameView.savedOptions) != 0) {
                    GameView.requestRepaint();
                    GameView.saveData();
                    return;
                }
                return;
            case SCREEN_LANGUAGE:
                setScreen(SCREEN_OPTIONS);
                return;
            case SCREEN_HIGHSCORE:
                setScreen(SCREEN_MAIN_MENU);
                return;
            case SCREEN_INSTRUCTIONS:
                setScreen(SCREEN_MAIN_MENU);
                return;
        }
    }

    static public void paint(Graphics graphics) {
        if (screenLayouts[currentScreen][5] == 0 && currentScreen != SCREEN_BLANK) {
            paintWindow(graphics);
        }
        if (GameView.state == GameView.STATE_MENU) {
            Scene.sprites[logoImageIndex].setPosition(GameView.screenWidth - Scene.sprites[logoImageIndex].getFrameWidth() >> 1, 8);
            Scene.sprites[logoImageIndex].draw(graphics);
            if (limboHeadImage != -1) {
                Scene.sprites[limboHeadImage].setPosition(0, GameView.gameHeight - Scene.sprites[limboHeadImage].getFrameHeight());
                Scene.sprites[limboHeadImage].draw(graphics);
            }
            if (seagulHeadImage != -1) {
                Scene.sprites[seagulHeadImage].setPosition(GameView.screenWidth - Scene.sprites[seagulHeadImage].getFrameWidth(), GameView.gameHeight - Scene.sprites[seagulHeadImage].getFrameHeight());
                Scene.sprites[seagulHeadImage].draw(graphics);
            }
            //sprites: render active
            for (int x = 0; x < sprites.length; x++) {
                if (sprites[x] != null) {
                    sprites[x].render(graphics);
                }
            }
        }
        if (screenLayouts[currentScreen][5] != 0 && currentScreen != SCREEN_BLANK) {
            paintWindow(graphics);
        }
    }

    static public void paintWindow(Graphics graphics) {
        // draw menu box
        graphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0], clipBounds[3] - clipBounds[1]);
        graphics.setColor(KeyUtil.blendColor(UI_COL_SKYBLUE, UI_COL_YELLOW, fadeAlpha));
        graphics.fillRect(windowBounds[0], windowBounds[1], windowBounds[2] - windowBounds[0], rowHeight);
        graphics.setColor(KeyUtil.blendColor(UI_COL_SKYBLUE, UI_COL_WHITE, fadeAlpha));
        graphics.fillRect(windowBounds[0], windowBounds[1] + rowHeight, windowBounds[2] - windowBounds[0], (windowBounds[3] - windowBounds[1]) - rowHeight);
        // draw menu box borders
        graphics.setColor(KeyUtil.blendColor(UI_COL_SKYBLUE, UI_COL_WHITE2, fadeAlpha));
        graphics.fillRect(clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0], 2);
        graphics.setColor(KeyUtil.blendColor(UI_COL_SKYBLUE, UI_COL_ORANGE, fadeAlpha));
        graphics.fillRect(clipBounds[0], (windowBounds[1] + rowHeight) - 2, clipBounds[2] - clipBounds[0], 2);
        graphics.fillRect(clipBounds[0], windowBounds[3] - 2, clipBounds[2] - clipBounds[0], 2);
        // draw text items
        paintItems(graphics);
        // reset clip
        graphics.setClip(0, 0, GameView.screenWidth, GameView.gameHeight);
    }

    static public void paintHighscoreTable(Graphics graphics, Font font) {
        int top = windowBounds[1] + rowHeight;
        int y = -scrollOffset;
        for (int index = 0; index < GameView.highscoreNames.length; index++) {
            if (y + lineHeight >= 0 && y < screenLayouts[currentScreen][1]) {
                String scoreText = String.valueOf(GameView.highscoreScores[index]);
                int left = windowBounds[0] + UI_PADDING;
                int right = (windowBounds[2] - UI_PADDING) - font.stringWidth(scoreText);
                graphics.drawString(GameView.highscoreNames[index], left, y + top, 20);
                graphics.drawString(scoreText, right, y + top, 20);
            }
            y += lineHeight + 2;
        }
    }

    static public void paintHighscoreEntry(Graphics graphics, Font font, int normalColor, int selectedColor) {
        graphics.setColor(normalColor);
        int startX = windowBounds[0] + (screenLayouts[currentScreen][0] >> 1);
        int rowY = windowBounds[1] + rowHeight + ((screenLayouts[currentScreen][1] - ((lineHeight + 1) << 1)) >> 1);
        for (int index = 0; index < letterSet.length; index++) {
            int x = startX + letterOffsets[index] - scrollOffset;
            if (x + letterWidths[index] > windowBounds[0] && x < windowBounds[2]) {
                if (index == cursor[0]) {
                    graphics.setColor(selectedColor);
                }
                if (index - 1 == cursor[0]) {
                    graphics.setColor(normalColor);
                }
                if (letterSet[index] == '\u007f') {
                    graphics.drawString(endLabel, x, rowY, 20);
                } else if (letterSet[index] == '~') {
                    graphics.drawString(deleteLabel, x, rowY, 20);
                } else {
                    graphics.drawChar(letterSet[index], x, rowY, 20);
                }
            }
        }
        String typed = nameBuffer.toString();
        typed = typed.substring(0, typeCaret);
        String quoted = "\" " + typed + " \"";
        int quotedWidth = font.stringWidth(quoted);
        graphics.setColor(selectedColor);
        graphics.drawString(quoted, startX - (quotedWidth >> 1), rowY + lineHeight + 2, 20);
    }

    static public void paintItems(Graphics graphics) {
        Font font = KeyUtil.getFontByIndex(KeyUtil.FONT_SMALL);
        graphics.setFont(font);
        int selectedColor = 0;
        int dimColor = 0;
        int normalColor = KeyUtil.blendColor(UI_COL_SKYBLUE, UI_COL_BLACK, fadeAlpha);
        if (screenLayouts[currentScreen][7] != CURSOR_NONE) {
            selectedColor = KeyUtil.blendColor(UI_COL_SKYBLUE, UI_COL_DARKORANGE, fadeAlpha);
            dimColor = KeyUtil.blendColor(UI_COL_SKYBLUE, UI_COL_GREEN, fadeAlpha);
        } else {
            graphics.setColor(normalColor);
        }
        graphics.setClip(clipBounds[0] + 1, clipBounds[1], (clipBounds[2] - clipBounds[0]) - 2, clipBounds[3] - clipBounds[1]);
        // draw window title.
        if (windowTitle != null) {
            int titleWidth = font.stringWidth(windowTitle);
            int titleX = windowBounds[0] + ((screenLayouts[currentScreen][0] - titleWidth) >> 1);
            int titleY = windowBounds[1] + UI_PADDING;
            graphics.setColor(normalColor);
            graphics.drawString(windowTitle, titleX, titleY, 20);
        }
        // draw windowText items
        graphics.setClip(clipBounds[0] + 1, (clipBounds[1] + rowHeight) + 1, (clipBounds[2] - clipBounds[0]) - 2, ((clipBounds[3] - clipBounds[1]) - rowHeight) - 4);
        if (itemLabels != null) {
            int baseY = windowBounds[1] + rowHeight;
            int y = -scrollOffset;
            for (int index = 0; index < itemLabels.length; index++) {
                if (y + lineHeight >= 0 && y < screenLayouts[currentScreen][1] && itemLabels[index] != null) {
                    if (screenLayouts[currentScreen][7] != CURSOR_NONE) {
                        if (transitioning) {
                            if (currentScreen != pendingScreen) {
                                if (cursor[1] == index) {
                                    graphics.setColor(dimColor);
                                } else {
                                    graphics.setColor(normalColor);
                                }
                            } else {
                                graphics.setColor(normalColor);
                            }
                        } else if (cursor[1] == index) {
                            graphics.setColor(selectedColor);
                        } else {
                            graphics.setColor(normalColor);
                        }
                    }
                    int itemWidth;
                    if (itemWidths != null) {
                        itemWidth = itemWidths[index];
                    } else {
                        itemWidth = font.stringWidth(itemLabels[index]);
                    }
                    int itemX = windowBounds[0] + ((screenLayouts[currentScreen][0] - itemWidth) >> 1);
                    graphics.drawString(itemLabels[index], itemX, y + baseY, 20);
                }
                y += lineHeight + 1;
            }
        } else if (currentScreen == SCREEN_HIGHSCORE) {
            graphics.setColor(UI_COL_BLACK);
            paintHighscoreTable(graphics, font);
        } else if (currentScreen == SCREEN_ENTER_HIGHSCORE) {
            paintHighscoreEntry(graphics, font, normalColor, selectedColor);
        } else {
            System.out.println("windowText is NULL!");
        }
        // scroll arrows
        if (!noScroll && !transitioning) {
            int showUp = SHOW_NONE;
            int showDown = SHOW_NONE;
            if (scrollOffset > 0) {
                showUp = SHOW_SOFT;
            }
            if (scrollOffset < scrollMax) {
                showDown = SHOW_SOFT;
            }
            if (arrowsImageIndex != -1) {
                graphics.setClip(0, 0, GameView.screenWidth, GameView.gameHeight);

                int arrowWidth = Scene.sprites[arrowsImageIndex].getFrameWidth();
                int arrowHeight = Scene.sprites[arrowsImageIndex].getFrameHeight();
                int arrowX = (windowBounds[2] - (2 * arrowWidth)) - 2;
                int arrowY = windowBounds[3] - (arrowHeight >> 1);

                if (showDown != 0) {
                    Scene.sprites[arrowsImageIndex].setFrameIndex(0);
                    Scene.sprites[arrowsImageIndex].setPosition(arrowX, arrowY + ((GameView.frameCounter >> 2) & 1));
                    Scene.sprites[arrowsImageIndex].draw(graphics);
                }
                int upArrowX = arrowX + (arrowWidth - 1);
                if (showUp != 0) {
                    Scene.sprites[arrowsImageIndex].setFrameIndex(1);
                    Scene.sprites[arrowsImageIndex].setPosition(upArrowX, arrowY - ((GameView.frameCounter >> 2) & 1));
                    Scene.sprites[arrowsImageIndex].draw(graphics);
                }
            }
        }
    }
}
