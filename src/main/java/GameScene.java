/**
 * Runs a fishing view on a 0..512 grid. It tracks a float position, the float's distance from the
 * point (256, 512), a line length and a speed value, and draws them scaled onto a 128 by 128
 * screen. onKeyPressed and onKeyReleased only set held and tapped flags; the next update() reads
 * those flags, moves the float (phase 6) or the host's hooked fish (phase 8), and then clears
 * them. update() also works out pose, mirroring, tilt and the animation counters that render()
 * later reads, so each frame should call update() before render(). In phase 8 a rating, scored on
 * a timer, sets the speed that the gauge shows.
 */
public final class GameScene
{
  /**
   * Compared with distance in phase 8. Each key press there moves it by 7, and it stays between 0
   * and maxLineLength.
   */
  private short lineLength;
  /**
   * The argument is 512 * 512 * 2, the same sum of squares that update() builds when both offsets
   * are 512, so this caps lineLength at that diagonal's distance.
   */
  private static final short maxLineLength = (short) FishingScreen.sqrtFixed(524288);
  /**
   * Float position on the 0..512 grid. Drawing code scales it by 128 / 512, and steer keeps floatX
   * between 0 and 512.
   */
  private short floatX;
  private short floatY;
  /**
   * Recomputed at the start of every update, then shown as the DISTANCE text and used to size the
   * ripple.
   */
  private short distance;
  private FishingScreen host;
  private GameData data;
  /**
   * Stays null until the first phase 8 update assigns it.
   */
  private Car hookedFish;
  /**
   * Fill level of the speed gauge, out of 200.
   */
  private short speed;
  /**
   * Starts at 50 and never drops below 0 after a rating step.
   */
  private short rating = 50;
  /**
   * Added to rating to form speed. Key presses in phase 8 keep it between 0 and 100.
   */
  private short bonusBase = 50;
  /**
   * Frame counter that wraps at 3600. Its remainders by 4, 8 and 20 drive the animation cycles.
   */
  private int tick;
  /**
   * Horizontal pixel offset added to every sprite. A step sets it to ±32 (float) or ±21 (fish),
   * and the wobble sets ±2.
   */
  private int tilt = 0;
  /**
   * 1 after a step that raised the x position, 2 after a step that lowered it, 0 otherwise.
   */
  private byte turnDir;
  /**
   * Index of the animated sprite row. It cycles 4, 5, 6, then back to 4.
   */
  private byte frame = 6;
  /**
   * Row of SPRITE_DATA used for the body sprite. At 1, the oval is skipped.
   */
  private byte pose;
  private boolean mirrored;
  /**
   * Set by onKeyPressed, which also clears the opposite flag of the same pair.
   */
  private boolean leftHeld = false;
  private boolean rightHeld = false;
  private boolean liftHeld = false;
  private boolean dropHeld = false;
  /**
   * Set on key release. After that, a held key can still make one step, but only if its count is
   * still 0.
   */
  public boolean leftTapped = false;
  public boolean rightTapped = false;
  public boolean upTapped = false;
  public boolean downTapped = false;
  /**
   * Steps taken while a key is held. The counts reset when a release is handled.
   */
  public int leftCount = 0;
  public int rightCount = 0;
  public int upCount = 0;
  public int downCount = 0;
  /**
   * A down press in phase 8 sets cooldown to this value.
   */
  private byte cooldownMax = 10;
  /**
   * Counts down by one per update and stops at -1. Any value of 0 or more selects the active pose.
   */
  private byte cooldown;
  /**
   * Goes up to 40 in phase 6. render() shows the intro while it is below 20.
   */
  private int introFrames;
  // Sprite entries: source x, source y, width, height, anchor x, anchor y
  private static final byte[][] SPRITE_DATA = { { 0, 60, 17, 14, 9, 14 }, { 0, 0, 7, 60, 4, 60 }, { 7, 0, 12, 59, 8, 59 }, { 19, 0, 18, 53, 15, 52 }, { 17, 60, 5, 12, -7, 14 }, { 22, 60, 5, 5, -7, 14 }, { 27, 56, 5, 9, -7, 18 } };
  private BitmapFont font;

