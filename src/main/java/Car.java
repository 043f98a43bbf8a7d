/**
 * A fish in the fishing scene: its species, weight, reward and strength, and where it swims in
 * the 512 x 512 field in front of the angler, who stands at (256, 512). A free fish swims by its
 * direction; the hooked one (in phase 8) by the action FishingScreen sets, until it tires.
 */
public final class Car {
    /**
     * Updates a fish waits after a missed bite before it may bite again.
     */
    public static final int escapeDelay = 100;

    /**
     * Headings and actions 0 to 7 as steps on each axis: 0 up, away from the angler, then
     * clockwise to 7, up and left.
     */
    private static final byte[] STEP_X = {0, 1, 1, 1, 0, -1, -1, -1};

    private static final byte[] STEP_Y = {-1, -1, 0, 1, 1, 1, 0, -1};

    /**
     * Weight range in ounces and level (1 to 4) of each species.
     */
    private static final short[] MIN_WEIGHT = {48, 16, 320, 16, 32, 64, 16, 240, 32};

    private static final short[] MAX_WEIGHT = {320, 96, 960, 128, 240, 400, 80, 1280, 192};

    private static final byte[] LEVEL = {2, 1, 4, 1, 2, 3, 1, 4, 2};

    private final FishingScreen host;

    private final byte species;

    private final int weight;

    private int x;

    private int y;

    private byte directionX;

    private byte directionY;

    private int drift;

    private byte heading;

    private byte action;

    /**
     * The fish's strength: it fights while it has some left.
     */
    private int bite;

    private int timer;

    private boolean active = true;

    public Car(FishingScreen host, byte species, byte index) {
        this.host = host;
        this.species = species;
        weight = MIN_WEIGHT[species] + Game.random(MAX_WEIGHT[species] - MIN_WEIGHT[species] + 1);
        bite = 10 + 10 * LEVEL[species];
        x = Game.random(513);
        y = Game.random(449);
        turn();
    }

    public void update() {
        int dx;
        int dy;
        if (host.getPlayer().getPhase() == 8) {
            int speed = bite > 0 ? 1 + LEVEL[species] / 2 : 0;
            dx = STEP_X[action] * speed;
            dy = STEP_Y[action] * speed;
        } else {
            if (Game.random(20) == 0) {
                turn();
            }
            // Turns back at the edges of the field.
            if (x + directionX < 0 || x + directionX > 512) {
                directionX = (byte) -directionX;
            }
            if (y + directionY < 0 || y + directionY > 512) {
                directionY = (byte) -directionY;
            }
            dx = directionX;
            dy = directionY;
        }
        x = Math.min(512, Math.max(0, x + dx));
        y = Math.min(512, Math.max(0, y + dy));
        drift = dy;
        for (byte h = 0; h < 8; h++) {
            if (STEP_X[h] == sign(dx) && STEP_Y[h] == sign(dy)) {
                heading = h;
            }
        }
    }

    private void turn() {
        directionX = (byte) (Game.random(5) - 2);
        directionY = (byte) (Game.random(5) - 2);
    }

    private static int sign(int n) {
        return n > 0 ? 1 : n < 0 ? -1 : 0;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * The weight in ounces.
     */
    public int getWeight() {
        return weight;
    }

    public byte getSpecies() {
        return species;
    }

    /**
     * The dollars the fish is worth: more for a heavier fish and a higher level.
     */
    public int getReward() {
        return 10 + weight * LEVEL[species] * 5 / 16;
    }

    public int getLevel() {
        return LEVEL[species];
    }

    public int getBite() {
        return bite;
    }

    public void setBite(int bite) {
        this.bite = bite;
    }

    /**
     * How long the fish can be fought before it is lost, in clock seconds.
     */
    public int getMaxTime() {
        return 60 + 30 * LEVEL[species];
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public void setDirectionX(byte directionX) {
        this.directionX = directionX;
    }

    public void setDirectionY(byte directionY) {
        this.directionY = directionY;
    }

    /**
     * The vertical direction of the last move: below 0 is away from the angler.
     */
    public int getDrift() {
        return drift;
    }

    /**
     * The heading of the last move, 0 to 7 as the actions.
     */
    public int getHeading() {
        return heading;
    }

    public void setAction(byte action) {
        this.action = action;
    }
}
