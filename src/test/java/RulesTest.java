/*
 * Exercises single rules of the game classes directly, outside the emulator's MIDlet: record
 * encoding and key matching, key state per frame, text wrapping, rectangle overlap, digit packing,
 * level setup and high score ranks. Each test sets the statics it reads, so the order of the tests
 * does not matter. Only the wrapping test starts the emulator, because it needs a device font.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The rules the jobs rest on, called directly on the game's classes. */
public class RulesTest {

    /**
     * Round-trips values up to both int limits and shows that lookup ignores the key's case.
     */
    @Test
    public void recordIntsKeepTheirValueAndCheckByte() {
        int[] values = {0, 1, -1, 15000, 123456789, Integer.MIN_VALUE, Integer.MAX_VALUE};
        for (int v : values) {
            ResourceStore.putInt("Value", v);
            assertEquals(v, ResourceStore.getInt("value"));
        }
        // An unknown key reads as 0.
        assertEquals(0, ResourceStore.getInt("no such key"));
        ResourceStore.putInt("checked", 1);
        byte[] data = ResourceStore.getRecord("checked");
        // The fifth byte is the check byte; for 1 it is 125.
        assertEquals(125, data[4]);
        data[4]++;
        // Changing only the check byte makes the record read as 0, as if absent.
        assertEquals(0, ResourceStore.getInt("checked"));
    }

    /**
     * A key differing only in case replaces the old record in its slot.
     */
    @Test
    public void putRecordOverwritesInPlace() {
        ResourceStore.putString("first", "a");
        ResourceStore.putString("second", "b");
        int size = ResourceStore.recordKeys.size();
        int index = ResourceStore.recordKeys.indexOf("first");
        ResourceStore.putString("FIRST", "c");
        assertEquals(size, ResourceStore.recordKeys.size());
        assertEquals(index, ResourceStore.recordKeys.indexOf("first"));
        assertEquals("c", ResourceStore.getString("first"));
    }

    /**
     * Key state is sampled by updateKeyStates, once per frame.
     */
    @Test
    public void keyTapsAndHolds() {
        // a tap released before the frame still counts, once
        KeyUtil.onKeyPressed('5');
        // Released before any update, yet the next update still counts the '5' key, held in index
        // 4, as just pressed.
        KeyUtil.onKeyReleased('5');
        KeyUtil.updateKeyStates();
        assertTrue(KeyUtil.isKeyJustPressed(4));
        KeyUtil.updateKeyStates();
        assertFalse(KeyUtil.isKeyDown(4));

        // a held key is down every frame but just pressed only in the first
        KeyUtil.onKeyPressed(-3);
        KeyUtil.updateKeyStates();
        assertTrue(KeyUtil.isKeyJustPressed(0));
        KeyUtil.updateKeyStates();
        assertTrue(KeyUtil.isKeyDown(0));
        assertFalse(KeyUtil.isKeyJustPressed(0));
        KeyUtil.onKeyReleased(-3);
        KeyUtil.updateKeyStates();
        assertFalse(KeyUtil.isKeyDown(0));
        // Index 7 was never pressed and stays up.
        assertFalse(KeyUtil.isKeyDown(7));
    }

