/*
 * Runs one fishing session as a set of phases kept in data's phase: steering a boat over a tile
 * map, confirming the spot, choosing lures in a market, waiting for bites, fighting a hooked fish,
 * and showing the result and a catch card. update advances the clock, the weather and the logic
 * for the current phase, render draws that phase, and onKeyPressed and onKeyReleased first handle
 * shared keys and then pass the key to the handler for the phase. Every phase change goes through
 * setStateAndReload, which resets the shared UI state (lines, scrollLine, panel size and place,
 * button labels, statusText) that the render and key methods then read. Static fixed-point helpers
 * for square root, division and absolute value close the class.
 */
import data.FishData;
import java.io.DataInputStream;
import java.io.IOException;

public final class FishingScreen implements Screen {

	private Game controller;
	
	private GameData data;
	/**
	 * Incremented once per update and pulled back by FPS*60 when it passes that value, so it stays
	 * between 1 and FPS*60; animation, fish timing and lightning checks all test remainders of it.
	 */
	public int frameCounter = 0;
	
	/**
	 * Start of the current one-second window in milliseconds; framesThisSecond counts update calls
	 * inside that window and restarts at zero when a new window opens.
	 */
	long lastFrameTime = 0;
	short framesThisSecond = 0;
	
	private boolean warningShown = false;
	
	/**
	 * Static and shared by decrementMessageTimer and renderScrollingText, which both wait for more
	 * than 200 ms since this mark; decrementMessageTimer moves the mark forward.
	 */
	public static long lastScrollTime = 0;

	/**
	 * Static mark for the once-per-real-second clock step in update.
	 */
	public static long lastClockTick = 0;

	/**
	 * messageDelay counts down while the message is still scrolling; messageTimer counts down once
	 * it has scrolled out, and at zero the next tip is loaded. Both are set to 50 and 40 whenever
	 * a new message starts.
	 */
	private int messageTimer, messageDelay;
	/**
	 * Chooses the banner sprite drawn in phases 7 and 9. It is only assigned the literals "",
	 * "Fish On!", "Success!" and "Failed", which renderState compares by identity.
	 */
	private String statusText;
	/**
	 * Game clock in seconds since midnight, from 0 up to 86400; 43200 is 12:00.
	 */
	private int timeOfDay;
	/**
	 * Game seconds added per real second: 1800 makes each real second half an hour, 1 runs at real
	 * speed and 0 freezes both the clock and the weather countdown.
	 */
	private short clockStep = 1800;
	
	/**
	 * Lowered by clockStep each real second; when it drops below zero a new weather value is drawn
	 * and it restarts at WEATHER_PERIOD.
	 */
	private int weatherCountdown;
	private static final int WEATHER_PERIOD = 60 * GameData.FPS;
	
	/**
	 * Static tip texts, replaced on entering phase 2 and phase 6 and then reshuffled into
	 * tipOrder.
	 */
	private static String[] tips;
	
	/**
	 * Result line drawn centred under the sky in phase 9.
	 */
	private static String message;
	/**
	 * Vertical pixel offset of the scrolling message; it starts at 0 and goes negative as the text
	 * moves up.
	 */
	private static short scrollPos;
	
	/**
	 * A shuffled permutation of indexes into tips; tipIndex walks through it and is not reset when
	 * a new order is made.
	 */
	private static byte[] tipOrder;
	private byte tipIndex = 0;
	
	/**
	 * Index of the first wrapped line shown; lines holds the current wrapped text and linesPerPage
	 * is recomputed by whichever renderer last drew the text.
	 */
	private byte scrollLine;
	private String[] lines;
	private byte linesPerPage;
	
	/**
	 * Soft-key captions drawn in the bottom corners; null or "" hides a caption.
	 */
	private String leftButton, rightButton;
	
	/**
	 * Panel rectangle for the current phase, set in setStateAndReload; every value used there is
	 * at most 128 - 9, so it fits a byte.
	 */
	private byte panelX, panelY, panelWidth, panelHeight;
	
	private boolean leftPending = false;
	private boolean rightPending = false;
	private boolean upPending = false;
	private boolean downPending = false;
	
	public boolean leftReleased = false;
	public boolean rightReleased = false;
	public boolean upReleased = false;
	public boolean downReleased = false;
	
	/**
	 * Steps taken in each direction since that axis was last released; a zero count lets one step
	 * through even when the release has already arrived.
	 */
	public int leftSteps = 0;
	public int rightSteps = 0;
	public int upSteps = 0;
	public int downSteps = 0;
	
	/**
	 * smallFont draws the market description and the catch card; font draws prompts, tips, the
	 * clock and labels.
	 */
	private BitmapFont smallFont = new BitmapFont((short)3, GameData.SMALL_FONT_GLYPHS, (byte)8, GameData.SMALL_FONT_WIDTHS);
	private BitmapFont font = new BitmapFont((short)2, GameData.FONT_GLYPHS, (byte)10, GameData.FONT_WIDTHS);
	
	/**
	 * Toggled by key 55 and checked first in renderMinimap.
	 */
	private boolean showMinimap = true;
	
	/**
	 * Scratch vertex arrays for the minimap triangle, overwritten for each fish drawn.
	 */
	int[] hookXs = new int[3];
	int[] hookYs = new int[3];
	
	/**
	 * One-shot flags: headerDrawn keeps the market sky from being redrawn each frame and
	 * panelDrawn does the same for the static half of the catch card. They are cleared on entering
	 * a phase, in onEnter and in resetPanels.
	 */
	boolean headerDrawn = false;
	boolean panelDrawn = false;
	
	/**
	 * Parallel arrays, one entry per school on the map: strength becomes the fish count when
	 * fishing starts on that school's tile, and the tile coordinates are where it sits and drifts.
	 */
	private byte[] fishStrength;
	private byte[] fishTileX;
	private byte[] fishTileY;
	/**
	 * Boat position in map pixels; the boat's tile is column playerX / 16 and, for the HUD and
	 * spawning, row (playerY - 4) / 16.
	 */
	private int playerX;
	private int playerY;
	/**
	 * Row of boatSprites for the boat's heading as set by moveBoat: 0 after a right step, 1 left,
	 * 2 up, 3 down.
	 */
	private byte boatDir;
	/**
	 * Choose where renderRodSprite draws the rod. moveBoat sets facingLeft on a rightward step and
	 * facingRight on a leftward one, and clears all four when no direction is pending.
	 */
	private boolean facingLeft = false;
	private boolean facingRight = false;
	private boolean facingUp = false;
	private boolean facingDown = false;
	
	/**
	 * Tile codes indexed [x][y]. Codes 0 or below and 17 to 20 are marked not walkable by loadMap;
	 * 21 is labelled SHALLOW and anything above 21 DEEPWATER.
	 */
	private byte[][] tileMap;
	private boolean[][] walkable;
	
	/**
	 * Rows are indexed by boatDir. Columns 0–1 are the source offset in sheet 13, 2–3 the frame
	 * size, 4–5 the anchor subtracted from the player position when drawing, and 6–7 the footprint
	 * width and height used by the walkability checks in moveBoat.
	 */
	private static final short[][] boatSprites = {
	    {23, 0, 23, 23, 11, 19, 20, 8},  
	    {0, 0, 23, 23, 11, 19, 20, 8}, 
	    {66, 0, 20, 23, 15, 13, 11, 23}, 
	    {46, 0, 20, 23, 12, 13, 11, 23}  
	};
	
	/**
	 * Source rectangles in sheet 14 as x, y, width, height: rows 0 and 1 are the two frames of the
	 * sideways rod, rows 2 and 3 the two frames of the vertical rod.
	 */
	private static final short[][] rodSprites = {
	    {0, 0, 31, 10}, 
	    {0, 10, 31, 10}, 
	    {0, 20, 15, 18},
	    {16, 20, 15, 18}
	};
	
    /**
     * Fish slots for the current spot, one Car per slot, with the slot index passed to each Car;
     * inactive slots are refilled by createFish during phase 6.
     */
    private Car[] fishes;
    private byte fishCount;
    public GameScene scene;
    /**
     * Slot of the fish that bit, or -1 from entering phase 6 until updateFishBites records a bite.
     */
    private byte hookedIndex; 
    /**
     * Slot of the landed fish, or -1 when nothing has been landed; setStateAndReload sets it to -1
     * on entering phases 5 and 8.
     */
    private byte caughtIndex; 
    /**
     * Species of the landed fish, set by buildResultText and used for the trophy art and name.
     */
    private byte caughtSpecies; 
    private boolean newRecord = false;
    
    /**
     * timeOfDay when phase 8 began; the fight time is measured from it, wrapping across midnight.
     */
    private int castStartTime;
    
    private short holdTimer;
    /**
     * Frames allowed in phase 7 before the bite is lost; at one update per frame that is three
     * seconds.
     */
    private static final short HOLD_TIME = (short)(3 * GameData.FPS);
    
    /**
     * Frames left in the current lightning flash; FLASH_PERIOD is one second of frames and
     * flashOffset is the random x where the bolt starts.
     */
    private byte flashTimer = 0;
    private static final byte FLASH_PERIOD = (byte)GameData.FPS;
    private short flashOffset;
    /**
     * Relative steps of the main lightning bolt, drawn from the top of the screen one segment
     * after another.
     */
    private static final short[] zigzagDx = { 2,  0, -2, 3, 2, 3,  0, -4, -1, -2, -3 };
    private static final short[] zigzagDy = { 1,  2, 3, 3,  7, 2, 12,  2,  12, 3,  5 };
    /**
     * Entry 0 is the start of the branch bolt relative to flashOffset and the top; the later
     * entries are its relative segments.
     */
    private static final short[] spikeDx = { 7, 2, 0, 1, 2, 1, 3 };
    private static final short[] spikeDy = { 25, 3, 2, 3, 1, 3, 4 };
    
    /**
     * Source rectangles in sheet 20 as x, y, width, height, one per species index.
     */
    public static final short[][] trophyRects = {
		{0, 1, 40, 45}, 
		{47, 2, 49, 38}, 
		{107, 1, 52, 35}, 
		{0, 51, 45, 31}, 
		{52, 46, 46, 37}, 
		{102, 48, 46, 32}, 
		{0, 85, 46, 29}, 
		{51, 83, 48, 35}, 
		{104, 89, 50, 25}};
    
    /**
     * Source rectangles in sheet 21 as x, y, width, height, one per lure index.
     */
    public static final short[][] lureRects = {
		{0, 0, 45, 18}, 
		{45, 0, 45, 17}, 
		{90, 0, 45, 16}, 
		{0, 18, 43, 12}, 
		{45, 18, 34, 19}, 
		{79, 18, 54, 15}, 
		{0, 30, 41, 16}, 
		{43, 37, 43, 16}, 
		{86, 33, 43, 21}};
    
    /**
     * Starts at 4, which is lureOrder[0], the first lure in market order.
     */
    private byte lureIndex = 4;
	/**
	 * Copy of the saved lure ownership, refreshed from data on each entry to phase 5 and updated
	 * directly when a lure is bought.
	 */
	private boolean[] lureOwned;
	
	/**
	 * Counts down in phase 5 and restarts at 30 when it drops below zero.
	 */
	private byte scrollTimer;

	/**
	 * lureOrder lists lure indexes in market display order and lurePosition is its inverse:
	 * lurePosition[lureOrder[k]] == k for k 0 to 8, e.g. lureOrder[1] is 8 and lurePosition[8] is
	 * 1.
	 */
	private static final byte[] lureOrder = {4, 8, 1, 3, 5, 6, 7, 0, 2};
	private static final byte[] lurePosition = {7, 2, 8, 3, 0, 4, 5, 6, 1};

	public FishingScreen(Game controller, GameData data){

		this.controller = controller;
		this.data = data;
        
		// One ownership flag for each of the nine lures.
		lureOwned = new boolean[9];
		
		smallFont.setLineSpacing(1);
	}