  /**
   * Starts the float at (266, 0) with distance and lineLength both at 512. The font is built from
   * the GameData glyph tables.
   */
  public GameScene( FishingScreen host )
  {
    this.cooldown = this.cooldownMax;

    this.host = host;
    this.data = host.getPlayer();
    this.font = new BitmapFont( (short) 2, GameData.FONT_GLYPHS, (byte) 10, GameData.FONT_WIDTHS );
    this.distance = 512;
    this.floatX = 266;
    this.floatY = 0;
    this.lineLength = 512;
    this.speed = 100;
    this.introFrames = 0;
  }

  public final void update()
  {
    this.mirrored = false;

    // Distance from the point (256, 512). It is computed before mode 8 copies the hooked fish's
    // position, so in that mode it uses the previous update's position. At the start, (266, 0)
    // gives a sum of 100 + 262144.
    this.distance = (short) FishingScreen.sqrtFixed( ( 256 - this.floatX ) * ( 256 - this.floatX ) + ( 512 - this.floatY ) * ( 512 - this.floatY ) );

    switch( this.data.getPhase() )
    {
    // turnDir is cleared before steer, so it stays non-zero only on an update where a step
    // happens.
    case 6:
      this.turnDir = 0;
      steer();

      if( this.introFrames >= 40 ) {
        break;
      }

      this.introFrames += 1; break;
    case 8:
      // Must run before steerHookedFish, which reads the hookedFish field this call assigns.
      updateFromHookedFish();
      steerHookedFish();
      break;
    }

    switch( this.data.getPhase() )
    {
    case 6:
      this.mirrored = false;

      // While drop is held and its release has not been consumed, the frame advances on every
      // fourth tick.
      if( ( this.dropHeld ) && ( ( !this.downTapped ) || ( ( this.downTapped ) && ( this.downCount == 0 ) ) ) && ( this.tick % 4 == 0 ) )
      {
        this.frame = (byte) (this.frame + 1);

        if( this.frame > 6 ) {
          this.frame = 4;
        }
      }
      // A step sets cooldown to 1. This update sees 1 and the next sees 0, so the active pose 3
      // lasts two updates before falling back at -1.
      if( this.turnDir == 1 )
      {
        if( this.cooldown >= 0 )
        {
          this.pose = 3;
        }
        else {
          this.pose = 2;
          this.mirrored = true;
        }
      }
      else if( this.turnDir == 2 )
      {
        if( this.cooldown >= 0 )
        {
          this.pose = 3;
          this.mirrored = true;
        }
        else {
          this.pose = 2;
        }
      }
      else if( this.cooldown >= 0 )
      {
        this.pose = 2;
      }
      else {
        this.pose = 1;
      }

      break;
    // Phase 7 wobble: tick % 8 gives -2 at 0 and 4, +2 at 2 and 6, and 0 on odd ticks.
    case 7:
      if( ( this.tick % 8 == 0 ) || ( this.tick % 8 == 4 ) )
      {
        this.tilt = -2;
      }
      else if( ( this.tick % 8 == 2 ) || ( this.tick % 8 == 6 ) )
      {
        this.tilt = 2;
      }
      else {
        this.tilt = 0;
      }
      break;
    // The left test mirrors the existing example: at tilt 0, floatX 192 gives 48, which is at most
    // 49, so turnDir becomes 2.
    case 8:
      this.mirrored = false;

      // floatX * 128 / 512 maps the 0..512 range onto 128 screen pixels. At tilt 0, floatX 320
      // gives 80, which is at least 79, so turnDir becomes 1.
      if( this.floatX * 128 / 512 >= 64 + this.tilt + 15 )
      {
        this.turnDir = 1;
      }
      else if( this.floatX * 128 / 512 <= 64 + this.tilt - 15 )
      {
        this.turnDir = 2;
      }
      else {
        this.turnDir = 0;
      }

      if( this.turnDir == 1 )
      {
        this.mirrored = true;

        if( this.cooldown >= 0 )
        {
          this.pose = 3;
        }
        else {
          this.pose = 2;
        }

      }
      else if( this.turnDir == 2 )
      {
        if( this.cooldown >= 0 )
        {
          this.pose = 3;
        }
        else {
          this.pose = 2;
        }

      }
      else if( this.cooldown >= 0 )
      {
        // With the fish centred, the active pose appears while a left or right key is held.
        if( ( !this.leftHeld ) && ( !this.rightHeld ) ) {
          this.pose = 2;
        }
        else {
          this.pose = 3;
        }
        if( ( this.leftHeld ) && ( ( !this.leftTapped ) || ( ( this.leftTapped ) && ( this.leftCount == 0 ) ) ) )
        {
          this.mirrored = true;
        }

      }
      else {
        this.pose = 1;
      }if( this.distance <= this.lineLength )
        break;
      // The wobble runs only when distance exceeds lineLength. Otherwise the break above leaves
      // tilt as the steps set it.
      if( ( this.tick % 8 == 0 ) || ( this.tick % 8 == 4 ) )
      {
        this.tilt = -2;
      }
      else if( ( this.tick % 8 == 2 ) || ( this.tick % 8 == 6 ) )
      {
        this.tilt = 2;
      }
      else {
        this.tilt = 0;
      }
      break;
    default:
      break;
    }

    // 3600 divides by 4, 8 and 20, so every tick-based cycle continues smoothly across the wrap.
    this.tick += 1;

    if( this.tick >= 3600 ) {
      this.tick -= 3600;
    }
    // Once cooldown reaches -1 the test fails, so it stays at -1 until something resets it.
    if( this.cooldown >= 0 ) this.cooldown = (byte) (this.cooldown - 1);
  }

