import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * Draws on a javax.microedition.lcdui.Graphics, with images by number: image n is the resource
 * "/n.png", loaded once. The clip a drawing sets stays until a caller sets another.
 */
public class Renderer {
    private static final Image[] images = new Image[41];

    private static final int TOP_LEFT = javax.microedition.lcdui.Graphics.TOP
            | javax.microedition.lcdui.Graphics.LEFT;

    protected final javax.microedition.lcdui.Graphics g;

    public Renderer(javax.microedition.lcdui.Graphics g) {
        this.g = g;
    }

    static Image image(int id) {
        if (images[id] == null) {
            try {
                images[id] = Image.createImage("/" + id + ".png");
            } catch (IOException e) {
                throw new IllegalStateException("image " + id + ": " + e);
            }
        }
        return images[id];
    }

    public final void drawImage(int id, int x, int y) {
        g.drawImage(image(id), x, y, TOP_LEFT);
    }

    /**
     * Shows the w x h rectangle at (x, y) of the image drawn at (x + offX, y + offY); the clip is
     * left on that rectangle.
     */
    public final void drawRegion(int id, int x, int y, int w, int h, int offX, int offY) {
        g.setClip(x, y, w, h);
        g.drawImage(image(id), x + offX, y + offY, TOP_LEFT);
    }

    /**
     * The same piece as drawRegion, mirrored: 8192 left to right, 16384 top to bottom, both for
     * 24576.
     */
    public final void drawTransformed(int id, int x, int y, int w, int h, int offX, int offY,
            int flags) {
        Image image = image(id);
        g.setClip(x, y, w, h);
        // The part of the piece that lies on the image, in image coordinates.
        int left = Math.max(0, -offX);
        int top = Math.max(0, -offY);
        int right = Math.min(image.getWidth(), w - offX);
        int bottom = Math.min(image.getHeight(), h - offY);
        if (right <= left || bottom <= top) {
            return;
        }
        boolean acrossX = (flags & 8192) != 0;
        boolean acrossY = (flags & 16384) != 0;
        // Sprite transforms: 2 mirrors left to right, 1 top to bottom, 3 (a half turn) both.
        int transform = (acrossX ? 2 : 0) + (acrossY ? 1 : 0);
        g.drawRegion(image, left, top, right - left, bottom - top, transform,
                acrossX ? x + w - right - offX : x + left + offX,
                acrossY ? y + h - bottom - offY : y + top + offY, TOP_LEFT);
    }

    public final int getImageWidth(int id) {
        return image(id).getWidth();
    }

    public final int getImageHeight(int id) {
        return image(id).getHeight();
    }

    public final void setColor(int rgb) {
        g.setColor(rgb);
    }

    public final void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public final void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public final void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }
}
