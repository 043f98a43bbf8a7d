/**
 * The Renderer under the names that FishingScreen and GameScene draw with, and the shapes they
 * add.
 */
public final class Graphics extends Renderer {
    public Graphics(javax.microedition.lcdui.Graphics g) {
        super(g);
    }

    public void drawSprite(int id, int x, int y) {
        drawImage(id, x, y);
    }

    public void drawSprite(int id, int x, int y, int w, int h, int offX, int offY) {
        drawRegion(id, x, y, w, h, offX, offY);
    }

    /**
     * The flags pick the mirroring as in drawTransformed; with 0 it shows the same piece as the
     * seven-argument form.
     */
    public void drawSprite(int id, int x, int y, int w, int h, int offX, int offY, int flags) {
        drawTransformed(id, x, y, w, h, offX, offY, flags);
    }

    public void setRgb(int r, int g, int b) {
        // The parameter g hides the field, so this.g names the wrapped lcdui Graphics, while the
        // bare g passes the green component.
        this.g.setColor(r, g, b);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        g.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        g.drawRoundRect(x, y, w, h, arcW, arcH);
    }

    public void fillOval(int x, int y, int w, int h) {
        // A full arc from 0 to 360 degrees fills the whole ellipse inside the w x h box.
        g.fillArc(x, y, w, h, 0, 360);
    }

    /**
     * Fills the triangle of the first three points.
     */
    public void fillPolygon(int[] xs, int[] ys) {
        g.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
    }

    public void drawPolygon(int[] xs, int[] ys) {
        for (int i = 0; i < xs.length; i++) {
            // The modulo wraps the last point back to the first, so the outline closes: with three
            // points, i = 2 joins point 2 to point 0.
            int next = (i + 1) % xs.length;
            g.drawLine(xs[i], ys[i], xs[next], ys[next]);
        }
    }
}