  /**
   * Moves the float 8 units per update while a key is held: sideways for left or right, and down
   * for drop. A lift press only takes part in the clearing.
   */
  private void steer()
  {
    // Once a release has set the tapped flag, a key that has not stepped yet still gets exactly
    // one step. This way a short press moves the float 8 units.
    if( ( this.leftHeld ) && ( ( !this.leftTapped ) || ( ( this.leftTapped ) && ( this.leftCount == 0 ) ) ) )
    {
      this.floatX = (short) (this.floatX - 8);
      this.leftCount += 1;
      this.turnDir = 2;
      this.cooldown = 1;
      this.tilt = -32;
    }

    if( ( this.rightHeld ) && ( ( !this.rightTapped ) || ( ( this.rightTapped ) && ( this.rightCount == 0 ) ) ) )
    {
      this.floatX = (short) (this.floatX + 8);
      this.rightCount += 1;
      this.turnDir = 1;
      this.cooldown = 1;
      this.tilt = 32;
    }

    // Any horizontal release clears both directions. tilt and turnDir return to 0 in the same call
    // that made the last step.
    if( ( this.leftTapped ) || ( this.rightTapped ) )
    {
      this.leftCount = 0;
      this.rightCount = 0;
      this.leftTapped = false;
      this.leftHeld = false;
      this.rightTapped = false;
      this.rightHeld = false;
      this.tilt = 0;
      this.turnDir = 0;
    }

    if( ( this.dropHeld ) && ( ( !this.downTapped ) || ( ( this.downTapped ) && ( this.downCount == 0 ) ) ) )
    {
      this.floatY = (short) (this.floatY + 8);
      this.downCount += 1;
      this.cooldown = 1;
    }

    if( ( this.upTapped ) || ( this.downTapped ) )
    {
      this.upCount = 0;
      this.downCount = 0;
      this.upTapped = false;
      this.liftHeld = false;
      this.downTapped = false;
      this.dropHeld = false;
    }

    // Clamped after both moves. For example, floatX 4 after a left step becomes -4 and is set to
    // 0.
    if( this.floatX < 0 )
    {
      this.floatX = 0;
    }
    else if( this.floatX > 512 )
    {
      this.floatX = 512;
    }
  }

