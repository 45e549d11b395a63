/*
 * Tests TextRenderer's font parsing, measurement, wrapping, anchors and single-byte decoding. The
 * font is a small text-only one with no glyph sheet, and draws are recorded by a Graphics subclass
 * instead of shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class TextRendererTest {
    /** Writes each glyph drawn into its line, read back from the cell and the sheet offset. */
    static final class Recorder extends Graphics {
        final StringBuffer text = new StringBuffer();
        final StringBuffer cells = new StringBuffer();
        /**
         * The clip starts large, so a string drawn without a box is still recorded.
         */
        int clipX, clipY, clipWidth = 1000, clipHeight = 1000, lastY = Integer.MIN_VALUE;

        public void setClip(int x, int y, int width, int height) {
            clipX = x;
            clipY = y;
            clipWidth = width;
            clipHeight = height;
        }

        public int getClipX() { return clipX; }
        public int getClipY() { return clipY; }
        public int getClipWidth() { return clipWidth; }
        public int getClipHeight() { return clipHeight; }

        public void drawImage(Image image, int x, int y, int anchor) {
            // Each glyph is drawn with the clip set to its cell. A change of clipY between two
            // glyphs means a new line, marked with |.
            if (lastY != Integer.MIN_VALUE && clipY != lastY)
                text.append('|');
            lastY = clipY;
            cells.append(clipX).append(' ');
            // With 9 glyphs in 16 columns, all glyphs sit in row 0. The column found from cell
            // left minus image x, divided by the cell width, is therefore the glyph index.
            text.append(TextRenderer.charSets[0].charAt((clipX - x) / TextRenderer.cellWidths[0]));
        }
    }

    @Before
    public void loadFont() {
        // Charset " abcdefgh" then cell 6x8, 16 columns, and the advances.
        TextRenderer.loadFont(" abcdefgh\r\n6\r\n8\r\n16\r\n3 5 6 6 6 6 6 6 6\r\n".getBytes(), null, 0);
        TextRenderer.setFont(0);
        TextRenderer.setSpacing(0);
        TextRenderer.setLineGap(0);
    }

    @Test
    public void fontDataIsParsedAndMeasured() {
        assertEquals(9, TextRenderer.charCounts[0]);
        assertEquals(8, TextRenderer.getLineHeight());
        assertEquals(16, TextRenderer.columns[0]);
        // Spacing is 0, so the width is the plain sum of advances.
        assertEquals(5 + 3 + 6, TextRenderer.getStringWidth("a b"));
        // A character missing from the set measures as glyph 0.
        assertEquals(3, TextRenderer.getStringWidth("z"));
    }

    @Test
    public void wrappingBreaksAtTheLastSpaceAndAtNewlines() {
        final Recorder graphics = new Recorder();
        TextRenderer.setGraphics(graphics);
        // "ab cd" measures 5 + 6 + 3 + 6 + 6 = 26 and just fits the 26 px box, so "efgh" moves
        // down and the newline starts the third line. The recorded text has no spaces, so space
        // glyphs are never drawn.
        TextRenderer.setBox(0, 0, 26, 100);
        TextRenderer.drawWrapped("ab cd efgh\nab", 0, 0, true);
        assertEquals("abcd|efgh|ab", graphics.text.toString());
    }

    @Test
    public void anchorsPlaceTheString() {
        final Recorder centred = new Recorder();
        TextRenderer.setGraphics(centred);
        TextRenderer.drawString("bc", 50, 0, Graphics.HCENTER);
        // "bc" is 12 px wide, so HCENTER puts its cells at 50 - 6 = 44 and 50.
        assertEquals("44 50 ", centred.cells.toString());
        final Recorder right = new Recorder();
        TextRenderer.setGraphics(right);
        TextRenderer.drawString("bc", 50, 0, Graphics.RIGHT);
        // RIGHT ends the string at 50, so its cells start at 38 and 44.
        assertEquals("38 44 ", right.cells.toString());
    }

    @Test
    public void singleByteCyrillicIsDecoded() {
        final byte[] bytes = {(byte) 0xC0, (byte) 0xFF, (byte) 0xA8, (byte) 0xB8, (byte) 0xB9, 'A', 13, 10};
        // The trailing 13 and 10 decode to a single newline.
        assertEquals("АяЁё№A\n", TextRenderer.decodeString(bytes));
    }
}
