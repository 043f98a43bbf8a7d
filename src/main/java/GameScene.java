public final class GameScene
{
  private short scrollLimit;
  /**
   * The argument is 512 * 512 * 2, the same sum of squares that line 59 builds when both offsets
   * are 512, so this caps scrollLimit at that diagonal's distance.
   */
  private static final short maxScroll = (short) FishingScreen.sqrtFixed(524288);
  private short playerX;
  private short playerY;
  private short distance;
  private FishingScreen host;
  private GameData state;
  private Car vehicle;
  private short speed;
  private short rating = 50;
  private short bonusBase = 50;
  private int tick;
  private int tilt = 0;
  private byte turnDir;
  private byte frame = 6;
  private byte pose;
  private boolean jumping;
  private boolean leftHeld = false;
  private boolean rightHeld = false;
  private boolean liftHeld = false;
  private boolean dropHeld = false;
  public boolean leftTapped = false;
  public boolean rightTapped = false;
  public boolean upTapped = false;
  public boolean downTapped = false;
  public int leftCount = 0;
  public int rightCount = 0;
  public int upCount = 0;
  public int downCount = 0;
  private byte cooldownMax = (byte) 10;
  private byte cooldown;
  private int introFrames;
  // Sprite entries: source x, source y, width, height, anchor x, anchor y
  private static final byte[][] SPRITE_DATA = { { 0, 60, 17, 14, 9, 14 }, { 0, 0, 7, 60, 4, 60 }, { 7, 0, 12, 59, 8, 59 }, { 19, 0, 18, 53, 15, 52 }, { 17, 60, 5, 12, -7, 14 }, { 22, 60, 5, 5, -7, 14 }, { 27, 56, 5, 9, -7, 18 } };
  private BitmapFont font;

  public GameScene( FishingScreen host )
  {
    this.cooldown = this.cooldownMax;

    this.host = host;
    this.state = host.getPlayer();
    this.font = new BitmapFont( (short) 2, GameData.FONT_IMAGE, (byte) 10, GameData.FONT_DATA );
    this.distance = 512;
    this.playerX = 266;
    this.playerY = 0;
    this.scrollLimit = 512;
    this.speed = 100;
    this.introFrames = 0;
  }

  public final void update()
  {
    // Cleared every update, so the mirrored pose sprite shows only on updates whose branch sets it
    // again.
    this.jumping = false;

    // Distance from the point (256, 512). It is computed before mode 8 copies the vehicle
    // position, so in that mode it uses the previous update's position. At the start, (266, 0)
    // gives a sum of 100 + 262144.
    this.distance = ( (short) FishingScreen.sqrtFixed( ( 256 - this.playerX ) * ( 256 - this.playerX ) + ( 512 - this.playerY ) * ( 512 - this.playerY ) ) );

    switch( this.state.getMode() )
    {
    case 6:
      this.turnDir = 0;
      steer();

      if( this.introFrames >= 40 ) {
        break;
      }

      this.introFrames += 1; break;
    case 8:
      // Must run before steerVehicle, which reads the vehicle field this call assigns.
      updateFromVehicle();
      steerVehicle();
      break;
    }

    switch( this.state.getMode() )
    {
    case 6:
      this.jumping = false;

      // The frame cycles 4, 5, 6, 4 and advances at most once every 4 ticks while the key is held.
      if( ( this.dropHeld ) && ( ( !this.downTapped ) || ( ( this.downTapped ) && ( this.downCount == 0 ) ) ) && ( this.tick % 4 == 0 ) )
      {
        this.frame = (byte) (this.frame + 1);

        if( this.frame > 6 ) {
          this.frame = 4;
        }
      }
      if( this.turnDir == 1 )
      {
        // Steering sets cooldown to 1, so it stays at 0 or above for two updates before dropping
        // to -1.
        if( this.cooldown >= 0 )
        {
          this.pose = 3;
        }
        else {
          this.pose = 2;
          this.jumping = true;
        }
      }
      else if( this.turnDir == 2 )
      {
        if( this.cooldown >= 0 )
        {
          this.pose = 3;
          this.jumping = true;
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
    case 8:
      this.jumping = false;

      // playerX * 128 / 512 maps the 0..512 range onto 128 screen pixels. At tilt 0, playerX 320
      // gives 80, which is at least 79, so turnDir becomes 1.
      if( this.playerX * 128 / 512 >= 64 + this.tilt + 15 )
      {
        this.turnDir = 1;
      }
      else if( this.playerX * 128 / 512 <= 64 + this.tilt - 15 )
      {
        this.turnDir = 2;
      }
      else {
        this.turnDir = 0;
      }

      if( this.turnDir == 1 )
      {
        this.jumping = true;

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
        if( ( !this.leftHeld ) && ( !this.rightHeld ) ) {
          this.pose = 2;
        }
        else {
          this.pose = 3;
        }
        if( ( this.leftHeld ) && ( ( !this.leftTapped ) || ( ( this.leftTapped ) && ( this.leftCount == 0 ) ) ) )
        {
          this.jumping = true;
        }

      }
      else {
        this.pose = 1;
      }if( this.distance <= this.scrollLimit )
        break;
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

    this.tick += 1;

    // 3600 is a multiple of 4, 8 and 20, so the tick % n cycles continue without a jump at the
    // wrap.
    if( this.tick >= 3600 ) {
      this.tick -= 3600;
    }
    // Stops at -1, so the byte never counts further down.
    if( this.cooldown >= 0 ) this.cooldown = (byte) (this.cooldown - 1);
  }

  private void steer()
  {
    // The key acts while held. A release already flagged still allows one step if none has been
    // taken yet, so a tap shorter than an update moves once.
    if( ( this.leftHeld ) && ( ( !this.leftTapped ) || ( ( this.leftTapped ) && ( this.leftCount == 0 ) ) ) )
    {
      this.playerX = (short) (this.playerX - 8);
      this.leftCount += 1;
      this.turnDir = 2;
      this.cooldown = 1;
      this.tilt = -32;
    }

    if( ( this.rightHeld ) && ( ( !this.rightTapped ) || ( ( this.rightTapped ) && ( this.rightCount == 0 ) ) ) )
    {
      this.playerX = (short) (this.playerX + 8);
      this.rightCount += 1;
      this.turnDir = 1;
      this.cooldown = 1;
      this.tilt = 32;
    }

    // onKeyReleased flags both directions on either key, so any horizontal release stops both and
    // recentres the tilt.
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
      this.playerY = (short) (this.playerY + 8);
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

    // Steps are 8 units, so without this clamp the position could leave 0..512.
    if( this.playerX < 0 )
    {
      this.playerX = 0;
    }
    else if( this.playerX > 512 )
    {
      this.playerX = 512;
    }
  }

  private void steerVehicle()
  {
    // The same held-or-unused-tap rule as steer, but the hooked fish moves 2 units and tilts less.
    if( ( this.leftHeld ) && ( ( !this.leftTapped ) || ( ( this.leftTapped ) && ( this.leftCount == 0 ) ) ) )
    {
      this.vehicle.setX(this.vehicle.getX() - 2);
      this.leftCount += 1;
      this.turnDir = 2;
      this.cooldown = 1;
      this.tilt = -21;
    }

    if( ( this.rightHeld ) && ( ( !this.rightTapped ) || ( ( this.rightTapped ) && ( this.rightCount == 0 ) ) ) )
    {
      this.vehicle.setX(this.vehicle.getX() + 2);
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

    if( this.vehicle.getX() < 0 )
    {
      this.vehicle.setX(0);
    } else if( this.vehicle.getX() > 512 )
    {
      this.vehicle.setX(512);
    }

    if( ( this.dropHeld ) && ( this.downTapped ) && ( this.downCount == 0 ) )
    {
      this.downCount = 0;
    }

    if( ( this.liftHeld ) && ( this.upTapped ) && ( this.upCount == 0 ) )
    {
      this.upCount = 0;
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
  }

  private void updateFromVehicle()
  {
    this.vehicle = this.host.getHookedFish();
    this.playerX = (short) this.vehicle.getX();
    this.playerY = (short) this.vehicle.getY();

    int weightClass;

    if( this.vehicle.getWeight() < 400 )
      weightClass = 0;
    else if( this.vehicle.getWeight() < 1000 )
      weightClass = 1;
    else if( this.vehicle.getWeight() < 3000 )
      weightClass = 2;
    else {
      weightClass = 3;
    }

    // Precedence makes this (tick % RATING_INTERVAL) / 3 == 0, which is true for remainders 0, 1
    // and 2, so three consecutive ticks of each interval qualify.
    if( this.tick % GameData.RATING_INTERVAL / 3 == 0 )
    {
      if( this.vehicle.getFuel() <= 0 )
      {
        this.rating = (short) (this.rating - 5);
      }
      else if( this.distance >= this.scrollLimit )
      {
        // A heavier class and a higher level add more. Weight 1500 (class 2) at level 3 adds 4
        // plus the random term.
        this.rating = (short) (this.rating + (byte) (weightClass + 1 + (this.vehicle.getLevel() - 2) + Game.randomInt(4)));
      }
      else {
        this.rating = (short) (this.rating - 2);
      }if( this.rating < 0 ) {
        this.rating = 0;
      }
      // Speed is rebuilt from rating and bonusBase, then nudged by 4 when scrollLimit and distance
      // differ by more than 10.
      this.speed = (short) (this.rating + this.bonusBase);

      if( this.scrollLimit > this.distance + 10 )
      {
        this.speed = (short) (this.speed - 4);
      }
      else if( this.scrollLimit < this.distance - 10 )
      {
        this.speed = (short) (this.speed + 4);
      }
    }if( ( this.vehicle.getDrift() < 0 ) && ( this.scrollLimit < this.distance ) && ( SoundPlayer.isReady() ) )
    {
      SoundPlayer.play();
    }
  }

  public final void render( Graphics graphics )
  {
    byte mode = this.state.getMode();

    // The intro covers the first 20 frames of mode 6; update keeps counting introFrames up to 40.
    if( ( this.introFrames < 20 ) && ( mode == 6 ) )
    {
      renderIntro( graphics );
      return;
    }

    if( mode != 9 )
    {
      // Radius grows as distance shrinks: 10 at distance 512, 60 at distance 0.
      int radius = 10 + 50 * (512 - this.distance) / 512;

      // Over a 20-tick cycle the radius is full for ticks 0-3 and 16-19, two thirds for 4-7 and
      // 12-15, and half for 8-11.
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
      if( mode == 8 )
        x = (this.playerX - radius) * 128 / 512;
      else {
        x = 64 - radius * 128 / 512;
      }
      graphics.setColor( 14016485 );
      // World y 0..512 maps to screen rows 64..128, half the horizontal scale.
      graphics.fillRoundRect( x, (this.playerY - radius / 2) * 128 / 512 / 2 + 64, radius * 2 * 128 / 512, radius * 128 / 512, radius * 2 * 128 / 512, radius * 128 / 512 );

      int halfRadius = radius / 2;

      // The inner ring shows only in ticks 0-3, at three eighths of the radius.
      if( this.tick % 20 < 4 )
      {
        int innerRadius = 3 * halfRadius / 4;

        if( mode == 8 )
          x = (this.playerX - innerRadius) * 128 / 512;
        else {
          x = 64 - innerRadius * 128 / 512;
        }
        graphics.setColor( 14016485 );
        graphics.fillRoundRect( x, (this.playerY - innerRadius / 2) * 128 / 512 / 2 + 64, innerRadius * 2 * 128 / 512, innerRadius * 128 / 512, innerRadius * 2 * 128 / 512, innerRadius * 128 / 512 );
      }
    }

    renderSprites( graphics );

    if( this.state.getMode() == 8 )
    {
      // Time left minus the time elapsed since the cast began.
      String str1 = "TIMER " + Integer.toString(this.host.getHookedFish().getTimeLeft() - (this.host.getTimeOfDay() - this.host.getCastStart()));
      this.font.drawText(graphics, 10, 42 - this.font.getLineHeight() * 2, str1);
    }

    String str2;
    // Left-pads with spaces to at least four characters, so 85 renders as "  85CM".
    for( str2 = Integer.toString( this.distance ); str2.length() < 4; str2 = " " + str2 );
    str2 = str2 + "CM";

    this.font.drawText( graphics, 10, 42, "DISTANCE" );
    this.font.drawText( graphics, 10, 42 + this.font.getLineHeight(), str2 );

    if( ( mode == 8 ) || ( mode == 9 ) ) renderSpeedGauge( graphics );
  }

  private void renderIntro( Graphics graphics )
  {
    int startReelY = 0;
    int startPlayerY = 0;
    // Both offsets shrink linearly to 0 at introFrames 6, sliding the sprites into place over six
    // frames.
    int dx = (63 - SPRITE_DATA[2][4]) * (6 - this.introFrames) / 6;
    int dy = -(128 - SPRITE_DATA[0][3] - SPRITE_DATA[2][5] + 1) * (6 - this.introFrames) / 6;

    if( this.introFrames > 6 )
    {
      graphics.drawSprite( 22, 64 - SPRITE_DATA[0][4] + this.tilt, 128 - SPRITE_DATA[0][5], SPRITE_DATA[0][2], SPRITE_DATA[0][3], -SPRITE_DATA[0][0], -SPRITE_DATA[0][1] );
    }

    graphics.setClip( 0, 0, 128, 128 );

    if( this.introFrames >= 20 ) return;

    if( this.introFrames > 6 )
    {
      int radius = 10 + this.introFrames % 10 * 2;

      graphics.setColor( 14016485 );
      graphics.fillRoundRect( (this.playerX - radius) * 128 / 512, (this.playerY - radius / 2) * 128 / 512 / 2 + 64, radius * 2 * 128 / 512, radius * 128 / 512, radius * 2 * 128 / 512, radius * 128 / 512 );
    }

    if( this.introFrames < 6 )
    {
      graphics.drawSprite( 22, 64 - SPRITE_DATA[2][4] - dx, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[2][5] + 1 - dy, SPRITE_DATA[2][2], SPRITE_DATA[2][3], -SPRITE_DATA[2][0], -SPRITE_DATA[2][1] );
      graphics.drawSprite( 22, 64 - SPRITE_DATA[0][4] + this.tilt - dx, 128 - SPRITE_DATA[0][5] - dy, SPRITE_DATA[0][2], SPRITE_DATA[0][3], -SPRITE_DATA[0][0], -SPRITE_DATA[0][1] );
    }
    else if( this.introFrames < 8 )
    {
      graphics.drawSpriteFlagged( 22, 63 - (SPRITE_DATA[2][2] - SPRITE_DATA[2][4]) + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[2][5], SPRITE_DATA[2][2], SPRITE_DATA[2][3], -SPRITE_DATA[2][0], -SPRITE_DATA[2][1], 8192 );
    }
    else {
      graphics.drawSprite( 22, 64 - SPRITE_DATA[1][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[1][3], SPRITE_DATA[1][2], SPRITE_DATA[1][3], -SPRITE_DATA[1][0], -SPRITE_DATA[1][1] );
    }
  }

  private void renderSprites( Graphics graphics )
  {
    graphics.setColor( 10399114 );

    if( this.pose != 1 )
    {
      if( this.state.getMode() == 8 )
      {
        if( this.jumping )
          graphics.fillOval( 64 - -SPRITE_DATA[this.pose][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5], this.playerX * 128 / 512, this.playerY * 128 / 2 / 512 + 64 );
        else {
          graphics.fillOval( 63 - SPRITE_DATA[this.pose][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5], this.playerX * 128 / 512, this.playerY * 128 / 512 / 2 + 64 );
        }
      }
      else
      {
        if( this.jumping )
          graphics.fillOval( 64 - -SPRITE_DATA[this.pose][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5], 64, this.playerY * 128 / 2 / 512 + 64 );
        else {
          graphics.fillOval( 63 - SPRITE_DATA[this.pose][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5], 64, this.playerY * 128 / 512 / 2 + 64 );
        }
      }
    }
    if( this.jumping )
      graphics.drawSpriteFlagged( 22, 64 - (SPRITE_DATA[this.pose][2] - SPRITE_DATA[this.pose][4]) + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5], SPRITE_DATA[this.pose][2], SPRITE_DATA[this.pose][3], -SPRITE_DATA[this.pose][0], -SPRITE_DATA[this.pose][1], 8192 );
    else {
      graphics.drawSprite( 22, 64 - SPRITE_DATA[this.pose][4] + this.tilt, 128 - SPRITE_DATA[0][3] - SPRITE_DATA[this.pose][5] + 1, SPRITE_DATA[this.pose][2], SPRITE_DATA[this.pose][3], -SPRITE_DATA[this.pose][0], -SPRITE_DATA[this.pose][1] );
    }

    graphics.drawSprite( 22, 64 - SPRITE_DATA[0][4] + this.tilt, 128 - SPRITE_DATA[0][5], SPRITE_DATA[0][2], SPRITE_DATA[0][3], -SPRITE_DATA[0][0], -SPRITE_DATA[0][1] );

    graphics.drawSprite( 22, 64 - SPRITE_DATA[this.frame][4] + this.tilt, 128 - SPRITE_DATA[this.frame][5], SPRITE_DATA[this.frame][2], SPRITE_DATA[this.frame][3], -SPRITE_DATA[this.frame][0], -SPRITE_DATA[this.frame][1] );

    graphics.setClip( 0, 0, 128, 128 );
  }

  private void renderSpeedGauge( Graphics graphics )
  {
    int offset = 0;

    int gaugeY = 128 - graphics.getImageHeight( 12 ) - 5;
    int gaugeWidth = graphics.getImageWidth( 12 );
    int gaugeHeight = graphics.getImageHeight( 12 );

    graphics.drawImage( 12, 10, gaugeY );

    // Maps speed 0..200 onto the gauge interior. With a gauge height of 52, speed 100 fills 25
    // pixels.
    int fillHeight = (gaugeHeight - 2) * this.speed / 200;

    // Three colour bands: 81 to 119, then 40 to 160, then everything else.
    if( ( this.speed > 80 ) && ( this.speed < 120 ) )
      graphics.setColor( 65280 );
    else if( ( this.speed >= 40 ) && ( this.speed <= 160 ) )
      graphics.setColor( 16776960 );
    else {
      graphics.setColor( 16711680 );
    }graphics.fillRect( 13, gaugeY + 1 + gaugeHeight - 2 - fillHeight, gaugeWidth - 6, fillHeight );
  }

  public final void onKeyPressed( int keyCode )
  {
    // Each direction has two key codes, and pressing one direction clears its opposite.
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

    if( this.state.getMode() == 8 )
    {
      switch( keyCode )
      {
      case -2:
      case 56:
        // Pressing down restarts the longer cooldown, so pose stays at 2 or 3 for up to eleven
        // updates.
        this.cooldown = this.cooldownMax;
        // Down lowers scrollLimit by 7 (minimum 0) and raises bonusBase by 2 (maximum 100); up
        // does the reverse.
        this.scrollLimit = (short) (this.scrollLimit - 7);

        if( this.scrollLimit < 0 ) this.scrollLimit = 0;
        this.bonusBase = (short) (this.bonusBase + 2);
        if( this.bonusBase > 100 ) this.bonusBase = 100;
        this.frame = (byte) (this.frame + 1);

        if( this.frame <= 6 ) break;
        this.frame = 4; break;
      case -1:
      case 50:
        this.scrollLimit = (short) (this.scrollLimit + 7);
        if( this.scrollLimit > maxScroll ) this.scrollLimit = maxScroll;
        this.bonusBase = (short) (this.bonusBase - 2);
        if( this.bonusBase < 0 ) {
          this.bonusBase = 0;
        }
        this.frame = (byte) (this.frame + 1);

        if( this.frame > 6 ) {
          this.frame = 4;
        }
      }
      if( this.playerX < 0 )
      {
        this.playerX = 0;
      }
      else if( this.playerX > 512 )
        this.playerX = 512;
    }
  }

  public final void onKeyReleased( int keyCode)
  {
    // Each release flags both directions of its axis, so the next steer pass resets the whole
    // axis.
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

  public final int getPlayerX()
  {
    return this.playerX;
  }

  public final int getPlayerY()
  {
    return this.playerY;
  }

  public final int getScrollLimit()
  {
    return this.scrollLimit;
  }

  public final int getSpeed()
  {
    return this.speed;
  }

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