  /**
   * Same flag handling as steer, but it moves the hooked fish 2 units sideways with tilt ±21. The
   * vertical keys here only clear their flags.
   */
  private void steerHookedFish()
  {
    if( ( this.leftHeld ) && ( ( !this.leftTapped ) || ( ( this.leftTapped ) && ( this.leftCount == 0 ) ) ) )
    {
      this.hookedFish.setX(this.hookedFish.getX() - 2);
      this.leftCount += 1;
      this.turnDir = 2;
      this.cooldown = 1;
      this.tilt = -21;
    }

    if( ( this.rightHeld ) && ( ( !this.rightTapped ) || ( ( this.rightTapped ) && ( this.rightCount == 0 ) ) ) )
    {
      this.hookedFish.setX(this.hookedFish.getX() + 2);
      this.rightCount += 1;
      this.turnDir = 1;
      this.cooldown = 1;
      this.tilt = 21;
    }

    if( ( this.leftTapped ) || ( this.rightTapped ) )
    {
      this.leftCount = 0;
      this.rightCount = 0;
      this.leftTapped = false;
      this.leftHeld = false;
      this.rightTapped = false;
      this.rightHeld = false;
      this.tilt = 0;
      this.turnDir = 0;
    }

    if( this.hookedFish.getX() < 0 )
    {
      this.hookedFish.setX(0);
    } else if( this.hookedFish.getX() > 512 )
    {
      this.hookedFish.setX(512);
    }

    if( ( this.dropHeld ) && ( this.downTapped ) && ( this.downCount == 0 ) )
    {
      this.downCount = 0;
    }

    if( ( this.liftHeld ) && ( this.upTapped ) && ( this.upCount == 0 ) )
    {
      this.upCount = 0;
    }

    // A vertical release clears both vertical held flags and both counts.
    if( ( this.upTapped ) || ( this.downTapped ) )
    {
      this.upCount = 0;
      this.downCount = 0;
      this.upTapped = false;
      this.liftHeld = false;
      this.downTapped = false;
      this.dropHeld = false;
    }
  }

  /**
   * Copies the fish position into floatX and floatY and buckets its weight. For example, weight
   * 1500 is below 3000 but not below 1000, so it gives class 2.
   */
  private void updateFromHookedFish()
  {
    this.hookedFish = this.host.getHookedFish();
    this.floatX = (short) this.hookedFish.getX();
    this.floatY = (short) this.hookedFish.getY();

    int weightClass;

    if( this.hookedFish.getWeight() < 400 )
      weightClass = 0;
    else if( this.hookedFish.getWeight() < 1000 )
      weightClass = 1;
    else if( this.hookedFish.getWeight() < 3000 )
      weightClass = 2;
    else {
      weightClass = 3;
    }

    // The block runs when tick % RATING_INTERVAL is 0, 1 or 2, because integer division by 3 gives
    // 0 only there.
    if( this.tick % GameData.RATING_INTERVAL / 3 == 0 )
    {
      if( this.hookedFish.getBite() <= 0 )
      {
        this.rating = (short) (this.rating - 5);
      }
      else if( this.distance >= this.lineLength )
      {
        // Rising rate example: class 2 and level 3 give 2 + 1 + 1 plus Game.random(4).
        this.rating = (short) (this.rating + (byte) (weightClass + 1 + (this.hookedFish.getLevel() - 2) + Game.random(4)));
      }
      else {
        this.rating = (short) (this.rating - 2);
      }if( this.rating < 0 ) {
        this.rating = 0;
      }
      // Speed is rebuilt from rating and bonusBase, then nudged by 4 when lineLength and distance
      // differ by more than 10.
      this.speed = (short) (this.rating + this.bonusBase);

      // Example: rating 60 and bonusBase 50 give 110. If lineLength is 530 and distance is 512,
      // then 530 > 522 and speed becomes 106.
      if( this.lineLength > this.distance + 10 )
      {
        this.speed = (short) (this.speed - 4);
      }
      else if( this.lineLength < this.distance - 10 )
      {
        this.speed = (short) (this.speed + 4);
      }
    }if( ( this.hookedFish.getDrift() < 0 ) && ( this.lineLength < this.distance ) && ( SoundPlayer.isReady() ) )
    {
      // Checked on every phase 8 update, not only on rating ticks.
      SoundPlayer.play();
    }
  }

