/*
 * Draws text with bitmap fonts kept in static state for two font slots. loadFont stores a
 * glyph-sheet image and parses a text descriptor into the character set, cell size, sheet columns
 * and per-glyph advances. setGraphics must be called before any drawing, and setFont, setSpacing
 * and setLineGap choose the state every draw reads. drawString draws each glyph by clipping to one
 * cell and offsetting the whole sheet so that this cell lands at the cursor. drawWrapped breaks a
 * string into lines that fit the box from setBox and draws one per line height, and decodeString
 * turns single-byte text into a String.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    /**
     * Each array below is indexed by font id, so only ids 0 and 1 are valid.
     */
    public static Image[] images = new Image[2];
    public static int[] cellWidths = new int[2];
    public static int[] cellHeights = new int[2];
    public static int[] columns = new int[2];
    public static String[] charSets = new String[2];
    /**
     * Pixels the cursor moves for each glyph, in the same order as the character set.
     */
    public static int[][] advances = new int[2][];
    public static int[] charCounts = new int[2];
    public static int currentFont = 0;
    /**
     * Extra pixels added after every glyph, both when measuring and when drawing.
     */
    public static int spacing = 0;
    public static int lineGap = 0;
    public static int boxX = 0;
    public static int boxY = 0;
    public static int boxWidth = 0;
    public static int boxHeight = 0;
    public static Graphics graphics;
    /**
     * Clip of the Graphics before the current draw; setClip intersects glyph clips with it while
     * clipEnabled is true.
     */
    public static int savedClipX = 0;
    public static int savedClipY = 0;
    public static int savedClipWidth = 200000;
    public static int savedClipHeight = 200000;
    public static boolean clipEnabled = false;

    /**
     * The image must hold the glyph cells in character-set order, in rows that are columns cells
     * wide, as drawString computes their positions.
     */
    public static void loadFont(byte fontData[], Image fontImage, int fontId) {
        images[fontId] = fontImage;
        parseFont(fontData, fontId);
    }

    // Maps single-byte codes (negative values) to Cyrillic characters.
    private static char decodeChar(byte ch) {
        // Bytes 0 to 127 pass through unchanged; only negative bytes are remapped.
        if (ch < 0) {
            switch (ch) {
                case -72:
                    return (char) (ch + 73 - 64432);
                case -71:
                    return (char) (ch + 7437 - 64432);
                case -88:
                    return (char) (ch + 9 - 64432);
                default:
                    return (char) (ch - 64432);
            }
        } else {
            return (char) ch;
        }
    }

    // Font data: character set, cell width, cell height, columns and per-glyph advances, separated by CR/LF.
    private static void parseFont(byte[] data, int fontId) {
        int pos = 0;
        StringBuffer buffer = new StringBuffer();
        // Each field ends at a CR (13), and the second pos++ after each loop steps over the
        // following byte, taken as LF, before the next field starts.
        for (; data[pos] != 13; pos++) {
            buffer.append(decodeChar(data[pos]));
        }

        charSets[fontId] = new String(buffer);
        charCounts[fontId] = charSets[fontId].length();
        advances[fontId] = new int[charCounts[fontId]];
        pos++;
        cellWidths[fontId] = 0;
        pos++;
        for (; data[pos] != 13; pos++) {
            // Digits build up in decimal: for "12" the width goes 0, then 1, then 12.
            cellWidths[fontId] = 10 * cellWidths[fontId] + (data[pos] - 48);
        }

        pos++;
        cellHeights[fontId] = 0;
        pos++;
        for (; data[pos] != 13; pos++) {
            cellHeights[fontId] = 10 * cellHeights[fontId] + (data[pos] - 48);
        }

        pos++;
        columns[fontId] = 0;
        pos++;
        for (; data[pos] != 13; pos++) {
            columns[fontId] = 10 * columns[fontId] + (data[pos] - 48);
        }

        pos++;
        // After the columns field, pos stands on the LF. The pos++ at the start of each pass skips
        // it for the first advance and the separating space for later ones.
        for (int i = 0; i < charCounts[fontId]; i++) {
            advances[fontId][i] = 0;
            pos++;
            for (; data[pos] != 32 && data[pos] != 13; pos++) {
                advances[fontId][i] = 10 * advances[fontId][i] + (data[pos] - 48);
            }
        }
    }

    public static void setFont(int currentFont) {
        TextRenderer.currentFont = currentFont;
    }

    public static void setSpacing(int spacing) {
        TextRenderer.spacing = spacing;
    }

    public static void setLineGap(int lineGap) {
        TextRenderer.lineGap = lineGap;
    }

    public static int getLineHeight() {
        // Vertical step between wrapped lines: cell height plus lineGap.
        return cellHeights[currentFont] + lineGap;
    }

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * With clipEnabled, the cell is intersected with the saved clip. For example, a saved x of 0
     * and width of 100 with a cell at x 95 and width 10 gives x 95 and width 5.
     */
    private static void setClip(int x, int y, int width, int height) {
        if (clipEnabled) {
            int x2 = max(x, savedClipX);
            int width2 = min(savedClipX + savedClipWidth - x2, x + width - x2);
            int y2 = max(y, savedClipY);
            int height2 = min(savedClipY + savedClipHeight - y2, y + height - y2);
            graphics.setClip(x2, y2, width2, height2);
        } else {
            graphics.setClip(x, y, width, height);
        }
    }

    private static int min(int a, int b) {
        return a >= b ? b : a;
    }

    private static int max(int a, int b) {
        return a <= b ? b : a;
    }

    private static int getAdvance(char ch) {
        return advances[currentFont][glyphIndex(ch)];
    }

    /**
     * Spacing is counted after every character, the last one included, so the width matches how
     * far drawString moves the cursor.
     */
    public static int getStringWidth(String str) {
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += getAdvance(str.charAt(i)) + spacing;
        }
        return width;
    }

    /**
     * Characters missing from the character set fall back to glyph 0, so they draw and measure as
     * the first glyph.
     */
    private static int glyphIndex(int ch) {
        int pos;
        if ((pos = charSets[currentFont].indexOf(ch)) < 0) {
            return 0;
        } else {
            return pos;
        }
    }

    public static void drawString(String str, int x, int y, int anchor) {
        // The caller's clip is saved first because each glyph narrows it, and it is restored at
        // the end.
        savedClipX = graphics.getClipX();
        savedClipY = graphics.getClipY();
        savedClipWidth = graphics.getClipWidth();
        savedClipHeight = graphics.getClipHeight();
        int cursorX = x;
        // HCENTER centres on x, RIGHT right-aligns; otherwise x is the left edge.
        if ((anchor & Graphics.HCENTER) != 0) {
            cursorX -= getStringWidth(str) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            cursorX -= getStringWidth(str);
        }
        for (int i = 0; i < str.length(); i++) {
            int pos = glyphIndex(str.charAt(i));
            // Spaces are not drawn but still advance the cursor by their glyph's advance, or by
            // glyph 0's if space is not in the set.
            if (str.charAt(i) != ' ') {
                setClip(cursorX, y, cellWidths[currentFont], cellHeights[currentFont]);
                // For example, with 16 columns and 8x10 cells, glyph 35 is at row 2, column 3. The
                // sheet is drawn 24 pixels left of the cursor and 20 up, and the clip shows only
                // that cell.
                int row = pos / columns[currentFont];
                int col = pos % columns[currentFont];
                int drawX = cursorX - col * cellWidths[currentFont];
                int drawY = y - row * cellHeights[currentFont];
                graphics.drawImage(images[currentFont], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            }
            cursorX += advances[currentFont][pos] + spacing;
        }
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    // Moves the next line that fits into maxWidth from lines[1] to lines[0].
    private static void wrapLine(String[] lines, int maxWidth) {
        int charIdx = 0;
        int lastSpaceIdx = 0;
        boolean breakLine = false;
        // Leading spaces of the remaining text are dropped first.
        for (charIdx = 0; charIdx < lines[1].length() && lines[1].charAt(charIdx) == ' '; charIdx++) {
            ;
        }
        lines[1] = lines[1].substring(charIdx);
        int lineWidth = 0;
        int charAdvance = 0;
        // Scans until the text ends, a newline is met or the running width passes maxWidth,
        // remembering the last space as the break point.
        for (charIdx = 0; charIdx < lines[1].length(); charIdx++) {
            if (lines[1].charAt(charIdx) == ' ') {
                lastSpaceIdx = charIdx;
            }
            if (lines[1].charAt(charIdx) == '\n') {
                lastSpaceIdx = charIdx;
                breakLine = true;
                break;
            }
            charAdvance = getAdvance(lines[1].charAt(charIdx));
            if ((lineWidth += charAdvance + spacing) > maxWidth) {
                break;
            }
        }

        // All the text fits, so it becomes the whole line and nothing remains.
        if (charIdx >= lines[1].length()) {
            lines[0] = lines[1];
            lines[1] = "";
            return;
        }
        // Breaks at the last space or newline and drops that character. A leading space was
        // already stripped, so 0 means none was found, and then the text is cut at the character
        // that overflowed, which starts the next line.
        if (lastSpaceIdx != 0 || breakLine) {
            lines[0] = lines[1].substring(0, lastSpaceIdx);
            lines[1] = lines[1].substring(lastSpaceIdx + 1);
        } else {
            lines[0] = lines[1].substring(0, charIdx);
            lines[1] = lines[1].substring(charIdx);
        }
    }

    public static void setBox(int x, int y, int width, int height) {
        boxX = x;
        boxY = y;
        boxWidth = width;
        boxHeight = height;
    }

    /**
     * startY is relative to boxY and may be negative to scroll, in which case lines above the box
     * are wrapped but not drawn. With fullLine, only lines wholly inside the box are drawn;
     * otherwise lines cut by either edge are drawn too and trimmed by the box clip.
     */
    public static void drawWrapped(String str, int startY, int anchor, boolean fullLine) {
        int x = boxX;
        int y = boxY + startY;
        int bottomY = boxY + boxHeight;
        savedClipX = graphics.getClipX();
        savedClipY = graphics.getClipY();
        savedClipWidth = graphics.getClipWidth();
        savedClipHeight = graphics.getClipHeight();
        // Local copies are needed because each drawString call overwrites the saved clip fields
        // with the box clip.
        int clipX = savedClipX;
        int clipY = savedClipY;
        int clipWidth = savedClipWidth;
        int clipHeight = savedClipHeight;
        setClip(boxX, boxY, boxWidth, boxHeight);
        String[] lines = new String[2];
        lines[0] = "";
        lines[1] = str;
        // The anchor is passed on to drawString, so x moves to the box centre or right edge to
        // match.
        if ((anchor & Graphics.HCENTER) != 0) {
            x += boxWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += boxWidth;
        }
        if (fullLine) {
            // The loop runs to the box bottom even after the text is used up, and later lines are
            // empty strings that draw nothing.
            for (; y + getLineHeight() <= bottomY; y += getLineHeight()) {
                wrapLine(lines, boxWidth);
                if (y >= boxY) {
                    drawString(lines[0], x, y, anchor);
                }
            }

        } else {
            for (; y <= bottomY; y += getLineHeight()) {
                wrapLine(lines, boxWidth);
                if (y + getLineHeight() > boxY) {
                    drawString(lines[0], x, y, anchor);
                }
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * A CR byte is dropped and the byte after it is taken in its place, so a CR LF pair yields
     * just the LF; a CR must not be the last byte.
     */
    public static String decodeString(byte buffer[]) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            char ch;
            if ((ch = decodeChar(buffer[i])) == '\r') {
                ch = decodeChar(buffer[++i]);
            }
            result.append(ch);
        }
        return new String(result);
    }
}
