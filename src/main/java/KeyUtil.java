/*
 * Static helpers for the game. Keypad input is mapped onto seven action slots and latched once per
 * frame. The rest covers fixed-point and geometry math, digit-sprite number drawing, color
 * blending, big-endian byte reads and text wrapping. Input runs in two phases: the key event
 * callbacks onKeyPressed and onKeyReleased set raw flags, then updateKeyStates copies them into
 * keyState and keeps the last frame in prevKeyState, which isKeyDown and isKeyJustPressed read.
 * countWrappedLines and wrapText use the same break logic.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class KeyUtil {
    public static final int ACTION_LEFT = 0;
    public static final int ACTION_RIGHT = 1;
    public static final int ACTION_UP = 2;
    public static final int ACTION_DOWN = 3;
    public static final int ACTION_FIRE = 4;
    public static final int ACTION_SOFT_LEFT = 5;
    public static final int ACTION_SOFT_RIGHT = 6;
    public static final int ACTION_H = 7;
    /**
     * Row i lists every raw key code that triggers action i, so row order must match the ACTION_
     * constants. A code placed in several rows drives all of them. There is no row for ACTION_H,
     * so the input queries report false for it.
     */
    public static final int[][] keyCodes = new int[][]{
        new int[] { '4', -3},
        new int[] { '6', -4},
        new int[] { '2', -1},
        new int[] { '8', -2},
        new int[] { -5, '5'},
        new int[] { -6 },
        new int[] { -7 },
    };

    /**
     * Set by onKeyPressed and cleared at the end of each updateKeyStates. A press and release that
     * both land between two frames therefore still read as down for one frame.
     */
    public static boolean[] keyPressedFlags = new boolean[keyCodes.length];
    public static boolean[] keyHeldFlags = new boolean[keyCodes.length];
    public static boolean[] keyState = new boolean[keyCodes.length];
    /**
     * keyState of the previous frame, used by isKeyJustPressed to find the first frame of a press.
     */
    public static boolean[] prevKeyState = new boolean[keyCodes.length];

    /**
     * Must run once per frame before input is read. The previous state is saved before keyState is
     * rewritten; otherwise isKeyJustPressed would compare a frame with itself.
     */
    public static void updateKeyStates()
    {
        for (int i = 0; i < keyHeldFlags.length; i++)
        {
            prevKeyState[i] = keyState[i];
        }
        for (int i = 0; i < keyHeldFlags.length; i++)
        {
            if (keyHeldFlags[i] || keyPressedFlags[i])
            {
                keyState[i] = true;
            }
            else
            {
                keyState[i] = false;
            }

            // reset pressed flags every frame
            keyPressedFlags[i] = false;
        }
    }

    /**
     * action must not be negative. Indices at or past the table size return false instead of
     * throwing.
     */
    public static boolean isKeyDown(int action)
    {
        if (action < keyState.length)
        {
            return keyState[action];
        }
        return false;
    }

    /**
     * True only on the frame where the action went from up to down. While the key is held,
     * prevKeyState catches up after the next update.
     */
    public static boolean isKeyJustPressed(int action)
    {
        if (action < keyState.length && keyState[action] && !prevKeyState[action])
        {
            return true;
        }
        return false;
    }

    public static void onKeyPressed(int keycode)
    {
        for (int i = 0; i < keyCodes.length; i++)
        {
            if (containsKeyCode(keycode, keyCodes[i]))
            {
                keyHeldFlags[i] = true;
                keyPressedFlags[i] = true;
            }
        }
    }

    /**
     * Clears only the held flag, so a pressed flag set this frame survives until updateKeyStates
     * and a quick tap is not lost.
     */
    public static void onKeyReleased(int keycode)
    {
        for (int i = 0; i < keyCodes.length; i++)
        {
            if (containsKeyCode(keycode, keyCodes[i]))
            {
                keyHeldFlags[i] = false;
            }
        }
    }

    private static boolean containsKeyCode(int keycode, int[] keycodes)
    {
        for (int i = 0; i < keycodes.length; i++)
        {
            if (keycodes[i] == keycode)
            {
                return true;
            }
        }
        return false;
    }

    public static final int FONT_SMALL = 0;
    public static final int FONT_SMALL_BOLD = 1;
    public static final int FONT_MEDIUM = 2;
    public static final int FONT_MEDIUM_BOLD = 3;

    // Sine table, 128 steps per full turn, scaled by 256
    public static final short[] SINE_TABLE = {0, 12, 25, 37, 50, 62, 74, 86, 98, 109, 121, 132, 142, 153, 163, 172, 181, 190,
            198, 206, 213, 220, 226, 232, 237, 241, 245, 249, 252, 254, 255, 256, 256, 256, 255, 254, 252, 249, 245,
            241, 237, 232, 226, 220, 213, 206, 198, 190, 181, 172, 163, 153, 142, 132, 121, 109, 98, 86, 74, 62, 50, 37,
            25, 12, 0, -12, -25, -37, -50, -62, -74, -86, -98, -109, -121, -132, -142, -153, -163, -172, -181, -190,
            -198, -206, -213, -220, -226, -232, -237, -241, -245, -249, -252, -254, -255, -256, -256, -256, -255, -254,
            -252, -249, -245, -241, -237, -232, -226, -220, -213, -206, -198, -190, -181, -172, -163, -153, -142, -132,
            -121, -109, -98, -86, -74, -62, -50, -37, -25, -12};

    /**
     * Any index other than the four FONT_ constants yields null.
     */
    public static Font getFontByIndex(int fontIdx)
    {
        switch (fontIdx)
        {
            case FONT_SMALL:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            case FONT_SMALL_BOLD:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            case FONT_MEDIUM:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            case FONT_MEDIUM_BOLD:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            default:
                return null;
        }
    }

    // Packs up to 7 decimal digits into 4-bit nibbles, lowest digit first.
    public static long packDecimalDigits(int value) {
        // Digit i lands at bit 4*i, so 305 yields 5 | 0<<4 | 3<<8 = 0x305. The loop stops once the
        // rest is 0, so 0 packs to 0.
        int result = 0;
        int i;
        int n = 7;
        int val = value;

        for (i = 0; i < n; i++) {
            result |= (val % 10) << (i << 2);
            val /= 10;

            if (val == 0) {
                break;
            }
        }

        return result;
    }

    public static void drawPackedNumber(Graphics g, int x, int y,
        int hDistanceBetween, int maxDigits, SpriteFrames sprite, boolean leadingZeros,
            long packedNumber)
        {
        // The current frame is a vertical strip of ten glyphs, 0 at the top, each one tenth of the
        // frame height. A frame must be selected, or both sizes read 0.
        int glyphHeight = sprite.getFrameHeight() / 10;
        int spriteWidth = sprite.getFrameWidth();

        g.setClip(x, y, maxDigits * (spriteWidth + hDistanceBetween), glyphHeight);

        // Walks nibbles from most to least significant, left to right. maxDigits sets how many
        // nibbles are shown.
        for (int i = maxDigits - 1; i >= 0; i--) {
            int digit = (int)(packedNumber & (0xf << (i << 2))) >> (i << 2);

            // zeros are skipped while leadingZeros is set, except for the last digit
            if (!leadingZeros || digit != 0 || i == 0) {
                leadingZeros = false;

                // Moving the strip up by digit glyph heights puts that glyph inside the
                // one-glyph-tall clip. For example, digit 3 with 8-pixel glyphs is drawn at y -
                // 24. setPosition also subtracts the sprite's anchor.
                sprite.setPosition(x, y - digit * glyphHeight);
                sprite.draw(g);
            }

            // Advances for skipped zeros too, so the number stays right-aligned.
            x += spriteWidth + hDistanceBetween;
        }

        // Resets to a full game-area clip, not to whatever clip was set before the call.
        g.setClip(0, 0, GameView.screenWidth, GameView.gameHeight);
    }

    // Linear blend of two RGB colors, isrc ranges from 0 to 256
    public static int blendColor(int color1, int color2, int isrc)
    {
        // Each channel moves toward color2 by isrc/256. Black to 0xFF0000 at 128 gives red 0 +
        // (255*128 >> 8) = 127, so 0x7F0000. Bits above the low 24 are dropped.
        if(isrc <= 0)
        {
            return color1;
        }

        if(isrc >= 256)
        {
            return color2;
        }

        int r_src = (color1 & 0xff0000) >> 16;
        int g_src = (color1 & 0xff00) >> 8;
        int b_src = (color1 & 0xff);

        int r_dst = (color2 & 0xff0000) >> 16;
        int g_dst = (color2 & 0xff00) >> 8;
        int b_dst = (color2 & 0xff);

        int r_result = (r_src + (((r_dst-r_src) * isrc) >> 8)) & 0xff;
        int g_result = (g_src + (((g_dst-g_src) * isrc) >> 8)) & 0xff;
        int b_result = (b_src + (((b_dst-b_src) * isrc) >> 8)) & 0xff;

        return (r_result << 16) | (g_result << 8) | b_result;
    }

    /**
     * -1 marks unequal lengths; a sum of absolute differences is never negative unless it
     * overflows.
     */
    public static int arrayDifference(int[] a, int[] b) {
        if (a.length != b.length)
            return -1;

        int difference = 0;

        for (int i = 0; i < a.length; i++) {
            difference += Math.abs(a[i] - b[i]);
        }

        return difference;
    }

    // ---------------------------------------------------------------
    // Integer square root
    public static long isqrt(long val) {
        // Bit-by-bit square root: k1 steps through powers of four from 2^30 to 1, and each round
        // keeps a result bit if the trial value fits in the remainder. The result is the floor
        // root, so 10 gives 3, and it is correct for inputs below 2^32.
        long xk = 0;

        for(long k1 = 0x40000000; k1!=0; k1>>=2) {
            long xk1 = xk + k1;
            xk >>= 1;
            if(xk1 <= val) {
                val-=xk1;
                xk+=k1;
            }
        }
        return xk;
    }

    // ---------------------------------------------------------------

    public static boolean collidesBounds(SpriteActor s1, SpriteActor s2)
    {
        int[] rect1 = {0, 0, 0, 0};
        int[] rect2 = {0, 0, 0, 0};

        s1.getBounds(rect1);
        s2.getBounds(rect2);

        return rectsIntersect(rect1, rect2);
    }

    /**
     * Rectangles are {left, top, right, bottom}. On each axis, the gap between centers is compared
     * with the sum of half-sizes, and touching edges count as intersecting. On x, 0..10 and 10..20
     * have centers 5 and 15, a gap of 10 and half-sizes 5 + 5, so they intersect.
     */
    public static boolean rectsIntersect(int rect1[], int rect2[])
    {
        int radius1X2 = Math.abs(rect1[2] - rect1[0]);
        int radius1X = radius1X2 >> 1;

        int radius2X2 = Math.abs(rect2[2] - rect2[0]);
        int radius2X = radius2X2 >> 1;

        int centerAX = rect1[0] + radius1X;
        int centerBX = rect2[0] + radius2X;
        if(Math.abs(centerAX - centerBX) > radius1X + radius2X)
        {
            return false;
        }

        int radius1Y2 = Math.abs(rect1[3] - rect1[1]);
        int radius1Y = radius1Y2 >> 1;

        int radius2Y2 = Math.abs(rect2[3] - rect2[1]);
        int radius2Y = radius2Y2 >> 1;

        int centerAY = rect1[1] + radius1Y;
        int centerBY = rect2[1] + radius2Y;
        if(Math.abs(centerAY - centerBY) > radius1Y + radius2Y)
        {
            return false;
        }

        return true;
    }

    public static boolean circlesCollide(int cx1, int cy1, int radius1, int cx2, int cy2, int radius2) {
        // Compares squared values to avoid a square root. Touching circles count as colliding.
        int radiusSum = radius1 + radius2;
        if(squaredDistance(cx1, cy1, cx2, cy2) <= radiusSum * radiusSum) return true;
        return false;
    }

    // Not implemented, always false
    public static boolean intersectsNothing(int x, int y, int radius, int[] rects) {
        return false;
    }

    /**
     * Edges are inclusive.
     */
    public static boolean pointInRect(int[] rect, int x, int y)
    {
        if(x < rect[0]) return false;
        if(x > rect[2]) return false;
        if(y < rect[1]) return false;
        if(y > rect[3]) return false;

        return true;
    }

    //--------------------------------------------------------------

    public static final int toFixed(int value)
    {
        // Shifting by 12 and dividing by 256 is exactly a multiply by 16, so 3 becomes 48 and -3
        // becomes -48, for magnitudes below 2^19 where the shift cannot overflow.
        return (value << 12) / 256;
    }

    public static final int toFixedScaled(int value)
    {
        return (value << 12) / 256;
    }

    /**
     * Overflows once dx*dx + dy*dy exceeds Integer.MAX_VALUE, for example at 46341 on one axis.
     */
    public static final int squaredDistance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    public static int readIntBigEndian(byte[] arr, int off)
    {
        // Bytes 01 02 03 04 give 0x01020304. The 0xFF masks stop negative bytes from
        // sign-extending over the higher bits.
        return  (arr[off+3] & 0xFF) |
            ((arr[off+2] & 0xFF) << 8) |
            ((arr[off+1] & 0xFF) << 16) |
            ((arr[off]   & 0xFF) << 24);
    }

    public static short readShortBigEndian(byte[] arr, int off)
    {
        // The cast restores the sign, so FF FE gives -2.
        return (short)((arr[off+1] & 0xFF) | ((arr[off] & 0xFF) << 8));
    }

    // -------------------------------------------------------------------------
	// Counts the lines text wraps into at maxWidth; 0 if a word does not fit
	public static int countWrappedLines(String text, Font font, int maxWidth)
	{
		if (text == null || font == null)
			return 0;

		int textLen = text.length();
		int counter;
		int tempSize;
		int lastSpace;
		int lineStart;

		tempSize = 0;
		counter = 0;
		lineStart = 0;
		lastSpace = 0;
		// lineStart is where the current line begins, and lastSpace the last break at which the
		// line still fit. lastSpace equal to lineStart means no usable break yet.
		for (int j=0; j<textLen; j++)
		{
			if (text.charAt(j) == ' ' || text.charAt(j) == '\n')
			{
				if(j != lineStart)
				{
					tempSize = font.stringWidth(text.substring(lineStart, j));
					if (tempSize < maxWidth)
					{
						lastSpace=j;
					}
					else
					{
						// No break has fit since lineStart, so the text cannot be split.
						if(lastSpace == lineStart)
						{
							return 0;
						}
						else
						{
							counter++;
						}

						// The line ends at lastSpace. The words after it start the next line and
						// must fit alone, and j-- re-tests this break against it.
						lineStart=lastSpace+1;
						lastSpace=lineStart;

						tempSize = font.stringWidth(text.substring(lineStart, j));
						if(tempSize > maxWidth)
						{
							return 0;
						}

						// Re-examines the same space or newline against the new line start.
						j--;
					}
				}
			}

			// A newline ends the line outright. An empty line is not counted.
			if (text.charAt(j) == '\n')
			{
				if (j != lineStart)
				{
					counter++;
				}

				lineStart=j+1;
				lastSpace=j+1;
			}

		}

		// Trailing text too wide for one line is split at lastSpace into two lines, adding 2.
		if(lineStart != textLen)
		{
			tempSize = font.stringWidth(text.substring(lineStart, textLen));
			if(tempSize > maxWidth)
			{
				if(lastSpace == lineStart)
				{
					return 0;
				}
				counter++;
			}
			counter++;
		}

		return counter;
	}

	/**
	 * Follows the same steps as countWrappedLines, so for equal arguments it returns that count,
	 * which can size lines and linesSizes. On a 0 return the arrays may already be partly filled.
	 */
	public static int wrapText(String text, String[] lines, int[] linesSizes, Font font, int maxWidth)
	{
		if (text == null || font == null || lines == null || linesSizes == null)
			return 0;

		int textLen = text.length();
		int counter;
		int tempSize;
		int lastSpace;
		int lineStart;

		tempSize = 0;
		counter = 0;
		lineStart = 0;
		lastSpace = 0;
		for (int j=0; j<textLen; j++)
		{
			if (text.charAt(j) == ' ' || text.charAt(j) == '\n')
			{
				if(j != lineStart)
				{
					tempSize = font.stringWidth(text.substring(lineStart, j));
					if (tempSize < maxWidth)
					{
						lastSpace=j;
					}
					else
					{
						if(lastSpace == lineStart)
						{
							return 0;
						}

						lines[counter] = text.substring(lineStart, lastSpace);
						linesSizes[counter] = font.stringWidth(lines[counter]);
						counter++;
						lineStart=lastSpace+1;
						lastSpace=lineStart;

						tempSize = font.stringWidth(text.substring(lineStart, j));
						if(tempSize > maxWidth)
						{
							return 0;
						}

						j--;
					}
				}
			}

			if (text.charAt(j) == '\n')
			{
				if (j != lineStart)
				{
					// The line ends just before the newline.
					lines[counter] = text.substring(lineStart, j);
					linesSizes[counter] = font.stringWidth(lines[counter]);
					counter++;
				}

				lineStart=j+1;
				lastSpace=j+1;
			}

		}

		// With 10-pixel characters and maxWidth 55, in "aa bb cc" both spaces fit, so lastSpace is
		// 5. The full 80-pixel text is too wide, so "aa bb" is stored and "cc" becomes line two,
		// returning 2.
		if(lineStart != textLen)
		{
			tempSize = font.stringWidth(text.substring(lineStart, textLen));
			if(tempSize > maxWidth)
			{
				if(lastSpace == lineStart)
				{
					return 0;
				}
				lines[counter] = text.substring(lineStart, lastSpace);
				linesSizes[counter] = font.stringWidth(lines[counter]);
				lineStart=lastSpace+1;

				counter++;
			}

			lines[counter] = text.substring(lineStart, textLen);
			linesSizes[counter] = font.stringWidth(lines[counter]);
			counter++;
		}

		return counter;
	}
}