  public final void render( Graphics graphics )
  {
    byte mode = this.data.getPhase();

    if( ( this.introFrames < 20 ) && ( mode == 6 ) )
    {
      renderIntro( graphics );
      return;
    }

    // The ripple radius shrinks as distance grows: 512 gives 10, 256 gives 35, and 0 gives 60.
    if( mode != 9 )
    {
      int radius = 10 + 50 * (512 - this.distance) / 512;

      // Pulse over 20 ticks: full size for ticks 0–3 and 16–19, two thirds for 4–7 and 12–15, and
      // half for 8–11. For a radius of 35, that gives 23 and 17.
      if( this.tick % 20 >= 4 )
      {
        if( this.tick % 20 < 8 )
        {
          radius = 2 * radius / 3;
        }
        else if( this.tick % 20 < 12 )
        {
          radius /= 2;
        }
        else if( this.tick % 20 < 16 )
        {
          radius = 2 * radius / 3;
        }
      }int x;
      // In phase 8 the ripple follows floatX. Otherwise it is centred on screen x 64, and its y is
      // floatY scaled to half height below row 64.
      if( mode == 8 )
        x = (this.floatX - radius) * 128 / 512;
      else {
        x = 64 - radius * 128 / 512;
      }
      graphics.setColor( 14016485 );
      graphics.fillRoundRect( x, (this.floatY - radius / 2) * 128 / 512 / 2 + 64, radius * 2 * 128 / 512, radius * 128 / 512, radius * 2 * 128 / 512, radius * 128 / 512 );

      int halfRadius = radius / 2;

      if( this.tick % 20 < 4 )
      {
        // The inner ring appears only in ticks 0–3, at about three eighths of the radius. For a
        // radius of 35, halfRadius is 17 and innerRadius is 12.
        int innerRadius = 3 * halfRadius / 4;

        if( mode == 8 )
          x = (this.floatX - innerRadius) * 128 / 512;
        else {
          x = 64 - innerRadius * 128 / 512;
        }
        graphics.setColor( 14016485 );
        graphics.fillRoundRect( x, (this.floatY - innerRadius / 2) * 128 / 512 / 2 + 64, innerRadius * 2 * 128 / 512, innerRadius * 128 / 512, innerRadius * 2 * 128 / 512, innerRadius * 128 / 512 );
      }
    }

    renderSprites( graphics );

    if( this.data.getPhase() == 8 )
    {
      // Remaining time is the fish's maxTime minus the time elapsed since the cast started.
      String timerText = "TIMER " + Integer.toString(this.host.getHookedFish().getMaxTime() - (this.host.getTimeOfDay() - this.host.getCastStart()));
      this.font.drawText(graphics, 10, 42 - this.font.getLineHeight() * 2, timerText);
    }

    String distanceText;
    // Pads on the left to four characters, so 87 becomes "  87CM".
    for( distanceText = Integer.toString( this.distance ); distanceText.length() < 4; distanceText = " " + distanceText );
    distanceText = distanceText + "CM";

    this.font.drawText( graphics, 10, 42, "DISTANCE" );
    this.font.drawText( graphics, 10, 42 + this.font.getLineHeight(), distanceText );

    if( ( mode == 8 ) || ( mode == 9 ) ) renderSpeedGauge( graphics );
  }

