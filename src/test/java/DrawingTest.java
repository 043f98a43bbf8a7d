/*
 * Draws a panel, wrapped and aligned text, and mirrored image regions through Renderer onto a
 * fresh 128 x 128 image, then reads single pixels back to check where each drawing starts and
 * stops. A white pixel just past each edge shows that the drawing ends there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

/**
 * Panels, text and mirrored regions land where the code puts them, on an off-screen image.
 */
public class DrawingTest extends GameHarness {
    private Image image;

    private Renderer g;

    @Before
    public void makeImage() {
        image = Image.createImage(128, 128);
        g = new Renderer(image.getGraphics());
    }

    /**
     * Reads one pixel and drops the alpha byte, so the checks compare plain 0xRRGGBB values.
     */
    int at(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void panelAndWrappedTextLandWhereTheCodePutsThem() {
        // At (10, 20), 60 wide and 40 high, the panel covers columns 10 to 69 (10 + 60 - 1) and
        // rows 20 to 59, so columns 9 and 70 stay white.
        FishingMenuScreen.drawPanel(g, 0, 10, 20, 60, 40);
        assertEquals(0x555b50, at(10, 20));
        assertEquals(0x555b50, at(69, 59));
        assertEquals(0x1f231a, at(17, 20));
        assertEquals(0xe3f78a, at(17, 21));
        assertEquals(0xf9fde7, at(40, 40));
        assertEquals(0xffffff, at(9, 20));
        assertEquals(0xffffff, at(70, 59));

        BitmapFont font = new BitmapFont((short) 2, GameData.FONT_GLYPHS, (byte) 10,
                GameData.FONT_WIDTHS);
        // Lines break at spaces and at each newline; a word wider than a line breaks at its edge.
        assertArrayEquals(new String[] {"Hi", "there", "", "you", "Missi", "ssipp", "i"},
                font.wrap("Hi there\n\nyou Mississippi".toCharArray(), font.stringWidth("there")));
        int width = font.stringWidth("Hi");
        // Anchor 2 right-aligns: the text fills columns 100 - width to 99 and rows 80 to 89, so x
        // = 100 and row 90 stay white.
        font.drawAligned(g, 100, 80, "Hi", (byte) 2);
        assertEquals(0x303030, at(100 - width, 80));
        assertEquals(0x303030, at(99, 89));
        assertEquals(0xffffff, at(100, 80));
        assertEquals(0xffffff, at(99 - width, 80));
        assertEquals(0xffffff, at(99, 90));
        // Anchor 1 centres: the text starts at 64 - width / 2, so a width of 10 starts it at
        // column 59.
        font.drawAligned(g, 64, 100, "Hi", (byte) 1);
        assertEquals(0x303030, at(64 - width / 2, 100));
        assertEquals(0xffffff, at(63 - width / 2, 100));
    }

    @Test
    public void mirroredRegionsLandMirrored() {
        // A 7 x 13 image: column 0 red, row 4 green, the rest blue.
        int[] rgb = new int[7 * 13];
        // i % 7 is the column and i / 7 the row; the column test comes first, so cell (0, 4) is
        // red.
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = i % 7 == 0 ? 0xff0000 : i / 7 == 4 ? 0x00ff00 : 0x0000ff;
        }
        ((Image[]) get(Renderer.class, "images"))[9] = Image.createRGBImage(rgb, 7, 13, false);

        // The 6 x 9 piece from (0, 4) of the image.
        g.drawRegion(9, 10, 10, 6, 9, 0, -4);
        assertEquals(0xff0000, at(10, 12));
        assertEquals(0x00ff00, at(12, 10));
        assertEquals(0x0000ff, at(15, 12));
        assertEquals(0xffffff, at(16, 12));
        // 8192 mirrors left to right, moving red to the last column, 35; 16384 mirrors top to
        // bottom, moving green to row 18; 24576, their sum, does both.
        g.drawTransformed(9, 30, 10, 6, 9, 0, -4, 8192);
        assertEquals(0xff0000, at(35, 12));
        assertEquals(0x0000ff, at(30, 12));
        assertEquals(0x00ff00, at(32, 10));
        g.drawTransformed(9, 50, 10, 6, 9, 0, -4, 16384);
        assertEquals(0x00ff00, at(52, 18));
        assertEquals(0x0000ff, at(52, 10));
        assertEquals(0xff0000, at(50, 12));
        g.drawTransformed(9, 70, 10, 6, 9, 0, -4, 24576);
        assertEquals(0xff0000, at(75, 12));
        assertEquals(0x00ff00, at(72, 18));
        assertEquals(0xffffff, at(76, 12));
    }
}