	public final void onEnter(){
		
		// Clearing these makes the next render redraw the market sky and the catch card from
		// scratch.
		headerDrawn = false;
		panelDrawn = false;

		// Mode 2 resumes without rebuilding anything: music restarts only in phase 8, and the mode
		// returns to 0. Any other mode starts a new session on a random water tile and then shows
		// the phase 12 prompt.
		switch(controller.getMode()){

			case 2:
			
				if(data.getPhase() == 8){
				
					SoundPlayer.play(1, true);
				}
				
				controller.setMode((byte)0);
				return;

			default:
			
				scene = new GameScene(this);
				randomizeStart();
				
				setState((byte)12);
		}
	}

	public final void onLeave(){
	
	}

	/**
	 * Hands control back with the same mode and state pair as the -7 key in phase 2.
	 */
	public final void returnToMap(){

		controller.setMode((byte)1);
		controller.setState((byte)5);
	}

	/**
	 * Forces the one-shot drawings to be redone and restarts the fight music when called during
	 * phase 8.
	 */
	public final void resetPanels(){
		
		headerDrawn = false;
		panelDrawn = false;
		
		if(data.getPhase() == 8){
		
			SoundPlayer.play(1, true);
		}
	}
	
	/**
	 * Loads the tile map, draws a random weather value, places the boat on a random water tile and
	 * sets the clock to noon.
	 */
	public final void randomizeStart(){
		
		loadMap();
		
		data.setWeather((byte)Game.random(4));
		
		// Positions are whole tiles in pixels, so playerX / 16 is exactly the chosen column.
		playerX = Game.random(tileMap.length) * 16;
		playerY = Game.random(tileMap[0].length) * 16;
		
		// Retries until the tile in the boat's column and the row above is 21 or more; for playerY
		// 48 that row is (48 - 8) / 16 = 2, and Java's truncation toward zero makes playerY 0 test
		// row 0. The loop has no limit, so the map needs at least one such tile.
		while(tileMap[(playerX + 8) / 16][(playerY - 8) / 16] < 21){
			
			playerX = Game.random(tileMap.length) * 16;
			playerY = Game.random(tileMap[0].length) * 16;
		}
		
		
		timeOfDay = 43200;
		
		controller.setMode((byte)3);
	}
	
	public final void reloadFishes(){
	
		// Fishes are spawned before the new GameScene is built.
		spawnFishes();
		scene = new GameScene(this);
	}
	
	private void loadLureOwnership(){
	
	    // Records and lures are reloaded from storage before the nine ownership flags are copied.
	    data.loadRecords(); 
		data.loadLures();
		
		for(int ob = 0; ob < 9; ob++){
		
			lureOwned[ob] = data.isLureOwned((byte)ob);
		}
	}
	
	/**
	 * Builds tipOrder as a random permutation of tip indexes by redrawing any index already taken;
	 * with five tips the last pick redraws until the single free index comes up.
	 */
	private static void shuffleTips(){
		
		tipOrder = new byte[tips.length];
		
		boolean[] free = new boolean[tips.length];
		for(int ob = 0; ob < tips.length; ob++){
			
			free[ob] = true;
		}
		
		for(int ob = 0; ob < tipOrder.length; ob++){
			
			byte pick = (byte)Game.random(tips.length);
			
			while(!free[pick]){
				
				pick = (byte)Game.random(tips.length);
			}
			
			tipOrder[ob] = pick;
			free[pick] = false;
		}
	}
	
	public final void update(){

	    
		// Starts a new one-second window once more than 1000 ms have passed, otherwise counts this
		// frame into the current window.
		if(System.currentTimeMillis() - lastFrameTime > 1000){
		
		    lastFrameTime = System.currentTimeMillis();
		    framesThisSecond = 0;
		}
		else{
		
		    framesThisSecond++;
		}
		
		frameCounter++;
		// Subtracting instead of zeroing keeps the count between 1 and FPS*60 while the remainders
		// taken elsewhere keep their rhythm.
		if(frameCounter > GameData.FPS*60){

			frameCounter-=GameData.FPS*60;
		}
		
		// Game time advances once per real second by clockStep, whatever the frame rate.
		if(System.currentTimeMillis() - lastClockTick >= 1000){
		
			lastClockTick = System.currentTimeMillis();
			
			timeOfDay += clockStep;
			// Wraps past midnight: 85500 + 1800 = 87300 becomes 900, i.e. 00:15. Exactly 86400 is
			// kept until the next step.
			if(timeOfDay > 86400){
				
				timeOfDay -= 86400;
			}
			
			weatherCountdown -= clockStep;
			if(weatherCountdown < 0){
			
				weatherCountdown = WEATHER_PERIOD;
				
				// Rolls below 50 give clear weather 0, 50 to 69 give 1, 70 to 89 give 2 and the
				// rest give 3; weather 3 enables lightning in updateFishing and renderFlash.
				int rand = Game.random(100);
				byte weather = 0;
				
				if(rand < 50){
				
					weather = 0;
				}
				else if(rand < 70){
				
					weather = 1;
				}
				else if(rand < 90){
				
					weather = 2;
				}
				else{
				
					weather = 3;
				}
				
				data.setWeather(weather);
			}
		}
		
		// Phases 1 to 3 run the navigation dialog, 5 the market, and the fishing phases 6 to 9 and
		// 11 share updateFishing; other phases only advance the clock.
		switch(data.getPhase()){
			
			case 1: case 2: case 3:
			
				updateDialog();
				break;
			
			case 5:
			
				tickTicker();
				break;
			
			case 6: case 7: case 8: case 9: case 11:
			
				updateFishing();
				break;
				
			default:
				break;
		}
		
		// Message timers run only in these phases and only while data.isTipsEnabled().
		switch(data.getPhase()){
			
			case 2: case 6: case 7: case 8: case 9:
			
				if(data.isTipsEnabled()){
					
					decrementMessageTimer();
				}
				break;
				
			default:
				break; 
		}
	}
	