  private void renderIntro( Graphics graphics )
  {
    // Both offsets shrink to 0 at introFrames 6. dx is 55 × (6 − f) / 6, so it is 55 at f = 0 and
    // 27 at f = 3. dy starts at −56.
    int dx = (63 - SPRITE_DATA[2][4]) * (6 - this.introFrames) / 6;
    int dy = -(128 - SPRITE_DATA[0][3] - SPRITE_DATA[2][5] + 1) * (6 - this.introFrames) / 6;

    // Frames 7 and later draw the base sprite 0 in place. Frames 0–5 draw it further below,
    // sliding with dy.
    if( this.introFrames > 6 )
    {
      graphics.drawSprite( 22, 64 - SPRITE_DATA[0][4] + this.tilt, 128 - SPRITE_DATA[0][5], SPRITE_DATA[0][2], SPRITE_DATA[0][3], -SPRITE_DATA[0][0], -SPRITE_DATA[0][1] );
    }

    graphics.setClip( 0, 0, 128, 128 );

    if( this.introFrames >= 20 ) return;

    if( this.introFrames > 6 )
    {
      // The ripple radius cycles with introFrames: frame 7 gives 24 and frame 10 drops back to 10.
      int radius = 10 + this.introFrames % 10 * 2;

      graphics.setColor( 14016485 );
      graphics.fillRoundRect( (this.floatX - radius) * 128 / 512, (this.floatY - radius / 2) * 128 / 512 / 2 + 64, radius * 2 * 128 / 512, radius * 128 / 512, radius * 2 * 128 / 512, radius * 128 / 512 );
    }

    // Frames 0–5 slide sprites 2 and 0 into place. Frames 6–7 draw sprite 2 with the extra 8192
    // argument, and frames 8–19 draw sprite 1.
    if( this.introFrames < 6 )
    {
      graphics.drawSprite( 22, 64 - SPRITE_DATA[2][4] - dx, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[2][5] + 1 - dy, SPRITE_DATA[2][2], SPRITE_DATA[2][3], -SPRITE_DATA[2][0], -SPRITE_DATA[2][1] );
      graphics.drawSprite( 22, 64 - SPRITE_DATA[0][4] + this.tilt - dx, 128 - SPRITE_DATA[0][5] - dy, SPRITE_DATA[0][2], SPRITE_DATA[0][3], -SPRITE_DATA[0][0], -SPRITE_DATA[0][1] );
    }
    else if( this.introFrames < 8 )
    {
      graphics.drawSprite( 22, 63 - (SPRITE_DATA[2][2] - SPRITE_DATA[2][4]) + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[2][5], SPRITE_DATA[2][2], SPRITE_DATA[2][3], -SPRITE_DATA[2][0], -SPRITE_DATA[2][1], 8192 );
    }
    else {
      graphics.drawSprite( 22, 64 - SPRITE_DATA[1][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[1][3], SPRITE_DATA[1][2], SPRITE_DATA[1][3], -SPRITE_DATA[1][0], -SPRITE_DATA[1][1] );
    }
  }

  /**
   * Draws, in order, the oval (except in pose 1), the body pose sprite, base sprite 0 and the
   * animated frame sprite, then restores the full clip.
   */
  private void renderSprites( Graphics graphics )
  {
    graphics.setColor( 10399114 );

    if( this.pose != 1 )
    {
      if( this.data.getPhase() == 8 )
      {
        // The third and fourth values follow the scaled float position in phase 8. Otherwise the
        // third is fixed at 64.
        if( this.mirrored )
          graphics.fillOval( 64 - -SPRITE_DATA[this.pose][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5], this.floatX * 128 / 512, this.floatY * 128 / 2 / 512 + 64 );
        else {
          graphics.fillOval( 63 - SPRITE_DATA[this.pose][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5], this.floatX * 128 / 512, this.floatY * 128 / 512 / 2 + 64 );
        }
      }
      else
      {
        if( this.mirrored )
          graphics.fillOval( 64 - -SPRITE_DATA[this.pose][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5], 64, this.floatY * 128 / 2 / 512 + 64 );
        else {
          graphics.fillOval( 63 - SPRITE_DATA[this.pose][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5], 64, this.floatY * 128 / 512 / 2 + 64 );
        }
      }
    }
    // A mirrored sprite anchors from its right edge. For example, pose 3 with width 18 and anchor
    // 15 gives x = 64 − 3 + tilt.
    if( this.mirrored )
      graphics.drawSprite( 22, 64 - (SPRITE_DATA[this.pose][2] - SPRITE_DATA[this.pose][4]) + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5], SPRITE_DATA[this.pose][2], SPRITE_DATA[this.pose][3], -SPRITE_DATA[this.pose][0], -SPRITE_DATA[this.pose][1], 8192 );
    else {
      graphics.drawSprite( 22, 64 - SPRITE_DATA[this.pose][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5] + 1, SPRITE_DATA[this.pose][2], SPRITE_DATA[this.pose][3], -SPRITE_DATA[this.pose][0], -SPRITE_DATA[this.pose][1] );
    }

    graphics.drawSprite( 22, 64 - SPRITE_DATA[0][4] + this.tilt, 128 - SPRITE_DATA[0][5], SPRITE_DATA[0][2], SPRITE_DATA[0][3], -SPRITE_DATA[0][0], -SPRITE_DATA[0][1] );

    graphics.drawSprite( 22, 64 - SPRITE_DATA[this.frame][4] + this.tilt, 128 - SPRITE_DATA[this.frame][5], SPRITE_DATA[this.frame][2], SPRITE_DATA[this.frame][3], -SPRITE_DATA[this.frame][0], -SPRITE_DATA[this.frame][1] );

    graphics.setClip( 0, 0, 128, 128 );
  }