    /**
     * Checks that wrapText and countWrappedLines agree, that lines fit, and that any word too wide
     * makes both return 0.
     */
    @Test(timeout = 60000)
    public void wrappingCountsWhatItFills() {
        Emu.boot(); // fonts come from the emulator's device
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // One pixel more than "wrapped words", so those two words just fit together on a line.
        int width = font.stringWidth("wrapped words") + 1;
        String[] texts = {"one two three four five six seven eight", "a line \nand another line that wraps ",
            "aaaa bbbbbbbbbb cccccccccc dd", "short", "a line that wraps beforehand\nthe newline"};
        for (String text : texts) {
            String[] lines = new String[20];
            int[] sizes = new int[20];
            int count = KeyUtil.wrapText(text, lines, sizes, font, width);
            // Both must give the same count for every sample.
            assertEquals(text, KeyUtil.countWrappedLines(text, font, width), count);
            assertTrue(count > 0);
            for (int i = 0; i < count; i++) {
                assertTrue(lines[i], sizes[i] <= width);
            }
        }
        String tooWide = "a unbreakablewordthatisfartoowide here";
        // One word wider than the width makes the whole text give 0 lines.
        assertEquals(0, KeyUtil.countWrappedLines(tooWide, font, width));
        assertEquals(0, KeyUtil.wrapText(tooWide, new String[20], new int[20], font, width));

        // a newline ends a line with all its characters, and a last newline adds no line
        String[] lines = new String[20];
        assertEquals(3, KeyUtil.wrapText("ab\nc\nd\n", lines, new int[20], font, width));
        assertArrayEquals(new String[] {"ab", "c", "d"}, Arrays.copyOf(lines, 3));
        assertEquals(3, KeyUtil.countWrappedLines("ab\nc\nd\n", font, width));

        // a word as wide as the line does not fit after a break either, nor a too wide last word
        int exact = font.stringWidth("wrapped");
        // With the width exactly that of "wrapped", the text gives 0 lines.
        assertEquals(0, KeyUtil.countWrappedLines("ab wrapped cd", font, exact));
        assertEquals(0, KeyUtil.wrapText("ab wrapped cd", new String[20], new int[20], font, exact));
        assertEquals(0, KeyUtil.countWrappedLines("unbreakablewordthatisfartoowide", font, width));
        assertEquals(0, KeyUtil.wrapText("unbreakablewordthatisfartoowide", new String[20], new int[20], font, width));
    }

    /**
     * The rectangles share the edge x = 10, which counts as overlap, while a 2 pixel gap in x or y
     * does not.
     */
    @Test
    public void rectsIntersectIncludingTouchingEdges() {
        assertTrue(KeyUtil.rectsIntersect(new int[] {0, 0, 10, 10}, new int[] {10, 0, 20, 10}));
        assertFalse(KeyUtil.rectsIntersect(new int[] {0, 0, 10, 10}, new int[] {12, 0, 22, 10}));
        assertFalse(KeyUtil.rectsIntersect(new int[] {0, 0, 10, 10}, new int[] {0, 12, 10, 22}));
        assertTrue(KeyUtil.rectsIntersect(new int[] {0, 0, 10, 10}, new int[] {4, 4, 6, 6}));
    }

    /**
     * Each decimal digit takes four bits, so 305 becomes 0x305.
     */
    @Test
    public void packDecimalDigits() {
        assertEquals(0, KeyUtil.packDecimalDigits(0));
        assertEquals(0x305, KeyUtil.packDecimalDigits(305));
        // The top digit of an eight digit number is lost, keeping the lowest seven.
        assertEquals(0x2345678, KeyUtil.packDecimalDigits(12345678));
    }

    /**
     * Level 0 gives the start values; level 30 gives the caps.
     */
    @Test
    public void setupLevelGrowsToItsCaps() {
        // Ammo before the call is 10 and after it 30, so setupLevel sets it from the level rather
        // than adding to it.
        Scene.level = 0;
        Scene.ammo = 10;
        Scene.setupLevel();
        assertEquals(2, Scene.maxWaves);
        assertEquals(32, Scene.enemySpeed);
        assertEquals(128, Scene.damping);
        assertEquals(30, Scene.ammo);
        assertEquals(0, Scene.intensity);
        assertEquals(11L, Scene.cooldown);

        // From 45 ammo at level 30 the result is 80.
        Scene.level = 30;
        Scene.ammo = 45;
        Scene.setupLevel();
        assertEquals(6, Scene.maxWaves);
        assertEquals(224, Scene.damping);
        assertEquals(80, Scene.ammo);
        assertEquals(256, Scene.intensity);
        assertEquals(4, Scene.levelDelay);
    }

    /**
     * Ranks scores against the default table, copied in so earlier changes do not matter.
     */
    @Test
    public void highscoreSlots() {
        // Copies defaults into the table here, not the live game's one.
        System.arraycopy(GameView.defaultScores, 0, GameView.highscoreScores, 0, 10);
        assertEquals(1, GameView.findHighscoreIndex(15001));
        assertEquals(4, GameView.findHighscoreIndex(11000)); // equal to the third entry: below it
        // 4000 ties the last default score and gets slot 0 though it does not qualify, so
        // qualifiesForHighscore must be checked first.
        assertEquals(0, GameView.findHighscoreIndex(4000));
        assertFalse(GameView.qualifiesForHighscore(4000));
        assertTrue(GameView.qualifiesForHighscore(4001));
    }
}