	/**
	 * Loads the next tip once the previous message has run out, then lets phase 2 move the boat
	 * and holds phase 3's message in place.
	 */
	private void updateDialog(){

		if(messageTimer <= 0){
			
			SoundPlayer.play(3, false);
			
			messageTimer = 40;
			messageDelay = 50;
			scrollPos = 0;
			
			// Advances through the shuffled order and wraps to its first entry after the last.
			if(tipIndex + 1 < tipOrder.length){
				
				tipIndex++;
			}
			else{
				
				tipIndex = 0;
			}
			
			// Tips are wrapped 8 pixels narrower than the panel.
			lines = font.wrapText(tips[tipOrder[tipIndex]].toCharArray(), panelWidth - 8);
			scrollLine = 0;
		}
		
		switch(data.getPhase()){
			
			case 2:
			
				moveBoat();
				return;
			
			case 3:
				
				// Keeping messageDelay at 50 keeps the confirmation from counting down.
				messageDelay = 50;
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Moves the boat at most 4 pixels per call in the one direction served and keeps the facing
	 * flags in step for the rod sprite.
	 */
	private void moveBoat(){
	    
		// Schools drift on frames where frameCounter is a multiple of three seconds of frames.
		if(frameCounter % (GameData.FPS * 3) == 0){
			
			moveFishes();
		}
		
	    // Only one direction is served per call, checked in the order left, right, up, down. A
	    // pending left or right flag therefore hides a pending up or down flag.
	    if(leftPending){
	    	
	        // Pending flags come from a key press (onKeyPressed), and released flags from its
	        // release (onKeyReleased). When both arrive before the same call, the step counter
	        // lets exactly one 4-pixel step through, and then the block at the end clears
	        // everything. A pending flag left set without a matching release keeps stepping on
	        // every call.
	        if(!leftReleased || leftReleased && leftSteps == 0){
	        	
		    	leftSteps++;
		    	
	            boatDir = 1;
	            facingLeft = false; 
	            facingRight = true; 
	            facingUp = false; 
	            facingDown = false;
	            
	            // The step is taken only if the tile column 4 px past the footprint's left edge is
	            // walkable at three heights: the feet (playerY + 8), the bottom of the footprint,
	            // and three quarters of the way down it. boatSprites columns 5 to 7 give that
	            // footprint.
	            int probeX = (playerX - boatSprites[boatDir][6] / 2) -  4;
	            // With boatDir 1, playerX 64 and playerY 48: probeX = 64 - 10 - 4 = 50 (column 3),
	            // bottomY = 48 - 19 + 8 = 37 and lowerY = 48 - 19 + 6 = 35 (both row 2), feetY =
	            // 56 (row 3).
	            int bottomY = (playerY - boatSprites[boatDir][5]) + boatSprites[boatDir][7];
	            int lowerY = (playerY - boatSprites[boatDir][5]) + (boatSprites[boatDir][7] * 3 / 4);
				int feetY = playerY + 8;
				// probeX > 0 keeps the index off negative columns. The other branches bound the
				// right, top and bottom map edges the same way.
				if(probeX > 0 && walkable[probeX / 16][feetY / 16] && walkable[probeX / 16][bottomY / 16] && walkable[probeX / 16][lowerY / 16]){
					
					playerX -= 4;
				}
	        }
	    }
	    else if(rightPending){
	    	
	        if(!rightReleased || rightReleased && rightSteps == 0){

	        	rightSteps++;
	        	
	            boatDir = 0;
	            facingLeft = true; 
	            facingRight = false; 
	            facingUp = false; 
	            facingDown = false;
	            
	            // This mirrors the left check on the right edge, always using the footprint from
	            // row 0 whatever boatDir is.
	            int probeX = (playerX + boatSprites[0][6] / 2) + 4;
	            int bottomY = (playerY - boatSprites[0][5]) + boatSprites[0][7];
	            int lowerY = (playerY - boatSprites[0][5]) + (boatSprites[0][7] * 3 / 4);
				int feetY = playerY + 8;
				if(probeX < 16*tileMap.length && walkable[probeX / 16][feetY / 16] && walkable[probeX / 16][bottomY / 16] && walkable[probeX / 16][lowerY / 16]){
					
					playerX += 4;
				}
	        }
	    }
	    else if(upPending){
	    	
	        if(!upReleased || upReleased && upSteps == 0){

	        	upSteps++;
	        	
	            boatDir = 2;
	            facingLeft = false; 
	            facingRight = false; 
	            facingUp = true; 
	            facingDown = false;
	            
	    		// The probe row is 4 px above a point 8*5/3 = 13 px over playerY, checked at the
	    		// boat's centre column and 10 px to either side.
	    		int probeY = (playerY - boatSprites[0][7] * 5/3) - 4;
	    		int rightX = (playerX + boatSprites[0][6] / 2);
	    		int leftX = (playerX - boatSprites[0][6] / 2);
	    		if(probeY > 0 && walkable[playerX / 16][probeY / 16] && walkable[rightX / 16][probeY / 16] && walkable[leftX / 16][probeY / 16]){
	    			
	    			playerY -= 4;
	    		}
	        }
	    }
	    else if(downPending){
	    	
	        if(!downReleased || downReleased && downSteps == 0){

	        	downSteps++;
	        	
	            boatDir = 3;
	            facingLeft = false; 
	            facingRight = false; 
	            facingUp = false; 
	            facingDown = true;
	            
	    		// The probe is 12 px below playerY, checked at the same three columns as the
	    		// upward move.
	    		int probeY = (playerY + 8) + 4;
	    		int rightX = (playerX + boatSprites[0][6] / 2);
	    		int leftX = (playerX - boatSprites[0][6] / 2);
	    		if(probeY < 16*tileMap[0].length && walkable[playerX / 16][probeY / 16] && walkable[rightX / 16][probeY / 16] && walkable[leftX / 16][probeY / 16]){
	    			
	    			playerY += 4;
	    		}
	        }
	    }
	    else{
	    	
	        facingLeft = false; 
	        facingRight = false; 
	        facingUp = false; 
	        facingDown = false;
	    }
	    
	    // A release on an axis clears that axis's pending, released and step state, so holding
	    // stops at the release and the next press starts a fresh step count.
	    if(leftReleased  || rightReleased){
	    	
	    	leftSteps = 0;
	    	rightSteps = 0;
	    	
	    	leftReleased = false;
	    	leftPending = false;
	    	rightReleased = false;
	    	rightPending = false;
	    }
	    if(upReleased  || downReleased){
	    	
	    	upSteps = 0;
	    	downSteps = 0;
	    	
	    	upReleased = false;
	    	upPending = false;
	    	downReleased = false;
	    	downPending = false;
	    }
	}

	/**
	 * Runs the fishing phases: spawning and bite checks while waiting, the hold countdown, the
	 * fight, and the lightning timer in weather 3.
	 */
	private void updateFishing(){
		
		switch(data.getPhase()){
			
			case 6:
			
				// Same tip rotation as in updateDialog.
				if(messageTimer <= 0){
					
					SoundPlayer.play(3, false);
					
					messageTimer = 40;
					messageDelay = 50;
					scrollPos = 0;
					
					if(tipIndex + 1 < tipOrder.length){
						
						tipIndex++;
					}
					else{
						
						tipIndex = 0;
					}
					
					lines = font.wrapText(tips[tipOrder[tipIndex]].toCharArray(), panelWidth - 8);
					scrollLine = 0;
				}
				
				// Parsed as (frameCounter % FPS) / 10, so fish movement and bite checks run on
				// frames where that quotient equals FPS / 20.
				if(frameCounter % GameData.FPS / 10 == GameData.FPS / 20){
					
					for(int ob = 0; ob < fishes.length; ob++){ 

						fishes[ob].update(); 
					}
					updateFishBites();
				}
				
				scene.update();
				
				// A float more than 512 down ends the wait as a retrieved float, since no fish is
				// hooked.
				if(scene.getFloatY() > 512){
					
					setState((byte)9);
				}
				
				// Every four seconds of frames, at remainder 12, up to Game.random(6) inactive
				// slots are refilled in slot order.
				if(frameCounter % (GameData.FPS * 4) == 12){
				
					int ranLeft = Game.random(6);
					for(byte ob = 0; ob < fishes.length; ob++){
						
						if(!fishes[ob].isActive() && ranLeft > 0){

							createFish(ob);
							ranLeft--;
						}
					}
				}
				
				break;
			
			case 7:

				// Holding messageTimer at 40 stops the tip rotation while a bite or result is
				// shown.
				messageTimer = 40;
				
				holdTimer--;
				
				// Letting the hold time run out goes to the result phase with caughtIndex still -1
				// from phase 5, so it counts as an escape.
				if(holdTimer <= 0){
					
					setState((byte)9);
				}
				
				scene.update();
				break;
			
			case 8:
				
				scene.update();
				
				// A speed above 200 or below 0 loses the fish.
				if(scene.getSpeed() > 200 || scene.getSpeed() < 0){
					
					setState((byte)9);
					caughtIndex = -1;
				}
				
				scene.update();
				
				updateHookedFish();
				
				// The hooked fish moves every frame, unlike the waiting fish, which move on the
				// sampled frames above.
				fishes[hookedIndex].update();
				
				break;
			
			case 9:
			
				messageTimer = 40;
				break;
				
			default:
				break;
		}
		
		// Counts down a running flash, and once per second of frames, if none is running, starts
		// one when Game.random(100) exceeds 80.
		if(data.getWeather() == 3){
		
			if(flashTimer > 0){
			
				flashTimer--;
			}
			
			if(frameCounter % GameData.FPS == 0 && flashTimer <= 0){
			
				int roll = Game.random(100);
				if(roll > 80){
				
					flashTimer = FLASH_PERIOD;
				}
			}
		}
	}
	
	/**
	 * Counts scrollTimer down and restarts it at 30 after it goes below zero.
	 */
	public final void tickTicker(){

		scrollTimer--;
		
		if(scrollTimer < 0){

			scrollTimer = 30;
		}
	}
	
	/**
	 * Picks the hooked fish's next action, adjusts its bite and position, shows a one-time line
	 * warning and ends the fight on landing or timeout.
	 */
	private void updateHookedFish(){
	    
		int farChance = 0;
		
		int speed = scene.getSpeed(); 
	    int ran = Game.random(6);
	    
	    // Actions are chosen only on frames where frameCounter is a multiple of Game.random(FPS -
	    // 5) + 5, which is redrawn each call.
	    if(frameCounter % (Game.random(GameData.FPS - 5) + 5) == 0){
	        
	    	byte action;
	    	
	        // With ran from Game.random(6): ran 0 gives action 7, ran 5 or more gives 1 and the
	        // rest 0 in the first group; in the second group ran 0 gives 2, 1 gives 3, 2 or 3 give
	        // 4, 4 gives 5 and the rest 6.
	        if(speed > 100){
	            
	        	if(80  > Game.random(100)){ 
	                
	        		if(ran < 1){
	        
	        			action = 7;
	        		}
	        		else{
	        			
	        			if(ran > 4){
	        				
	        				action = 1;
	        			}
	        			else{
	        			
	        				action = 0;
	        			}
	        		}
	        	}
	        	else{
	        		
	        		if(ran < 1){
		            
	        			action = 2;
	        		}
	        		else if(ran < 2){
	        			
	        			action = 3;
	        		}
	        		else if(ran < 4){
	        			
	        			action = 4;
	        		}
	        		else if(ran < 5){
	        			
	        			action = 5;
	        		}
	        		else{

	        			action = 6;
	        		}
	        	}
	        }
	        else{
	        	
	        	farChance = 0;
	        	// The fish reaches the 60-in-100 branch only once its y passes 22 (80 + y > 102);
	        	// otherwise farChance stays 0 and the second group needs Game.random(100) below 0.
	        	if(80 + fishes[hookedIndex].getY() > 102){
	        		
	        		farChance = 60;   			
	        	}
	        	
	        	if(farChance > Game.random(100)){
	        		
	    			if(ran < 1){
	    				
	    				action = 2;
	    			}
	    			else if(ran < 2){
	    				
	    				action = 3;
	    			}
	    			else if(ran < 4){
	    				
	    				action = 4;
	    			}
	    			else if(ran < 5){
	    				
	    				action = 5;
	    			}
	    			else{
	    				
	    				action = 6;
	    			}
	        	}
	        	else{

	        		if(ran < 1){
		            
	        			action = 7;
	        		}
	        		else{
	        			
	        			if(ran > 4){
	        				
	        				action = 1;
	        			}
	        			else{
	        			
	        				action = 0;
	        			}
	        		}
	        	}
	        }
	        
	        // Past the line length, actions 0, 1 and 7 are swapped for 3 or 5 at even odds.
	        if(scene.getDistance() > scene.getLineLength() && (action == 1 || action == 0 || action == 7)){
	        	
	        	if(Game.random(2) > 0){
	        		
	        		action = 3;
	        	}
	        	else{
	        		
	        		action = 5;
	        	}
	        }
	        
	         // On frames that are also multiples of FPS / 4, a bite of 0 or less gains 2 and a
	         // speed of 100 or more takes 5 off it.
	         if(frameCounter % (GameData.FPS / 4) == 0){

		        if(fishes[hookedIndex].getBite() <= 0){
		            
		        	fishes[hookedIndex].setBite(fishes[hookedIndex].getBite() + 2);
		        }
		        if(scene.getSpeed() >= 100){
		            
		        	fishes[hookedIndex].setBite(fishes[hookedIndex].getBite() - 5);
			    }	
	         }
	        
	        fishes[hookedIndex].setAction(action);
	    }
    
	    // warningShown latches so each warning is set up once per stretch outside 40 to 160 and is
	    // cleared once the speed comes back inside that band.
	    if(scene.getSpeed() > 160){
	    	
	    	if(!warningShown){
	    		
	    		lines = font.wrapText(("Press 2 to dispense the fishing line NOW!").toCharArray(), panelWidth - 10);
			    scrollPos = 0;
			    
			    messageDelay = 50;
			    messageTimer = 40;

	    		warningShown = true;
	    	}
	    }
	    else if(scene.getSpeed() < 40){
	    	
	    	if(!warningShown){
	    		
	    		lines = font.wrapText(("Press 8 to retrieve the fishing line NOW!").toCharArray(), panelWidth - 10);
			    scrollPos = 0;
			    
			    messageDelay = 50;
			    messageTimer = 40;

	    		warningShown = true;
	    	}
	    }
	    else{
	    	
	    	warningShown = false;
	    }
	            
	    // A fish with no bite left is drawn 5 units deeper and 5 units toward x = 256 each call;
	    // holding drop moves it 1 unit the same way and raises the scene speed by 1.
	    if(fishes[hookedIndex].getBite() <= 0){
	        
	    	fishes[hookedIndex].setY(fishes[hookedIndex].getY() + 5);
	        if(fishes[hookedIndex].getX() > 256){
	            
	        	fishes[hookedIndex].setX(fishes[hookedIndex].getX() - 5);
	        }
	        else if(fishes[hookedIndex].getX() < 256){
	            
	        	fishes[hookedIndex].setX(fishes[hookedIndex].getX() + 5); 
	        }
	    }
	    if(scene.isDropHeld()){
	        
	    	fishes[hookedIndex].setY(fishes[hookedIndex].getY() + 1);
	        if(fishes[hookedIndex].getX() > 256){
	            
	        	fishes[hookedIndex].setX(fishes[hookedIndex].getX() - 1);
	        }
	        else if(fishes[hookedIndex].getX() < 256){
	            
		        	fishes[hookedIndex].setX(fishes[hookedIndex].getX() + 1);
	        }
	        
	        scene.setSpeed((short)(scene.getSpeed() + 1));
	    }
	    
	    // The fish is landed once it is at least 512 deep and within 30 units of x = 256.
	    if(fishes[hookedIndex].getY() >= 512 && abs(fishes[hookedIndex].getX() - 256)<30){
	        
	        caughtIndex = hookedIndex;
	        
	        setState((byte)9);
	    }

	    // Fight time wraps across midnight: a cast at 86000 with the clock at 400 gives 86400 -
	    // 86000 + 400 = 800 seconds.
	    int elapsed;
	    if(timeOfDay < castStartTime){
			
	    	elapsed = 86400 - castStartTime + timeOfDay;
		}
		else{
			
			elapsed = timeOfDay - castStartTime;
		}
	    if(elapsed > fishes[hookedIndex].getMaxTime()){
	    	
	    	setState((byte)9);
	    }
	}
	
	/**
	 * Every 200 ms or more, messageDelay drops while the text has not yet scrolled more than a
	 * page of pixels, and messageTimer drops after that; with messageTimer at 40 a tip stays at
	 * least 40 such ticks after scrolling out.
	 */
	private void decrementMessageTimer(){
	    
		if(System.currentTimeMillis() - lastScrollTime > 200){
		    
			lastScrollTime = System.currentTimeMillis();
		    if(-scrollPos < linesPerPage * font.getLineHeight() + 1){
		        
			    messageDelay--;
		    }
		    else{
		        
			    messageTimer--;
		    }
		}
	}
	
	public final void render(Graphics graphics){
		
		// The first switch draws the phase's scene, the second its text panel or scrolling tips,
		// and button captions are drawn last on top.
		switch(data.getPhase()){
			
			case 1: case 2: case 3: case 12:
			
				renderWorld(graphics);
				break;
			
			case 5:
			
				renderLureMarket(graphics);
				renderBackHint(graphics, 64, 117);
				break;
			
			case 6: case 7: case 8: case 9: case 11:
			
				renderState(graphics);
				break;
				
			default:
				break;
		}
		
		switch(data.getPhase()){
			
			case 1: case 3: case 12:
			
				FishingMenuScreen.drawPanel(graphics, (byte)0, panelX, panelY, panelWidth, panelHeight);

		        // Page size comes from the main font; the paging keys read this value.
		        linesPerPage = (byte)((panelHeight - 6)/(font.getLineHeight()+1));
		        
				font.setLineSpacing(1);
		        for(int ob = scrollLine; ob < scrollLine + linesPerPage && ob < lines.length; ob++){
		        
			        font.drawText(graphics, panelX + 7, panelY + 7 + (ob - scrollLine)*(font.getLineHeight() + 1), lines[ob]);
		        }
				break;
			
			case 2: case 6:
			
				renderBackHint(graphics, 113, 117);
				
				if(data.isTipsEnabled()){
					
					renderScrollingText(graphics);
				}
				break;
				
			case 7: case 8:
				
				if(data.isTipsEnabled()){
					
					renderScrollingText(graphics);
				}
				break;
				
			default:
			break;
		}
		
		renderButtonLabels(graphics);
	}
	
	private void renderWorld(Graphics graphics){

		renderMap(graphics);
		renderClockHud(graphics);
		renderMinimap(graphics);
	}
	
	/**
	 * Draws the weather icon for weather 0 to 3, the clock as HH:MM and the water label for the
	 * boat's tile along the top edge.
	 */
	private void renderClockHud(Graphics graphics){
		
		int bottom = 0;
		
		//Weather icon
		if(data.getWeather() == 0){
		
			graphics.drawSprite(15, 57, bottom + 4, 13, 13, -16, 0);
		}
		else if(data.getWeather() == 1){
		
			graphics.drawSprite(15, 55, bottom + 3, 17, 15, -29, 0);
		}
		else if(data.getWeather() == 2){
		
			graphics.drawSprite(15, 57, bottom + 3, 14, 15, -46, 0);
		}
		else if(data.getWeather() == 3){
		
			graphics.drawSprite(15, 57, bottom + 2, 14, 16, -60, 0);
		}
		graphics.drawSprite(15, 80, bottom + 3, 16, 15, 0, 0);
		
		//Clock Time
		String clockTime;
		
		// Hours and minutes are zero-padded: 30000 gives 8 and 2400 / 60 = 40, so "08:40"; 3900
		// gives "01:05".
		clockTime = Integer.toString(timeOfDay / 3600);
		if(clockTime.length() < 2){
			
			clockTime = new StringBuffer().append("0").append(clockTime).toString();
		}
		
		clockTime = new StringBuffer().append(clockTime).append(":").toString();
		
		if(((timeOfDay % 3600) / 60) < 10){
			
			clockTime = new StringBuffer().append(clockTime).append("0").toString();
		}
		
		clockTime = new StringBuffer().append(clockTime).append(Integer.toString((timeOfDay % 3600) / 60)).toString();
		font.drawText(graphics, 96, bottom + (21 - font.getLineHeight())/2, clockTime);
		
		// The label checks the boat's tile at row (playerY - 4) / 16: above 21 is DEEPWATER, 21 is
		// SHALLOW and anything else COAST.
		if(tileMap[playerX / 16][(playerY - 4) / 16] > 21){
			
			font.drawTextAligned(graphics, 32, bottom + (21 - font.getLineHeight())/2, "DEEPWATER", (byte)1);
			return;
		}
		else if(tileMap[playerX / 16][(playerY - 4) / 16] == 21){
			
			font.drawTextAligned(graphics, 32, bottom + (21 - font.getLineHeight())/2, "SHALLOW", (byte)1);
			return;
		}
		font.drawTextAligned(graphics, 32, bottom + (21 - font.getLineHeight())/2, "COAST", (byte)1);
	}
	
	/**
	 * Phases 6 and 7 draw sky, HUD, scene, weather effects and radar; phase 8 leaves out the
	 * radar; phase 9 shows the result text over the sky; phase 11 the catch card.
	 */
	private void renderState(Graphics graphics){
		
		switch(data.getPhase()){
			
			case 6: case 7:
			
				renderSky(graphics);
				renderClockHud(graphics);
				
				scene.render(graphics);
				
				renderFlash(graphics);
				renderMinimap(graphics);
		
				break;
			
			case 8:
			
				renderSky(graphics);
				
				renderClockHud(graphics);
				
				scene.render(graphics);
				
				renderFlash(graphics);

				break;
			
			case 9:
			
				renderSky(graphics);
				graphics.setClip(0, 0, 128, 128);
			
				font.drawTextAligned(graphics, 64, 94, message, (byte)1);
				// Reads the saved ownership in data, which phase 9 may have just cleared for a
				// lost lure.
				if(!data.isLureOwned(lureIndex)){
					
					font.drawTextAligned(graphics, 64, 94 + font.getLineHeight(), "The lure is lost!", (byte)1);
				}
				
				headerDrawn = true;
				break;
				
			case 11:
			
				renderTrophyRoom(graphics);
				break;
				
			default:
				break;
		}
		
		switch(data.getPhase()){
			
			case 7: case 9:
			
				// Banner sprites share sheet 18 and differ by their vertical source offset: 0 for
				// Failed, -23 for Fish On! and -46 for Success!.
				if(statusText == "Failed"){
					
					graphics.drawSprite(18, 25, 64, 78, 23, 0, 0);
				}
				else if(statusText == "Fish On!"){
					
					graphics.drawSprite(18, 24, 64, 80, 23, 0, -23);
				}
				else if(statusText == "Success!"){
					
					graphics.drawSprite(18, 24, 64, 80, 22, 0, -46);
				}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Chooses a sky by hour (before 7 and from 19 use band 0, 7 to 16 band 1, 17 and 18 band 2)
	 * with weather 2 and 3 forcing band 0, then draws it scrolled with the float.
	 */
	private void renderSky(Graphics graphics){

		byte spriteIndex = 0;
	    
		if(timeOfDay / 3600 < 7){
			
			spriteIndex = 0;
		}
		else if(timeOfDay / 3600 < 17){
			
			spriteIndex = 1;
		}
		else if(timeOfDay / 3600 < 19){
			
			spriteIndex = 2;
		}
		else{
			
			spriteIndex = 0;
		}
		
		if(data.getWeather() == 2 || data.getWeather() == 3){
			
			spriteIndex = 0;
		}
		
	    // Each band holds three map variants: map 1 in band 2 gives 1 + 2*3 = 7, i.e. image 38.
	    spriteIndex = (byte)(data.getMap() + spriteIndex * 3);
	    
	    // Two copies 128 px apart scroll a quarter as fast as the float: floatX 256 shifts both 64
	    // px left.
	    graphics.drawSprite(31 + spriteIndex,  0 - (scene.getFloatX() * 128 / 512), 0);
	    graphics.drawSprite(31 + spriteIndex,  128 - (scene.getFloatX() * 128 / 512), 0);
	    
	    for(int x = 0; x < 128; x += 6){
	    
		    // Image 40 holds nine frames side by side; the frame at spriteIndex is repeated every
		    // 6 px under the sky image.
		    graphics.drawSprite(40, x, graphics.getImageHeight(31), graphics.getImageWidth(40) / 9, graphics.getImageHeight(40), -graphics.getImageWidth(40) * spriteIndex / 9, 0);
	    }
	}
	
	/**
	 * Draws a 9 by 9 tile window around the boat, clamped to the map edges, in two passes so that
	 * tiles 17 to 20 cover the rod while the boat is drawn over everything.
	 */
	private void renderMap(Graphics graphics){
	
		int top =  playerY - 8;
		
		int tileX = playerX / 16;
		int tileY = top / 16;
		int pixelOffsetX = playerX % 16;
		int pixelOffsetY = top % 16;
		
		// The window starts four tiles left of and above the boat: playerX 100 and playerY 60 give
		// top 52, tiles (6, 3), offsets (4, 4) and a start of (2, -1), which the clamp turns into
		// row 0 with offset 0.
		int startTileX = tileX - 4;
		int startTileY = tileY - 4;
		if(startTileX < 0){
			
			startTileX = 0;
			pixelOffsetX = 0;
		}
		if(startTileY < 0){
			
			startTileY = 0;
			pixelOffsetY = 0;
		}
		// At the far edges the window starts nine tiles from the end with a 16 px offset, so the
		// last eight tiles fill the 128 px view.
		if(startTileY > tileMap[0].length - 9){
			
			startTileY = tileMap[0].length - 9;
			pixelOffsetY = 16;
		}
		if(startTileX > tileMap.length - 9){
			
			startTileX = tileMap.length - 9;
			pixelOffsetX = 16;
		}
		
		// Map pixel shown at the screen's top left, used to place the rod and boat.
		int cameraX = startTileX * 16 + pixelOffsetX; 
		int cameraY = startTileY * 16 + pixelOffsetY; 
		
		graphics.fillRect(0, 0, 128, 128);
		
		for(int x = 0; x < 9; x++){
		
			// Columns starting past the right edge of the 128 px screen end the pass.
			if((x * 16) - pixelOffsetX > 128) 
				break;
			
			for(int y = 0; y < 9; y++){
			
				byte tile;
				
				if((tile = tileMap[x + startTileX][y + startTileY])  <= 0){
					
					graphics.setColor(0x000001);
					graphics.fillRect((x * 16) - pixelOffsetX, (y * 16) - pixelOffsetY, 16, 16);
				}
				else if(tile >= 17 && tile <= 20)
					;
				else if(tile >= 21){

					// Codes 21 and up share the frame at source x 320; lower codes use frame tile
					// - 1, 16 px each.
					graphics.drawSprite(4, (x * 16) - pixelOffsetX,  (y * 16) - pixelOffsetY, 16, 16, -320, 0);
				}
				else{
				
					graphics.drawSprite(4, (x * 16) - pixelOffsetX, (y * 16) - pixelOffsetY, 16, 16, -16*(tile-1), 0);
				}
			}
		}
		
		// The rod goes between the passes so tiles 17 to 20 can be drawn over it.
		renderRodSprite(graphics, cameraX, cameraY);
		
		for(int x = 0; x < 9; x++){
			
			if((x * 16) - pixelOffsetX > 128) 
				break;
			
			for(int y = 0; y < 9; y++){
				
				byte tile;
				
				if((tile = tileMap[x + startTileX][y + startTileY])  <= 0){
					
					graphics.setColor(0x000001);
					graphics.fillRect((x * 16) - pixelOffsetX, (y * 16) - pixelOffsetY, 16, 16);
				}
				else if(tile >= 17 && tile <= 20){
					
					graphics.drawSprite(4, (x * 16) - pixelOffsetX,  (y * 16) - pixelOffsetY, 16, 16, -16*(tile-1), 0);
				}
			}
		}
		
		renderBoatSprite(graphics, cameraX, cameraY);
	}
	
	private void renderBoatSprite(Graphics graphics, int cameraX, int cameraY){

		// Screen position is map position minus camera minus the frame's anchor; the boat is
		// skipped when it lies wholly off the left or right edge.
		int screenX = playerX - cameraX - boatSprites[boatDir][4];
		int screenY = playerY - cameraY - boatSprites[boatDir][5];
		
	    short w = boatSprites[boatDir][2];
	    short h = boatSprites[boatDir][3];
	    
		if((screenX + w > 0) && (screenX < 128)){
			
		    graphics.drawSprite(13, screenX, screenY, w, h, -boatSprites[boatDir][0], -boatSprites[boatDir][1]);
		}
	}
	
	/**
	 * Draws the rod beside the boat in the direction set by the facing flags, alternating between
	 * two frames every two frames of frameCounter.
	 */
	private void renderRodSprite(Graphics graphics, int cameraX, int cameraY){
		
		// Always anchored with row 0 of boatSprites, whatever boatDir is.
		int screenX = playerX - cameraX - boatSprites[0][4];
		int screenY = playerY - cameraY - boatSprites[0][5];
		
		if(facingLeft){
		
			if(frameCounter % 4 < 2){
				
			    graphics.drawSprite(14, screenX - 13, screenY + 14, rodSprites[0][2], rodSprites[0][3], -rodSprites[0][0], -rodSprites[0][1]);
			}
			else{
				
			    graphics.drawSprite(14, screenX - 13, screenY + 14, rodSprites[1][2], rodSprites[1][3], -rodSprites[1][0], -rodSprites[1][1]);
			}
		}
		else if(facingRight){
			
			if(frameCounter % 4 < 2){
				
			    graphics.drawSprite(14, screenX + 5, screenY + 14, rodSprites[0][2], rodSprites[0][3], -rodSprites[0][0], -rodSprites[0][1], 8192);
			}
			else{
				
			    graphics.drawSprite(14, screenX + 5, screenY + 14, rodSprites[1][2], rodSprites[1][3], -rodSprites[1][0], -rodSprites[1][1], 8192);
			}
		}
		else if(facingUp){
			
			if(frameCounter % 4 < 2){
				
			    graphics.drawSprite(14, screenX + 3, screenY + 27, rodSprites[2][2], rodSprites[2][3], -rodSprites[2][0], -rodSprites[2][1]);
			}
			else{
				
			    graphics.drawSprite(14, screenX + 3, screenY + 27, rodSprites[3][2], rodSprites[3][3], -rodSprites[3][0], -rodSprites[3][1]);
			}
		}
		else if(facingDown){
			
			if(frameCounter % 4 < 2){
				
			    graphics.drawSprite(14, screenX + 3, screenY - 10, rodSprites[2][2], rodSprites[2][3], -rodSprites[2][0], -rodSprites[2][1], 24576);
			}
			else{
				
			    graphics.drawSprite(14, screenX + 3, screenY - 10, rodSprites[3][2], rodSprites[3][3], -rodSprites[3][0], -rodSprites[3][1], 24576);
			}
		}
	}
	
	private void renderButtonLabels(Graphics graphics){
	
		// Each caption gets a panel 6 px wider than its text along the bottom edge, the left one
		// left-aligned and the right one right-aligned to x = 125.
		if(leftButton != null && leftButton != ""){

			FishingMenuScreen.drawPanel(graphics, (byte)3, 0, 128 - font.getLineHeight() - 3, font.getTextWidth(leftButton) + 6, font.getLineHeight() + 2);
			font.drawText(graphics, 3, 128 - font.getLineHeight() - 1, leftButton);
		}
		
		if(rightButton != null && rightButton != ""){
			
			FishingMenuScreen.drawPanel(graphics, (byte)3, 128 - font.getTextWidth(rightButton) - 6, 128 - font.getLineHeight() - 3, font.getTextWidth(rightButton) + 6, font.getLineHeight() + 2);
			font.drawTextAligned(graphics, 125, 128 - font.getLineHeight() - 1, rightButton, (byte)2);
		}
	}
	
	/**
	 * Draws a 29 by 10 outlined box centred on centerX with the "0:Back" hint.
	 */
	private void renderBackHint(Graphics graphics, int centerX, int top){
		
		graphics.setClip(0, 0, 128, 128);
		graphics.setColor(0xF9FDE7);
		graphics.drawRect(centerX - 15, top, 29, 10);
		graphics.setColor(0x010101);
		graphics.fillRect(centerX - 14, top + 1, 28, 9);
		
		font.drawTextAligned(graphics, centerX, top + 2, "0:Back", (byte)1);
	}
	
	/**
	 * Draws a 48 px round radar in the lower left, centred at (24, 103), with school markers while
	 * steering and fish markers while waiting for a bite.
	 */
	private void renderMinimap(Graphics graphics){
	
		int x = 0; 
		int y = 79;
		if(!showMinimap){
			
			return;
		}
		graphics.setClip(0, 79, 49, 49);
		graphics.drawSprite(10, 0, 79);
		
		graphics.setColor(0xF9FDE7);
		graphics.drawRect(0, 79, 48, 48);
		graphics.drawRoundRect(0, 79, 48, 48, 48, 48);
		graphics.drawRoundRect(12, 91, 24, 24, 24, 24);
		graphics.drawLine(24, 79, 24, 127);
		graphics.drawLine(0, 103, 48, 103);
		
		switch(data.getPhase()){
			
			case 1: case 2: case 3:
				
				graphics.setColor(0xC53021);
				for(int i = 0; i < fishStrength.length; i++){
			
					// Schools within 10 tiles on both axes are drawn, scaled by 48/320: a school
					// 160 px to the right sits 24 px right of centre, on the radar's edge.
					if(abs(playerX / 16 - fishTileX[i]) < 10 && abs((playerY - 4) / 16 - fishTileY[i]) < 10){
					
						int fx = ((fishTileX[i] * 16) - playerX);
						int fy = ((fishTileY[i] * 16) - playerY);
						graphics.drawRoundRect(x + 24 - 1 + (fx * 48/320), y + 24 + (fy * 48/320), 4, 4, 2, 2);
					}
				}
				break;
				
			case 6:
				
				for(int ob = 0; ob < fishes.length; ob++){
					
					// Fish within 70 units of the float on both axes are drawn, scaled by 48/140,
					// so 70 units maps to 24 px, the radar's radius.
					int fx = ((fishes[ob].getX()) - scene.getFloatX());
					int fy = ((fishes[ob].getY()) - scene.getFloatY());
					int max = 140/2;
					if(abs(fx) < max && abs(fy) < max){
					
						fx = fx * 48/140;
						fy = fy * 48/140;
						fx += x + 24;
						fy += y + 24;
						
						// Triangle marker pointing in the fish's heading
						switch(fishes[ob].getHeading()){
					
							// Headings step clockwise in eighth turns from 0, pointing up, so 2
							// points right, 4 down and 6 left; values outside 0 to 7 collapse to a
							// single point.
							case 0:
								
								hookXs[0] = fx - 3;
								hookXs[1] = fx;
								hookXs[2] = fx + 3;
								
								hookYs[0] = fy;
								hookYs[1] = fy - 3;
								hookYs[2] = fy;
								break;
								
							case 1:
								
								hookXs[0] = fx - 2;
								hookXs[1] = fx + 2;
								hookXs[2] = fx + 2;
								
								hookYs[0] = fy - 2;
								hookYs[1] = fy - 2;
								hookYs[2] = fy + 2;
								break;
								
							case 2:
								
								hookXs[0] = fx;
								hookXs[1] = fx + 3;
								hookXs[2] = fx;
								
								hookYs[0] = fy - 3;
								hookYs[1] = fy;
								hookYs[2] = fy + 3;
								break;
								
							case 3:
								
								hookXs[0] = fx + 2;
								hookXs[1] = fx + 2;
								hookXs[2] = fx - 2;
								
								hookYs[0] = fy - 2;
								hookYs[1] = fy + 2;
								hookYs[2] = fy + 2;
								break;
								
							case 4:
								
								hookXs[0] = fx - 3;
								hookXs[1] = fx;
								hookXs[2] = fx + 3;
								
								hookYs[0] = fy;
								hookYs[1] = fy + 3;
								hookYs[2] = fy;
								break;
								
							case 5:
								
								hookXs[0] = fx - 2;
								hookXs[1] = fx - 2;
								hookXs[2] = fx + 2;
								
								hookYs[0] = fy - 2;
								hookYs[1] = fy + 2;
								hookYs[2] = fy + 2;
								break;
								
							case 6:
								
								hookXs[0] = fx;
								hookXs[1] = fx - 3;
								hookXs[2] = fx;
								
								hookYs[0] = fy - 3;
								hookYs[1] = fy;
								hookYs[2] = fy + 3;
								break;
								
							case 7:
								
								hookXs[0] = fx + 2;
								hookXs[1] = fx - 2;
								hookXs[2] = fx - 2;
								
								hookYs[0] = fy - 2;
								hookYs[1] = fy - 2;
								hookYs[2] = fy + 2;
								break;
								
							default:						
								
								hookXs[0] = fx;
								hookXs[1] = fx;
								hookXs[2] = fx;
								
								hookYs[0] = fy;
								hookYs[1] = fy;
								hookYs[2] = fy;
								break;
						}
						
						graphics.setColor(0x000001);
						graphics.fillPolygon(hookXs, hookYs);
						
						// Outline colour by weight in ounces: under 160 (10 lb) green, under 480
						// (30 lb) yellow, otherwise red.
						if(fishes[ob].getWeight() < 160){
					
							graphics.setColor(0x00ff00);
						}
						else if(fishes[ob].getWeight() < 480){
							
							graphics.setColor(0xffff00);
						}
						else{
							
							graphics.setColor(0xff0000);
						}
						
						graphics.drawPolygon(hookXs, hookYs);
					}
				}
				
				break;
			
			default:
				break;
		}
		
		graphics.setClip(0, 0, 128, 128);
	}
	
	/**
	 * Draws 80 random rain streaks in weather 2 and 3, and in weather 3 a lightning bolt during
	 * the second half of each flash.
	 */
	private void renderFlash(Graphics graphics){
		
		graphics.setClip(0, 0, 128, 128);
		
		if(data.getWeather() == 2 || data.getWeather() == 3){
		
			int length = 2;
			int height = 6;
			int amount = 80;
			
			graphics.setRgb(190, 190, 190);
			
			for(int i = 0; i < amount; i++){
				
				int x = Game.random(128);
				int y = Game.random(128);
	
				graphics.drawLine(x, y, x + length, y + height);
			}
		}
		
		if(data.getWeather() == 3 && flashTimer > 0){
			
			// Parsed as (flashTimer % FLASH_PERIOD) / 2; when it hits FLASH_PERIOD / 2 - 1 a new
			// bolt position from 20 upward is drawn.
			if(flashTimer % FLASH_PERIOD / 2 == FLASH_PERIOD / 2 - 1){
				
				flashOffset = (short)(Game.random(88) + 20);
			}
			
			if(flashTimer < FLASH_PERIOD / 2){
				
				// One frame of the bolt's half of the flash fills the screen with a dark tint
				// before the bolt is drawn.
				if((flashTimer + 2) % (FLASH_PERIOD / 2) == (FLASH_PERIOD / 2) - 2){
					
					graphics.setColor(0x432A58);
					graphics.fillRect(0, 0, 128, 128);
				}
				
				graphics.setColor(0xFCEFF0);
				
				int startX = flashOffset; 
				int startY = 0;
				for(int i = 0; i < zigzagDx.length; i++){
					
					graphics.drawLine(startX, startY, startX + zigzagDx[i], startY + zigzagDy[i]);
					startX += zigzagDx[i];
					startY += zigzagDy[i];
					
					// The bolt grows with the flash: segment i is the last drawn once i exceeds
					// FLASH_PERIOD - flashTimer, so more segments appear as flashTimer falls.
					if(i > FLASH_PERIOD - flashTimer){
						
						i = zigzagDx.length;
					}
				}
				
				// The branch starts at its first step, offset from the bolt's start, and draws the
				// rest of the steps from there.
				startX = spikeDx[0] + flashOffset;
				startY = spikeDy[0];
				
 				for(int i = 1; i < spikeDx.length; i++){
					
					graphics.drawLine(startX, startY, startX + spikeDx[i], startY + spikeDy[i]);
					startX += spikeDx[i];
					startY += spikeDy[i];
					
					if(i > FLASH_PERIOD - flashTimer){
						
						i = spikeDx.length;
					}
				}
			}
		}
	}
	
	/**
	 * Draws the lure market: the selected lure in the centre, 18 px slices of the previous and
	 * next lures at the sides, the name, price and balance, and the description panel.
	 */
	public final void renderLureMarket(Graphics graphics){
		
		if(!headerDrawn){
		
			renderSky(graphics);
			headerDrawn = true;
		}
		
		FishingMenuScreen.drawPanel(graphics, (byte)3, 5, 3, 118, 74);
		
		FishingMenuScreen.drawPanel(graphics, (byte)2, 10, 5, 107, 14);
		font.drawTextAligned(graphics, 64, 8, "Lure Market", (byte)1);
		
		FishingMenuScreen.drawPanel(graphics, (byte)1, 10, 21, 108, 37);
		
		byte p = lureIndex;

		graphics.setColor(0xF9FDE7);
		graphics.drawSprite(21, (128 - lureRects[p][2]) / 2, 22 + (37 - lureRects[p][3]) / 2, lureRects[p][2], lureRects[p][3], -lureRects[p][0], -lureRects[p][1]);
		
		// Lures not owned are covered with a grid of short diagonal dashes 3 px apart.
		if(!lureOwned[p]){
			
			for(int y = 25; y <= 52; y += 3){
					
				for(int x = 40; x <= 88; x += 3){
					
					graphics.drawLine(x, y, x + 1, y + 1);
				}
			}
		}
		
		//Left
		byte lp;
		// The previous lure in market order, wrapping from position 0 to position 8.
		if(lurePosition[lureIndex] <= 0){
			
			lp = lureOrder[8];
		}
		else{
			
			lp = lureOrder[lurePosition[lureIndex]-1];
		}
		
		// The source is shifted to the lure's rightmost 18 px: x + w - 18, e.g. 45 px wide at x 0
		// shows 27 to 44.
		graphics.drawSprite(21, 14, 22 + (37 - lureRects[lp][3]) / 2, 18, lureRects[lp][3], -lureRects[lp][0] - (lureRects[lp][2] - 32 + 14), -lureRects[lp][1]);
		
		if(!lureOwned[lp]){
			
			graphics.setClip(14, 25, 18, 27);
			
			for(int y = 25; y <= 52; y += 3){
					
				for(int x = 14; x <= 62; x += 3){
					
					graphics.drawLine(x, y, x + 1, y + 1);
				}
			}
		}
		
		//Right
		byte rp;
		if(lurePosition[lureIndex] + 1 >= 9){
			
			rp = lureOrder[0];
		}
		else{
			
			rp = lureOrder[lurePosition[lureIndex]+1];
		}
		
		// The next lure shows its leftmost 18 px, wrapping from position 8 to position 0.
		graphics.drawSprite(21, 96, 22 + (37 - lureRects[rp][3]) / 2, 18, lureRects[rp][3], -lureRects[rp][0], -lureRects[rp][1]);
		
		if(!lureOwned[rp]){
			
			graphics.setClip(96, 25, 18, 27);
			
			for(int y = 25; y <= 52; y += 3){
					
				for(int x = 96; x <= 144; x += 3){
					
					graphics.drawLine(x, y, x + 1, y + 1);
				}
			}
		}
		
		graphics.setClip(0, 0, 128, 128);
		
		font.drawTextAligned(graphics, 64, 23, FishData.lureNames[lureIndex], (byte)1);
		
		String price = ("$" + FishData.lurePrices[lureIndex]);
		font.drawTextAligned(graphics, 64, 46, price, (byte)1);
		font.drawText(graphics, 12, 62, "Balance");
		
		String money = Integer.toString(data.getMoney());
		// Balance is zero-padded to six digits: 1234 becomes "$001234".
		while(money.length() < 6){
			
			money = new StringBuffer().append("0").append(money).toString();
		}
		
		money = new StringBuffer().append("$").append(money).toString();
		
		font.drawTextAligned(graphics, 115, 62, money, (byte)2);
		
		FishingMenuScreen.drawPanel(graphics, (byte) 0, panelX, panelY, panelWidth, panelHeight);
		renderTextPanel(graphics, panelX + 1, panelY + 1, panelWidth, panelHeight);

		// A small arrow marks that more lines lie below the visible page.
		if(scrollLine + linesPerPage < lines.length){

			graphics.drawSprite(8, panelX + panelWidth - 16, panelY + panelHeight - 10, 7, 4, 0, 0);
		}
		
		graphics.drawSprite(8, 12, 46, 6, 9, 0, -4);
		graphics.drawSprite(8, 110, 46, 6, 9, 0, -4, 8192);
	}
	
	/**
	 * Draws the catch card: trophy art, panel and species name once per entry to phase 11, then
	 * the scrollable result text every frame.
	 */
	private void renderTrophyRoom(Graphics graphics){
		
		if(!panelDrawn){
			
			graphics.setClip(0, 0, 128, 128);
			graphics.drawSprite(20, (128 - trophyRects[caughtSpecies][2]) / 2, 5, trophyRects[caughtSpecies][2], trophyRects[caughtSpecies][3], -trophyRects[caughtSpecies][0], -trophyRects[caughtSpecies][1]);
			FishingMenuScreen.drawPanelFramed(graphics, (byte) 0, 5, 48, 118, 65, 0xE3F78A);
			
			graphics.setColor(0xE3F78A);
			graphics.fillRect(8, 51, 112, 59);
			
			FishingMenuScreen.drawPanel(graphics, (byte) 2, 9, 51, 110, font.getLineHeight() + 4);
			font.drawText(graphics, 13, 54, FishData.fishNames[caughtSpecies]);
			
			panelDrawn = true;
		}
		
		FishingMenuScreen.drawPanel(graphics, (byte) 1, panelX, panelY, panelWidth - 8, panelHeight);
		renderTextPanel(graphics, panelX, panelY - 1, panelWidth - 8, panelHeight);
		
		if(scrollLine + linesPerPage < lines.length){

			graphics.drawSprite(8, panelX + panelWidth - 18, panelY + panelHeight - smallFont.getLineHeight(), 7, 4, 0, 0);
		}
	}
	
	/**
	 * Draws the current page of lines in smallFont inset 6 px into the panel and sets linesPerPage
	 * from the small line height.
	 */
	private void renderTextPanel(Graphics graphics, int x, int y, int width, int height){
		
		x += 2;
		y += 2;
		
        linesPerPage = (byte)((height - 6)/(smallFont.getLineHeight()+1));
        
		smallFont.setLineSpacing(1);
        for(int ob = scrollLine; ob < scrollLine + linesPerPage && ob < lines.length; ob++){
        	
	        smallFont.drawText(graphics, x + 4, y + 4 + (ob - scrollLine)*(smallFont.getLineHeight() + 1), lines[ob]);
        }
        graphics.setClip(0, 0, 128, 128);
	}
	
	private void renderWrappedLines(Graphics graphics, int x, int y, int width, int height){
		
        // Sets linesPerPage to the whole text. This overwrites the page size that
        // decrementMessageTimer and the paging keys read.
        linesPerPage = (byte)lines.length;
        
        for(int ob = scrollLine; ob < scrollLine + linesPerPage && ob < lines.length; ob++){
        
        	// Only lines whose bottom falls between panelY and panelY + height are drawn, so text
        	// scrolled above the panel disappears.
        	if(y + (ob - scrollLine + 1)*(font.getLineHeight() + 1) >= panelY && y + (ob - scrollLine + 1)*(font.getLineHeight() + 1) <= panelY + height){
	        	
		        font.drawText(graphics, x, y + (ob - scrollLine)*(font.getLineHeight() + 1), lines[ob]);
        	}
        }
	}
	
	/**
	 * While the text has not scrolled past a page, it is drawn offset by scrollPos and moved up 1
	 * px once more than 200 ms have passed, until scrollPos reaches the full text height.
	 */
	private void renderScrollingText(Graphics graphics){
		
		if(-scrollPos < linesPerPage * font.getLineHeight() + 1){
			
			graphics.setClip(panelX, panelY, panelWidth, panelWidth);
			
			renderWrappedLines(graphics, panelX, panelY + scrollPos, panelWidth - 1, panelHeight);
			
			if(System.currentTimeMillis() - lastScrollTime > 200){
		    
				if(-scrollPos < (font.getLineHeight() + 2) * lines.length){
					
					scrollPos--;
				}
			}
		}
	}

	public final void onKeyReleased(int key){

		// The key release only marks its axis released. The direction comes from the matching
		// press in onKeyPressed.
		switch(key){
		
			case -4:
			case 54:
			
				leftReleased = true;
				rightReleased = true;
				break;
				
			case -3:
			case 52:
			
				leftReleased = true;
				rightReleased = true;
				break;
	
			case -2:
			case 56:
			
				downReleased = true;
				upReleased = true;
				break;
				
			case -1:
			case 50:
			
				downReleased = true;
				upReleased = true;
				break;
				
			default:
				break;
		}
		
		// The scene gets every release whatever the phase.
		scene.onKeyReleased(key);
	}

	public final void onKeyPressed(int key){
		
		// Character codes 48–57 are the digits '0'–'9', so 52/54 and 50/56 are keys 4/6 and 2/8.
		// They set the pending direction that moveBoat consumes.
		switch(key){
		
			case -4:
			case 54:
			
				rightPending = true;
				leftPending = false;
				break;
			case -3:
			case 52:
			
				leftPending = true;
				rightPending = false;
				break;
	
			case -2:
			case 56:
			
				downPending = true;
				upPending = false;
				break;
			case -1:
			case 50:
			
				upPending = true;
				downPending = false;
				break;
			
			// Pages up by linesPerPage or to the top: scrollLine 5 with 3 lines per page becomes
			// 2, then 0.
			case 51:
			
				if(scrollLine > 0){

					// Paging restarts the message timers so the page stays on screen.
					scrollLine -= scrollLine >= linesPerPage ? linesPerPage : scrollLine;
					messageDelay = 50;
					messageTimer = 40;
				}
				break;
			
			case 55:

				if(showMinimap){
				
					showMinimap = false;
				}
				else{

					showMinimap = true;
				}
				break;
			
			// Pages down while a full page remains ahead, e.g. 10 lines with 3 per page stop once
			// scrollLine reaches 7.
			case 57:
				
				if(scrollLine < lines.length - linesPerPage){

					scrollLine += linesPerPage;
					messageDelay = 50;
					messageTimer = 40;
				}
				break;
		}
		
		// Navigation phases and the market have their own handlers; every other phase goes to
		// onFishingKey.
		switch(data.getPhase()){
		
			case 1: case 2: case 3: case 12:
			
				onMenuKey(key);
				break;
			
			case 5:
			
				onShopKey(key);
				break;
			
			default:
			
				onFishingKey(key);
				break;
		}
		
		switch(data.getPhase()){
		
			case 6: case 8:
		
				// In phases 6 and 8 this reaches the scene in addition to the call in
				// onFishingKey.
				scene.onKeyPressed(key);
				
			default:
				break;
		}
	}

	/**
	 * Handles keys in the navigation phases: 1 is the leave prompt, 2 steering, 3 the start prompt
	 * and 12 the opening prompt.
	 */
	public final void onMenuKey(int key){
		
		switch(data.getPhase()){
			
			case 1:
			
				switch(key){
					
					case -2:
					case 56:

						// Scrolls one line at a time, stopping one line short of linesPerPage from
						// the end: 5 lines with 2 per page stop at scrollLine 2.
						if(scrollLine < lines.length - 1 - linesPerPage){
							
							scrollLine++;
						}
						break;
					
					case -1:
					case 50:
					
						if(scrollLine > 0){
							
							scrollLine--;
						}
						break;
					
					case -6:
					case -5:
					case 53:
					
						// Confirming the leave prompt hands control to the controller's state 7.
						controller.setState((byte)7);
						controller.setMode((byte)0);
						break;
						
					case -7:
						
						setState((byte)2);
						return;
					}
					return;
				
			case 2:
				switch(key){
					
					case -7:
					
						// Returns to the map, like returnToMap.
						controller.setMode((byte)1);
						controller.setState((byte) 5);
						break;
						
					case -6:
					
						controller.setMode((byte)1);
						controller.getCanvas().clear();
						controller.setState((byte) 1);
						break;
						
					// Key 48 opens the leave prompt and the select keys open the start prompt.
					case 48:
						
						setState((byte)1);
						break;
						
					case -5:
					case 53:
					
						setState((byte)3);
						break;
				}
				return;
				
			case 3:
			
				switch(key){
					
					case -2:
					case 56:
					
						if(scrollLine < lines.length - 1 - linesPerPage){
							
							scrollLine++;
						}
						break;
					
					case -1:
					case 50:
					
						if(scrollLine > 0){
							
							scrollLine--;
						}
						break;
					
					case -7:
					
						setState((byte)2);
						break;
						
					case -6:
					
						// Starting here enters the market with reload, which spawns fish for the
						// boat's spot.
						setStateAndReload((byte)5, true);
						break;
				}
				return;
		
			case 12:
			
				switch(key){
					
					case -6:
						
					// Keys -6, -5 and 53 all dismiss the opening prompt into steering.
					case -5:
					case 53:
					
						setState((byte)2);
						return;
				}
				return;
		}
	}
	
	/**
	 * Leaves the session from phases 6 to 8 on the -7 or -6 key, then runs the keys for the
	 * current fishing phase.
	 */
	private void onFishingKey(int key){
		
		switch(data.getPhase()){
			
			case 6: case 7: case 8:
			
				switch(key){
				
					case -7:

						SoundPlayer.stop();
						controller.setMode((byte)1);
						controller.setState((byte) 5);
						break;
						
					case -6:
						
						SoundPlayer.stop();
						controller.getCanvas().clear();
						controller.setMode((byte)1);
						controller.setState((byte) 1);
						break;
				}
				break;
			
			default:
				break;
		}
		
		switch(data.getPhase()){
			
			case 6:
				
				scene.onKeyPressed(key);
				
				switch(key){
					
					// Key 48 while waiting opens the lure market without reloading fish.
					case 48:
					
						setState((byte)5);
						return;
				}
				return;
				
			case 7:
			
				switch(key){
					
					// Holding the rod when a fish bites starts the fight.
					case -5:
					case 53:
					
						setState((byte)8);
						return;
				}
				return;
				
			case 8:
			
				scene.onKeyPressed(key);
				return;
				
			case 9:
			
				switch(key){
					
					case -6:
						
					case -5:
					case 53:
					
						// After a result, a landed fish opens the catch card; anything else
						// returns to the market.
						if(caughtIndex >= 0){
							
							setState((byte)11);
							return;
						}
						
						setState((byte)5);
						return;
				}
				return;
				
			case 11:
			
				switch(key){
					
					case -6:
						
					case -5:
					case 53:
					
						setState((byte)5);
						return;
					
					case -2:

						if(scrollLine + linesPerPage < lines.length){
							
							scrollLine++;
						}
						return;
						
					case -1:

						if(scrollLine > 0){
							
							scrollLine--;
						}
						return;
				}
				return;
		}
	}
	
	/**
	 * Marks the slot inactive so it can be refilled by the respawn in phase 6.
	 */
	public final void releaseFish(int index){
		
		fishes[index].setActive(false);
	}
	
	/**
	 * Handles the lure market: browse with left and right, scroll the description, start fishing
	 * with an owned lure, buy with -7, or go back to steering with 48.
	 */
	public final void onShopKey(int key){
		
		if(data.getPhase() != 5){
		
			return;
		}
		
		switch(key){

			case -4:
			case 54:
			
				// Moves to the next lure in market order: from lure 4 at position 0 to
				// lureOrder[1] = 8, and from position 8 back to lureOrder[0].
				if(lurePosition[lureIndex] + 1 >= 9){
					
					lureIndex = lureOrder[0];
				}
				else{
					
					lureIndex = lureOrder[lurePosition[lureIndex]+1];
				}
				
				lines = font.wrapText(FishData.lureDescriptions[lureIndex].toCharArray(), panelWidth - 16);
				scrollLine = 0;
				return;
	
			case -3:
			case 52:
			
				// Moves back one position, wrapping from position 0 to lureOrder[8] = 2.
				if(lurePosition[lureIndex] <= 0){

					lureIndex = lureOrder[8];
				}
				else{

					lureIndex = lureOrder[lurePosition[lureIndex]-1];
				}
				
				lines = font.wrapText(FishData.lureDescriptions[lureIndex].toCharArray(), panelWidth - 16);
				scrollLine = 0;
				return;
	
			case -2:
			case 56:
			
				if(scrollLine + linesPerPage < lines.length){
					
					scrollLine++;
					return;
				}
				break;
				
			case -1:
			case 50:
			
				if(scrollLine > 0){
					
					scrollLine--;
					return;
				}
				break;
				
			case -6:
			case -5:
			case 53:
			
				// Fishing needs the selected lure owned; otherwise a notice replaces the
				// description.
				if(lureOwned[lureIndex]){
					
					setState((byte)6);
					return;
				}
				
				lines = font.wrapText("You do not have this lure. Buy one to start fishing. ".toCharArray(), panelWidth - 16);
				scrollLine = 0;
				return;
				
			case 48:
			
				setState((byte)2);
				return;
				
			case -7:
			
				// A purchase needs a balance of at least the price; it then marks the lure owned
				// in both the cache and data and deducts the price.
				if(!lureOwned[lureIndex]){
					
					if(data.getMoney() < FishData.lurePrices[lureIndex]){
						
						lines = font.wrapText("Sorry! Not enough Money!".toCharArray(), panelWidth - 16);
						scrollLine = 0;
						return;
					}
					
					lines = font.wrapText(new StringBuffer().append("You have bought ").append(FishData.lureNames[lureIndex]).append(".").toString().toCharArray(), panelWidth - 16);
					scrollLine = 0;
					SoundPlayer.play(2, false);
					
					lureOwned[lureIndex] = true;
					data.setLureOwned(lureIndex, true);
					
					data.setMoney(data.getMoney() - FishData.lurePrices[lureIndex]);
					return;
				}
				
				lines = font.wrapText("You have already bought this lure!".toCharArray(), panelWidth - 16);
				scrollLine = 0;
				return;
		}
	}

	/**
	 * Reads a map file: two shorts for width and height, width*height tile bytes ordered column by
	 * column, a school count byte, then width*height booleans marking school tiles in the same
	 * order.
	 */
	private void loadMap(){

		// Map 2 reads "/map2.dat".
		String mapName = new StringBuffer().append("/map").append(data.getMap()).append(".dat").toString();
		
		DataInputStream stream;
		
		try{
			
			stream = RecordStore.openStream(mapName);
			
			short width = stream.readShort();
			short height = stream.readShort();
			
			tileMap = new byte[width][height];
			walkable = new boolean[width][height];
			
			// Every tile starts walkable and the read loop clears the flag for blocked codes.
			for(int x = 0; x < width; x++){
			
				for(int y = 0; y < height; y++){
				
					walkable[x][y] = true;
				}
			}
			
			for(int x = 0; x < width; x++){
			
				for(int y = 0; y < height; y++){
				
					tileMap[x][y] = stream.readByte();
				
					if((tileMap[x][y] >= 17 && tileMap[x][y] <= 20) || tileMap[x][y] <= 0){
					
						walkable[x][y] = false;
					}
				}
			}
			
			// This local count shadows the fishCount field while the schools are read.
			int fishCount = stream.readByte();
			
			fishTileX = new byte[fishCount];
			fishTileY = new byte[fishCount];
			fishStrength = new byte[fishCount];
			
			for(int x = 0; x < width; x++){
				
				for(int y = 0; y < height; y++){
				
					if(stream.readBoolean()){
					
						// Schools fill the arrays from the last index down as marked tiles are
						// found.
						fishTileX[fishCount-1] = (byte)x;
						fishTileY[fishCount-1] = (byte)y;
						// Strength is Game.random(20) raised to at least 5.
						fishStrength[fishCount-1] = (byte)Game.random(20);
						if(fishStrength[fishCount-1] < 5){
							
							fishStrength[fishCount-1] = 5;
						}
						fishCount--;
					}
				}
			}
			
			fishCount = 0;
			
			stream.close();
		}
		catch(IOException exception){

			// On a read failure the trace is printed and the arrays keep whatever was assigned
			// before the failure.
			exception.printStackTrace();
		} 
	}
	
	/**
	 * Draws one offset from Game.random(5) - 2 for all schools, then moves each school by it along
	 * x or y at random, only onto an in-bounds walkable tile.
	 */
	private void moveFishes(){
		
		int direction = Game.random(5) - 2;
		
		for(int ob = 0; ob < fishStrength.length; ob++){
		
			if(Game.random(2) > 0){
			
				if(fishTileX[ob] + direction < walkable.length && fishTileX[ob] + direction >= 0 && walkable[fishTileX[ob] + direction][fishTileY[ob]]){
			
					fishTileX[ob] += direction;
				}
			}
			else{
			
				if(fishTileY[ob] + direction < walkable[0].length && fishTileY[ob] + direction >= 0 && walkable[fishTileX[ob]][fishTileY[ob] + direction]){
				
					fishTileY[ob] += direction;
				}
			}
		}
	}
	
	/**
	 * Uses 5 fish unless a school sits on the boat's tile, in which case that school's strength is
	 * used, the last match winning.
	 */
	private void spawnFishes(){

		fishCount = 5;
		for(int ob = 0; ob < fishStrength.length; ob++){
		
			if(playerX / 16 == fishTileX[ob] && (playerY - 4) / 16 == fishTileY[ob]){
				
				fishCount = fishStrength[ob];
			}
		}
		
		fishes = new Car[fishCount];
		
		for(byte ob = 0; ob < fishCount; ob++){

			createFish(ob);
		}
	}

	/**
	 * Fills slot index with a fish chosen for the time of day, the water depth under the boat and
	 * the current map.
	 */
	private void createFish(byte index){

		// An index past the end grows the array by one before the slot is filled.
		if(index > fishes.length - 1){

			fishes[index] = null;

			Car[] newArray = new Car[fishes.length + 1];

			for(int ob = 0; ob < fishes.length; ob++){

				newArray[ob] = fishes[ob];
			}

			fishes = newArray;
		}

		byte i = 0;

		int timeSlot;
		
		// Time slots are before 10:00, 10:00 to 16:59, and from 17:00.
		if(timeOfDay / 3600 < 10){
			
			timeSlot = 0;
		}
		else if(timeOfDay / 3600 < 17){
			
			timeSlot = 1;
		}
		else{
			
			timeSlot = 2;
		}
		
		// Depth slot is the boat's tile code minus 20: shallow 21 gives 1, 22 gives 2, and codes
		// below 21 are raised to 0.
		byte depthSlot = (byte)(tileMap[playerX / 16][(playerY - 4) / 16] - 21 + 1);
		if(depthSlot < 0)
			depthSlot = 0;
		
		
		// Species are tried in index order, so lower indexes get the first chance; a species
		// passes its map spawn roll, then needs timeChance * depthChance above Game.random(10000),
		// e.g. 40 * 50 = 2000.
		for(; i < 9; i++){

			int ran = Game.random(100);
			
			if(FishData.spawnChances[i][data.getMap()] > ran){

				int timeChance = FishData.timeFactors[i][timeSlot];
				int depthChance = FishData.depthFactors[i][depthSlot];
			
				ran = Game.random(10000);
				
				if(timeChance * depthChance > ran){

					fishes[index] = new Car(this, i, index);
					return;
				}
			}
		}
		
		// When no species passes, species 3 is used.
		fishes[index] = new Car(this, (byte)3, index);
	}
	
	/**
	 * For each active fish with its timer run out, it may turn toward the float when within 40
	 * units, and within 10 units it rolls the lure's catch chance for its species: success hooks
	 * it, failure resets its timer to Car.escapeDelay.
	 */
	private void updateFishBites(){

		for(int ob = 0; ob < fishes.length; ob++){
			
			if(fishes[ob].isActive()){
				
				if(fishes[ob].getTimer() > 0){
					
					fishes[ob].setTimer(fishes[ob].getTimer() - 1);
				}
				else{
					
					if(abs(fishes[ob].getX() - scene.getFloatX()) < 40 && abs(fishes[ob].getY() - scene.getFloatY()) < 40){
						
					    int ran = Game.random(100);
					    if(ran > 97){
					    	
					    	if(fishes[ob].getX() - scene.getFloatX() > 0){
					    		
					    		fishes[ob].setDirectionX((byte)(0 - 5));
					    	}
					    	else{
					    		
					    		fishes[ob].setDirectionX((byte)5);
					    	}
					    	
					    	if(fishes[ob].getY() - scene.getFloatY() > 0){
					    		
					    		fishes[ob].setDirectionY((byte)(0 - 5));
					    	}
					    	else{
					    		
					    		fishes[ob].setDirectionY((byte)5);
					    	}
					    }
					}
					
					// Only the fish that passes its roll moves the phase to 7; later fish in the
					// same pass are still checked.
					if(abs(fishes[ob].getX() - scene.getFloatX()) < 10 && abs(fishes[ob].getY() - scene.getFloatY()) < 10){
					
						byte chance = FishData.catchChances[lureIndex][fishes[ob].getSpecies()];
					    int ran = Game.random(100);
					
					    if(chance > ran){

							hookedIndex = (byte)ob;
					    	setState((byte)7);
					    }
						else{
						
						    fishes[ob].setTimer(Car.escapeDelay);
					    }
					}
				}
			}
		}
	}

	/**
	 * Records the catch (reward added to money, record weight, total weight, catch count) and
	 * builds the wrapped text for the catch card.
	 */
	private void buildResultText(){

		String text = "";
		
		int catchWeight = fishes[caughtIndex].getWeight();
		
		caughtSpecies = fishes[caughtIndex].getSpecies();
		int reward = fishes[caughtIndex].getReward();
		
		data.setMoney(data.getMoney() + reward);
		if(data.getRecordWeight(caughtSpecies) < catchWeight){
		
			newRecord = true;
			data.setRecordWeight(caughtSpecies, catchWeight);
		}
		else{
		
			newRecord = false;
		}
		
		data.setTotalWeight(caughtSpecies, data.getTotalWeight(caughtSpecies) + catchWeight);
		data.setCatchCount(caughtSpecies, data.getCatchCount(caughtSpecies) + 1);
		
		if(newRecord){
		
			text += "NEW Record!\n";
		}
		
		text += "Name: \n" + FishData.fishNames[caughtSpecies] + "\n";
		text += "Scientific Name: \n" + FishData.scientificNames[caughtSpecies] + "\n";
		
		text += "Weight: ";
		
		// Weight is in ounces, 16 to the pound: 37 gives "2lbs5oz", 32 gives "2lbs", 5 gives "5oz"
		// and 0 gives "Weight: .".
		if(catchWeight / 16 != 0){
		
			text += Integer.toString(catchWeight / 16) + "lbs";
		}
			
		if(catchWeight % 16 != 0){
			
			text += Integer.toString(catchWeight % 16) + "oz";
		}
		
		text += ".\n";
			
		int elapsed;
		if(timeOfDay < castStartTime){
			
			elapsed = 86400 - castStartTime + timeOfDay;
		}
		else{
			
			elapsed = timeOfDay - castStartTime;
		}
		
		text += "Time Used: " + Integer.toString(elapsed) + "Second(s)" + ".\n";
		text += "Lure Used: \n" + FishData.lureNames[lureIndex] + ".\n";
		
		// A reward above 1 adds the plural "s".
		if(reward > 1){

			text += "Reward: " + Integer.toString(reward) + "dollar" + "s.\n";
		}
		else{
		
			text += "Reward: " + Integer.toString(reward) + "dollar" + ".\n";
		}
		text += "Number of Catches: " + data.getCatchCount(caughtSpecies) + ".\n";
		
		lines = smallFont.wrapText(text.toCharArray(), panelWidth - 18);
	}

	/**
	 * Enters a phase: clears the canvas, resets the shared text, panel and caption state, plays a
	 * sound for every phase but 12, stores the phase in data, then sets up that phase.
	 */
	public final void setStateAndReload(byte state, boolean reload){
		
		controller.getCanvas().clear();
		System.gc();
		
		headerDrawn = false;
		panelDrawn = false;
		
		leftButton = "";
		rightButton = "";
		
		lines = new String[0];
		scrollLine = 0;
		
		statusText = "";
		
		scrollPos = 0;
		
		if(state != 12){
			
			SoundPlayer.play(2, false);
		}
		
		data.setPhase(state);
		
		// Default panel is 64 wide at (64, 85) with height 128 - 85 - 9 = 34; most phases replace
		// it.
		panelX = 64;
		panelY = 85;
		
		panelWidth = 64;
		panelHeight = (byte)(128 - panelY - 9);
		
		switch(state){

			case 1:
				
				leftButton = "CONFIRM";
				rightButton = "CANCEL";
				
				clockStep = 0;
				
				panelWidth = 118;
				panelHeight = 33;
				panelX = 5;
				panelY = 80;
		
				lines = font.wrapText("Go back to map selection?".toCharArray(), panelWidth - 14);
				return;
			
			case 2:

				// Steering runs the clock at half an hour per real second and loads a new shuffled
				// set of steering tips.
				clockStep = 1800;
		
				lines = font.wrapText(("Press 5 to start fishing here.").toCharArray(), panelWidth - 2);
				messageDelay = 50;
				messageTimer = 40;
				
				tips = new String[]{
					
					"Some species only appear in deepwater zone.",
					"Time elapses faster when you are navigating. ",
					"Interested in catching an American Eel? Try it out after 5p.m.",
					"You cannot find Rockling near the coast.",
					"Humpback Groupers do not appear inshore but in deepwater zone."
				};
				shuffleTips();
				return;
			
			case 3:
				
				leftButton = "CONFIRM";
				rightButton = "CANCEL";
				
				clockStep = 0;
				
				panelWidth = 118;
				panelHeight = 32;
				panelX = 5;
				panelY = 80;
		
				lines = font.wrapText("Start fishing here?".toCharArray(), panelWidth - 8);
				return;
			
			case 5:
			
				leftButton = "START";
				rightButton = "BUY";
				
				panelWidth = 118;
				panelHeight = 37;
				panelX = 5;
				panelY = 78;
				
				clockStep = 0;
				
				lines = smallFont.wrapText(FishData.lureDescriptions[lureIndex].toCharArray(), panelWidth - 10);
				
				// Fish are only respawned when the caller asks for a reload, so returning from
				// fishing keeps the same fish.
				if(reload){
					
					reloadFishes();
				}
				
				caughtIndex = -1;
				loadLureOwnership();
				return;
				
			case 6:
				
				// Waiting runs the clock in real time and builds a fresh scene.
				clockStep = 1;
				// No fish is hooked until one bites.
				hookedIndex = -1;
			
				lines = font.wrapText(("Some species only appear at dusk.").toCharArray(), 64);
				messageDelay = 50;
				messageTimer = 40;
				scene = new GameScene(this);
				
				tips = new String[]{

					"Some species only appear at dusk.",
					"Press 0 to visit the lure market for suitable lures.",
					"Select the right lure to bait your desired fish. ",
					"Visit Trophy Room for fish details.",
					"When a fish gets hooked, press 2 to dispense or 8 to retrieve the fishing line.",
					"You will lose one lure if your attempt is failed.",
					"You cannot fish if you are too close to a float. ",
					"When a fish nibbles your lure, press 8 to tighten and retrieve the fishing line.  "
				};
				shuffleTips();
				return;
			
			case 7:
			
				lines = font.wrapText(("\nPress 5 to hold the rod!").toCharArray(), 56);
				statusText = "Fish On!";
				
				holdTimer = HOLD_TIME;
				messageDelay = 50;
				messageTimer = 40;
				SoundPlayer.playCue();
				return;
				
			case 8:
				
				SoundPlayer.play(1, true);
				
				lines = font.wrapText(("Press 2 to dispense or press 8 to retrieve the fishing line.").toCharArray(), 56);
				messageDelay = 50;
				messageTimer = 40;
				caughtIndex = -1;
				// The fight clock starts here for the timeout in updateHookedFish and the time
				// shown on the catch card.
				castStartTime = timeOfDay;
				return;
				
			case 9:
				
				leftButton = "CONTINUE";
				
				clockStep = 0;
				
				messageDelay = 50;
				messageTimer = 40;
				
				// Three outcomes: landed fish, float pulled past 512 with nothing hooked, or an
				// escape, which clears the lure's saved ownership when Game.random(100) exceeds
				// 70.
				if(caughtIndex >= 0){
					
					SoundPlayer.play(4, false);
					statusText = "Success!";
					
					message = "";
					
					lines = font.wrapText(("You have caught a fish. Press 5 to browse the fish detail.").toCharArray(), panelWidth - 4);
				}
				else if(caughtIndex < 0){
						
					if(scene.getFloatY() >= 512){
						
						lines = font.wrapText(("Float retrieved!").toCharArray(), panelWidth - 4);			
						message = "Float retrieved!";
					}
					else{
					
						if(Game.random(100) > 70){
							
							data.setLureOwned(lureIndex, false);
						}
						
						SoundPlayer.play(5, false);
						statusText = "Failed";
						
						lines = font.wrapText(("The fish escaped!").toCharArray(), panelWidth - 4);			
						message = "The fish escaped!";
					}
				}
				
				SoundPlayer.playCue();
				// The hooked fish is deactivated on every outcome, whether it was landed or not. A
				// float retrieved in phase 6 has none hooked (-1).
				if(hookedIndex >= 0){
					
					releaseFish(hookedIndex);
				}
				return;
			
			case 11:

				leftButton = "CONTINUE";
		
				clockStep = 0;
				
				panelWidth = 118;
				panelHeight = 42;
				panelX = 9;
				panelY = 67;
				// Builds the card text after the panel is resized, since the wrap width comes from
				// panelWidth.
				buildResultText();
				break;
				
			case 12:
			
				panelWidth = 118;
				panelHeight = 34;
				panelX = 5;
				panelY = 80;
				
				clockStep = 0;
				leftButton = "CONTINUE";
				lines = font.wrapText("Press 5 to start fishing here.".toCharArray(), panelWidth - 8);
				
				messageDelay = 50;
				messageTimer = 40;
				return;
		}
	}
	
	/**
	 * Enters a phase without respawning fish.
	 */
	public final void setState(byte state){
		
		setStateAndReload(state, false);
	}
	
	/**
	 * Expects a fish to be hooked; hookedIndex is -1 while waiting in phase 6.
	 */
	public final Car getHookedFish(){
		
		return fishes[hookedIndex];
	}
	
	public final GameData getPlayer(){
		
		return data;
	}
	
	public final int getCastStart(){
		
		return castStartTime;
	}
	
	public final int getTimeOfDay(){
		
		return timeOfDay;
	}

	// Square root by Newton iterations on 20.12 fixed-point values
	public static final int sqrtFixed(int n){
		
		// More Newton steps are used for larger inputs.
		int iter = 8;
		if(n > 409600){
		
			iter = 12;
		}
		if(n > 4096000){
			
			iter = 16;
		}
		if(n < 0){
			
			throw new ArithmeticException("Input Error");
		}
		else if(n == 0){
			
			return 0;
		}
		
		// Example: n = 16384 (4.0) starts at 10240 and steps 8396, 8194, 8191, 8192, where it
		// stays; 8192 >> 6 = 128, which is 2.0 with six fraction bits.
		int result = n+4096>>1;
		for(int i = 0; i < iter; i++){		
			
			result = (result + fixedDivide(n, result))>>1;
		}
		
		if(result < 0){
			
			throw new ArithmeticException("Overflow");
		}
		else{
			
			return (result>>6);
		}
	}
	
	// 20.12 fixed-point division; large dividends are pre-shifted to avoid overflow
	public static final int fixedDivide(int n, int d){

		// A divisor of exactly 4096 (1.0) returns n, and a divisor with no fraction bits divides
		// by its integer part: 16384 / 8192 gives 16384 / 2 = 8192.
		if(d == (1<<12)){
			
			return n;
		}
		if((d & ((1<<12)-1)) == 0){
			
			return n / (d >> 12);
		}
		
		// Signs are stripped and remembered so the scaled division works on non-negative values.
		int sign = 0;
		if(n < 0){
			
			n = -n;
			sign = 1;
		}
		if(d < 0){
				
			d = -d;
			sign = (sign != 0) ? 0: 1;
		}
		// Larger dividends get a larger Rn, and 2^Rn is added to both operands before the shifts.
		int Rn = 0;
		if(n > 413695){
			
			Rn = 3;
		}
		if(n > 4100095){
			
			Rn = 4;
		}
		if(n > 8257535){
			
			Rn = 6;
		}
		if(n > 32833535){
			
			Rn = 8;
		}
		if(n > 132120575){
			
			Rn = 10;
		}
		if(Rn > 0){
			
			int i = ((2)<<(Rn-1));
			n += i;
			d += i;
		}
		
		// Shifting n left by 12 - Rn and d right by Rn keeps the quotient near n * 4096 / d: 16384
		// over 10240 gives 67108864 / 10240 = 6553, about 1.6.
		int quotient = (n << (12-Rn)) / (d >> Rn);
		return(sign != 0)?-quotient:quotient;
	}

	/**
	 * Returns the value for positive input and its negation otherwise, so 0 gives 0.
	 */
	public static final int abs(int value){
	  
	    if(value > 0){
		
	        return value;
	    }
	    else{
		
			return -value;
		}
	}
}