  /**
   * Draws image 12 near the bottom left, then fills it upward in proportion to speed out of 200.
   */
  private void renderSpeedGauge( Graphics graphics )
  {
    int gaugeY = 128 - graphics.getImageHeight( 12 ) - 5;
    int gaugeWidth = graphics.getImageWidth( 12 );
    int gaugeHeight = graphics.getImageHeight( 12 );

    graphics.drawImage( 12, 10, gaugeY );

    // Example: gauge height 50 leaves 48 inside, and speed 100 fills 24.
    int fillHeight = (gaugeHeight - 2) * this.speed / 200;

    // Three colour bands: strictly between 80 and 120, then 40 to 160 inclusive, then anything
    // else.
    if( ( this.speed > 80 ) && ( this.speed < 120 ) )
      graphics.setColor( 65280 );
    else if( ( this.speed >= 40 ) && ( this.speed <= 160 ) )
      graphics.setColor( 16776960 );
    else {
      graphics.setColor( 16711680 );
    }graphics.fillRect( 13, gaugeY + 1 + gaugeHeight - 2 - fillHeight, gaugeWidth - 6, fillHeight );
  }

  /**
   * Every press updates the held flags. Only phase 8 also changes line, bonus and frame.
   */
  public final void onKeyPressed( int keyCode )
  {
    switch( keyCode )
    {
    case -4:
    case 54:
      this.leftHeld = false;
      this.rightHeld = true;
      break;
    case -3:
    case 52:
      this.rightHeld = false;
      this.leftHeld = true;
      break;
    case -2:
    case 56:
      this.liftHeld = false;
      this.dropHeld = true;
      break;
    case -1:
    case 50:
      this.dropHeld = false;
      this.liftHeld = true;
    }

    if( this.data.getPhase() == 8 )
    {
      switch( keyCode )
      {
      case -2:
      case 56:
        // A down press also restarts the cooldown at cooldownMax, so the active pose appears for
        // its next updates.
        this.cooldown = this.cooldownMax;
        // Down lowers lineLength by 7 (minimum 0) and raises bonusBase by 2 (maximum 100); up
        // does the reverse.
        this.lineLength = (short) (this.lineLength - 7);

        if( this.lineLength < 0 ) this.lineLength = 0;
        this.bonusBase = (short) (this.bonusBase + 2);
        if( this.bonusBase > 100 ) this.bonusBase = 100;
        this.frame = (byte) (this.frame + 1);

        // Example: frame 6 increments to 7, which is past 6, so it wraps to 4.
        if( this.frame <= 6 ) break;
        this.frame = 4; break;
      case -1:
      case 50:
        this.lineLength = (short) (this.lineLength + 7);
        if( this.lineLength > maxLineLength ) this.lineLength = maxLineLength;
        this.bonusBase = (short) (this.bonusBase - 2);
        if( this.bonusBase < 0 ) {
          this.bonusBase = 0;
        }
        this.frame = (byte) (this.frame + 1);

        if( this.frame > 6 ) {
          this.frame = 4;
        }
      }
      if( this.floatX < 0 )
      {
        this.floatX = 0;
      }
      else if( this.floatX > 512 )
        this.floatX = 512;
    }
  }

  /**
   * A release of either horizontal code marks both horizontal directions as tapped, and a release
   * of either vertical code marks both vertical directions.
   */
  public final void onKeyReleased( int keyCode)
  {
    switch( keyCode )
    {
    case -4:
    case 54:
      this.leftTapped = true;
      this.rightTapped = true;
      break;
    case -3:
    case 52:
      this.leftTapped = true;
      this.rightTapped = true;
      break;
    case -2:
    case 56:
      this.downTapped = true;
      this.upTapped = true;
      break;
    case -1:
    case 50:
      this.downTapped = true;
      this.upTapped = true;
    }
  }

  public final int getFloatX()
  {
    return this.floatX;
  }

  public final int getFloatY()
  {
    return this.floatY;
  }

  public final int getLineLength()
  {
    return this.lineLength;
  }

  public final int getSpeed()
  {
    return this.speed;
  }

  /**
   * In phase 8 the next rating step replaces this value with rating plus bonusBase.
   */
  public final void setSpeed(short speed)
  {
    this.speed = speed;
  }

  public final boolean isDropHeld()
  {
    return this.dropHeld;
  }

  public final int getDistance()
  {
    return this.distance;
  }
}
