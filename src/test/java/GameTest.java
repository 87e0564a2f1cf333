/*
 * Drives the game end to end in the one shared emulator: each test moves through menus with key
 * taps via Emu, then reads and sets the live game's fields by reflection to check state or
 * shortcut play. Tests run in name order and share state, so later ones depend on earlier ones:
 * t06 leaves changed high scores, t07 leaves music off, and t11 relies on both after t10 has ended
 * the MIDlet. Records are checked by opening the game's record store, which holds a key record
 * followed by its data record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The game's jobs, played with keys in one running emulator, in this order; each test starts and
 * ends on the main menu, except Exit and the restart after it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Values of MenuScreen.currentScreen for each menu screen, as the assertions below expect
     * them.
     */
    private static final int MAIN = 1, OPTIONS = 2, HIGHSCORE = 3, ENTER_HIGHSCORE = 4, INSTRUCTIONS = 5,
            LANGUAGE = 6, PAUSED = 7;

    /**
     * Boots unless a loader exists and GameView.state is 6, the state t10 waits for once the
     * MIDlet has ended; skipping boot there lets t11 restart the game itself, since boot would
     * wait in vain for a menu.
     */
    @Before
    public void mainMenu() {
        if (Emu.loader == null || Emu.i("GameView", "state") != 6) {
            Emu.boot();
        }
    }

    /**
     * Sorts first, so it sees the store exactly as the first boot filled it.
     */
    @Test
    public void t00EmptyStoreGetsDefaults() throws Exception {
        // At one key record plus one data record per entry, 44 records are 22 entries.
        assertEquals(44, recordCount());
        assertEquals("MONKEY", new String(stored("highscorename0")));
        assertEquals(4000, storedInt("highscorescore9"));
        assertEquals(1, storedInt("options0"));
        assertEquals(0, storedInt("options1"));
    }

    @Test
    public void t01Start() {
        assertEquals(1, Emu.i("GameView", "state"));
        assertEquals(MAIN, Emu.i("MenuScreen", "currentScreen"));
        assertEquals("Main Menu", Emu.get("MenuScreen", "windowTitle"));
        assertArrayEquals(new String[] {"Play", "Highscores", "Options", "Instructions", "Exit"},
                (String[]) Emu.get("MenuScreen", "itemLabels"));
    }

    /**
     * The cursor array is the live one, so each tap shows in it without reading the field again;
     * index 1 holds the row.
     */
    @Test
    public void t02MainMenuCursor() {
        int[] cursor = (int[]) Emu.get("MenuScreen", "cursor");
        toTop();
        Emu.tap(Emu.UP);
        // UP on the top row stays there instead of wrapping.
        assertEquals(0, cursor[1]);
        for (int i = 0; i < 5; i++) {
            Emu.tap(Emu.DOWN);
        }
        // Five DOWNs on five items stop at the last row, 4.
        assertEquals(4, cursor[1]);
        Emu.tap(Emu.UP);
        assertEquals(3, cursor[1]);
        // SOFT_RIGHT jumps to the last item, Exit, without choosing it; t10 uses this.
        Emu.tap(Emu.SOFT_RIGHT);
        assertEquals(4, cursor[1]);
        assertEquals(MAIN, Emu.i("MenuScreen", "currentScreen"));
    }

    /**
     * Checks movement, one throw with its cooldown, scoring on a bird placed by hand, and game
     * over once the ammo is gone.
     */
    @Test
    public void t03Play() {
        play();
        assertEquals(0, Emu.i("Scene", "level"));
        assertEquals(30, Emu.i("Scene", "ammo"));
        Object crosshair = Emu.get("Scene", "player");
        int x = (Integer) Emu.get(crosshair, "posX");
        int y = (Integer) Emu.get(crosshair, "posY");
        // The '2' key moves the crosshair up, so posY must drop.
        Emu.hold(Emu.RIGHT, 4);
        Emu.hold('2', 4);
        assertTrue((Integer) Emu.get(crosshair, "posX") > x);
        assertTrue((Integer) Emu.get(crosshair, "posY") < y);

        // a bird waiting right under the crosshair
        Emu.frames(6);
        // findFree returns an unused bird slot; the test then pins it on the crosshair with a
        // fixed type so the throw is sure to hit.
        Object bird = Emu.call("Scene", "findFree", Emu.get("Scene", "birds"));
        Emu.set(bird, "posX", Emu.get(crosshair, "posX"));
        Emu.set(bird, "baseY", Emu.get(crosshair, "posY"));
        Emu.set(bird, "posY", Emu.get(crosshair, "posY"));
        Emu.set(bird, "lifeTimer", 100);
        Emu.set(bird, "type", 3);

        // Without this wait, a cooldown still running from the start of the level would block the
        // throw and break the ammo count.
        awaitCooldown();
        Emu.tap(Emu.FIRE);
        assertEquals(29, Emu.i("Scene", "ammo"));
        Emu.tap('5');
        // '5' is a second fire key, so this tap is refused only by the cooldown.
        assertEquals("no second throw inside the cooldown", 29, Emu.i("Scene", "ammo"));
        Emu.waitFor("the joint to land", () -> Emu.i("Scene", "points") > 0, 5000);
        assertTrue(Emu.i("Scene", "points") >= 123);

        // Setting ammo to 1 makes the next throw the last, so the game ends without playing out
        // the level.
        Emu.set("Scene", "ammo", 1);
        awaitCooldown();
        Emu.tap(Emu.FIRE);
        assertEquals(0, Emu.i("Scene", "ammo"));
        // The game only ends once the joint has landed.
        assertFalse("the last joint is still in flight", (Boolean) Emu.get("Scene", "gameOver"));
        Emu.waitFor("game over", () -> (Boolean) Emu.get("Scene", "gameOver"), 5000);
        assertEquals("Game Over", Emu.get("Scene", "message"));
        assertEquals(MAIN, Emu.awaitMenu());
    }

    /**
     * Pauses by key and by hiding the canvas, resumes both times, and finally quits from the pause
     * menu.
     */
    @Test
    public void t04Pause() {
        // A clone, because the live array would change along with the table.
        int[] scores = ((int[]) Emu.get("GameView", "highscoreScores")).clone();
        play();
        Object crosshair = Emu.get("Scene", "player");
        // SOFT_RIGHT in play opens the pause menu.
        Emu.tap(Emu.SOFT_RIGHT);
        awaitScreen(PAUSED);
        assertTrue((Boolean) Emu.get("GameView", "paused"));
        // FIRE on the first pause item resumes; the slide must finish before the game counts as
        // going on.
        Emu.tap(Emu.FIRE);
        Emu.waitFor("the game to go on", () -> Emu.i("MenuScreen", "slideOffset") == 0, 5000);
        assertFalse((Boolean) Emu.get("GameView", "paused"));
        assertEquals(2, Emu.i("GameView", "state"));
        assertSame(crosshair, Emu.get("Scene", "player"));
        // Still 30, the start ammo t03 also sees, so pausing cost nothing.
        assertEquals(30, Emu.i("Scene", "ammo"));

        // another screen hides the game: the loop runs on and opens the pause menu
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("Call"));
        awaitScreen(PAUSED);
        // Giving the display back to the game canvas lets key taps reach it again.
        display.setCurrent((Displayable) Emu.get("GameView", "instance"));
        Emu.tap(Emu.FIRE);
        Emu.waitFor("the game to go on", () -> Emu.i("MenuScreen", "slideOffset") == 0, 5000);
        assertFalse((Boolean) Emu.get("GameView", "paused"));

        // a score that would make the table is not entered when the player leaves
        Emu.set("Scene", "points", 99999);
        // A score of 99999 would top the table if the game ended normally.
        Emu.tap(Emu.SOFT_RIGHT);
        awaitScreen(PAUSED);
        // The second pause item leaves the game.
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.FIRE);
        assertEquals(MAIN, Emu.awaitMenu());
        assertArrayEquals(scores, (int[]) Emu.get("GameView", "highscoreScores"));
    }

    /**
     * Opens the table from item 1 and checks its order, size and scrolling.
     */
    @Test
    public void t05Highscore() {
        open(1, HIGHSCORE);
        String[] names = (String[]) Emu.get("GameView", "highscoreNames");
        int[] scores = (int[]) Emu.get("GameView", "highscoreScores");
        assertEquals(10, names.length);
        for (int i = 0; i < 10; i++) {
            assertNotNull(names[i]);
            assertTrue(i == 0 || scores[i] <= scores[i - 1]);
        }
        // Ten rows of lineHeight with a 2 pixel gap between them and none after the last; with
        // lineHeight 12 that is 10 × 14 − 2 = 138.
        assertEquals(10 * (Emu.i("MenuScreen", "lineHeight") + 2) - 2, Emu.i("MenuScreen", "contentHeight"));
        // The table starts at offset −2, so any scroll down gives more.
        assertEquals(-2, Emu.i("MenuScreen", "scrollOffset"));
        Emu.hold(Emu.DOWN, 4);
        assertTrue(Emu.i("MenuScreen", "scrollOffset") > -2);
        Emu.tap(Emu.FIRE);
        assertEquals(MAIN, Emu.awaitMenu());
    }

    /**
     * Enters a name into slot 2 and another, empty one into slot 0, checking the shifted table and
     * its stored copy.
     */
    @Test
    public void t06EnterHighscore() throws Exception {
        String[] names = (String[]) Emu.get("GameView", "highscoreNames");
        int[] scores = (int[]) Emu.get("GameView", "highscoreScores");
        // The live arrays are updated in place, so clones keep the table as it was.
        String[] oldNames = names.clone();
        int[] oldScores = scores.clone();
        int[] cursor = (int[]) Emu.get("MenuScreen", "cursor");

        // One point above the third score ranks just above it, in slot 2.
        playToHighscoreEntry(oldScores[2] + 1);
        Emu.tap(Emu.RIGHT);
        Emu.tap(Emu.FIRE); // B
        Emu.tap(Emu.LEFT);
        Emu.tap(Emu.FIRE); // A
        Emu.tap(Emu.FIRE); // A
        // From A, two LEFTs reach '~', the DEL sign, with END one step left of A.
        Emu.tap(Emu.LEFT);
        Emu.tap(Emu.LEFT);
        assertEquals('~', ((char[]) Emu.get("MenuScreen", "letterSet"))[cursor[0]]);
        Emu.tap(Emu.FIRE); // DEL
        Emu.tap(Emu.RIGHT);
        // DEL has taken the last A off "BAA", and one RIGHT from DEL lands on END.
        Emu.tap(Emu.FIRE); // END
        awaitScreen(HIGHSCORE);
        assertEquals("BA", names[2]);
        assertEquals(oldScores[2] + 1, scores[2]);
        assertArrayEquals(Arrays.copyOf(oldNames, 2), Arrays.copyOf(names, 2));
        // Entries from slot 2 on move down one place and the old last entry drops out.
        assertArrayEquals(Arrays.copyOfRange(oldNames, 2, 9), Arrays.copyOfRange(names, 3, 10));
        assertArrayEquals(Arrays.copyOfRange(oldScores, 2, 9), Arrays.copyOfRange(scores, 3, 10));
        assertEquals("BA", new String(stored("highscorename2")));
        assertEquals(oldScores[2] + 1, storedInt("highscorescore2"));
        // Slot 9 on disk now holds what was slot 8.
        assertEquals(oldNames[8], new String(stored("highscorename9")));
        Emu.tap(Emu.FIRE);
        assertEquals(MAIN, Emu.awaitMenu());

        // One point above the top score lands in slot 0.
        playToHighscoreEntry(oldScores[0] + 1);
        Emu.tap(Emu.SOFT_RIGHT); // to END
        Emu.tap(Emu.FIRE);
        awaitScreen(HIGHSCORE);
        // A name ended with no letters is kept as a single space.
        assertEquals(" ", names[0]);
        assertEquals(" ", new String(stored("highscorename0")));
        Emu.tap(Emu.FIRE);
        assertEquals(MAIN, Emu.awaitMenu());
    }

    /**
     * Toggles music by FIRE and SOFT_LEFT and checks that the option is only written to the store
     * on leaving the screen.
     */
    @Test
    public void t07OptionsSound() throws Exception {
        // The live options array; index 0 is music, where 1 is on.
        int[] options = (int[]) Emu.get("GameView", "options");
        open(2, OPTIONS);
        String[] labels = (String[]) Emu.get("MenuScreen", "itemLabels");
        assertEquals(1, options[0]);
        // A label names the action it performs, so with music on it reads "Music off".
        assertEquals("Music off", labels[0]);
        Emu.tap(Emu.FIRE);
        assertEquals(0, options[0]);
        assertEquals("Music on", labels[0]);
        // With music off the player is released, not just stopped.
        assertNull(Emu.get("SoundPlayer", "player"));
        Emu.tap(Emu.SOFT_LEFT);
        assertEquals(1, options[0]);
        assertEquals("Music off", labels[0]);
        assertEquals(Player.STARTED, ((Player) Emu.get("SoundPlayer", "player")).getState());
        Emu.tap(Emu.FIRE);
        // Still the value from before this screen, since nothing has been saved yet.
        assertEquals(1, storedInt("options0"));
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.FIRE); // Back
        assertEquals(MAIN, Emu.awaitMenu());
        // Back saved the last toggle, so music stays off for the tests after this one.
        assertEquals(0, storedInt("options0"));
    }

    /**
     * Switches to the second language and back, checking the labels are rebuilt each time.
     */
    @Test
    public void t08Language() {
        open(2, OPTIONS);
        // The options cursor can still stand where t07 left it.
        toTop();
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.FIRE);
        awaitScreen(LANGUAGE);
        assertEquals("Language", Emu.get("MenuScreen", "windowTitle"));
        Emu.tap(Emu.DOWN);
        Emu.tap(Emu.FIRE);
        awaitScreen(OPTIONS);
        assertEquals(1, Emu.i("Lang", "languageIndex"));
        assertEquals(27, ((Vector<?>) Emu.get("Lang", "keys")).size());
        assertEquals("Optionen", Emu.get("MenuScreen", "windowTitle"));
        // "Musik an" because t07 left music off.
        assertArrayEquals(new String[] {"Musik an", "Sprache", "Zur\u00fcck"},
                (String[]) Emu.get("MenuScreen", "itemLabels"));
        assertEquals("Spielen", Emu.call("Lang", "translate", "MenuMain_Play"));

        Emu.tap(Emu.FIRE);
        awaitScreen(LANGUAGE);
        assertEquals("Sprache", Emu.get("MenuScreen", "windowTitle"));
        Emu.tap(Emu.UP);
        Emu.tap(Emu.FIRE);
        awaitScreen(OPTIONS);
        assertEquals(0, Emu.i("Lang", "languageIndex"));
        assertEquals("Options", Emu.get("MenuScreen", "windowTitle"));
        Emu.tap(Emu.SOFT_RIGHT);
        assertEquals(MAIN, Emu.awaitMenu());
        assertEquals("Main Menu", Emu.get("MenuScreen", "windowTitle"));
    }

    /**
     * Sorts just after t08Language and leaves the first language loaded for the tests after it.
     */
    @Test
    public void t08LanguageFileRules() {
        // The live key list, so every load shows in its size.
        Vector<?> keys = (Vector<?>) Emu.get("Lang", "keys");
        // the files hold a line of blanks just before this key
        String text = (String) Emu.call("Lang", "translate", "Menu_Instructions");
        assertTrue(text.indexOf('\n') > 0);
        assertEquals(-1, text.indexOf('\\'));
        // An unknown key comes back unchanged.
        assertEquals("NoSuchKey", Emu.call("Lang", "translate", "NoSuchKey"));

        // loading without clearing appends, and the first key wins
        Emu.call("Lang", "loadLanguage", 1);
        // 27 keys appended to the 27 already loaded make 54.
        assertEquals(54, keys.size());
        assertEquals("Options", Emu.call("Lang", "translate", "Cap_Options"));

        // a file without the UTF-16 byte order mark gives no strings
        String[] files = (String[]) Emu.get("Lang", "langFiles");
        // Points entry 1 of the live file list at a resource that is not a language file.
        files[1] = "title01.mid";
        Emu.call("Lang", "clearStrings");
        Emu.call("Lang", "loadLanguage", 1);
        assertEquals(0, keys.size());
        // Restores the file name so later loads of the second language read the real file.
        files[1] = "langGER.txt";
        Emu.call("Lang", "loadLanguage", 0);
        assertEquals("Options", Emu.call("Lang", "translate", "Cap_Options"));
    }

    /**
     * Checks that the wrapped instruction lines fit the screen and, rejoined, give back the
     * translated text word for word.
     */
    @Test
    public void t09Instructions() {
        open(3, INSTRUCTIONS);
        String[] lines = (String[]) Emu.get("MenuScreen", "itemLabels");
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        assertTrue(lines.length > 5);
        StringBuilder words = new StringBuilder();
        for (String line : lines) {
            // Each line must be narrower than 120 − 4 = 116 pixels.
            assertTrue(line, font.stringWidth(line) < 120 - 4);
            words.append(line).append(' ');
        }
        String text = (String) Emu.call("Lang", "translate", "Menu_Instructions");
        // With whitespace collapsed, the rejoined lines match the text, so wrapping dropped or
        // split no word.
        assertEquals(text.trim().replaceAll("\\s+", " "), words.toString().trim());
        Emu.hold(Emu.DOWN, 4);
        int offset = Emu.i("MenuScreen", "scrollOffset");
        // Scrolling stays between the −2 start and scrollMax.
        assertTrue(offset > -2 && offset <= Emu.i("MenuScreen", "scrollMax"));
        Emu.tap(Emu.FIRE);
        assertEquals(MAIN, Emu.awaitMenu());
    }

    /**
     * Exits through the menu and waits until the MIDlet is gone.
     */
    @Test
    public void t10Exit() {
        // SOFT_RIGHT moves the cursor to Exit, as t02 showed, and FIRE picks it.
        Emu.tap(Emu.SOFT_RIGHT);
        Emu.tap(Emu.FIRE);
        Emu.waitFor("the MIDlet to end", () -> Emu.i("GameView", "state") == 6 && Emu.get("Main", "instance") == null
                && !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Main"), 10000);
    }

    /**
     * Restarts the MIDlet and checks that the high scores and options changed by earlier tests are
     * read back from the store.
     */
    @Test
    public void t11RecordsSurviveRestart() {
        // Reads the old class loader's statics, which remain readable after exit, as the values
        // the restart must reproduce.
        ClassLoader before = Emu.loader;
        String[] names = (String[]) Emu.get("GameView", "highscoreNames");
        int[] scores = (int[]) Emu.get("GameView", "highscoreScores");
        int[] options = (int[]) Emu.get("GameView", "options");
        // Proves t06 changed the table, so a fresh load of defaults would not match.
        assertFalse(Arrays.equals(names, (String[]) Emu.get("GameView", "defaultNames")));
        assertNotEquals(1, options[0]);

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        assertEquals(MAIN, Emu.awaitMenu());
        // awaitMenu has taken the new MIDlet's loader, so the reads below hit fresh statics that
        // only the store could have filled.
        assertNotSame(before, Emu.loader);
        assertArrayEquals(names, (String[]) Emu.get("GameView", "highscoreNames"));
        assertArrayEquals(scores, (int[]) Emu.get("GameView", "highscoreScores"));
        assertArrayEquals(options, (int[]) Emu.get("GameView", "options"));
    }

    /** From the main menu, picks item and waits for its screen. */
    private static void open(int item, int screen) {
        toTop();
        for (int i = 0; i < item; i++) {
            Emu.tap(Emu.DOWN);
        }
        Emu.tap(Emu.FIRE);
        awaitScreen(screen);
    }

    /**
     * Four UPs reach row 0 from any of five rows because the cursor stops at the top.
     */
    private static void toTop() {
        for (int i = 0; i < 4; i++) {
            Emu.tap(Emu.UP);
        }
    }

    /**
     * Also waits for the slide to end, since keys sent earlier would be lost.
     */
    private static void awaitScreen(int screen) {
        Emu.waitFor("screen " + screen, () -> Emu.i("MenuScreen", "currentScreen") == screen && Emu.idle(), 5000);
    }

    /**
     * Starts a game from Play and waits until it is running, not scrolling and done sliding in.
     */
    private static void play() {
        toTop();
        Emu.tap(Emu.FIRE);
        Emu.waitFor("play", () -> Emu.i("GameView", "state") == 2 && !(Boolean) Emu.call("GameView", "isScrolling")
                && Emu.i("MenuScreen", "slideOffset") == 0, 10000);
    }

    private static void awaitCooldown() {
        Emu.waitFor("the throw cooldown", () -> (Long) Emu.get("Scene", "cooldown") == 0, 5000);
    }

    /** Plays a game that ends with this score, and waits for the name entry. */
    private static void playToHighscoreEntry(int score) {
        play();
        // With no ammo and no throw in flight, the game ends and offers name entry for this score.
        Emu.set("Scene", "points", score);
        Emu.set("Scene", "ammo", 0);
        Emu.waitFor("the name entry", () -> Emu.i("GameView", "state") == 1
                && Emu.i("MenuScreen", "currentScreen") == ENTER_HIGHSCORE && Emu.idle(), 15000);
    }

    /**
     * Opens the live game's store by its own name, then closes it again so the game's use of it is
     * not disturbed.
     */
    private static int recordCount() throws Exception {
        RecordStore rs = RecordStore.openRecordStore((String) Emu.get("ResourceStore", "storeName"), false);
        try {
            return rs.getNumRecords();
        } finally {
            rs.closeRecordStore();
        }
    }

    /** The data the record store holds for a key, as saveRecords wrote it. */
    private static byte[] stored(String key) throws Exception {
        RecordStore rs = RecordStore.openRecordStore((String) Emu.get("ResourceStore", "storeName"), false);
        try {
            // Key records take the odd ids from 1 and each data record follows at the next id; the
            // loop runs only while the key id is below the count.
            for (int id = 1; id < rs.getNumRecords(); id += 2) {
                if (new String(rs.getRecord(id)).equals(key)) {
                    return rs.getRecord(id + 1);
                }
            }
            return null;
        } finally {
            rs.closeRecordStore();
        }
    }

    /** A stored int, read back with the game's own record format. */
    private static int storedInt(String key) throws Exception {
        // Loads the bytes into the ResourceStore class named here, not the live one reached
        // through Emu, and decodes them with its getInt.
        ResourceStore.putRecord(key, stored(key));
        return ResourceStore.getInt(key);
    }
}
