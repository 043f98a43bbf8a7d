import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas. It paints the current screen into a 128 x 128 image that keeps its pixels
 * from frame to frame and shows that image, passes the keys on to the current screen, and runs
 * the frame loop: GameData.FPS frames a second, each run serially with the key events and paints,
 * and each painted before it is updated.
 */
public final class MainCanvas extends Canvas implements Runnable {
    private final Game game;

    private final FishingMenuScreen menu;

    private final FishingScreen fishing;

    private final Image buffer = Image.createImage(128, 128);

    private final Graphics graphics = new Graphics(buffer.getGraphics());

    private volatile Thread loop;

    private volatile boolean framePending;

    /**
     * When the next frame is due, in milliseconds.
     */
    private volatile long nextFrame;

    public MainCanvas(Game game, FishingMenuScreen menu, FishingScreen fishing) {
        this.game = game;
        this.menu = menu;
        this.fishing = fishing;
    }

    final void start(final Display display) {
        loop = new Thread() {
            public void run() {
                reset();
                while (loop == this) {
                    if (!framePending) {
                        framePending = true;
                        display.callSerially(MainCanvas.this);
                    }
                    nextFrame += 1000 / GameData.FPS;
                    long wait = nextFrame - System.currentTimeMillis();
                    try {
                        Thread.sleep(wait > 0 ? wait : 1);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        loop.start();
    }

    final void stop() {
        loop = null;
    }

    /**
     * Starts the timing anew, so that frames lost to slow work are not made up in a burst.
     */
    public final void reset() {
        nextFrame = System.currentTimeMillis();
    }

    /**
     * One frame: the current screen is painted, then updated (the tips' 200 ms steps are timed
     * by the paint first and the update after).
     */
    public final void run() {
        framePending = false;
        repaint();
        serviceRepaints();
        if (game.getState() == 6) {
            fishing.update();
        } else {
            menu.tick();
        }
    }

    /**
     * Blanks the off-screen image.
     */
    public final void clear() {
        graphics.setColor(0);
        graphics.setClip(0, 0, 128, 128);
        graphics.fillRect(0, 0, 128, 128);
    }

    protected final void paint(javax.microedition.lcdui.Graphics g) {
        if (game.getState() == 6) {
            fishing.render(graphics);
        } else {
            menu.paint(graphics);
        }
        g.drawImage(buffer, 0, 0, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    protected final void keyPressed(int keyCode) {
        if (game.getState() == 6) {
            fishing.onKeyPressed(keyCode);
        } else {
            menu.onKeyPress(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        if (game.getState() == 6) {
            fishing.onKeyReleased(keyCode);
        } else {
            menu.onKeyRelease(keyCode);
        }
    }

    protected final void hideNotify() {
        if (game.getState() == 6) {
            fishing.returnToMap();
        } else {
            menu.silence();
        }
    }

    protected final void showNotify() {
        if (game.getState() == 6) {
            fishing.resetPanels();
        } else {
            menu.reset();
            menu.refresh();
        }
    }
}
