/*
 * Runs the whole game on one MIDP Canvas: a thread in run() repeats tick(), refreshScreen() and
 * applyPendingChanges(), while key callbacks on the system thread fill small key lists guarded by
 * the object lock. Game flow is a state machine on currentState: requestState() records a target,
 * applyPendingChanges() calls changeState(), which tears the old state down with exitState(),
 * shows a briefing page for level states and builds the new one with enterState(), after which
 * updateState() and drawState() dispatch per state. Around that sit 16.16 fixed-point math,
 * resource and save loading, a sprite command renderer, stacked menus and soft keys,
 * conversations, data-driven triggers feeding a timed event queue, scripted level segments and a
 * small pool of shots.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class CGameScene extends Canvas implements Runnable {
    /**
     * Last value of paused that run() has acted on; run() compares the two under the lock, so
     * music and key resets happen once per pause or resume rather than every pass.
     */
    public boolean pauseApplied;
    /**
     * Set by pauseGame() and cleared by resumeGame() and stopLoop(); while it is set run() only
     * sleeps 200 ms per pass and refreshScreen() skips repaints.
     */
    public boolean paused;
    /**
     * Ends the run() loop, after which the MIDlet is destroyed; hideNotify() also stops pausing
     * once it is set.
     */
    public boolean quitting;
    /**
     * Used for the full-screen clip in resetScene(), beginHud() and drawScreen(), and for the
     * star-field wrap.
     */
    public static int screenWidth = ScreenLayout.screenWidth;
    public static int screenHeight = ScreenLayout.screenHeight;
    public int c_3 = 0;
    public int d_2 = 0;
    public static MIDlet midlet;
    public static CGameScene canvas;
    public static Display display;
    public static long frameTime;
    public static int frameCount;
    /**
     * Soft key captions, [0] for key -6 and [1] for key -7; a null caption makes keyPressed()
     * treat that key as an ordinary key code.
     */
    public String[] softKeyLabels = new String[2];
    /**
     * Text ids behind softKeyLabels, -1 for none; many handlers test these ids rather than the
     * strings to decide what a soft key press means.
     */
    public int[] softKeyTextIds = new int[2];
    public boolean leftSoftKeyHeld;
    public boolean rightSoftKeyHeld;
    /**
     * Set on a soft key press and cleared at the end of every frame in run(), so each lasts at
     * most one frame.
     */
    public boolean leftSoftKeyPressed;
    public boolean rightSoftKeyPressed;
    /**
     * Set early in loadResources(); resumeGame() opens the pause menu only once it is set, so a
     * resume before loading does nothing more than clear paused.
     */
    public static CGameScene instance;
    /**
     * Scratch rectangles as left, top, right, bottom for the off-clip test in drawFrame().
     */
    public static int[] spriteBounds = new int[5];
    public static int[] clipBounds = new int[5];
    /**
     * While set, drawState() shows moreGamesImage over everything and handleMenuKey() uses the
     * next key only to clear it.
     */
    public static boolean moreGamesShown = false;
    public static Image moreGamesImage = null;
    private boolean debugKeysEnabled = false;
    /**
     * Shared by nextRandom() and random(), so all random choices in the game come from one
     * sequence.
     */
    public static Random randomGenerator = new Random();
    // Sine values for a quarter turn, 16.16 fixed point
    private static final int[] SINE_TABLE;
    /**
     * Number of equal intervals in SINE_TABLE, 32 for its 33 entries; sin() and angleOf() split a
     * quarter turn into this many steps.
     */
    private static final int SINE_STEPS;
    public static final int[] DIRECTION_ANGLES;
    /**
     * Written by storeAngleOf() with the result of angleOf(x, y).
     */
    public static int storedAngle;
    public static int polarX;
    public static int polarY;
    /**
     * Shared three-element scratch vector used by createActor(), traceLine(), the shooting and
     * dodge code, updateCameraFocus() and drawShot(); none of them keep its contents across calls.
     */
    public static int[] tempVector;
    /**
     * Receives the contact point from findLineObstacle() when moveShot() tests a shot's path.
     */
    public static int[] hitPoint;
    /**
     * A shot's position after this step, computed in moveShot() before it is either committed or
     * rejected by a hit.
     */
    public static int[] nextShotPosition;
    /**
     * Scene bit set: 0x200 means a letterbox is on, 0x10000 freezes the camera focus in
     * updateCameraFocus() and 0x20000 stops updateActors(); conversations and scene commands 23 to
     * 26 set and clear the upper two.
     */
    public int sceneFlags;
    /**
     * World-space camera point, offset included; updateView() projects it to place the view.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Offset removed before the focus is computed and added back after it, so shake and level
     * offsets move the view without moving the focus.
     */
    public int cameraOffsetX;
    public int cameraOffsetY;
    /**
     * Remaining shake time in ms; updateShake() counts it down and isShaking() tests it.
     */
    public int shakeTime;
    public int shakeStrength;
    /**
     * Screen-space top-left of the view, set by updateView() to the projected camera minus half
     * the view size.
     */
    public int viewLeft;
    public int viewTop;
    public int viewWidth;
    public int viewHeight;
    /**
     * Screen position where the world view is drawn; endHud() and beginHud() translate by
     * viewportX − viewLeft and back.
     */
    public int viewportX;
    public int viewportY;
    /**
     * Size of the world clip set by endHud(); resetScene() sets it to the whole screen.
     */
    public int clipWidth;
    public int clipHeight;
    /**
     * Active state id: 16 is the loading state, ids 17 to 24 have bit 0x10 set and are menu-like
     * screens, and 41 and 42 are the two kinds of level.
     */
    public static int currentState;
    /**
     * Target state from requestState(); applyPendingChanges() switches whenever it differs from
     * currentState or its params array changed.
     */
    public int requestedState = 16;
    /**
     * Parameters of the active state, read by the enter methods; for levels [0] is the level
     * index, [1] the tile layer file and [2] the level data file.
     */
    public short[] stateParams = null;
    public short[] requestedParams = null;
    /**
     * Makes changeState() run System.gc() only on the first level load.
     */
    public boolean hasCollectedGarbage = false;
    public static Font font;
    public static Image fontImage;
    /**
     * Keys currently down, up to four codes with 0 as free slot; keyPressed() adds and
     * keyReleased() removes.
     */
    public int[] heldKeys;
    /**
     * Presses since the last frame boundary; run() copies them into pressedKeys and clears them
     * under the lock.
     */
    public int[] pendingKeyPresses;
    /**
     * Presses of the frame just finished; isKeyPressed() and isKeyCodePressed() read these, so a
     * press is seen for exactly one frame.
     */
    public int[] pressedKeys;
    /**
     * Resource paths of the images, read from /Images.bin and indexed like images.
     */
    public static String[] imagePaths;
    /**
     * Reference count per image slot; loadImages() keeps exactly the slots whose count is above 0.
     */
    public static byte[] imageRefCounts;
    public static Image[] images;
    /**
     * End offset table for spriteCommands, see readSpriteIndex().
     */
    public static short[] spriteOffsets;
    public static short[] spriteCommands;
    public static short[] spriteRects;
    /**
     * True once loadImages() has finished with every retained image present; retainImage() clears
     * it when a new image is needed.
     */
    public static boolean imagesLoaded;
    /**
     * Animation frame tables read from /bin.all, handed out by loadFrames().
     */
    public static short[][][] animations;
    public static boolean soundEnabled;
    public static boolean unusedFlag;
    public static Player musicPlayer;
    /**
     * Last track passed to playMusic(); setMusicPaused(false) replays it on resume.
     */
    public static int musicTrack;
    /**
     * Milliseconds since the previous unpaused frame, passed to tick(); 0 on the first frame after
     * a pause.
     */
    public long frameDelta = 0L;
    public long lastFrameTime = 0L;
    /**
     * Actor templates indexed by type, 22 slots, filled by readTemplates().
     */
    public ActorTemplate[] templates;
    /**
     * Next automatic actor id; resetActors() sets it to 1000 so level entities, which use their
     * table index, do not clash.
     */
    public int nextActorId;
    public Vector actors = new Vector();
    public Actor player;
    public Vector zoneActors = new Vector();
    /**
     * Byte offset of each entity record in entityData.
     */
    public short[] entityOffsets;
    public byte[] entityData;
    /**
     * Top-left corner of the tile layer in screen pixels, after loadTileLayer() shifts the stored
     * origin by half a cell.
     */
    public short layerLeft;
    public short layerTop;
    public short tileWidth;
    public short cellHeight;
    public short layerColumns;
    public short layerRows;
    /**
     * Tile ids per cell, row-major, -1 for empty.
     */
    public byte[] tileMap;
    public short maskColumns;
    public short maskRows;
    /**
     * World size of one collision mask cell; traceLine() divides positions by it to find cells.
     */
    public int maskCellWidth;
    public int maskCellHeight;
    /**
     * Two bytes per mask: its type and a state byte written by setMaskState().
     */
    public byte[] maskAttributes;
    public Vector collisionMasks;
    /**
     * Bit found by the last isCellBlocked() hit, tested by traceLine() against its mask.
     */
    public static byte lastMaskBit;
    public boolean tileLayerEnabled;
    public Image[] tileImages;
    /**
     * Tile id stored in slot 0 of tileImages.
     */
    public int firstTileId;
    public static String[] texts;
    public static final int[][] STARTUP_SPLASH_PAGES;
    public static final int[][] EXIT_SPLASH_PAGES;
    /**
     * Splash sequence in use: 0 start-up, 1 exit.
     */
    public int splashKind;
    public int splashPage;
    public int splashPageTime;
    public int[][] splashPages;
    /**
     * Conversation id from the file for each conversation slot, searched by startConversation().
     */
    private byte[] conversationIds;
    private byte[] conversationStarts;
    private String[] speakerNames;
    /**
     * Speaker id for every line of every conversation in one flat list; conversationStarts gives
     * each conversation's range.
     */
    private Vector lineSpeakers;
    private Vector lineTexts;
    /**
     * Slot of the open conversation, -1 when none is open.
     */
    private byte activeConversation = -1;
    private byte currentLine;
    /**
     * Scene bits set by the open conversation, cleared from sceneFlags when it closes.
     */
    private int conversationFlags;
    /**
     * The current line wrapped to the dialog width, paged by firstVisibleRow and endVisibleRow.
     */
    private Vector wrappedLineRows;
    private byte firstVisibleRow;
    private byte endVisibleRow;
    /**
     * Current bar height of the letterbox, from 0 up to 27.
     */
    public int letterboxHeight = 0;
    public boolean letterboxOpening = true;
    /**
     * Id sent back with scene command 9 when the letterbox is removed, -1 when none.
     */
    public int letterboxEventId = -1;
    public boolean triggersEnabled;
    /**
     * Start of each trigger block in triggerData, by load order; actions 12 and 13 refer to blocks
     * by this index.
     */
    private int[] triggerOffsets = new int[50];
    private int triggerCount;
    /**
     * Packed trigger blocks: four header slots, then the parameters of the block type.
     */
    private int[] triggerData = new int[500];
    private int triggerDataLength;
    /**
     * Start of each action in actionData; a block's header gives its range here.
     */
    private int[] triggerActionOffsets = new int[50];
    private int triggerActionCount;
    /**
     * Packed actions: a type code followed by its arguments.
     */
    private int[] actionData = new int[500];
    private int actionDataLength;
    /**
     * Ids of removed entities whose templates have option 0x08, used by id-list triggers; holds at
     * most 50.
     */
    public int[] removedActorIds = new int[50];
    public int removedActorCount;
    public boolean removedActorsChanged;
    /**
     * Timed event queue of 5-int records: delay, object id, code and two arguments.
     */
    public int[] eventQueue = new int[50];
    public int eventQueueLength = 0;
    /**
     * Slots 2 to 4 hold the last unhandled scene command and its two arguments, matched by
     * state-match triggers.
     */
    public int[] lastCommand = new int[5];
    /**
     * The active stats array, an alias of storyStats or levelSelectStats chosen by selectStats().
     */
    public int[] stats;
    public int[] levelSelectStats = new int[6];
    public int[] storyStats = new int[6];
    /**
     * Number of levels open in level select; a story win raises it to levelIndex + 1.
     */
    public byte unlockedLevelCount = 0;
    /**
     * True only while updateLevelResult() restarts a level, so resetStats() clears the loss count.
     */
    public boolean retrying = false;
    /**
     * [0] the last level's score and [1] the running story total.
     */
    public int[] lastScore;
    /**
     * [level][2] score pairs, the same layout as lastScore, saved with the progress.
     */
    public int[][] levelScores;
    /**
     * Up to five entries, highest first, with the score in [1]; highScoreNames runs in parallel.
     */
    public int[][] highScores = new int[0][2];
    public String[] highScoreNames = new String[0];
    /**
     * One row per level, see readLevels() for the layout.
     */
    public short[][] levels;
    /**
     * Image ids each level retains while it runs.
     */
    public byte[][] levelImageIds;
    public String[] levelNames;
    public String[] levelIntros;
    /**
     * Rows by difficulty, six ints each, read through getDifficultyValue().
     */
    public int[][] difficultySettings;
    /**
     * Next story level, saved; startLevel() plays it unless a level was chosen in level select.
     */
    public byte storyLevel;
    public byte savedDifficulty;
    /**
     * Index of the level being played.
     */
    public byte levelIndex;
    /**
     * Level most recently started, so resetStats() can tell a restart from a new level.
     */
    public byte lastStartedLevel;
    public byte difficulty;
    public String[] levelFiles = null;
    /**
     * Menus are arrays of text ids that also serve as item ids in selectMenuItem().
     */
    public static short[] mainMenu;
    public static short[] difficultyMenu;
    public static short[] pauseMenu;
    public static short[] levelLostMenu;
    public static short[] confirmQuitMenu;
    public static short[] confirmRestartMenu;
    public static short[] optionsMenu;
    public static short[] playMenu;
    public static final short[][] MENUS;
    public static final short[][] MENU_SETTINGS;
    /**
     * Visible item lists, parallel to menuStack; the top one is what is drawn and selected.
     */
    public Stack visibleMenuStack = new Stack();
    public Stack menuStack = new Stack();
    public int selectedIndex = 0;
    public int firstVisibleItem = 0;
    /**
     * Menu id chosen by a key handler, run after the frame by applyPendingChanges(); -1 for none.
     */
    public int pendingMenuCommand = -1;
    /**
     * Wrapped title of the top menu, or null for none.
     */
    public Vector titleLines = null;
    public boolean r_3;
    /**
     * Time the menu stars were seeded; drawStars() offsets them by time elapsed since.
     */
    public long starStartTime;
    public short[] starStartX = null;
    public short[] starStartY = null;
    public int starRangeX;
    public int starRangeY;
    /**
     * True once the status bar has been drawn for its current contents; cleared to force a redraw.
     */
    public static boolean statusBarDrawn;
    public static int statusBarHealth;
    public int R;
    /**
     * Level index whose images enterState() retained, so exitActionLevel() releases the same set.
     */
    public int loadedLevelIndex;
    /**
     * Actor the player currently focuses, kept while it stays visible.
     */
    public Actor focusActor;
    /**
     * Payload per segment, parsed by type in readSegments().
     */
    public Object[] segmentData;
    public short[] segmentTypes;
    public int segmentIndex;
    /**
     * Set by requestNextSegment(); updateSegments() advances while it is set.
     */
    public boolean nextSegmentRequested;
    /**
     * Player start in screen pixels, from the setup segment; obstacles and targets are placed
     * relative to it.
     */
    public int playerScreenX;
    public int playerScreenY;
    /**
     * The fixed camera actor made by the setup segment, removed in unloadSegments().
     */
    public Actor cameraAnchor;
    public int playerStartX;
    public int playerStartY;
    /**
     * Star positions in pixels, 150 of each, used only in segment levels.
     */
    public short[] starFieldX;
    public short[] starFieldY;
    public int starFieldTime;
    /**
     * Per falling item: x offset from the player start, fall speed per second and delay before
     * spawning.
     */
    public int[] obstacleOffsets;
    public int[] fallSpeeds;
    public short[] spawnDelays;
    /**
     * Falling items alive on screen.
     */
    public Vector fallingItems;
    /**
     * Index of the last item spawned, clamped at obstacleOffsets.length once all have spawned.
     */
    public int lastObstacleIndex;
    /**
     * Spawn index of the first item above the player this frame, or -1.
     */
    public int firstObstacleAbove;
    public int nextSpawnTimer;
    public int shotTimer;
    /**
     * Set while falling items are suppressed; movePlayerSideways() then ignores input.
     */
    public boolean dodgeDisabled = false;
    /**
     * Chase header: [0] the pursuer's speed base and [1] its starting distance.
     */
    public int[] chaseSettings;
    public Actor pursuer;
    /**
     * 16.16 escape speed subtracted from the pursuer's speed.
     */
    public int escapeSpeed;
    public int escapeAcceleration;
    public int escapeAccelerationChange;
    /**
     * 16.16 charge from 0 to 0x10000 (1.0), built by pressing FIRE.
     */
    public int chargeLevel;
    public boolean caught;
    public int wipeHeight;
    /**
     * Size of one shooting grid cell in pixels.
     */
    public static final int GRID_CELL_WIDTH;
    public static final int GRID_CELL_HEIGHT;
    /**
     * Rows of six ints per target, see readShootingSegment().
     */
    public int[][] targetSpawns;
    public int cursorColumn = -1;
    public int cursorRow = -1;
    /**
     * Target actor per spawn row, null until spawned.
     */
    public Actor[] targets;
    /**
     * Targets by grid cell, [column][row], null where empty.
     */
    public Actor[][] targetGrid;
    /**
     * Milliseconds until the next shot is allowed.
     */
    public int fireCooldown;
    public int shootingTime;
    /**
     * Targets not yet retired; at 0 the segment ends after a delay.
     */
    public int targetsLeft;
    /**
     * Game actions LEFT (2), RIGHT (5) and FIRE (8), the keys asked for by sequence entries 0, 1
     * and 2.
     */
    public static int[] sequenceActions;
    /**
     * Hint sprite indexes, [frame][entry]: frame 0 pending, 1 highlighted, 2 done.
     */
    public static short[][] hintSprites;
    /**
     * Key sequences by table and sequence, each entry 0..2.
     */
    public static short[][][] inputSequences;
    public boolean startupProgressEnabled = false;
    /**
     * Nesting count of briefing pages; above 0 the page replaces normal updates and drawing.
     */
    public int loadingDepth;
    /**
     * Loading progress from 0 to 1000; it only rises.
     */
    public int loadingProgress;
    public boolean pauseMenuOpen;
    /**
     * Menu the pause overlay shows.
     */
    public short[] pauseMenuItems;
    public boolean pauseHelpOpen;
    /**
     * Score rows for enterLevelResult(): a flag bit matched against the level's flags, then label
     * and value text ids.
     */
    public static final short[][] SCORE_ROWS;
    public boolean levelWon;
    /**
     * Above 0 while a text dialog covers the result screen.
     */
    public int resultDialog;
    public Vector scoreLabels = new Vector();
    public Vector scoreValues = new Vector();
    /**
     * Text id of the text screen body.
     */
    public int bodyTextId;
    public Vector textLines;
    public int firstVisibleLine;
    /**
     * Whole lines that fit on one text page.
     */
    public int pageLineCount;
    /**
     * Command confirmed on the text screen, -1 for a plain read-only page.
     */
    public int screenCommand;
    public int returnState;
    public int titleTextId;
    public boolean isPlainText;
    public boolean gameCompleted = false;
    /**
     * Level picked in level select, -1 while playing the story.
     */
    public byte selectedLevel = -1;
    /**
     * Shot types, seven values each, see readShotTemplates().
     */
    public int[][] shotTemplates;
    /**
     * Ten shot slots of 17 ints each; slot index 9 is -1 when free.
     */
    public int[][] shotSlots = new int[10][17];
    public boolean shotsEnabled = false;
    /**
     * One-pixel offsets used to draw a shot's outline four times.
     */
    public final int[][] outlineOffsets = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    /**
     * Saved soft key states; each entry is both captions and both ids.
     */
    public Stack softKeyStack = new Stack();
    /**
     * View transforms: a 2×2 forward matrix in 0..3 and its inverse in 4..7, all 16.16.
     */
    public static final int[][] VIEW_TRANSFORMS;
    /**
     * Transform in use: action levels pick row 0 and segment levels row 1.
     */
    public static int[] projection;

    static {
        SINE_TABLE = new int[]{0, 3215, 6423, 9616, 12785, 15923, 19024, 22078, 25079, 28020, 30893, 33692, 36409, 39039, 41575, 44011, 46340, 48558, 50660, 52639, 54491, 56212, 57797, 59243, 60547, 61705, 62714, 63571, 64276, 64826, 65220, 65457, 65536};
        SINE_STEPS = SINE_TABLE.length - 1;
        DIRECTION_ANGLES = new int[]{257360, 308832, 360304, 205888, 0, 154416, 102944, 51472};
        tempVector = new int[3];
        hitPoint = new int[3];
        nextShotPosition = new int[3];
        currentState = 16;
        fontImage = null;
        imagesLoaded = false;
        soundEnabled = false;
        unusedFlag = false;
        musicTrack = 0;
        // Page rows as updateSplash() reads them: duration in ms, background colour, sprite, text
        // id, text colour; start-up has two pages.
        STARTUP_SPLASH_PAGES = new int[][]{{2000, 0, 69, 125, 16777215}, {2000, 0, 66, 125, 16777215}};
        EXIT_SPLASH_PAGES = new int[][]{{2000, 0, 69, 144, 16777215}};
        mainMenu = new short[]{28, 33, 19, 26, 27, 17};
        difficultyMenu = new short[]{59, 60};
        pauseMenu = new short[]{18, 31, 26, 20};
        levelLostMenu = new short[]{31, 20};
        confirmQuitMenu = new short[]{35, 21};
        confirmRestartMenu = new short[]{37, 21};
        optionsMenu = new short[]{39, 22};
        playMenu = new short[]{29, 30, 34};
        // MENUS and MENU_SETTINGS are parallel: row k of MENU_SETTINGS configures MENUS[k],
        // matched by array identity in pushMenu() and popMenu().
        MENUS = new short[][]{playMenu, optionsMenu, confirmQuitMenu, confirmRestartMenu, difficultyMenu, levelLostMenu, mainMenu, pauseMenu};
        MENU_SETTINGS = new short[][]{{0, 2, 9, 28}, {0, 14, 9, 19}, {1, -1, -1, 42}, {1, -1, -1, 42}, {0, 2, 9, 38}, {0, -1, -1, 63}, {0, 2, -1, -1}, {0, 2, -1, -1}};
        statusBarDrawn = false;
        statusBarHealth = 0;
        // The shooting grid is 5 columns by 4 rows of the layout's grid area.
        GRID_CELL_WIDTH = ShootingLayout.gridWidth / 5;
        GRID_CELL_HEIGHT = ShootingLayout.gridHeight / 4;
        sequenceActions = new int[]{2, 5, 8};
        hintSprites = new short[][]{{3, 6, 0}, {4, 7, 1}, {5, 8, 2}};
        SCORE_ROWS = new short[][]{{1, 142, 143}, {2, 136, 137}, {8, 134, 135}, {64, 138, 139}, {4, 140, 141}};
        VIEW_TRANSFORMS = new int[][]{{1048576, 0, 0, 1048576, 4096, 0, 0, 4096}, {950332, 443147, -443147, 950332, 3712, -1731, 1731, 3712}};
        projection = VIEW_TRANSFORMS[0];
    }

    /**
     * Full-range int, negative values included; random() masks off the sign before using it.
     */
    public static int nextRandom() {
        return randomGenerator.nextInt();
    }

    /**
     * Uniform value in 0..bound-1, or 0 when bound is 0 or negative.
     */
    public static int random(int bound) {
        if (bound <= 0) {
            return 0;
        }
        while (true) {
            // Clearing the sign bit gives a value in 0..2147483647.
            int value = nextRandom() & 2147483647;
            int remainder = value % bound;
            // Rejects values from the last, incomplete block of size bound so every remainder is
            // equally likely: near the top of the range the sum overflows negative and the loop
            // draws again.
            if (value - remainder + (bound - 1) >= 0) {
                return remainder;
            }
        }
    }

    /**
     * Needs a non-zero divisor; 0 throws ArithmeticException from floorMod().
     */
    public static int floorDivide(int value, int divisor) {
        // Floor division built on the floor modulo above, e.g. floorDivide(-7, 3) is
        // (-7 - 2) / 3 = -3, not the truncated -2.
        return (value - floorMod(value, divisor)) / divisor;
    }

    /**
     * Used where a negative input must still land in 0..divisor-1, such as angle wrapping and star
     * positions.
     */
    public static int floorMod(int value, int divisor) {
        int result = value % divisor;
        // Floor modulo: the result always has the divisor's sign, e.g. floorMod(-7, 3) is 2
        // where -7 % 3 is -1.
        return result < 0 ? result + divisor : result;
    }

    /**
     * Linear interpolation: maps base from the range fromBase..toBase onto from..to, e.g.
     * interpolate(0, 100, 0, 10, 5) is 50; a zero-width range returns from.
     */
    public static int interpolate(int from, int to, int fromBase, int toBase, int base) {
        // base outside fromBase..toBase extrapolates, so interpolate(0, 100, 0, 10, 20) is 200.
        int result = from;
        int delta = to - from;
        int baseDelta = toBase - fromBase;
        if (delta != 0 && baseDelta != 0) {
            // The long product keeps delta × (base − fromBase) from overflowing before the
            // division, which truncates toward zero.
            result += (int) ((long) delta * (base - fromBase) / baseDelta);
        }
        return result;
    }

    /**
     * Builds a 16.16 value from whole + numerator/denominator, e.g. ratio(1, 1, 2) is 98304 (1.5).
     */
    public static final int ratio(int whole, int numerator, int denominator) {
        // ratio(0, 50, 1000) is 3276, the 16.16 fraction of a second for a 50 ms frame, as the
        // segment code uses it.
        return toFixed(whole) + div(toFixed(numerator), toFixed(denominator));
    }

    // Integer to 16.16 fixed point; 0 on overflow
    public static int toFixed(int value) {
        // Shifting in long lets the check catch inputs above 32767 or below -32768 that do not fit
        // 16.16.
        long shifted = ((long) value) << 16;
        if (shifted > 2147483647L || shifted < -2147483648L) {
            return 0;
        }
        return (int) shifted;
    }

    /**
     * Arithmetic shift, so the result rounds toward negative infinity: -32768 (−0.5) gives -1.
     */
    public static int toInt(int fixed) {
        return fixed >> 16;
    }

    /**
     * Gives 0 rather than a wrapped value when out of int range; mul() and div() rely on this for
     * overflow.
     */
    public static int narrowToInt(long value) {
        if (value > 2147483647L || value < -2147483648L) {
            return 0;
        }
        return (int) value;
    }

    public static int mul(int a, int b) {
        // Adding 32768 before the shift rounds to nearest: mul(98304, 98304), 1.5 × 1.5, is
        // 147456, 2.25.
        return narrowToInt((((long) a) * b + 32768L) >> 16);
    }

    public static int div(int a, int b) {
        // A zero b throws ArithmeticException; div(65536, 131072) is 32768, 0.5.
        return narrowToInt((((long) a) << 16) / b);
    }

    // Fixed-point square root by Newton iteration
    public static int sqrt(int value) {
        // The first guess is (value + 1.0) / 2, refined by eight Newton steps: for 262144 (4.0)
        // the guesses run 2.5, 2.05 and on toward 131072 (2.0). A value of 0 halves the guess each
        // step and ends at 128.
        int guess = (value + 65536) >> 1;
        for (int i = 0; i < 8; ++i) {
            guess = (guess + div(value, guess)) >> 1;
        }
        return guess;
    }

    /**
     * Only x and y are compared, with the same approximation as length().
     */
    public static int distance(int[] a, int[] b) {
        int dx = a[0] - b[0];
        int dy = a[1] - b[1];
        return length(dx, dy);
    }

    // Approximate length of (dx, dy) without a square root
    public static int length(int dx, int dy) {
        // Absolute values first, so the estimate is the same in all four quadrants.
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        int min = dx < dy ? dx : dy;
        // The result is max + min × (1 − 1/2 − 1/4 + 1/16), about max + 0.3125 × min, with each
        // fraction truncated: (3, 4) gives 6 against a true 5, and (100, 0) gives exactly 100.
        return dx + dy - (min >> 1) - (min >> 2) + (min >> 4);
    }

    /**
     * Copies all three components, z included.
     */
    public static void copyVector(int[] dest, int[] src) {
        dest[0] = src[0];
        dest[1] = src[1];
        dest[2] = src[2];
    }

    public static void add(int[] dest, int[] a, int[] b) {
        dest[0] = a[0] + b[0];
        dest[1] = a[1] + b[1];
        dest[2] = a[2] + b[2];
    }

    /**
     * Only x and y are written; dest[2] keeps its old value, as in scaleVector() and
     * divideVector().
     */
    public static void subtract(int[] dest, int[] a, int[] b) {
        dest[0] = a[0] - b[0];
        dest[1] = a[1] - b[1];
    }

    public static void scaleVector(int[] dest, int[] src, int scalar) {
        dest[0] = mul(src[0], scalar);
        dest[1] = mul(src[1], scalar);
    }

    public static void divideVector(int[] dest, int[] src, int scalar) {
        dest[0] = div(src[0], scalar);
        dest[1] = div(src[1], scalar);
    }

    /**
     * 16.16 dot product of the x and y parts; z is ignored.
     */
    public static int dot(int[] a, int[] b) {
        return mul(a[0], b[0]) + mul(a[1], b[1]);
    }

    /**
     * Goes through the static polarX and polarY, so dest receives this call's result only if
     * nothing else calls polarToXY() in between.
     */
    public static void setPolar(int[] dest, int angle, int length) {
        polarToXY(angle, length);
        dest[0] = polarX;
        dest[1] = polarY;
    }

    public static int angleOf(int[] vec) {
        return angleOf(vec[0], vec[1]);
    }

    public static int lengthOf(int[] vec) {
        return length(vec[0], vec[1]);
    }

    /**
     * Interpolates x, y and z separately with the scalar version, each truncated on its own.
     */
    public static void interpolate(int[] dest, int[] from, int[] to, int fromBase, int toBase, int base) {
        for (int i = 0; i < 3; ++i) {
            dest[i] = interpolate(from[i], to[i], fromBase, toBase, base);
        }
    }

    // Sine of a fixed-point angle (411776 is a full turn)
    public static int sin(int angle) {
        // Any angle, negative included, is first brought into 0..411775.
        angle = floorMod(angle, 411776);
        int sign = 1;
        // Second half of the turn: sin(a) = −sin(a − half turn), with 205888 as half of 411776.
        if (angle > 205888) {
            angle -= 205888;
            sign = -1;
        }
        // Second quarter mirrors the first, sin(a) = sin(half turn − a), so only 0..102944 needs
        // the table.
        if (angle > 102944) {
            angle = 205888 - angle;
        }
        int prev = 0;
        // Finds the one of 32 intervals holding the angle and interpolates between its two table
        // entries; sin(102944) comes from the last interval as 65536.
        for (int i = 0; i < SINE_STEPS; ++i) {
            int next = 102944 * (i + 1) / SINE_STEPS;
            if (angle >= prev && angle <= next) {
                int value = interpolate(SINE_TABLE[i], SINE_TABLE[i + 1], prev, next, angle);
                return value * sign;
            }
            prev = next;
        }
        // Not reached for a folded angle, since the intervals cover 0..102944 inclusive.
        return 0;
    }

    /**
     * cos(a) = sin(a + quarter turn), with 102944 as a quarter of 411776.
     */
    public static int cos(int angle) {
        return sin(angle + 102944);
    }

    // Angle of the vector (x, y); Integer.MIN_VALUE for the zero vector
    public static int angleOf(int x, int y) {
        if (x == 0 && y == 0) {
            return Integer.MIN_VALUE;
        }
        // The sign and base angle pick the quadrant: x ≥ 0 counts down from a quarter turn, x < 0
        // counts up from it, and y < 0 mirrors both about zero, so results run from about −205888
        // to 205888.
        int sign = -1;
        int baseAngle = 102944;
        if (x < 0) {
            sign = -sign;
            x = -x;
        }
        if (y < 0) {
            sign = -sign;
            baseAngle = -baseAngle;
            y = -y;
        }
        // For step i the cross value is y × sin θ − x × cos θ with θ = (i+1)/32 of a quarter turn,
        // sin and cos read from the two ends of SINE_TABLE; it changes sign where θ matches the
        // vector's direction.
        int prevCross = mul(y, SINE_TABLE[0]) - mul(x, SINE_TABLE[SINE_STEPS]);
        for (int i = 0; i < SINE_STEPS; ++i) {
            int cross = mul(y, SINE_TABLE[i + 1]) - mul(x, SINE_TABLE[SINE_STEPS - 1 - i]);
            // The sign change marks the interval and interpolating to the zero crossing refines
            // it: angleOf(1, 0) ends at 0, angleOf(0, 1) at 102944 and angleOf(0, -1) at −102944.
            if (prevCross <= 0 && cross >= 0) {
                int value = baseAngle + sign * 102944 * i / SINE_STEPS;
                int next = baseAngle + sign * 102944 * (i + 1) / SINE_STEPS;
                return interpolate(value, next, prevCross, cross, 0);
            }
            prevCross = cross;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Folds any angle, such as the negative results of angleOf(), into 0..411775.
     */
    public static int normalizeAngle(int angle) {
        return floorMod(angle, 411776);
    }

    /**
     * Maps an angle (numerator) to one of denominator sectors of the full turn. With truncate,
     * sector 0 starts at angle 0; otherwise sectors are centred by adding half a turn's worth
     * first: angle 102944 with 8 sectors gives 2 either way, and 411000 gives 7 truncated but 0
     * rounded. The product must fit in an int.
     */
    public static int directionIndex(int numerator, int denominator, boolean truncate) {
        if (truncate) {
            return (numerator * denominator) / 411776;
        }
        return ((numerator * denominator + 205888) / 411776) % denominator;
    }

    public static void storeAngleOf(int x, int y) {
        storedAngle = angleOf(x, y);
    }

    public static void polarToXY(int angle, int length) {
        // Polar to Cartesian: the results go to the static polarX and polarY, so concurrent
        // callers overwrite each other.
        polarX = mul(length, cos(angle));
        polarY = mul(length, sin(angle));
    }

    /**
     * Treats [2] as a radius: true when the approximate centre distance is below the summed radii,
     * so exactly touching circles do not count.
     */
    public static boolean circlesHit(int[] a, int[] b) {
        return length(a[0] - b[0], a[1] - b[1]) < a[2] + b[2];
    }

    /**
     * a is a rectangle as left, top, right, bottom and b a circle as x, y, radius; the circle's
     * bounding square is what is tested, so a rectangle near a corner of that square also counts.
     */
    public static boolean rectHitsCircle(int[] a, int[] b) {
        int left = Math.max(a[0], b[0] - b[2]);
        int right = Math.min(a[2], b[0] + b[2]);
        int top = Math.max(a[1], b[1] - b[2]);
        int bottom = Math.min(a[3], b[1] + b[2]);
        return left < right && top < bottom;
    }

    public static boolean rectsHit(int[] a, int[] b) {
        return rectsHit(a, b, null);
    }

    /**
     * result, when given, receives the overlap rectangle even when it is empty, so callers must
     * still check the returned flag.
     */
    public static boolean rectsHit(int[] a, int[] b, int[] result) {
        int minX = Math.max(a[0], b[0]);
        int minY = Math.max(a[1], b[1]);
        int maxX = Math.min(a[2], b[2]);
        int maxY = Math.min(a[3], b[3]);
        if (result != null) {
            result[0] = minX;
            result[1] = minY;
            result[2] = maxX;
            result[3] = maxY;
        }
        return minX < maxX && minY < maxY;
    }

    public CGameScene(MIDlet midletInstance) {
        // The static canvas and display are set before anything else, so later static helpers
        // can reach this instance and its display.
        setFullScreenMode(true);
        canvas = this;
        midlet = midletInstance;
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
        // These set ScreenLayout only; the static screenWidth and screenHeight above were copied
        // at class initialisation and keep their earlier values.
        ScreenLayout.screenHeight = 160;
        ScreenLayout.screenWidth = 128;
    }

    /**
     * Sets quitting, then saves progress and stops music; run() sees quitting on its next pass and
     * destroys the MIDlet.
     */
    public static void quitGame() {
        canvas.stopLoop();
        canvas.saveAndStopMusic();
    }

    public static final void loadFont() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static final Font getFont() {
        return font;
    }

    /**
     * Always 12 once the font is loaded and 0 before; fontSize does not change the result, while
     * the bitmap glyphs themselves are 9 pixels tall.
     */
    public static final int getLineHeight(int fontSize) {
        Font font;
        if ((font = getFont()) == null) {
            return 0;
        }
        return (12);
    }

    // Splits text into lines no wider than the given width (6 pixels per character)
    public static final Vector wrapText(String text, int fontSize, int width) {
        int codePoint;
        int lastWhitespace;
        System.gc();
        // Gives null when loadFont() has not run yet.
        if (null == getFont()) {
            return null;
        }
        Vector lines = new Vector();
        int startIndex = 0;
        lastWhitespace = 0;
        int lineLength = 0;

        int length = text.length();
        int currentIndex = 0;
        // Runs one past the end with a virtual newline, so the last partial line is always
        // emitted.
        while (currentIndex <= length) {
            boolean needToBreak = false;
            codePoint = '\n';
            if (currentIndex < length) {
                codePoint = text.charAt(currentIndex);
            }
            if (codePoint == 32) {
                lastWhitespace = currentIndex;
            }
            if (codePoint == 10) {
                needToBreak = true;
            } else {
                // Every character but a newline counts 6 pixels, matching drawBitmapText(); at
                // width 30 a line breaks on the sixth character.
                lineLength += 6;
                if (lineLength > width) {
                    needToBreak = true;
                }
            }
            if (needToBreak) {
                int breakAtWhitespace = lastWhitespace;
                int breakAtCurrent = currentIndex;
                // With no space since the line start, or on a newline, the break falls at the
                // current character, splitting a long word; otherwise it falls at the last space.
                if (lastWhitespace == startIndex || codePoint == 10) {
                    breakAtWhitespace = currentIndex;
                }
                if (breakAtWhitespace != startIndex) {
                    breakAtCurrent = breakAtWhitespace;
                }
                // A newline or space at the break is stepped over and a space left at a line start
                // is removed by trim(): "AB CD" at width 18 gives "AB" and "CD".
                if (codePoint == 10 || codePoint == 32) {
                    breakAtCurrent++;
                }
                lines.addElement(text.substring(startIndex, breakAtWhitespace).trim());
                lineLength = 0;
                currentIndex = breakAtCurrent;
                lastWhitespace = breakAtCurrent;
                startIndex = breakAtCurrent;
                continue;
            }
            currentIndex++;
        }
        return lines;
    }

    /**
     * Anchor bits follow the Graphics constants: 1 (HCENTER) shifts left by half the
     * 6-pixel-per-character width, 8 (RIGHT) by the whole width, 2 (VCENTER) up by 6 and 32
     * (BOTTOM) up by 12; a 10-character text centred at x 64 starts at 34.
     */
    public static final void drawText(Graphics g, String text, int fontSize, int x, int y, int anchor, int color) {
        Font font;
        if ((font = getFont()) == null) {
            return;
        }
        if ((anchor & 1) != 0) {
            x -= (text.length() * 6 / 2);
        }
        if ((anchor & 8) != 0) {
            x -= (text.length() * 6);
        }
        if ((anchor & 2) != 0) {
            y -= 6;
        }
        if ((anchor & 32) != 0) {
            y -= 12;
        }
        g.setFont(font);
        g.setColor(color);

        // Glyphs are drawn 2 pixels below the anchored y.
        drawBitmapText(g, text, x + 0, y + 2, false);
    }

    // Draws text with the bitmap font from /font.png, 6x9 pixels per character
    public static void drawBitmapText(Graphics g, String text, int x, int y, boolean centered) {
        if (text == null) {
            return;
        }

        // Upper-casing first means lower-case letters use the capital glyphs.
        text = text.toUpperCase();
        int length = text.length();

        if (centered) {
            // centered ignores x and centres on the full screen width.
            x = (ScreenLayout.screenWidth - length * 6) / 2;
        }

        for (int i = 0; i < length; i++) {
            text.charAt(i);
            int index = text.charAt(i);
            // Codes from 190 up are moved down by 96, and those landing in 224..255 by a further
            // 32, so codes above the ASCII range fall into later rows of the same sheet.
            if (index >= 190) {
                index = index - 96;
            }
            if (index >= 224 && index <= 255) {
                index = index - 32;
            }
            // Each glyph cell is 6 wide and 9 high in a 16-column sheet: 'A' (65) gives column 1
            // and row 4, so the sheet is drawn at x − 6 and y − 16 under a 6×9 clip.
            int xOffset = (index & 15) * 6;
            int yOffset = (index >> 4) * 9 - 20;

            // Two particular characters use fixed sheet positions instead of the computed cell.
            if (text.charAt(i) == '\u00a1') {
                xOffset = x - 84;
                yOffset = y - 27 + 1;
            }

            // The sheet is loaded lazily on first use; a load failure leaves fontImage null and is
            // retried on every character.
            if (fontImage == null) {
                try {
                    fontImage = Image.createImage("/font.png");
                } catch (Exception e) {
                }
            }

            if (text.charAt(i) == '\u00a9') {
                xOffset = 66;
                yOffset = 7;
            }
            // The clip is narrowed to one glyph cell so only that part of the sheet shows.
            g.setClip(x + 6 * i, y, 6, 9);
            g.drawImage(fontImage, x + 6 * i - xOffset, y - yOffset, 0);
        }
        // The clip is reset to the whole screen, not to the caller's earlier clip.
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    }

    // Replaces %1, %2, ... with the given values
    public static final String formatText(String text, Object[] args) {
        String format = new String(text);
        Object[] values = args;
        if (null == values) {
            return format;
        }
        int indexValue = values.length - 1;
        // Placeholders are replaced from the highest number down, so %1 cannot match inside %10
        // first; only the first occurrence of each is replaced and a null value becomes the text
        // "null". formatText("v%1", {"2"}) gives "v2".
        while (indexValue >= 0) {
            String placeholder = new StringBuffer().append("%").append(indexValue + 1).toString();
            int position = format.indexOf(placeholder);
            if (position >= 0) {
                int length = placeholder.length();
                String remainder = format.substring(position + length);
                String value = null == values[indexValue] ? "null" : values[indexValue].toString();
                format = new StringBuffer().append(format.substring(0, position)).append(value).append(remainder).toString();
            }
            indexValue--;
        }
        return format;
    }

    public static final void drawTextLines(Graphics g, Vector lines, int fontSize, int x, int y, int anchor, int color) {
        Font font;
        if ((font = getFont()) == null) {
            return;
        }
        // Lines are 12 pixels apart; anchor 2 centres the block on y and 32 puts the last line's
        // bottom at y, and the same anchor is then passed to each drawText() call. Three lines
        // centred at 50 get y 38, 50 and 62, and drawText's own shift of −6 makes them span 32 to
        // 68.
        int lineHeight = 12 * lines.size();
        if ((anchor & 2) != 0) {
            y -= lineHeight / 2;
            y += 6;
        }
        if ((anchor & 32) != 0) {
            y -= lineHeight;
            y += 12;
        }
        for (int i = 0; i < lines.size(); i++) {
            drawText(g, (String) lines.elementAt(i), fontSize, x, y + i * 12, anchor, color);
        }
    }

    /**
     * Four slots per list, so a fifth key down at once is not recorded.
     */
    public final void createKeyLists() {
        heldKeys = new int[4];
        pendingKeyPresses = new int[4];
        pressedKeys = new int[4];
    }

    public static void clearKeyList(int[] buffer) {
        for (int i = 0; i < 4; i++) {
            buffer[i] = 0;
        }
    }

    public final void resetKeys() {
        // Clears the three four-element buffers made by createKeyLists(); createKeyLists() must
        // have run first.
        clearKeyList(heldKeys);
        clearKeyList(pendingKeyPresses);
        clearKeyList(pressedKeys);
        leftSoftKeyHeld = false;
        rightSoftKeyHeld = false;
    }



	// ===================== Input handling =====================

	public void keyPressed(int keyCode) {
		boolean softKeyHandled = false;
		// 42 is Canvas.KEY_STAR; it only asks for the next level segment.
		if (keyCode == 42) {
			requestNextSegment();
			return;
		}
		// Key codes -8 and -10 return here without touching the key lists or any handler.
		if (-8 == keyCode) {
			return;
		}
		if (-10 == keyCode) {
			return;
		}
		// A soft key counts as one only while it has a caption; without one it falls through as an
		// ordinary key code.
		if (softKeyLabels[0] != null && keyCode == -6) {
			leftSoftKeyHeld = true;
			leftSoftKeyPressed = true;
			// pressKey already calls handleKeyPress and records the press, so handleKeyPress is
			// skipped below for this soft key.
			pressKey(-6);
			softKeyHandled = true;
		}
		if (softKeyLabels[1] != null && keyCode == -7) {
			rightSoftKeyHeld = true;
			rightSoftKeyPressed = true;
			pressKey(-7);
			softKeyHandled = true;
		}

		// add keyCode to the held list, then to the this-frame pressed list
		addKey(heldKeys, keyCode);
		// For soft keys pressKey() already added the code, so this second addKey() finds it and
		// returns false.
		addKey(pendingKeyPresses, keyCode);
		if (!softKeyHandled) {
			handleKeyPress(keyCode);
		}
	}

	/**
	 * Only heldKeys changes; a press already recorded this frame stays until run() rotates the
	 * lists.
	 */
	public void keyReleased(int keyCode) {
		if (keyCode == -6) {
			leftSoftKeyHeld = false;
		}
		if (keyCode == -7) {
			rightSoftKeyHeld = false;
		}
		removeKey(heldKeys, keyCode);
	}

	// ==========================================================================
	// Key list helpers
	// --------------------------------------------------------------------------
	// Each key list holds up to four key codes; 0 marks a free slot.
	//
	public static boolean containsKey(int[] keyList, int keyCode) {
		// Searching for 0 tells whether a free slot exists.
		for (int i = 0; i < 4; i++) {
			if (keyList[i] == keyCode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any key code in {@code keyList} maps to {@code gameAction}
	 * via Canvas.getGameAction.
	 */
	public final boolean hasGameAction(int[] keyList, int gameAction) {
		try {
			for (int i = 0; i < 4; i++) {
				// getGameAction() throws IllegalArgumentException for codes it cannot map, which
				// the catch turns into false.
				if (keyList[i] != 0x0 && getGameAction(keyList[i]) == gameAction) {
					return true;
				}
			}
			return false;
		} catch (IllegalArgumentException argumentException) {
			return false;
		}
	}

	/**
	 * Adds keyCode to the first free slot in {@code keyList}. Returns false
	 * when keyCode is 0, already present, or the list is full.
	 */
	public final synchronized boolean addKey(int[] keyList, int keyCode) {
		// Synchronized so key callbacks cannot add while run() copies and clears
		// pendingKeyPresses.
		if (0 == keyCode || containsKey(keyList, keyCode)) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (keyList[i] == 0x0) {
				keyList[i] = keyCode;
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes keyCode from {@code keyList} (sets its slot back to 0). False
	 * for keyCode 0 or a key not present in the list.
	 */
	public static boolean removeKey(int[] keyList, int keyCode) {
		if (0 == keyCode) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (keyList[i] == keyCode) {
				keyList[i] = 0x0;
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the handler before recording the press, so the handler still sees the previous frame's
	 * pressedKeys.
	 */
	public final void pressKey(int keyCode) {
		handleKeyPress(keyCode);
		addKey(pendingKeyPresses, keyCode);
	}

	public final boolean isKeyHeld(int keyCode) {
		return containsKey(heldKeys, keyCode);
	}

	public final boolean isKeyCodePressed(int keyCode) {
		return containsKey(pressedKeys, keyCode);
	}

	/**
	 * action is a Canvas game action, UP 1, LEFT 2, RIGHT 5, DOWN 6 or FIRE 8, tested against last
	 * frame's presses.
	 */
	public final boolean isKeyPressed(int action) {
		return hasGameAction(pressedKeys, action);
	}

	/**
	 * Display.vibrate() takes milliseconds, so strength 4 vibrates for 200 ms.
	 */
	public static void vibrate(int strength) {
		display.vibrate(strength * 50);
	}

	public final void alert() {
		display.flashBacklight(200);
	}

	// Actors take no damage and keep their partner while the popup is open
	public final boolean isBusy() {
		return isLetterboxOn();
	}

	// ===================== Resources =====================

	public static void loadSprites(InputStream in) throws IOException {
		// Reads the sprite index and closes the given stream, sets up 11 empty image slots with
		// their counts, then reads the image path table from /Images.bin; images load later in
		// loadImages().
		DataInputStream data = new DataInputStream(in);
		readSpriteIndex(data);
		data.close();
		imageRefCounts = new byte[11];
		images = new Image[11];
		data = new DataInputStream(canvas.getClass().getResourceAsStream("/Images.bin"));
		imagePaths = readStringArray(data);
		data.close();
	}

	public static void readSpriteIndex(DataInputStream data) throws IOException {
		// Per sprite the stream holds four rectangle shorts, x and y offset from the draw point,
		// width and height, followed by that sprite's end offset.
		short spriteCount = data.readShort();
		// spriteOffsets[i] holds the end offset of sprite i-1's commands in spriteCommands, and
		// spriteOffsets[0] stays 0. Sprite i therefore runs from spriteOffsets[i] to
		// spriteOffsets[i+1]. For example, two sprites ending at 5 and 9 give spriteOffsets =
		// {0,5,9} and a spriteCommands of 9 shorts.
		spriteOffsets = new short[spriteCount + 1];
		spriteRects = new short[spriteCount * 4];
		int idx = 0;
		for (int i = 1; i <= spriteCount; i++) {
			spriteRects[idx++] = data.readShort();
			spriteRects[idx++] = data.readShort();
			spriteRects[idx++] = data.readShort();
			spriteRects[idx++] = data.readShort();
			spriteOffsets[i]     = data.readShort();
		}
		// The last end offset is the total command count, which sizes spriteCommands.
		short commandCount = spriteOffsets[spriteOffsets.length - 1];
		spriteCommands = new short[commandCount];
		for (int i = 0; i < commandCount; i++) {
			spriteCommands[i] = data.readShort();
		}
	}

	/**
	 * Loads every image with a positive reference count and drops the rest,
	 * optionally reporting progress.
	 */
	public static void loadImages(boolean showProgress, int progressX, int progressY) {
		// Loading is skipped when nothing has changed. If any image fails, imagesLoaded stays false
		// and a later call retries.
		if (imagesLoaded) return;
		try {
			// Images whose count is 0 are dropped on every pass, so a later loadImages() also
			// frees anything no longer retained.
			for (int i = 0; i < imageRefCounts.length; i++) {
				if (imageRefCounts[i] > 0) {
					if (null == images[i]) {
						images[i] = Image.createImage(imagePaths[i]);
					}
				} else {
					images[i] = null;
				}
				if (showProgress) {
					// progressX and progressY are the start and end progress values spread over
					// the slot indexes: with 100, 700 and 11 slots, slot 5 reports 400.
					canvas.setLoadProgress(interpolate(progressX, progressY, 0, imageRefCounts.length - 1, i));
				}
			}
			imagesLoaded = true;
		} catch (Exception e) {
		}
	}

	/**
	 * Each retain must be paired with one releaseImage(); enterState(), enterSplash() and
	 * buildTileImages() pair them with their exit code.
	 */
	public static void retainImage(int imageId) {
		imageRefCounts[imageId]++;
		// Going from 0 to 1 references clears the loaded flag, so the next
		// loadImages(boolean,int,int) call loads this image.
		if (imageRefCounts[imageId] == 1) {
			imagesLoaded = false;
		}
	}

	/**
	 * A release at 0 is ignored, and the image is dropped as soon as its count reaches 0 without
	 * waiting for loadImages().
	 */
	public static void releaseImage(int imageId) {
		if (imageRefCounts[imageId] == 0) return;
		imageRefCounts[imageId]--;
		if (imageRefCounts[imageId] == 0) {
			images[imageId] = null;
		}
	}

	/**
	 * Takes one reference from each slot, not all of them; an image retained twice stays loaded.
	 */
	public static void releaseEachImage() {
		for (short i = 0; i < images.length; i++) {
			releaseImage(i);
		}
	}

	// ===================== Clipping / drawing =====================

	public static void drawFrame(Graphics g, int spriteIdx, int drawX, int drawY) {
		// Draws sprite spriteIdx with its rectangle offset from (drawX, drawY) by running its
		// command list; nothing is drawn when the rectangle lies wholly outside the clip.
		int rectIdx = spriteIdx * 4;

		int x = spriteRects[rectIdx++] + drawX;
		int y = spriteRects[rectIdx++] + drawY;
		int w = spriteRects[rectIdx++];
		int h = spriteRects[rectIdx];

		spriteBounds[0] = x;
		spriteBounds[1] = y;
		spriteBounds[2] = x + w;
		spriteBounds[3] = y + h;

		clipBounds[0] = g.getClipX();
		clipBounds[1] = g.getClipY();
		clipBounds[2] = clipBounds[0] + g.getClipWidth();
		clipBounds[3] = clipBounds[1] + g.getClipHeight();

		// skip sprites lying outside the current clip
		if (Math.max(spriteBounds[0], clipBounds[0]) >= Math.min(spriteBounds[2], clipBounds[2])
				|| Math.max(spriteBounds[1], clipBounds[1]) >= Math.min(spriteBounds[3], clipBounds[3])) {
			return;
		}

		int offX = 0;
		int offY = 0;
		short cmd;
		// Commands are shorts with the opcode in the low byte: 4 draws the sub-sprite in the next
		// short at the current offset, 3 replaces (not adds to) that offset, and 0 draws an image;
		// any other opcode uses only its own short.
		for (short j = spriteOffsets[spriteIdx]; j != spriteOffsets[spriteIdx + 1]; ) {
			switch ((cmd = spriteCommands[j++]) & 0xff) {
				case 4: // sub-sprite
					drawFrame(g, spriteCommands[j++], drawX + offX, drawY + offY);
					break;
				case 3: // offset
					offX = spriteCommands[j++];
					offY = spriteCommands[j++];
					break;
				case 0: { // drawImage; the high byte holds the image index
					int savedX = g.getClipX();
					int savedY = g.getClipY();
					int savedW = g.getClipWidth();
					int savedH = g.getClipHeight();
					int imgX = spriteCommands[j++];
					int imgY = spriteCommands[j++];
					// clipRect intersects with the current clip, so the image never paints outside
					// the sprite rectangle (this sprite's own, not spriteBounds, which a
					// sub-sprite overwrites). The saved clip is restored afterwards so later
					// commands are not narrowed.
					g.clipRect(x, y, w, h);
					Image sprite = images[cmd >> 8];
					// Anchor 20 is TOP | LEFT; the image is shifted by its source offset so the
					// wanted region lines up with the sprite rectangle.
					g.drawImage(sprite, x - imgX, y - imgY, 20);
					g.setClip(savedX, savedY, savedW, savedH);
					break;
				}
			}
		}
	}

	// ===================== Animation =====================

	public static void readAnimations(DataInputStream data) throws IOException {
		animations = readShortArray3D(data);
	}

	/**
	 * Returns the shared array itself, so writing to it changes the animation for every user.
	 */
	public static short[][] loadFrames(int animId) {
		return animations[animId];
	}

	// ===================== Data I/O =====================
	//
	// Each reader takes a DataInputStream and returns a filled array; each
	// writer takes a DataOutputStream and the array to write. The length
	// prefix is `short` in both cases.

	public static String[] readStringArray(DataInputStream data) throws IOException {
		// The length prefix is a signed short, so a negative value throws
		// NegativeArraySizeException; each string carries its own readUTF length.
		String[] array = new String[data.readShort()];
		for (int i = 0; i < array.length; i++) {
			array[i] = data.readUTF();
		}
		return array;
	}

	public static void writeStringArray(DataOutputStream out, String[] array) throws IOException {
		out.writeShort(array.length);
		for (int i = 0; i < array.length; i++) {
			out.writeUTF(array[i]);
		}
	}

	public static short[] readShortArray(DataInputStream data) throws IOException {
		short[] array = new short[data.readShort()];
		for (int i = 0; i < array.length; i++) {
			array[i] = data.readShort();
		}
		return array;
	}

	public static short[][] readShortArray2D(DataInputStream data) throws IOException {
		short[][] array = new short[data.readShort()][];
		for (int i = 0; i < array.length; i++) {
			array[i] = readShortArray(data);
		}
		return array;
	}

	public static short[][][] readShortArray3D(DataInputStream data) throws IOException {
		short[][][] array = new short[data.readShort()][][];
		for (int i = 0; i < array.length; i++) {
			array[i] = readShortArray2D(data);
		}
		return array;
	}

	public static int[] readIntArray(DataInputStream data) throws IOException {
		int[] array = new int[data.readShort()];
		for (int i = 0; i < array.length; i++) {
			array[i] = data.readInt();
		}
		return array;
	}

	public static void writeIntArray(DataOutputStream out, int[] array) throws IOException {
		out.writeShort(array.length);
		for (int i = 0; i < array.length; i++) {
			out.writeInt(array[i]);
		}
	}

	public static int[][] readIntArray2D(DataInputStream data) throws IOException {
		int[][] array = new int[data.readShort()][];
		for (int i = 0; i < array.length; i++) {
			array[i] = readIntArray(data);
		}
		return array;
	}

	public static void writeIntArray2D(DataOutputStream out, int[][] array) throws IOException {
		out.writeShort(array.length);
		for (int i = 0; i < array.length; i++) {
			writeIntArray(out, array[i]);
		}
	}

	/**
	 * The boolean is read only to stay aligned with the saved layout; unusedFlag itself is not set
	 * from it.
	 */
	public static void readUnusedFlag(DataInputStream data) throws IOException {
		data.readBoolean();
	}

	public static void writeUnusedFlag(DataOutputStream out) throws IOException {
		out.writeBoolean(unusedFlag);
	}

	// ===================== Audio =====================

	public static void setSoundEnabled(boolean enable) {
		// Turning sound off stops the player; turning it on starts nothing, which callers do
		// through playMusic().
		stopMusicUnless(enable);
		soundEnabled = enable;
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static void toggleSound() {
		setSoundEnabled(!isSoundEnabled());
	}

	// ===================== Array helpers =====================

	/**
	 * Opens `count` slots at `index` by shifting the elements from `index`
	 * onwards to the right. Returns the new length.
	 */
	public static int insertSlots(int[] array, int length, int count, int index) {
		// Copies from the end backwards so the overlapping shift reads every value before
		// overwriting it: 2 slots at index 1 in {a, b, c} give {a, b, c, b, c} with length 5,
		// slots 1 and 2 still holding old values.
		int newLength = length + count;
		// An array too short for the shift throws here; the exception is swallowed and the
		// enlarged length is still returned.
		try {
			int copyCount = length - index;
			for (int i = 1; i <= copyCount; i++) {
				array[newLength - i] = array[(newLength - i) - count];
			}
		} catch (Exception e) {
		}
		return newLength;
	}

	/**
	 * Removes `count` elements at `index`, shifting the tail left.
	 * Returns the new length.
	 */
	public static int removeSlots(int[] array, int length, int count, int index) {
		// Removing 2 at index 1 from {a, b, c, d} gives length 2 with {a, d} in front; entries
		// past the new length keep stale values.
		int newLength = length - count;
		for (int i = 0; i < newLength - index; i++) {
			array[i + index] = array[i + index + count];
		}
		return newLength;
	}

	public static int indexOf(int[] array, int length, int value) {
		for (int i = 0; i < length; i++) {
			if (value == array[i]) return i;
		}
		return -1;
	}

	/**
	 * Appends value at the end only when absent; the caller's array must have room, and
	 * removedActorIds holds 50.
	 */
	public static int addUnique(int[] array, int length, int value) {
		if (-1 == indexOf(array, length, value)) {
			length = insertSlots(array, length, 1, length);
			array[length - 1] = value;
		}
		return length;
	}

	/**
	 * Removes only the first occurrence.
	 */
	public static int removeValue(int[] array, int length, int value) {
		int index;
		if ((index = indexOf(array, length, value)) > -1) {
			length = removeSlots(array, length, 1, index);
		}
		return length;
	}

	// ===================== Music =====================

	public static void createMusicPlayer(String path) throws IOException {
		// Clearing musicPlayer first means a failed load leaves it null; the failure itself is
		// swallowed.
		try {
			musicPlayer = null;
			musicPlayer = Manager.createPlayer(canvas.getClass().getResourceAsStream(path), "audio/midi");
		} catch (Exception e) {
		}
	}

	public static void playMusic(int track) {
		musicTrack = track;
		// Only track 8 has music, but musicTrack still records the track so that resuming calls
		// playMusic with it.
		if (track != 8) return;        // only track 8 has music
		if (!soundEnabled) return;
		try {
			// The old player is stopped and closed before a new one is made, so at most one player
			// is open.
			stopMusic();
			// The track number names the resource, so track 8 loads /8.mid, looped endlessly with
			// a count of -1.
			createMusicPlayer("/" + track + ".mid");
			musicPlayer.setLoopCount(-1);
			musicPlayer.start();
		} catch (Exception e) {
		}
	}

	/**
	 * The reference is kept after close, so isMusicPlaying() then asks a closed player and gets
	 * false.
	 */
	public static void stopMusic() {
		if (musicPlayer == null) return;
		try {
			musicPlayer.stop();
			musicPlayer.close();
		} catch (Exception e) {
		}
	}

	public static void setMusicPaused(boolean pause) {
		if (pause) {
			stopMusic();
		} else {
			playMusic(musicTrack);
		}
	}

	public static void stopMusicUnless(boolean keepPlaying) {
		if (!keepPlaying) {
			stopMusic();
		}
	}

	/**
	 * 400 is Player.STARTED; a track other than 8 is never reported as playing.
	 */
	public static boolean isMusicPlaying(int track) {
		if (null == musicPlayer) return false;
		if (track != 8) return false;
		return (400 == musicPlayer.getState());
	}

	// ===================== Main loop =====================

	/**
	 * Loads all game resources and saved settings, advancing the progress
	 * bar along the way.
	 */
	public final void loadResources() {
		// Lets setLoadProgress() repaint while no briefing page is open, so start-up shows its
		// progress bar.
		enableStartupProgress();
		setLoadProgress(10);
		new Actor();
		createKeyLists();
		loadFont();
		setLoadProgress(100);
		System.gc();
		instance = this;
		loadLevelPaths();
		setLoadProgress(200);
		// Texts load before /bin.all because readLevels() and loadConversations() resolve text ids
		// through getText() while reading.
		try {
			loadTexts(new DataInputStream(midlet.getClass()
					.getResourceAsStream("/Languages" + StarWars.languageId + ".bin")));
		} catch (Exception e) {
		}
		setLoadProgress(300);
		try {
			loadSprites(midlet.getClass().getResourceAsStream("/idx.all"));
		} catch (Exception e) {
		}
		// Needs the sprite index from loadSprites(); tile sprites 11 to 29 are pre-rendered from
		// image group 4.
		buildTileImages(4, 11, 29);
		setLoadProgress(400);
		try {
			// /bin.all holds its sections in a fixed order, input sequences, animations, levels,
			// conversations, actor templates and shot templates; each reader consumes exactly its
			// section, so these calls must follow the file.
			DataInputStream data = new DataInputStream(midlet.getClass().getResourceAsStream("/bin.all"));
			readInputSequences(data);
			readAnimations(data);
			setLoadProgress(500);
			readLevels(data);
			// A default table for the level count; loadProgress() may replace it with the saved
			// one.
			levelScores = new int[levels.length][2];
			setLoadProgress(600);
			loadConversations(data);
			readTemplates(data);
			readShotTemplates(data);
			setLoadProgress(700);
			data.close();
		} catch (Exception e) {
		}
		// Defaults are set first so loadProgress() can overwrite them from a saved record; without
		// a record they stay.
		resetProgress();
		loadProgress();
		setLoadProgress(800);
		loadImages(false, 80, 100);
		setLoadProgress(900);
		frameTime = currentTime();
		initStars();
		setLoadProgress(1000);
		onStartupLoaded();
	}

	public final void saveAndStopMusic() {
		saveProgress();
		setMusicPaused(true);
		stopMusicUnless(false);
	}

	/**
	 * Called by the system when the canvas is hidden: pauses the game
	 * unless it is quitting.
	 */
	public void hideNotify() {
		// After stopLoop() a hide is ignored, so leaving the game does not pause it.
		if (!quitting) {
			pauseGame();
		}
	}

	/**
	 * Called by the system when the canvas is shown again: resumes the game.
	 */
	public void showNotify() {
		// resumeGame() clears paused and, where canTogglePause() allows, opens the pause menu, so
		// play resumes into a paused level.
		resumeGame();
	}

	public final void startLoop() {
		// run() executes on a new thread; key callbacks on the system thread meet it at the
		// synchronized key and pause methods.
		new Thread(this).start();
	}

	// ===================== Pause flow =====================

	public final synchronized void pauseGame() {
		paused = true;
	}

	public final synchronized void resumeGame() {
		paused = false;
		if (instance != null && !pauseMenuOpen) {
			togglePause();
		}
	}

	public final void stopLoop() {
		paused = false;
		quitting = true;
	}

	public final void resetInputAndClock() {
		resetKeys();
		// With lastFrameTime 0 the next frame has a delta of 0.
		lastFrameTime = 0L;
		frameTime = 0L;
		frameCount = 0;
	}

	/**
	 * Hard reset of the game session.
	 */
	public final void resetScene() {
		resetInputAndClock();
		removeLetterbox();
		sceneFlags = 0;
		viewportX = 0;
		viewportY = 0;
		cameraX = 0;
		cameraY = 0;
		cameraOffsetX = 0;
		cameraOffsetY = 0;
		viewWidth = clipWidth = screenWidth;
		viewHeight = clipHeight = screenHeight;
		// All shot slots are freed and all queued events dropped; the soft-key stack is emptied
		// last.
		freeShotSlots();
		cancelEvents();
		// popSoftKeys is called until it returns null, emptying what it returns.
		while (null != popSoftKeys()) {
			// drain until popSoftKeys returns null
		}
		pauseMenuOpen = false;
	}

	// ===================== Game loop =====================

	public void run() {
		// Any Throwable from a frame ends the loop silently, and the MIDlet is destroyed just as
		// on a normal quit.
		try {
			while (!quitting) {

				synchronized (this) {
					// A change of paused is applied exactly once, under the lock that pauseGame and
					// resumeGame also hold. Both branches stop the current player, since
					// stopMusicUnless(false) and setMusicPaused(true) each call stopMusic.
					if (paused != pauseApplied) {
						pauseApplied = paused;
						resetKeys();
						if (paused) {
							setMusicPaused(paused);
							stopMusicUnless(false);
						} else {
							stopMusicUnless(true);
							setMusicPaused(paused);
						}
					}
				}

				if (!paused) {
					frameTime = currentTime();
					// lastFrameTime is zeroed while paused, so the first frame after a resume gets
					// a delta of 0. Without that, the whole pause would count as elapsed time.
					frameDelta = (lastFrameTime == 0L) ? 0L : frameTime - lastFrameTime;
					lastFrameTime = frameTime;
					frameCount++;

					// Each frame updates, draws with serviceRepaints() waiting for paint(), then
					// applies menu commands and state changes, so a new state is first updated on
					// the following frame.
					tick((int) frameDelta);
					refreshScreen();
					applyPendingChanges();
					leftSoftKeyPressed = false;
					rightSoftKeyPressed = false;
					System.gc();
					Thread.yield();
					// keep this frame's pressed keys as the previous frame's; addKey() adds keys
					// under the same lock, so no press lands between the copy and the clear
					synchronized (this) {
						System.arraycopy(pendingKeyPresses, 0, pressedKeys, 0, 4);
						clearKeyList(pendingKeyPresses);
					}
				} else {
					// While paused only the 200 ms sleep runs, and lastFrameTime stays 0 so no
					// delta builds up.
					Thread.sleep(200L);
					lastFrameTime = 0L;
				}
			}
		} catch (Throwable t) {
		}
		midlet.notifyDestroyed();
	}

	// ===================== Save / load =====================

	public final void loadProgress() {
		// Reads record 1 of the store, creating the store if missing; a missing record or any read
		// error leaves the current values.
		try {
			RecordStore            rs     = RecordStore.openRecordStore("starwars", true);
			ByteArrayInputStream   bis    = null;
			DataInputStream        dis    = null;
			byte[]                 data   = null;
			try {
				data = rs.getRecord(1);
			} catch (Exception e) {
			}
			// The store is closed before parsing, since the record bytes are already in hand.
			rs.closeRecordStore();
			if (null != data) {
				bis = new ByteArrayInputStream(data);
				dis = new DataInputStream(bis);
				if (22 == dis.readByte()) {
					// readUnusedFlag reads and discards the boolean written by
					// writeUnusedFlag(dos), keeping the stream aligned with the saved layout.
					readUnusedFlag(dis);
					storyLevel = dis.readByte();
					savedDifficulty = dis.readByte();
					readScores(dis);
					readProgress(dis);
				}
				dis.close();
			}
		} catch (Exception e) {
		}
	}

	public final void saveProgress() {
		try {
			ByteArrayOutputStream   bos  = new ByteArrayOutputStream();
			DataOutputStream        dos  = new DataOutputStream(bos);
			// The leading 22 is a format tag. loadProgress ignores a record that starts with
			// anything else, and fields must be read back in exactly this order.
			dos.writeByte(22);
			writeUnusedFlag(dos);
			dos.writeByte(storyLevel);
			dos.writeByte(savedDifficulty);
			writeScores(dos);
			writeProgress(dos);
			byte[]   data = bos.toByteArray();
			try {
				// The store is deleted and recreated so the new record gets ID 1 again, which is
				// the record loadProgress reads.
				RecordStore.deleteRecordStore("starwars");
			} catch (Exception e) {
			}
			RecordStore rs = RecordStore.openRecordStore("starwars", true);
			try {
				// finally closes the store even when adding fails; the outer catch then swallows
				// the error, and the previous store has already been deleted.
				rs.addRecord(data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public final void showTileLayer() {
		enableTileLayer();
	}

	// ===================== Objects =====================

	public final void readTemplates(DataInputStream data) throws IOException {
		// Slots are indexed by template type; records of type -1 or 22 are read and dropped, and a
		// later record of a type replaces an earlier one.
		templates = new ActorTemplate[22];
		short objectCount = data.readShort();
		for (int i = 0; i < objectCount; i++) {
			ActorTemplate object = new ActorTemplate();
			object.read(data);
			if (-1 != object.type && 22 != object.type) {
				templates[object.type] = object;
			}
		}
		// Shared template tables follow the records in the stream.
		ActorTemplate.readTables(data);
	}

	public final ActorTemplate getTemplate(int objectIdx) {
		return templates[objectIdx];
	}

	// ===================== Elements =====================

	public final void resetActors() {
		// Unlike clearActors(), this restarts id numbering at 1000 and leaves player as it was.
		actors.removeAllElements();
		nextActorId = 1000;
		zoneActors.removeAllElements();
	}

	public final void clearActors() {
		actors.removeAllElements();
		zoneActors.removeAllElements();
		player = null;
	}

	public final Actor findActor(int elementId) {
		// First actor whose index equals elementId; level entities use their table index as id.
		for (int i = 0; i < actors.size(); i++) {
			Actor element = (Actor) actors.elementAt(i);
			if (element.index == elementId) return element;
		}
		return null;
	}

	public final Actor findActorByType(int objectId) {
		for (int i = 0; i < actors.size(); i++) {
			Actor element = (Actor) actors.elementAt(i);
			if (element.template.type == objectId) return element;
		}
		return null;
	}

	public final Actor createActor(int objectIdx, boolean forceId, int elementId) {
		ActorTemplate object = getTemplate(objectIdx);
		// Returns null when no template of that type was loaded.
		if (object == null) return null;
		if (!forceId) {
			// Automatic element IDs count up from nextActorId, which resetActors resets to 1000.
			elementId = nextActorId++;
		}
		Actor element = new Actor(object, elementId);
		actors.addElement(element);
		// A created actor is taken off the removed-id list, so id-list triggers waiting on it no
		// longer count it as removed.
		forgetRemoval(element);
		// The newest actor whose template reports isPlayer() becomes player.
		if (element.template.isPlayer()) {
			player = element;
		}
		if (16 == element.template.type) {
			zoneActors.addElement(element);
		}
		return element;
	}

	public final Actor createActor(int objectIdx, boolean forceId, int elementId, int[] args) {
		Actor element;
		// A null position gives null without creating anything.
		if (null == args) return null;
		if ((element = createActor(objectIdx, forceId, elementId)) != null) {
			element.setPosition(args);
		}
		return element;
	}

	public final Actor createActor(int objectIdx, boolean forceId, int elementId, int x, int y, int z) {
		// tempVector is a shared static buffer, so its contents are only valid until the next call
		// that fills it.
		tempVector[0] = x;
		tempVector[1] = y;
		tempVector[2] = z;
		return createActor(objectIdx, forceId, elementId, tempVector);
	}

	public final void removeActor(Actor element) {
		if (null == element) return;
		// Removing the player ends the level as lost before player is cleared.
		if (element == player) {
			endLevel(false);
			player = null;
		}
		actors.removeElement(element);
		zoneActors.removeElement(element);
		// Actors carrying flag 8 leave no entry in removedActorIds.
		if (!element.checkFlags(8)) {
			recordRemoval(element);
		}
	}

	// ===================== String table =====================

	public final void readEntityTable(DataInputStream data) throws IOException {
		// Entries are byte records with a one-byte length, at most 255 of at most 255 bytes each,
		// packed into one array with one offset per entry.
		int count = data.readUnsignedByte();
		entityOffsets = new short[count];
		byte[][] entries = new byte[count][];
		short offset = 0;
		for (int i = 0; i < count; i++) {
			int len = data.readUnsignedByte();
			entityOffsets[i] = offset;
			entries[i] = new byte[len];
			data.readFully(entries[i]);
			offset = (short) (offset + len);
		}
		// Offsets are shorts, so the total text must stay under 32768 bytes. For example, entries
		// of 3 and 5 bytes give entityOffsets = {0,3} and entityData of 8 bytes.
		entityData = new byte[offset];
		for (int i = 0; i < count; i++) {
			System.arraycopy(entries[i], 0, entityData, entityOffsets[i], entries[i].length);
		}
		// A trailing short is read and discarded so the stream is left at the trigger data that
		// enterActionLevel() reads next.
		data.readShort();
	}

	public final void clearEntityTable()
	{
		entityOffsets = null;
		entityData = null;
	}

	public final Actor spawnEntity( int index )
	{
		// Creates the entity with table index index and uses that index as its actor id; null when
		// the table is missing, the type has no template or reading fails.
		return readEntity( index );
	}

	// Builds the entity stored at the given offset of the level entity data
	private Actor readEntity( int index )
	{
		Actor entity = null;
		try
		{
			DataInputStream stream = new DataInputStream( new ByteArrayInputStream( entityData ) );
			// entityOffsets holds byte offsets into entityData, one per entity record. Each record
			// is: type, x, y, a scaled byte, state, flags, then optional blocks chosen by the bits
			// in info.options.
			stream.skip( entityOffsets[index] );
			int type = stream.readUnsignedByte();
			ActorTemplate info = getTemplate( type );
			if ( null != info )
			{
				short posX = stream.readShort();
				short posY = stream.readShort();
				// Positions are stored in screen units and converted through the current
				// projection's inverse.
				int scaledX = toWorldX( posX, posY );
				int scaledY = toWorldY( posX, posY );
				// The byte times 51472, an eighth of the 411776 full turn, becomes the heading.
				int extra = stream.readUnsignedByte() * 51472;
				byte state = stream.readByte();
				int flags = stream.readInt();
				entity = createActor( type, true, index, scaledX, scaledY, 0 );
				if ( entity != null )
				{
					entity.setHeading( extra );
					entity.mode = state;
					// Stored flags are OR-ed onto whatever flags the new actor already has.
					entity.flags |= flags;
					if ( (info.options & 1) != 0 && stream.readByte() != 0 )
					{
						// this block is read but not used
						stream.readInt();
						stream.readByte();
					}
					if ( (info.options & 2) != 0 )
					{
						byte count = stream.readByte();
						for ( int i = 0; i < count; ++i )
						{
							// Each optional block starts with a kind byte: 0 a path, 1 bounds and
							// 2 zones, read by the actor itself.
							switch ( stream.readByte() )
							{
							case 0:
								entity.readPath( stream );
								break;
							case 1:
								entity.readBounds( stream );
								break;
							case 2:
								entity.readZones( stream );
								break;
							default:
								break;
							}
						}
					}
				}
			}
			stream.close();
		}
		catch ( Exception e )
		{
		}
		// Errors are swallowed and whatever was built so far is returned, possibly an actor
		// already added to actors.
		return entity;
	}

	public final void removeActorsById( int kind )
	{
		// Iterates backwards because removeActor( entity ) may remove the element from actors.
		for ( int i = actors.size() - 1; i >= 0; --i )
		{
			Actor entity = (Actor)actors.elementAt( i );
			if ( entity.index == kind )
			{
				removeActor( entity );
			}
		}
	}

	public final void enableTileLayer()
	{
		tileLayerEnabled = true;
	}

	// Loads a tile layer with its collision masks
	public final void loadTileLayer( int index )
	{
		try
		{
			// levelFiles[index] names the layer file; an error anywhere leaves the fields read so
			// far and returns quietly.
			DataInputStream stream = new DataInputStream( getClass().getResourceAsStream( levelFiles[index] ) );
			// A leading short is skipped.
			stream.readShort();
			layerLeft = stream.readShort();
			layerTop = stream.readShort();
			tileWidth = stream.readShort();
			cellHeight = stream.readShort();
			layerColumns = stream.readShort();
			layerRows = stream.readShort();
			// The stored origin is shifted by half a cell, so layerLeft/layerTop become the top-left
			// corner used when drawing. For example, origin 100 with cell width 16 becomes 92.
			layerLeft -= tileWidth >> 1;
			layerTop -= cellHeight >> 1;
			// A block whose length is given by one byte is skipped.
			stream.skip( stream.readUnsignedByte() );
			// The tile map holds one byte per cell in row-major order, width layerColumns by height
			// layerRows. A cell value of -1 means empty and is skipped when drawing.
			tileMap = new byte[layerColumns * layerRows];
			stream.readFully( tileMap );
			// The collision masks follow: grid size, world size of one cell, then one type byte
			// per mask.
			maskColumns = stream.readShort();
			maskRows = stream.readShort();
			maskCellWidth = stream.readInt();
			maskCellHeight = stream.readInt();
			byte maskCount = stream.readByte();
			// With no masks or an empty grid, maskAttributes and collisionMasks keep their
			// previous values.
			if ( maskCount > 0 && maskColumns > 0 && maskRows > 0 )
			{
				maskAttributes = new byte[2 * maskCount];
				collisionMasks = new Vector( maskCount );
				for ( int i = 0; i < maskCount; ++i )
				{
					int slot = i * 2;
					byte maskType = stream.readByte();
					maskAttributes[slot + 0] = maskType;
					maskAttributes[slot + 1] = 0;
					// Only type 1 masks carry bit data. Mask types other than 1 still take a slot
					// in maskAttributes and a null entry in collisionMasks, so collisionMasks
					// indexes line up with maskAttributes.
					if ( maskType == 1 && maskColumns > 0 && maskRows > 0 )
					{
						// A collision mask holds one bit per cell of a maskColumns by maskRows grid,
						// packed eight to a byte. For example, a 32x16 grid takes 64 bytes.
						byte[] bits = new byte[maskColumns * maskRows >> 3];
						stream.readFully( bits );
						collisionMasks.addElement( bits );
					}
					else
					{
						collisionMasks.addElement( null );
					}
				}
			}
			stream.close();
			return;
		}
		catch ( Exception e )
		{
			return;
		}
	}

	public final void unloadTileLayer()
	{
		// The tile map and tile images stay in memory; masks are dropped and drawing stops.
		collisionMasks = null;
		maskAttributes = null;
		tileLayerEnabled = false;
	}

	// Pre-renders the tiles first..last into 16x16 images
	public final void buildTileImages( int group, int first, int last )
	{
		// Retaining the group makes loadImages() load its sheet so tiles can be copied; the
		// release at the end lets the sheet go again while the 16×16 copies stay.
		retainImage( group );
		loadImages( false, 0, 0 );
		// Tile images are indexed by tile id minus firstTileId, so drawing requires every map value
		// other than -1 to lie in first..last.
		tileImages = new Image[last - first + 1];
		firstTileId = first;
		for ( int tile = first; tile <= last; ++tile )
		{
			int slot = tile - firstTileId;
			tileImages[slot] = Image.createImage( 16, 16 );
			Graphics graphics = tileImages[slot].getGraphics();
			short frame = spriteOffsets[tile];
			// Only each tile sprite's first command is used: its high byte selects the image and
			// the next two shorts give the source offset, so that command must be a drawImage.
			short image = spriteCommands[frame];
			short offsetX = spriteCommands[frame + 1];
			short offsetY = spriteCommands[frame + 2];
			graphics.drawImage( images[image >> 8], -offsetX, -offsetY, 20 );
		}
		releaseImage( group );
	}

	public final void drawTileLayer( Graphics graphics )
	{
		if ( !tileLayerEnabled )
		{
			return;
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// Subtraction binds tighter than >>, so this is (clipX − layerLeft) / 16 rounded down and
		// clamped at 0: clipX 0 with layerLeft −40 starts at column 2.
		int startCol = Math.max( 0, clipX - layerLeft >> 4 );
		int startRow = Math.max( 0, clipY - layerTop >> 4 );
		// Adds one extra column so a tile partly cut by the clip's right edge is still drawn;
		// clamped to the layer width layerColumns. The >> 4 step assumes 16-pixel cells, which
		// matches the 16x16 images built in buildTileImages.
		int endCol = Math.min( layerColumns, startCol + (clipWidth + (tileWidth - 1) >> 4) + 1 );
		// Rows follow the same rule; a 128-pixel clip with 16-pixel cells covers 8 + 1 columns
		// from the start column.
		int endRow = Math.min( layerRows, startRow + (clipHeight + (cellHeight - 1) >> 4) + 1 );
		for ( int row = startRow; row < endRow; ++row )
		{
			int cell = row * layerColumns + startCol;
			// drawX restarts at the first visible column on each row while drawY steps by
			// cellHeight.
			int drawX = layerLeft + tileWidth * startCol;
			int drawY = layerTop + cellHeight * row;
			for ( int col = startCol; col < endCol; ++col )
			{
				byte tile = tileMap[cell];
				if ( tile != -1 )
				{
					// Anchor 20 is TOP | LEFT.
					graphics.drawImage( tileImages[tile - firstTileId], drawX, drawY, 20 );
				}
				++cell;
				drawX += tileWidth;
			}
		}
	}

	public final boolean isCellBlocked( int col, int row )
	{
		try
		{
			// True when any mask of type 1 has the cell's bit set.
			for ( int i = 0; i < collisionMasks.size(); ++i )
			{
				// a_24() returns 0, so only the mask type is checked; the state bytes from
				// setMaskState() are not consulted here.
				if ( a_24() == 0 && maskAttributes[2 * i + 0] == 1 )
				{
					byte[] bits = (byte[])collisionMasks.elementAt( i );
					// Bits run row by row: column 5, row 2 in a 32-column grid is bit 69, in byte
					// 8 at index 5 counting from the top bit.
					int bit = col + row * maskColumns;
					// Picks bit number (bit & 7) from the top of its byte: shifting left brings
					// that bit to bit 7, and the mask and >> 7 isolate it. The result is left in
					// lastMaskBit, so callers can test it against their mask.
					lastMaskBit = (byte)((bits[bit >> 3] << (bit & 7) & 0xff) >> 7);
					if ( 0 != lastMaskBit )
					{
						return true;
					}
				}
			}
			return false;
		}
		catch ( Exception e )
		{
			// An out-of-range cell, or collisionMasks still null because no masks were loaded,
			// counts as not blocked.
			return false;
		}
	}

	// Steps along the segment and reports the first blocked cell
	public final boolean traceLine( int[] from, int[] to, int[] hit, int mask )
	{
		// distance is the approximate length() in the same world units as the mask cells.
		int distance = length( from[0] - to[0], from[1] - to[1] );
		int step = Math.min( maskCellWidth, maskCellHeight );
		// The step count rounds up so the last sample reaches the end point. For example, distance
		// 40 with step 16 gives 3 samples. maskCellWidth or maskCellHeight being 0 would divide by
		// zero here.
		int steps = (distance + step - 1) / step;
		// Sampling starts at i = 1, so the start point itself is never tested and the last sample
		// is the end point.
		for ( int i = 1; i <= steps; ++i )
		{
			interpolate( tempVector, from, to, 0, steps, i );
			// Negative cell coordinates clamp to 0. A mask of -1 accepts any blocking bit;
			// otherwise the hit bit in lastMaskBit must match the mask.
			if ( isCellBlocked( Math.max( floorDivide( tempVector[0], maskCellWidth ), 0 ), Math.max( floorDivide( tempVector[1], maskCellHeight ), 0 ) ) && (-1 == mask || 0 != (mask & lastMaskBit)) )
			{
				if ( null != hit )
				{
					copyVector( hit, tempVector );
				}
				return true;
			}
		}
		return false;
	}

	public final void setMaskState( int index, byte value )
	{
		// Trigger actions 3 and 4 write state 0 or 1 here.
		maskAttributes[2 * index + 1] = value;
	}

	public static byte a_24()
	{
		return 0;
	}

	public static void loadTexts( DataInputStream stream ) throws IOException
	{
		// A short and an int at the head are skipped before the string table; the stream is closed
		// here.
		stream.readShort();
		stream.readInt();
		texts = readStringArray( stream );
		stream.close();
		System.gc();
	}

	public static String getText( int index )
	{
		// Out-of-range ids, negative ones included, give null; texts must already be loaded.
		if ( index >= 0 && index < texts.length )
		{
			return texts[index];
		}
		return null;
	}

	public static boolean isTextLoaded()
	{
		if ( null != texts )
		{
			return true;
		}
		return false;
	}

	public final void enterSplash()
	{
		// stateParams[0] picks the sequence: 0 is start-up, retaining images 6 and 1, and 1 is
		// exit, retaining image 6; other values set nothing.
		splashKind = stateParams[0];
		splashPage = 0;
		splashPageTime = 0;
		switch ( splashKind )
		{
		case 0:
			retainImage( 6 );
			retainImage( 1 );
			loadImages( false, 0, 0 );
			splashPages = STARTUP_SPLASH_PAGES;
			break;
		case 1:
			retainImage( 6 );
			loadImages( false, 0, 0 );
			splashPages = EXIT_SPLASH_PAGES;
			break;
		default:
			return;
		}
	}

	public final void exitSplash()
	{
		// Releases exactly what enterSplash() retained for the same kind.
		switch ( splashKind )
		{
		case 0:
			releaseImage( 6 );
			releaseImage( 1 );
			break;
		case 1:
			releaseImage( 6 );
			break;
		default:
			return;
		}
	}

	public final void updateSplash( int delta )
	{
		splashPageTime += delta;
		// Each row of splashPages is one page: its duration, background colour, a graphic, a text
		// id and a text colour. When the last page finishes, splashKind decides what comes next.
		if ( splashPageTime >= splashPages[splashPage][0] )
		{
			++splashPage;
			splashPageTime = 0;
			// Kind 0 moves on to the sound prompt, state 24; kind 1 quits, and splashPage stays
			// past the end so drawSplash() draws nothing more.
			if ( splashPage == splashPages.length )
			{
				switch ( splashKind )
				{
				case 0:
					requestState( 24, null );
					return;
				case 1:
					quitGame();
					break;
				default:
					break;
				}
			}
		}
	}

	public final void drawSplash( Graphics graphics )
	{
		if ( splashPage >= splashPages.length )
		{
			return;
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int centerX = clipX + clipWidth / 2;
		int centerY = clipY + clipHeight / 2;
		graphics.setColor( splashPages[splashPage][1] );
		graphics.fillRect( clipX, clipY, clipWidth, clipHeight );
		// The page's sprite is drawn at the clip centre; its text sits on the clip's bottom edge
		// with anchor 33, BOTTOM | HCENTER.
		drawFrame( graphics, splashPages[splashPage][2], centerX, centerY );
		drawTextLines( graphics, wrapText( getText( splashPages[splashPage][3] ), 0, clipWidth ), 0, centerX, clipY + clipHeight, 33, splashPages[splashPage][4] );
	}

	private void enterSoundPrompt()
	{
		// Text ids 7 and 8 caption the two soft keys; exitSoundPrompt() pops them.
		pushSoftKeys( 7, 8 );
	}

	private void exitSoundPrompt()
	{
		popSoftKeys();
	}

	private void updateSoundPrompt()
	{
		// The left soft key turns sound on and the right one leaves it off; either goes to the
		// main menu state 17, and other keys leave the prompt waiting.
		if ( isKeyCodePressed( -6 ) )
		{
			setSoundEnabled( true );
		}
		else if ( !isKeyCodePressed( -7 ) )
		{
			return;
		}
		requestState( 17, null );
	}

	private void drawSoundPrompt( Graphics graphics )
	{
		drawMenuBackground( graphics );
		graphics.setColor( 0 );
		graphics.fillRect( 0, 0, WaitLayout.fillWidth, WaitLayout.fillHeight );
		drawTextLines( graphics, wrapText( getText( 52 ), 2, WaitLayout.textWrapWidth ), 2, WaitLayout.textCenterX, WaitLayout.textCenterY, 3, 10741503 );
	}

	public final void collectGarbage()
	{
		System.gc();
		hasCollectedGarbage = true;
	}

	public final void changeState( int state, short[] params )
	{
		// Bit 0x40 is dropped from the requested state. Bit 0x10 marks states that skip loading
		// levelIntros resources and the stats[0] timer.
		int mode = state & ~0x40;
		// While a briefing page is open the change is refused, and applyPendingChanges() retries
		// it every frame until the page closes.
		if ( loadingDepth > 0 )
		{
			return;
		}
		// The old state is torn down before currentState changes, because exitState() dispatches
		// on currentState.
		exitState();
		// currentState is 16 while the new state is built, so nothing dispatches to the old state
		// meanwhile.
		currentState = 16;
		if ( 0 == (mode & 0x10) )
		{
			// Level states open the briefing for the level whose index is params[0]; startLevel()
			// puts the level index first in the parameters.
			openBriefingPage( levelIntros[params[0]] );
			if ( !hasCollectedGarbage )
			{
				collectGarbage();
			}
		}
		resetScene();
		requestedState = mode;
		stateParams = params;
		// stateParams and requestedParams become the same array, which applyPendingChanges()
		// compares by identity to spot a new request.
		requestedParams = params;
		enterState( mode );
		currentState = mode;
		if ( 0 == (mode & 0x10) )
		{
			// finishBriefingLoad(true) marks loading complete but keeps the page open; the player
			// closes it through updateBriefingPage().
			finishBriefingLoad( true );
		}
	}

	public final void requestState( int state, short[] params )
	{
		// Only records the request; the switch happens in applyPendingChanges() after this frame,
		// and a later request in the same frame replaces this one.
		this.requestedState = state;
		this.requestedParams = params;
	}

	public final void enterState( int state )
	{
		// Actors are cleared and id numbering restarts for every state.
		resetActors();
		if ( 41 == state || 42 == state )
		{
			// Level images are retained here and released in exitActionLevel(); loadImages()
			// reports progress from 100 to 700 on the briefing page.
			loadedLevelIndex = levelIndex;
			for ( int i = 0; i < levelImageIds[loadedLevelIndex].length; ++i )
			{
				retainImage( levelImageIds[loadedLevelIndex][i] );
			}
			loadImages( true, 100, 700 );
		}
		switch ( state )
		{
		case 17:
			enterMenuState();
			return;
		case 18:
			enterLevelResult();
			return;
		case 19:
			enterTextScreen();
			return;
		case 21:
			enterHighScores();
			return;
		case 22:
			enterLevelSelect();
			return;
		case 23:
			enterSplash();
			return;
		case 24:
			enterSoundPrompt();
			break;
		case 41:
			enterActionLevel();
			return;
		case 42:
			enterSegmentLevel();
			return;
		default:
			break;
		}
	}

	public final void exitState()
	{
		switch ( currentState )
		{
		case 17:
			exitMenuState();
			break;
		case 18:
			exitLevelResult();
			break;
		case 19:
			exitTextScreen();
			break;
		case 21:
			exitHighScores();
			break;
		case 22:
			exitLevelSelect();
			break;
		case 23:
			exitSplash();
			break;
		case 24:
			exitSoundPrompt();
			break;
		case 41:
			exitActionLevel();
			break;
		case 42:
			exitSegmentLevel();
			break;
		default:
			break;
		}
		// Every exit ends by emptying actors and clearing player.
		clearActors();
	}

	public final void ensureMenuMusic()
	{
		// Runs every frame through updateState(): on screens with bit 0x10 other than the result
		// screen 18, it restarts track 8 when nothing plays, no briefing is open and the pause
		// menu is closed.
		if ( !isMusicPlaying( 8 ) && !pauseMenuOpen && (currentState & 0x10) != 0 && 18 != currentState && 0 == loadingDepth )
		{
			playMusic( 8 );
		}
	}

	public final void updateState( int delta )
	{
		// Updates run only once a pending state change from requestState() has been applied, that
		// is, when requestedState equals currentState.
		if ( requestedState != currentState )
		{
			return;
		}
		// During a briefing page only the page is updated; the state waits.
		if ( loadingDepth > 0 )
		{
			updateBriefingPage();
			return;
		}
		if ( (currentState & 0x10) == 0 )
		{
			// stats[0] accumulates play time in milliseconds in level states.
			stats[0] += delta;
		}
		switch ( currentState )
		{
		case 18:
			updateLevelResult();
			break;
		case 19:
			updateTextScreen();
			break;
		case 21:
			updateHighScores();
			break;
		case 22:
			updateLevelSelect();
			break;
		case 23:
			updateSplash( delta );
			break;
		case 24:
			updateSoundPrompt();
			break;
		case 41:
			updateActionLevel();
			break;
		case 42:
			updateSegmentLevel( delta );
			break;
		default:
			break;
		}
		ensureMenuMusic();
	}

	public void paint( Graphics graphics )
	{
		if ( null == graphics )
		{
			return;
		}
		drawScreen( graphics );
	}

	public final void drawScreen( Graphics graphics )
	{
		// drawScene() returns false while a state change is pending, and then nothing at all is
		// painted this frame, soft keys included.
		if ( !drawScene( graphics ) )
		{
			return;
		}
		graphics.setClip( 0, 0, screenWidth, screenHeight );
		if ( softKeyLabels[0] != null || softKeyLabels[1] != null )
		{
			// A layout flag decides whether softKeyLabels[0] is drawn on the left or the right.
			if ( !StarWars.firstSoftkeyIsLeft )
			{
				drawSoftKeys( graphics, softKeyLabels[1], softKeyLabels[0] );
			}
			else
			{
				drawSoftKeys( graphics, softKeyLabels[0], softKeyLabels[1] );
			}
		}
	}

	public final void refreshScreen()
	{
		// Only the check of paused is synchronized; the repaint runs outside the lock.
		synchronized ( this )
		{
			if ( paused )
			{
				return;
			}
		}
		repaint();
		// serviceRepaints() waits for paint(), so a frame is fully drawn before the loop
		// continues, and progress updates show even during blocking loads.
		serviceRepaints();
	}

	public final void drawState( Graphics graphics )
	{
		// The promotional image covers everything while moreGamesShown is set, with only the soft
		// keys over it.
		if ( moreGamesShown )
		{
			graphics.drawImage( moreGamesImage, 0, 0, 20 );
			if ( !StarWars.firstSoftkeyIsLeft )
			{
				drawSoftKeys( graphics, softKeyLabels[1], softKeyLabels[0] );
				return;
			}
			drawSoftKeys( graphics, softKeyLabels[0], softKeyLabels[1] );
			return;
		}
		if ( loadingDepth > 0 )
		{
			drawBriefingPage( graphics );
			return;
		}
		switch ( currentState )
		{
		case 17:
			drawMenuScreen( graphics );
			return;
		case 18:
			drawLevelResult( graphics );
			return;
		case 19:
			drawTextScreen( graphics );
			return;
		case 21:
			drawHighScores( graphics );
			return;
		case 22:
			drawLevelSelect( graphics );
			return;
		case 23:
			drawSplash( graphics );
			return;
		case 24:
			drawSoundPrompt( graphics );
			return;
		case 41:
			drawActionLevel( graphics );
			return;
		case 42:
			drawSegmentLevel( graphics );
			return;
		default:
			// States without their own drawing, such as 16 during a change, show the loading
			// screen.
			drawLoadingScreen( graphics );
			return;
		}
	}

	public final void drawSegmentBackground( Graphics graphics )
	{
		if ( 42 == currentState )
		{
			drawStarBackground( graphics );
		}
	}

	// Black bar at the top, and at the bottom unless a dialog is open
	public final void drawLetterboxBars( Graphics graphics, int height )
	{
		graphics.setColor( 0 );
		graphics.fillRect( graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), height );
		if ( !isConversationOpen() )
		{
			graphics.fillRect( graphics.getClipX(), graphics.getClipY() + graphics.getClipHeight() - height,
					graphics.getClipWidth(), height );
		}
	}

	// Scroll bar with its thumb
	public static void drawScrollBar( Graphics graphics, int centerX, int top, int bottom, int thumbTop, int thumbBottom, int width, boolean canScrollUp, boolean canScrollDown )
	{
		if ( !canScrollUp && !canScrollDown )
		{
			return;
		}
		// The track is an outlined rounded rectangle; the thumb is filled 3 pixels in from the
		// left edge and from thumbTop, 5 pixels narrower and shorter than its span, and at least 1
		// pixel tall.
		int left = centerX - width / 2;
		graphics.setColor( 10741503 );
		graphics.drawRoundRect( left, top, width, bottom - top, 5, 5 );
		int thumbY = thumbTop + 2 + 1;
		int thumbHeight = thumbBottom - thumbTop - 5;
		if ( thumbHeight < 1 )
		{
			thumbHeight = 1;
		}
		graphics.fillRect( left + 2 + 1, thumbY, width - 5, thumbHeight );
	}

	public final void onBriefingClosed()
	{
		if ( 41 == currentState || 42 == currentState )
		{
			// In levels the left soft key gets text 11, which tick() treats as the pause key;
			// endLevel() pops it again.
			pushSoftKeys( 11, -1 );
			playLevelMusic();
		}
		System.gc();
	}

	public final void endLevel( boolean won )
	{
		if ( 41 == currentState || 42 == currentState )
		{
			popSoftKeys();
			// playMusic() starts music only for track 8, so these calls record the track and start
			// nothing.
			playMusic( won ? 10 : 2 );
		}
		if ( isLetterboxOn() )
		{
			removeLetterbox();
		}
		// Outcome and story progress are recorded before the next state is chosen.
		recordLevelOutcome( won );
		advanceStoryLevel( won );
		if ( won )
		{
			// Bit 0x20 is set in the level states 41 and 42, which go to the result screen with
			// {1}; a win reported in any other state continues at once and saves.
			if ( 0 == (0x20 & currentState) )
			{
				continueAfterLevel();
				saveProgress();
				return;
			}
			requestState( 18, new short[] { 1 } );
		}
		else
		{
			// A loss always shows the result screen with {0}, which opens the lost menu.
			requestState( 18, new short[] { 0 } );
		}
	}

	public final void reportRemoval( Actor entity )
	{
		recordRemoval( entity );
	}

	// Reads the dialog titles and the choices of each dialog
	public final void loadConversations( DataInputStream stream ) throws IOException
	{
		// Counts are read as shorts but cut to a byte, so counts above 127 turn negative. Title
		// ids index speakerNames directly and must be below titleCount.
		byte titleCount = (byte)stream.readShort();
		speakerNames = new String[titleCount];
		for ( byte i = 0; i < titleCount; ++i )
		{
			int id = stream.readInt();
			// Each title record is an id, then a text id resolved right away, so texts must be
			// loaded first.
			speakerNames[id] = getText( stream.readInt() );
		}
		byte dialogCount = (byte)stream.readShort();
		conversationIds = new byte[dialogCount];
		// conversationStarts holds prefix sums of the choice counts. The choices of dialog i are
		// entries conversationStarts[i] up to conversationStarts[i+1]. For example, counts 2 and 3
		// give 0, 2, 5.
		conversationStarts = new byte[dialogCount + 1];
		lineSpeakers = new Vector();
		lineTexts = new Vector();
		for ( int i = 0; i < dialogCount; ++i )
		{
			conversationIds[i] = stream.readByte();
			byte choiceCount = (byte)stream.readShort();
			if ( 0 == i )
			{
				conversationStarts[i] = 0;
			}
			conversationStarts[i + 1] = (byte)(conversationStarts[i] + choiceCount);
			for ( byte choice = 0; choice < choiceCount; ++choice )
			{
				// Line speakers and texts go into flat lists shared by all conversations, in file
				// order.
				lineSpeakers.addElement( new Integer( stream.readInt() ) );
				lineTexts.addElement( getText( stream.readInt() ) );
			}
		}
	}

	public final boolean startConversation( Object[] args )
	{
		// Only one dialog can be open at a time; activeConversation stays -1 while none is open.
		if ( activeConversation != -1 )
		{
			return false;
		}
		conversationFlags = 0;
		// args[0] is an Integer conversation id as stored in the file, not a slot; it is looked up
		// in conversationIds.
		byte id = (byte)((Integer)args[0]).intValue();
		((Integer)args[1]).intValue();
		activeConversation = -1;
		for ( int i = 0; i < conversationIds.length; ++i )
		{
			if ( conversationIds[i] == id )
			{
				activeConversation = (byte)i;
				break;
			}
		}
		if ( -1 == activeConversation )
		{
			return false;
		}
		try
		{
			// Bits 0x10000 and 0x20000 freeze the camera focus and actor updates while talking,
			// and conversationFlags remembers them so closeConversation() clears exactly these.
			sceneFlags |= 0x10000;
			sceneFlags |= 0x20000;
			conversationFlags |= 0x30000;
			firstVisibleRow = 0;
			endVisibleRow = 0;
			goToLine( conversationStarts[activeConversation] );
			int choiceCount = conversationStarts[activeConversation + 1] - conversationStarts[activeConversation];
			pushSoftKeys( choiceCount > 1 ? 5 : 2, endVisibleRow >= wrappedLineRows.size() && choiceCount <= 1 ? -1 : 3 );
			turnConversationPage( false, false );
			return true;
		}
		catch ( Exception e )
		{
			closeConversation();
			return false;
		}
	}

	public final void updateConversation()
	{
		if ( activeConversation == -1 )
		{
			return;
		}
		if ( -1 != softKeyTextIds[1] && isKeyHeld( -7 ) )
		{
			resetKeys();
			closeConversation();
			return;
		}
		if ( (softKeyTextIds[0] != 2 && softKeyTextIds[0] != 5 || !isKeyCodePressed( -6 )) && !isKeyPressed( 8 ) && !isKeyPressed( 6 ) )
		{
			if ( !isKeyPressed( 1 ) )
			{
				return;
			}
			turnConversationPage( false, false );
		}
		else
		{
			turnConversationPage( true, !isKeyPressed( 6 ) );
		}
		resetKeys();
	}

	public final boolean isConversationOpen()
	{
		if ( -1 != activeConversation )
		{
			return true;
		}
		return false;
	}

	public final void drawConversation( Graphics graphics )
	{
		if ( activeConversation == -1 )
		{
			return;
		}
		drawPanel( graphics, 3, DialogLayout.boxTop, DialogLayout.boxWidth, 54 );
		int titleId = ((Integer)lineSpeakers.elementAt( currentLine )).intValue();
		int lineHeight = getLineHeight( 0 );
		for ( int line = firstVisibleRow; line < endVisibleRow; ++line )
		{
			drawText( graphics, (String)wrappedLineRows.elementAt( line ), 0, 6, DialogLayout.textTop + lineHeight * (line - firstVisibleRow), 20, 10544895 );
		}
		drawText( graphics, speakerNames[titleId], 2, 6, DialogLayout.titleTop, 20, 2031615 );
		int linesPerPage = 40 / lineHeight;
		int totalLines = ((wrappedLineRows.size() - 1) / linesPerPage + 1) * linesPerPage;
		if ( linesPerPage < wrappedLineRows.size() )
		{
			int thumbOffset = firstVisibleRow * 39 / totalLines;
			drawScrollBar( graphics, DialogLayout.scrollBarCenterX, DialogLayout.scrollTrackTop, DialogLayout.scrollTrackBottom, DialogLayout.scrollTrackTop + thumbOffset, DialogLayout.scrollTrackTop + (firstVisibleRow + linesPerPage) * 39 / totalLines, 12, firstVisibleRow > 0,
					firstVisibleRow + linesPerPage <= wrappedLineRows.size() - 1 );
		}
	}

    public final void closeConversation() {
		if (activeConversation == -1) return;
		scheduleCommand(0, -1, 4, conversationIds[activeConversation], 0);
		popSoftKeys();
		activeConversation = -1;
		wrappedLineRows = null;
		sceneFlags &= ~conversationFlags;
		invalidateStatusBar();
	}

	public final void showCurrentLine() {
		if (activeConversation == -1) return;
		firstVisibleRow = 0;
		endVisibleRow = 0;
		wrappedLineRows = wrapText((String)lineTexts.elementAt(currentLine), 0, 99);
		turnConversationPage(true, true);
	}

	public final void turnConversationPage(boolean forward, boolean forceRefresh) {
		if (activeConversation == -1) return;
		if (wrappedLineRows != null)
		{
			// Moves one page forward. A page holds 40 / getLineHeight(0) lines, so with a line
			// height of 10 each page shows 4 lines.
			if (forward && (endVisibleRow != wrappedLineRows.size() || forceRefresh))
			{
				firstVisibleRow = endVisibleRow;
				endVisibleRow = (byte) Math.min(wrappedLineRows.size(), firstVisibleRow + (40 / getLineHeight(0)));
			}
			else if (!forward && 0 != firstVisibleRow)
			{
				endVisibleRow = firstVisibleRow;
				firstVisibleRow = (byte) Math.max(0, endVisibleRow - (40 / getLineHeight(0)));
			}
		}
		boolean atEnd = (endVisibleRow == wrappedLineRows.size() && currentLine >= conversationStarts[activeConversation + 1] - 1);
		setSoftKey(0, atEnd ? 2 : 5);
		setSoftKey(1, atEnd ? -1 : 3);
		// An empty page on a forced refresh moves on to the next entry, and goToLine(byte) closes
		// the view after the last one.
		if (forceRefresh && firstVisibleRow == endVisibleRow)
		{
			goToLine((byte) (currentLine + 1));
		}
	}

	public final boolean goToLine(byte index) {
		currentLine = index;
		// conversationStarts[activeConversation + 1] holds the number of entries for the open view.
		if (currentLine < conversationStarts[activeConversation + 1])
		{
			showCurrentLine();
			return true;
		}
		closeConversation();
		return false;
	}

	public final void openLetterbox(int id) {
		letterboxEventId = id;
		sceneFlags |= 0x200;
		letterboxHeight = 0;
		letterboxOpening = true;
		pushSoftKeys(-1, -1);
	}

	public final void removeLetterbox() {
		sceneFlags &= ~0x200;
		scheduleCommand(0, -1, 9, letterboxEventId, 0);
		letterboxEventId = -1;
		popSoftKeys();
	}

	public final void closeLetterbox() {
		letterboxOpening = false;
	}

	public final boolean isLetterboxOn() {
		return 0x200 == (0x200 & sceneFlags);
	}

	/**
	 * Moves the scale letterboxHeight toward 27 while opening or toward 0 while closing, at 50
	 * units per second but at least 1 per frame. Reaching 0 closes the view through
	 * removeLetterbox().
	 */
	private boolean updateLetterbox(int delta) {
		if (!isLetterboxOn()) return false;
		if (letterboxOpening)
		{
			if (letterboxHeight < 27)
			{
				letterboxHeight += Math.max(50 * delta / 1000, 1);
			}
			if (letterboxHeight > 27) letterboxHeight = 27;
		}
		else
		{
			if (letterboxHeight > 0)
			{
				letterboxHeight -= Math.max(50 * delta / 1000, 1);
			}
			if (letterboxHeight <= 0)
			{
				letterboxHeight = 0;
				removeLetterbox();
			}
		}
		return true;
	}

	public final void drawLetterbox(Graphics g) {
		if (!isLetterboxOn()) return;
		drawLetterboxBars(g, letterboxHeight);
	}

	public final void resetTriggers() {
		triggerCount = 0;
		triggerDataLength = 0;
		triggerActionCount = 0;
		actionDataLength = 0;
		removedActorCount = 0;
		triggersEnabled = true;
	}

	public final void disableTriggers() {
		triggersEnabled = false;
	}

	/**
	 * Blocks and actions are appended after what is already loaded; resetTriggers() resets the
	 * counters. The arrays are fixed (50 blocks and actions, 500 ints each), and overflow throws an
	 * index exception.
	 */
	public final void readTriggers(DataInputStream stream) throws IOException {
		int count = stream.readUnsignedByte();
		for (int blockIndex = 0; blockIndex < count; blockIndex++)
		{
			int blockStart = triggerDataLength;
			// Each block starts with 4 header slots (type mask, fired state, first and end action
			// index in triggerActionOffsets), filled only after its parameters and actions are
			// read.
			triggerDataLength = insertSlots(triggerData, triggerDataLength, 4, triggerDataLength); // reserve the 4 header slots of the block
			byte type;
			// The stored type is a bit mask: a file value of 4 becomes 1 << 3 = 8, so fireTriggers
			// can test several block types with one AND.
			switch (type = (byte) (1 << (stream.readByte() - 1)))
			{
			case 16:
			case 8:
				short x = stream.readShort();
				short y = stream.readShort();
				triggerData[triggerDataLength++] = toWorldX(x, y);
				triggerData[triggerDataLength++] = toWorldY(x, y);
				triggerData[triggerDataLength++] = stream.readUnsignedByte() * 2 << 12;
				triggerData[triggerDataLength++] = stream.readUnsignedByte() * 2 << 12;
				triggerData[triggerDataLength++] = stream.readUnsignedByte();
				triggerData[triggerDataLength++] = stream.readUnsignedByte();
				break;

			case 4:
				int idCount;
				triggerData[triggerDataLength++] = idCount = stream.readUnsignedByte();
				for (int j = 0; j < idCount; j++)
				{
					triggerData[triggerDataLength++] = stream.readUnsignedByte();
				}
				break;

			case 2:
				triggerData[triggerDataLength++] = stream.readUnsignedByte();
				triggerData[triggerDataLength++] = stream.readInt();
				triggerData[triggerDataLength++] = stream.readInt();
				break;
			}
			// Every action's start offset in actionData goes into triggerActionOffsets, so a
			// block's actions form the contiguous run of triggerActionOffsets entries from
			// triggerActionCount - actionTotal to triggerActionCount.
			short actionTotal = stream.readShort();
			for (int j = 0; j < actionTotal; j++)
			{
				triggerActionOffsets[triggerActionCount++] = actionDataLength;
				byte read = stream.readByte(); //actionData[0]: action type
				actionData[actionDataLength++] = read;
				int count2;
				switch (read)
				{
				case 5:
				case 6:
				case 12:
				case 13:
					actionData[actionDataLength++] = count2 = stream.readUnsignedByte();
					for (int k = 0; k < count2; k++)
					{
						actionData[actionDataLength++] = stream.readUnsignedByte();
					}
					break;

				case 22:
					actionData[actionDataLength++] = stream.readByte();
					break;

				case 9:
				case 10:
					actionData[actionDataLength++] = count2 = stream.readUnsignedByte();
					for (int k = 0; k < count2; k++)
					{
						actionData[actionDataLength++] = stream.readShort();
					}
					break;

				case 4:
				case 3:
					actionData[actionDataLength++] = stream.readByte();
					break;

				case 1:
					actionData[actionDataLength++] = stream.readByte();
					break;

				case 11:
					actionData[actionDataLength++] = stream.readInt();
					// The delay slot uses -1 for "run now", which runTriggerAction tests with a
					// negative check.
					actionData[actionDataLength++] = 255 == (count2 = stream.readUnsignedByte()) ? -1 : count2; // 255 is stored as -1
					actionData[actionDataLength++] = stream.readUnsignedByte();
					actionData[actionDataLength++] = stream.readInt();
					actionData[actionDataLength++] = stream.readInt();
					break;

				case 7:
					actionData[actionDataLength++] = stream.readUnsignedByte();
					break;
				}
			}
			triggerOffsets[triggerCount++] = blockStart;
			triggerData[blockStart + 0] = type; //block type mask
			triggerData[blockStart + 1] = 0; //fired state, initially 0
			triggerData[blockStart + 2] = triggerActionCount - actionTotal; //first entry of this block's actions in triggerActionOffsets
			triggerData[blockStart + 3] = triggerActionCount; //end of this block's actions in triggerActionOffsets
		}
	}

	public final void forgetRemoval(Actor sprite) {
		if (!triggersEnabled) return;
		if (sprite.index != -1)
		{
			removedActorCount = removeValue(removedActorIds, removedActorCount, sprite.index);
		}
	}

	public final void recordRemoval(Actor sprite) {
		if (!triggersEnabled) return;
		if (0 != (sprite.template.options & 0x08) && sprite.index != -1)
		{
			int previous = removedActorCount;
			// removedActorsChanged records that the list of removed ids changed, so the next
			// checkTriggers() also checks the blocks listening on 0x04.
			removedActorCount = addUnique(removedActorIds, removedActorCount, sprite.index);
			removedActorsChanged |= removedActorCount != previous;
		}
	}

	public final void checkTriggers() {
		if (!triggersEnabled) return;
		int mask = 0x08 | 0x10;
		if (removedActorsChanged)
		{
			removedActorsChanged = false;
			mask |= 0x04;
		}
		fireTriggers((byte) mask);
	}

	public final void fireTriggers(byte mask) {
		if (!triggersEnabled) return;
		for (int i = 0; i < triggerCount; i++)
		{
			int blockStart = triggerOffsets[i];
			if (0 != (triggerData[blockStart + 0] & mask)) //block type matches the mask
			{  
				if (triggerData[blockStart + 1] == 0 && isTriggerConditionMet(blockStart)) //block not fired yet and its condition holds
				{
					triggerData[blockStart + 1] = 1;
					int actionFrom = triggerData[blockStart + 2];
					int actionTo = triggerData[blockStart + 3];
					for (int j = actionFrom; j < actionTo; j++)
					{
						runTriggerAction(triggerActionOffsets[j]);
					}
				}
			}
		}
	}

	/**
	 * offset is a block start in triggerData. Types not handled here never fire.
	 */
	public final boolean isTriggerConditionMet(int offset) {
		int[] data;
		int type = (data = triggerData)[offset + 0];
		int paramBase = offset + 4; // parameters follow the 4 header slots
		switch (type)
		{

		case 1: //unconditional
			return true;

		case 2: //state match
			// Matches the last code and arguments stored by handleSceneCommand in lastCommand
			// slots 2 to 4.
			return data[paramBase + 0] == lastCommand[2] && data[paramBase + 1] == lastCommand[3] && data[paramBase + 2] == lastCommand[4];

		case 4: //all listed ids are active
			if (null == removedActorIds) return false;
			int total = data[paramBase];
			for (int i = 0; i < total; ++i)
			{
				if (-1 == indexOf(removedActorIds, removedActorCount, data[paramBase + 1 + i])) return false;
			}
			return true;

		case 16: //leaving the area
		case 8: //entering the area
			int x = data[paramBase + 0];
			int y = data[paramBase + 1];
			int w = data[paramBase + 2];
			int h = data[paramBase + 3];
			int id = data[paramBase + 4];
			int excludedId = data[paramBase + 5];
			Vector sprites;
			int count = (sprites = this.actors).size();
			for (int i = 0; i < count; i++)
			{
				Actor sprite = (Actor) sprites.elementAt(i);
				if ((255 == id || sprite.index == id) && sprite.index != excludedId)
				{
					int[] previous = sprite.prevPosition;
					int[] current = sprite.position;
					boolean wasInside = previous[0] >= x && previous[1] >= y && previous[0] < x + w && previous[1] < y + h;
					boolean isInside = current[0] >= x && current[1] >= y && current[0] < x + w && current[1] < y + h;
					if ((type == 8 ? isInside && !wasInside : !isInside && wasInside))
					{
						return true;
					}
					if (255 != id)
					{
						return false;
					}
				}
			}
			return false;

		}
		return false;
	}

	/**
	 * offset points at an action's type in actionData, with arguments after it. Any exception is
	 * swallowed, so a bad action is skipped without stopping the others.
	 */
	public final void runTriggerAction(int offset) {
		try
		{
			int[] actions;
			int op = (actions = actionData)[offset + 0];
			int argBase = offset + 1;

			switch (op)
			{

			case 22:
				playMusic(actions[argBase + 0]);
				return;

			case 3:
			case 4:
				setMaskState(actions[argBase + 0], 3 == op ? (byte) 0 : (byte) 1);
				break;

			case 1:
				endLevel(0 != actions[argBase + 0]);
				break;

			case 7:
				startConversation(new Object[] {new Integer(actions[argBase + 0]), new Integer(0)});
				break;

			case 5:
				for (int i = 0, count2 = actions[argBase + 0]; i < count2; i++)
				{
					int id;
					if (null != spawnEntity(id = actions[argBase + 1 + i]))
					{
						removedActorCount = removeValue(removedActorIds, removedActorCount, id);
					}
				}
				break;

			case 6:
				for (int i = 0, count2 = actions[argBase + 0]; i < count2; i++)
				{
					removeActorsById(actions[argBase + 1 + i]);
				}
				break;

			// The fired state in slot 1 is only ever 0 or 1, so clearing or setting bit 0 re-arms
			// or disarms a block. id indexes triggerOffsets by load order.
			case 12: // clear the fired state of the listed blocks
			case 13: // set the fired state of the listed blocks
				for (int i = 0, count2 = actions[argBase + 0]; i < count2; i++)
				{
					int id = actions[argBase + 1 + i];
					int[] data;
					int pos;
					int val;
					if (12 == op)
					{
						data = triggerData;
						pos = triggerOffsets[id] + 1;
						val = data[pos] & ~0x01;
					}
					else
					{
						data = triggerData;
						pos = triggerOffsets[id] + 1;
						val = data[pos] | 0x01;
					}
					data[pos] = val;
				}
				break;

			case 11: // run now when the delay is negative, otherwise queue
				if (actions[argBase + 0] < 0)
				{
					runEvent(actions[argBase + 1], actions[argBase + 2], actions[argBase + 3], actions[argBase + 4]);
				}
				else
				{
					scheduleCommand(actions[argBase + 0], actions[argBase + 1], actions[argBase + 2], actions[argBase + 3], actions[argBase + 4]);
				}
				break;

			case 9:
			case 10:
				break;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Appends a 5-int record to eventQueue. It holds 10 records; once full, the exception is
	 * swallowed and the record dropped; eventQueueLength moves past a record only once all of it
	 * is stored.
	 */
	public final void scheduleCommand(int delay, int objectId, int code, int arg1, int arg2) {
		try
		{
			eventQueue[eventQueueLength] = delay;
			eventQueue[eventQueueLength + 1] = objectId;
			eventQueue[eventQueueLength + 2] = code;
			eventQueue[eventQueueLength + 3] = arg1;
			eventQueue[eventQueueLength + 4] = arg2;
			eventQueueLength += 5;
		}
		catch (Exception e)
		{
		}
	}

	public final boolean runEvent(int objectId, int code, int arg1, int arg2) {
		if (objectId == -1)
		{
			return handleSceneCommand(code, arg1, arg2);
		}
		Actor sprite;
		if ((sprite = findActor(objectId)) != null)
		{
			return sprite.handleCommand(code, arg1, arg2);
		}
		return true;
	}

	public final void updateEventQueue(int delta) {
		for (int i = 0; i < eventQueueLength; )
		{
			int[] queue;
			int remaining;
			if ((remaining = (queue = eventQueue)[i + 0]) > 0) //0: remaining delay
			{
				queue[i + 0] = remaining - delta;
			}
			else
			{
				if (runEvent(queue[i + 1], queue[i + 2], queue[i + 3], queue[i + 4]))
				{
					eventQueueLength = removeSlots(eventQueue, eventQueueLength, 5, i);
					continue;
				}
			}
			i += 5;
		}
	}

	public final void cancelEvents() {
		eventQueueLength = 0;
	}

	/**
	 * Codes not handled here, nor by handleSkipCommand, are stored in lastCommand and raise the
	 * state-match triggers (mask 0x02). Code 29 also falls through to this after setting R.
	 */
	public final boolean handleSceneCommand(int code, int arg1, int arg2) {
		switch (code)
		{
		case 0:
		case 21:
			removeActor(findActor(arg1));
			return true;

		case 1:
			if (0 == arg2)
			{
				openLetterbox(arg1);
			}
			else
			{
				closeLetterbox();
			}
			return true;

		case 34:
			removeActor(findActorByType(3));
			return true;

		case 23:
		case 25:
			cameraX = toWorldX(arg1, arg2);
			cameraY = toWorldY(arg1, arg2);
			sceneFlags |= 0x10000;
			if (23 == code)
			{
				sceneFlags |= 0x20000;
			}
			return true;

		case 24:
		case 26:
			sceneFlags &= ~0x10000;
			if (24 == code)
			{
				sceneFlags &= ~0x20000;
			}
			return true;

		case 6:
			startConversation(new Object[] {new Integer(arg1), new Integer(0)});
			return true;

		case 29:
			R = arg1;
			break;

		case 7:
			Actor sprite = spawnEntity(arg1);
			if (arg2 >= 0)
			{
				copyVector(sprite.position, findActor(arg2).position);
			}
			return true;

		case 32:
			removeActor(findActorByType(3));
			Actor followActor;
			(followActor = createActor(3, false, 0, cameraX - cameraOffsetX, cameraY - cameraOffsetY, 0)).mode = 1;
			followActor.actions |= 0x12;
			followActor.followLeader(instance.findActor(arg1), arg2, -1);
			return true;

		case 39:
			endLevel(0 != arg1);
			return true;
		}
		if (handleSkipCommand(code)) return true;
		lastCommand[2] = code;
		lastCommand[3] = arg1;
		lastCommand[4] = arg2;
		fireTriggers((byte) 0x02);
		return true;
	}

	public final void readProgress(DataInputStream stream) throws IOException {
		unlockedLevelCount = stream.readByte();
		storyStats = readIntArray(stream);
	}

	public final void writeProgress(DataOutputStream stream) throws IOException {
		stream.writeByte(unlockedLevelCount);
		writeIntArray(stream, storyStats);
	}

	public final void selectStats(int which) {
		CGameScene scene;
		int[] chosen;
		switch (which)
		{
		case 0:
			chosen = (scene = this).storyStats;
			break;

		case 1:
			chosen = (scene = this).levelSelectStats;
			break;

		default:
			return;
		}
		scene.stats = chosen;
	}

	public final int getPlayMode() {
		if (storyStats == stats)
		{
			return 0;
		}
		return 1;
	}

	public final void resetStats(boolean keep, boolean flag) {
		stats[0] = 0;
		stats[2] = 0;
		stats[3] = 0;
		stats[4] = 0;
		stats[5] = flag ? 1 : 0;
		if (!keep || retrying)
		{
			stats[1] = 0;
		}
	}

	public final void recordLevelOutcome(boolean increase) {
		if (increase)
		{
			if (0 == getPlayMode())
			{
				unlockedLevelCount = (byte) Math.max(unlockedLevelCount, levelIndex + 1);
			}
			return;
		}
		stats[1]++;
	}

	public final void storeLevelScore(int[] position) {
		if (null == lastScore)
		{
			lastScore = new int[2];
		}
		for (int i = 0; i < 2; i++)
		{
			lastScore[i] = position[i];
			levelScores[levelIndex][i] = position[i];
		}
		saveProgress();
	}

	public final int insertHighScore(String name, int[] position) {
		// The last of the 5 slots, returned when the entry is dropped.
		int insertIndex = 4;
		int[][] newScores;
		String[] newNames = new String[(newScores = new int[Math.min(5, highScores.length + 1)][2]).length];
		int sourceIndex = 0;
		for (int i = 0; i < newScores.length; i++)
		{
			if (sourceIndex < highScores.length && (position[1] <= highScores[sourceIndex][1] || sourceIndex < i))
			{
				copyInto(newScores[i], highScores[sourceIndex]);
				newNames[i] = highScoreNames[sourceIndex];
				++sourceIndex;
			}
			else
			{
				copyInto(newScores[i], position);
				newNames[i] = name;
				insertIndex = i;
			}
		}
		highScores = newScores;
		highScoreNames = newNames;
		return insertIndex;
	}

	public static void copyInto(int[] dst, int[] src) {
		System.arraycopy(src, 0, dst, 0, dst.length);
	}

	public final int[] getLastScore() {
		if (null != lastScore)
		{
			return lastScore;
		}
		return new int[2];
	}

	/**
	 * The read order must match the write order in writeScores(DataOutputStream).
	 */
	public final void readScores(DataInputStream stream) throws IOException {
		lastScore = readIntArray(stream);
		highScores = readIntArray2D(stream);
		highScoreNames = readStringArray(stream);
		levelScores = readIntArray2D(stream);
	}

	public final void writeScores(DataOutputStream stream) throws IOException {
		writeIntArray(stream, getLastScore());
		writeIntArray2D(stream, highScores);
		writeStringArray(stream, highScoreNames);
		writeIntArray2D(stream, levelScores);
	}

	public final void loadLevelPaths() {
		DataInputStream stream = new DataInputStream(canvas.getClass().getResourceAsStream("/Levels.bin"));
		if (null == stream) return;
		try
		{
			levelFiles = readStringArray(stream);
			stream.close();
		}
		catch (Exception e)
		{
		}
	}

	public final void readLevels(DataInputStream stream) throws IOException {
		short count = stream.readShort();
		levels = new short[count][];
		levelImageIds = new byte[count][];
		levelNames = new String[count];
		levelIntros = new String[count];
		for (int i = 0; i < count; i++)
		{
			int tileset = stream.readInt();
			levelNames[i] = getText(stream.readInt());
			levelIntros[i] = getText(stream.readInt());
			levels[i] = new short[8];
			levels[i][0] = (short) (41 + tileset);
			levels[i][1] = (short) i;
			levels[i][2] = (short) stream.readInt();
			levels[i][3] = (short) stream.readInt();
			levels[i][4] = (short) stream.readInt();
			levels[i][5] = (short) stream.readInt();
			levels[i][6] = (short) stream.readInt();
			levels[i][7] = (short) (stream.readInt() / 1000);
			levelImageIds[i] = new byte[stream.readShort()];
			for (int j = 0; j < (levelImageIds[i]).length; j++)
			{
				levelImageIds[i][j] = (byte) stream.readInt();
			}
		}
		difficultySettings = new int[stream.readShort()][6];
		for (int i = 0; i < difficultySettings.length; i++)
		{
			for (int j = 0; j < 6; j++)
			{
				difficultySettings[i][j] = stream.readInt();
			}
		}
	}

	public final void resetProgress() {
		lastStartedLevel = -1;
		lastScore = null;
		selectedLevel = -1;
		storyLevel = levelIndex = 0;
	}

	public final void continueAfterLevel() {
		if (-1 != selectedLevel)
		{
			requestState(22, null);
		}
		else
		{
			startLevel(false);
		}
	}

    public final void startLevel( boolean flag ) {
        levelIndex = storyLevel;

        // When selectedLevel is set, it replaces the stage number taken from storyLevel.
        if( -1 != selectedLevel )
            levelIndex = selectedLevel;

        // Past the last stage
        if( levelIndex >= levels.length ) {
            gameCompleted = true;
            requestState( 21, new short[] {1} );
            return;
        }

        short[] stage = levels[levelIndex];
        short stageId = stage[0];
        short[] stageArgs = new short[stage.length - 1];
        System.arraycopy( stage, 1, stageArgs, 0, stageArgs.length );
        requestState( stageId, stageArgs );
        resetStats( lastStartedLevel == levelIndex, flag );
        lastStartedLevel = levelIndex;
    }

    public final int getDifficultyValue( int column ) {
        return difficultySettings[difficulty][column];
    }

    public final void playLevelMusic() {
        playMusic( levels[levelIndex][4] );
    }

    public final void advanceStoryLevel( boolean flag ) {
        if( flag && 0 == getPlayMode() )
            storyLevel = (byte) Math.max( levelIndex + 1, storyLevel );
    }

    public final void enterMenuState() {
        openRootMenu( null != stateParams ? stateParams : mainMenu );

        if (stateParams == null) selectedLevel = -1;

        releaseEachImage();
        retainImage( 5 );
        loadImages( false, 0, 0 );
    }

    public final void exitMenuState() {
        popMenu();
    }

    public final void drawMenuItems( Graphics graphics, int left, int top, int width, int height ) {
        String[] moreGames = {"GET MORE GAMES", "+ DE JEUX", "ALTRI GIOCHI", "MEHR SPIELE", "M\u00c1S JUEGOS"};

        short menuItems[] = (short[]) visibleMenuStack.peek(), items[];
        // Insert the extra entry (-11) before the last item
        if (menuItems.length == 6 && isMoreGamesEnabled()) {
            items = new short[menuItems.length + 1];
            for (int k=0; k<menuItems.length; ++k) items[k] = menuItems[k];
            items[6] = items[5]; items[5] = -11;
            menuItems = items;
        }

        int lineHeight = getLineHeight( 2 );
        int visibleCount = Math.min( height / lineHeight, menuItems.length );
        int startY = top + (height - visibleCount * lineHeight) / 2;
        // Scrolls firstVisibleItem just enough to keep the selection selectedIndex visible:
        // firstVisibleItem never exceeds selectedIndex and never lets selectedIndex fall below the
        // window, e.g. selectedIndex 7, visibleCount 4 gives firstVisibleItem at least 4.
        firstVisibleItem = Math.min( selectedIndex, Math.max( firstVisibleItem, selectedIndex - visibleCount + 1 ) );
        // Last drawn row, cut short when fewer than visibleCount items remain after
        // firstVisibleItem.
        int lastRow = firstVisibleItem + Math.min( visibleCount, menuItems.length - firstVisibleItem ) - 1;

        // Rows are drawn at row * lineHeight, so shifting by -firstVisibleItem * lineHeight puts
        // row firstVisibleItem at startY.
        graphics.translate( 0, startY - firstVisibleItem * lineHeight );
        for( int row = firstVisibleItem; row <= lastRow; row++ ) {
            if (menuItems.length == 7 && row == 5 && isMoreGamesEnabled())
                drawMenuItem( graphics, moreGames[StarWars.languageId], 2, left + width / 2, row * lineHeight, row == selectedIndex );
            else
                drawMenuItem( graphics, getText( menuItems[row] ), 2, left + width / 2, row * lineHeight, row == selectedIndex );
        }
        graphics.translate( 0, -startY + firstVisibleItem * lineHeight );
    }

    public final void drawMenuItem( Graphics graphics, String text, int font, int centerX, int y, boolean selected ) {
        if( selected ) {
            int lineHeight = getLineHeight( font );
            // The bar takes width MainMenuLayout.highlightWidth only when the top menu is mainMenu
            // and currentState is 17; every other case uses 118.
            int barWidth = menuStack.size() > 0 && menuStack.peek() == mainMenu && 17 == currentState ? MainMenuLayout.highlightWidth : 118;
            graphics.setColor( 5669302 );
            graphics.fillRect( centerX - barWidth / 2, y + (lineHeight - 10) / 2, barWidth, 10 );
        }
        drawText( graphics, text, font, centerX, y, 17, 9816022 );
    }

    public final void initStars() {
        starStartTime = currentTime();
        starStartX = new short[40];
        starStartY = new short[40];
        starRangeX = MainMenuLayout.starRangeX;
        starRangeY = MainMenuLayout.starRangeY;
        for( int k = 0; k < 40; k++ ) {
            starStartX[k] = (short) random( starRangeX );
            starStartY[k] = (short) random( starRangeY );
        }
    }

    public final void drawStars( Graphics graphics, int left, int top, int width, int height ) {
        graphics.setColor( 0 );
        graphics.fillRect( left, top, width, height );
        int shiftX = (int) (currentTime() - starStartTime) / 150;
        int shiftY = (int) (currentTime() - starStartTime) / 200;
        for( int k = 0; k < 40; k++ ) {
            setStarColor( graphics, k, 40 );
            int starX = left + (starStartX[k] + shiftX) % width;
            int starY = top + (starStartY[k] + shiftY) % height;
            graphics.drawLine( starX, starY, starX, starY );
        }
    }

    public final void drawMainMenuFrame( Graphics graphics ) {
        drawFrame( graphics, 55, MainMenuLayout.logoX, 25 );
        drawPanel( graphics, 12, 50, MainMenuLayout.boxWidth, MainMenuLayout.boxHeight );
    }

    public static void drawPanel( Graphics graphics, int left, int top, int width, int height ) {
        graphics.setColor( 2835808 );
        graphics.fillRoundRect( left, top, width, height, 10, 10 );
        graphics.setColor( 9816022 );
        graphics.drawRoundRect( left, top, width, height, 10, 10 );
    }

    public final void drawMenuBackground( Graphics graphics ) {
        drawStars( graphics, 0, 0, MainMenuLayout.backgroundWidth, MainMenuLayout.backgroundHeight );
        drawPanel( graphics, 2, 15, SubMenuLayout.boxWidth, SubMenuLayout.boxHeight );
    }

    public final void drawMenuScreen( Graphics graphics ) {
        menuStack.peek();
        if( null != titleLines ) {
            drawMenuBackground( graphics );
            drawTextLines( graphics, titleLines, 2, SubMenuLayout.titleCenterX, 1, 17, 10544895 );
            drawMenuItems( graphics, 5, 20, SubMenuLayout.listWidth, SubMenuLayout.listHeight );
        } else {
            drawStars( graphics, 0, 0, MainMenuLayout.backgroundWidth, MainMenuLayout.backgroundHeight );
            drawMainMenuFrame( graphics );
            drawMenuItems( graphics, 21, 52, MainMenuLayout.listWidth, MainMenuLayout.listHeight );
        }
    }

    public final void handleMenuKey( int key ) {
        if (visibleMenuStack.empty()) return;

        short menuItems[] = (short[]) visibleMenuStack.peek(), items[];
        // Same widening as when drawing, so selectedIndex indexes the same list that was rendered.
        if (menuItems.length == 6 && isMoreGamesEnabled()) {
            items = new short[menuItems.length + 1];
            for (int k=0; k<menuItems.length; ++k) items[k] = menuItems[k];
            items[6] = items[5]; items[5] = -11;
            menuItems = items;
        }

        if( null == menuItems )
            return;

        try {

            int gameAction = getGameAction( key );

            // While moreGamesShown is set, the next key press only clears it and does nothing else.
            if (moreGamesShown && key == -6 && (softKeyTextIds[0] == 2 || softKeyTextIds[0] == 14)) {moreGamesShown = false; return;}
            if (gameAction != 0 && moreGamesShown) {moreGamesShown = false; return;}

            if( !pauseHelpOpen ) {
                switch( gameAction ) {
                    case 1:
                        --selectedIndex;
                        break;

                    case 6:
                        ++selectedIndex;
                        break;

                    case 8:
                        // Index 5 in the widened list is the inserted entry; selecting it calls
                        // showMoreGames instead of storing a menu id.
                        if (menuItems.length == 7 && selectedIndex == 5 && isMoreGamesEnabled()) showMoreGames();
                        else pendingMenuCommand = menuItems[selectedIndex];
                        break;
                }
            }
        } catch( IllegalArgumentException ignored ) {}

                if( key == -8 ) {
                    if( currentMenuHas( 18 ) )
                        selectMenuItem( 18 );
                    else
                    if( currentMenuHas( 17 ) )
                        selectMenuItem( 17 );
                    else
                    if( currentMenuHas( 21 ) )
                        selectMenuItem( 21 );
                } else {
                    // Key -6 confirms only when softKeyTextIds[0] is 2 or 14; other values make it
                    // do nothing here.
                    if (key == -6 && (softKeyTextIds[0] == 2 || softKeyTextIds[0] == 14)) {
                        if (menuItems.length == 7 && selectedIndex == 5 && isMoreGamesEnabled()) showMoreGames();
                        else pendingMenuCommand = menuItems[selectedIndex];
                    }
                    else {
                    if( key == -7 && softKeyTextIds[1] == 9 && !pauseHelpOpen )
                        selectMenuItem( 21 );
                    else
                    if( key == -7 && softKeyTextIds[1] == 17 )
                        selectMenuItem( 17 );
                    }
                }

        if (0 == visibleMenuStack.size()) return;

        menuItems = (short[]) visibleMenuStack.peek();
        if (menuItems.length == 6 && isMoreGamesEnabled()) {
            items = new short[menuItems.length + 1];
            for (int k=0; k<menuItems.length; ++k) items[k] = menuItems[k];
            items[6] = items[5]; items[5] = -11;
            menuItems = items;
        }

        // Clamps the selection after ++ or -- with no wrap-around; an empty menu leaves
        // selectedIndex at -1.
        selectedIndex = Math.max( 0, selectedIndex );
        selectedIndex = Math.min( selectedIndex, menuItems.length - 1 );
        updateOptionsSoftKey();
    }

    public final void updateOptionsSoftKey() {
        short menuItems[] = (short[]) visibleMenuStack.peek();
        // While menu optionsMenu is open, softKeyTextIds[0] is set to 2 when the selected id is 39
        // and to 14 otherwise.
        if (optionsMenu == (short[]) menuStack.peek()) setSoftKey( 0, 39 == menuItems[selectedIndex] ? 2 : 14 );
    }

    public final void updateSoundMenuItem() {
        int oldId = 0;
        int newId = 0;
        // The two checks set opposite pairs; oldId is the id to replace and newId its replacement in
        // every stacked menu.
        if( !isSoundEnabled() ) {
            oldId = 22;
            newId = 23;
        }
        if( isSoundEnabled() ) {
            oldId = 23;
            newId = 22;
        }
        replaceInOpenMenus( oldId, newId );
        replaceMenuItem( oldId, newId, optionsMenu );
    }

    public final boolean isMenuItemVisible( int id ) {
        switch( id ) {
            case 29:
                // A stage index that is above 0 and still within levels counts as valid.
                return storyLevel > 0 && storyLevel < levels.length;
            case 34:
                return 0 != unlockedLevelCount;
            case 39:
                return 0 != unlockedLevelCount && !pauseMenuOpen;
            default:
                return true;
        }
    }

    public final boolean currentMenuHas( int id ) {
        short[] menuItems = (short[]) visibleMenuStack.peek();
        for( int k = 0; k < menuItems.length; k++ )
            if( menuItems[k] == id )
                return true;
        return false;
    }

    public final void selectMenuItem( int id ) {
        switch( id ) {
            case 17:
                requestState( 19, new short[] {42, 43, (short) id, 17, 1} );
                return;

            case 18:
                resetKeys();
                togglePause();
                return;

            case 19:
                pushMenu( optionsMenu );
                updateSoundMenuItem();
                return;

            case 20:
                pushMenu( confirmQuitMenu );
                return;

            case 21:
                // With selectedLevel set, this closes through requestState(22) unless pauseMenuOpen
                // is set or currentState is 18.
                if( selectedLevel != -1 && !pauseMenuOpen && currentState != 18 )
                    requestState( 22, null );
                else
                if( menuStack.peek() == difficultyMenu )
                    showMenu( playMenu );
                else
                if( menuStack.peek() == pauseMenu )
                    selectMenuItem( 18 );
                else
                    popMenu();
                return;

            case 22:
            case 23:
                toggleSound();
                updateSoundMenuItem();
                if( isSoundEnabled() ) {
                    if( !pauseMenuOpen )
                        playMusic( 8 );
                    else
                        playMusic( 5 );
                }
                return;

            case 26:
                if( pauseMenuOpen ) {
                    pauseHelpOpen = true;
                    openTextScreen( 26, 40, false );
                } else
                    requestState( 19, new short[] {26, 40} );
                return;

            case 27:
                requestState( 19, new short[] {27, 41} );
                return;

            case 28:
                pushMenu( playMenu );
                updateSoundMenuItem();
                return;

            case 29:
                selectStats( 0 );
                difficulty = savedDifficulty;
                startLevel( true );
                return;

            case 30:
                selectStats( 0 );
                // This needs the same range as case 29 in isMenuItemVisible.
                if (storyLevel > 0 && storyLevel < levels.length)
                    requestState( 19, new short[] {42, 44, 30, 17, 1} );
                else
                    pushMenu( difficultyMenu );
                return;

            case 31:
                pushMenu( confirmRestartMenu );
                r_3 = false;
                return;

            case 33:
                requestState( 21, null );
                return;

            case 34:
                selectStats( 1 );
                requestState( 22, null );
                return;

            case 35:
                togglePause();
                requestState( 17, null );
                return;

            case 36:
                requestState( 23, new short[] {1} );
                return;

            case 37:
                togglePause();
                popSoftKeys();
                if (currentState != 18) recordLevelOutcome( false );
                startLevel( r_3 );
                return;

            case 39:
                requestState( 19, new short[] {42, 53, (short) id, 17, 1} );
                return;

            case 59:
            case 60:
                // The selected row index becomes difficulty, which getDifficultyValue uses as the
                // row of difficultySettings.
                difficulty = (byte) selectedIndex;

                if( selectedLevel != -1 )
                    startLevel( false );
                else
                    startNewGame();
                return;

            default:
                return;
        }
    }

    public final void startNewGame() {
        stopMusic();
        resetProgress();
        levelScores = new int[levels.length][2];
        loadImages( false, 0, 0 );
        savedDifficulty = difficulty;
        startLevel( false );
    }

    public final void replaceInOpenMenus( int oldId, int newId ) {
        for( int k = 0; k < visibleMenuStack.size(); k++ )
            replaceMenuItem( oldId, newId, (short[]) visibleMenuStack.elementAt( k ) );
    }

    public static void replaceMenuItem( int oldId, int newId, short[] menu ) {
        for( int k = 0; k < menu.length; k++ )
            if( menu[k] == oldId ) menu[k] = (short) newId;
    }

    // Copies the visible entries of menu into visible (if given) and returns their count
    public final int collectVisibleItems( short[] menu, short[] visible ) {
        int count = 0;
        for( int k = 0; k < menu.length; k++ ) {
            if( isMenuItemVisible( menu[k] ) ) {
                if( visible != null )
                    visible[count] = menu[k];
                count++;
            }
        }
        return count;
    }

    public final void openRootMenu( short[] menu ) {
        menuStack.removeAllElements();
        visibleMenuStack.removeAllElements();
        firstVisibleItem = 0;
        pushMenu( menu );
        textLines = null;
    }

    public final void pushMenu( short[] menu ) {
        short[] visible = new short[collectVisibleItems( menu, null )];
        collectVisibleItems( menu, visible );
        // visibleMenuStack holds the filtered list and menuStack the source array; the two stacks
        // always change together, one entry each.
        visibleMenuStack.push( visible );
        menuStack.push( menu );
        firstVisibleItem = 0;
        selectedIndex = 0;
        titleLines = null;

        for( int k = 0; k < MENUS.length; k++ ) {
            // Identity comparison: only the exact table arrays in MENUS match, not equal copies.
            if( menu != MENUS[k] )
                continue;
            // MENU_SETTINGS rows: initial selection, a pair passed to pushSoftKeys where -1,-1
            // means none, and a text id where a negative value means none.
            selectedIndex = MENU_SETTINGS[k][0];
            if( MENU_SETTINGS[k][1] != -1 || MENU_SETTINGS[k][2] != -1 )
                pushSoftKeys( MENU_SETTINGS[k][1], MENU_SETTINGS[k][2] );
            if( MENU_SETTINGS[k][3] >= 0 )
                titleLines = wrapText( getText( MENU_SETTINGS[k][3] ), 2, SubMenuLayout.titleWrapWidth );
            break;
        }

        if( confirmRestartMenu == menu )
            setScreenText( getText( pauseMenuOpen ? 45 : 46 ) );
        if( confirmQuitMenu == menu )
            setScreenText( getText( pauseMenuOpen ? 47 : 48 ) );
        updateOptionsSoftKey();
    }

    public final void popMenu() {
        short[] closing = (short[]) menuStack.peek();
        visibleMenuStack.pop();
        menuStack.pop();
        short[] parent = menuStack.isEmpty() ? null : (short[]) menuStack.peek();
        firstVisibleItem = 0;
        titleLines = null;

        for( int k = 0; k < MENUS.length; k++ ) {
            if( closing == MENUS[k] ) {
                // The closing menu set something through pushSoftKeys, so popSoftKeys runs when it
                // closes.
                if( MENU_SETTINGS[k][1] != -1 || MENU_SETTINGS[k][2] != -1 )
                    popSoftKeys();
            } else if( parent == MENUS[k] && MENU_SETTINGS[k][3] >= 0 ) {
                titleLines = wrapText( getText( MENU_SETTINGS[k][3] ), 2, SubMenuLayout.titleWrapWidth );
            }
        }

        selectedIndex = 0;
        textLines = null;
    }

    public final void showMenu( short[] menu ) {
        changeState( 17, null );
        pushMenu( menu );
    }

    public final boolean isHudVisible() {
        return null != player && !isLetterboxOn() && !isConversationOpen() && !pauseMenuOpen;
    }

    public static void invalidateStatusBar() {
        statusBarDrawn = false;
    }

    public final void refreshStatusBar() {
        if( !isHudVisible() ) {
            invalidateStatusBar();
            return;
        }
        // statusBarDrawn is cleared when player.health changes so that drawStatusBar draws the bar
        // again.
        if( statusBarHealth != player.health ) {
            invalidateStatusBar();
            statusBarHealth = player.health;
        }
    }

    public final void drawStatusBar( Graphics graphics ) {
        // drawStatusBar draws only after statusBarDrawn has been cleared.
        if( statusBarDrawn )
            return;
        statusBarDrawn = true;

        graphics.setColor( 4276545 );
        graphics.fillRect( 0, BottomBarLayout.barTop, BottomBarLayout.barWidth, 11 );
        if( !pauseMenuOpen && !isConversationOpen() ) {
            drawLeftKeyLabel( graphics );
            // Bar length scales health against player.template.getHealthPoints(); a zero divisor
            // throws ArithmeticException.
            drawFramedBar( graphics, 35, BottomBarLayout.healthBarTop, BottomBarLayout.healthBarWidth, 5, BottomBarLayout.healthBarWidth * player.health / player.template.getHealthPoints(), 16580608, 0, 57087 );
        }
    }

    public final void drawLeftKeyLabel( Graphics graphics ) {
        drawText( graphics, getText( 15 ), 2, 2, ScreenLayout.leftSoftkeyBottom, 36, 10741503 );
    }

    public final void drawFramedBar( Graphics graphics, int left, int top, int width, int height, int value, int fillColor, int emptyColor, int borderColor ) {
        graphics.setColor( borderColor );
        graphics.fillRect( left, top, width, height );
        int length = width > height ? width : height;
        drawBar( graphics, left + 1, top + 1, width - 2, height - 2, value * (length - 2) / length, fillColor, emptyColor );
    }

    // Horizontal bar fills from the left, vertical bar from the bottom
    public static void drawBar( Graphics graphics, int left, int top, int width, int height, int filled, int fillColor, int emptyColor ) {
        if( width > height ) {
            graphics.setColor( fillColor );
            graphics.fillRect( left, top, filled, height );
            graphics.setColor( emptyColor );
            graphics.fillRect( left + filled, top, width - filled, height );
        } else {
            graphics.setColor( fillColor );
            graphics.fillRect( left, top + height - filled, width, filled );
            graphics.setColor( emptyColor );
            graphics.fillRect( left, top, width, height - filled );
        }
    }

    public final void enterActionLevel() {
        projection = VIEW_TRANSFORMS[0];
        viewportX = 0;
        viewportY = 0;
        viewWidth = clipWidth;
        viewHeight = clipHeight;
        sceneFlags |= 0x1001;
        resetTriggers();
        enableShots();
        showTileLayer();
        loadTileLayer( stateParams[1] );
        setLoadProgress( 800 );

        try {
            DataInputStream stream = new DataInputStream( getClass().getResourceAsStream( levelFiles[ stateParams[2] ] ) );
            readEntityTable( stream );
            setLoadProgress( 850 );
            readTriggers( stream );
            stream.close();
        }
        catch( Exception exception ) { }

        setLoadProgress( 900 );
        fireTriggers( (byte) 1 );
        setLoadProgress( 950 );
        updateCameraFocus( true );
        updateView( false );
        setLoadProgress( 1000 );
        R = 0;
        focusActor = null;
    }

    public final void exitActionLevel() {
        for( int k = 0; k < levelImageIds[loadedLevelIndex].length; k++ )
            releaseImage( levelImageIds[loadedLevelIndex][k] );
        clearEntityTable();
        disableTriggers();
        clearShots();
        unloadTileLayer();
    }

    public final void updateActionLevel() {
        checkTriggers();

        if( 0 == R ) {
            if( !isKeyPressed( 8 ) )
                updateFocusActor();

            if( !player.hasPartner() ) {
                player.setState( 8 );
                if( null != player.nearby )
                    player.setHeading( player.nearby.getPathAngle() );
            }
        }
    }

    public final void drawActionLevel( Graphics graphics ) {
        if( !paused )
            drawStatusBar( graphics );
    }

  public final void updateFocusActor()
  {
    if (null != player && null != player.nearby && null != player.nearby.zones && 0 == player.cooldown)
    {
      int[] area = player.nearby.zones[0];
      if (null != focusActor && isLineClear(area, focusActor.position) && !focusActor.checkFlags(8))
      {
        return;
      }
      focusActor = null;
      for (int i = 0; i < actors.size(); i++)
      {
        Actor actor = (Actor) actors.elementAt(i);
        if (!actor.checkFlags(8) && actor.template.canFocus() && isLineClear(area, actor.position))
        {
          focusActor = actor;
          return;
        }
      }
    }
  }

  public final void readSegments(DataInputStream in)
  throws IOException
  {
    short count = in.readShort();
    segmentData = new Object[count];
    segmentTypes = new short[count];

    for (int i = 0; i < count; i++)
    {
      segmentTypes[i] = (short) in.readInt();
      segmentData[i] = null;

      switch (segmentTypes[i])
      {
        case 0:
             segmentData[i] = readFallingItems(in);
        break;
        case 1:
             segmentData[i] = readChaseSegment(in);
        break;
        case 2:
             segmentData[i] = readShootingSegment(in);
        break;
        case 5:{
             Integer value = new Integer(in.readByte());
             segmentData[i] = value;
        }  break;
        case 10:{
             segmentData[i] = readSetupSegment(in);
        }  break;
      }
    }
  }

  /**
   * Enters the scene: loads the segment file named by stateParams[2]. Any read error is swallowed,
   * which can leave segmentData and segmentTypes partly filled or null.
   */
  public final void loadSegments()
  {
    projection = VIEW_TRANSFORMS[1];

    try
    {
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(levelFiles[stateParams[2]]));
      readSegments(in);
      setLoadProgress(850);
      in.close();
    }
    catch(Exception e)
    {
    }

    if (0 != stateParams[1])
    {
      showTileLayer();
      loadTileLayer(stateParams[1]);
    }

    // segmentIndex = -1 means no segment has started yet; the requestNextSegment() request makes
    // the next updateSegments() call advance to segment 0.
    segmentIndex = -1;
    requestNextSegment();
  }

  public final void unloadSegments() {
    removeActor(cameraAnchor);
    cameraAnchor = null;

    // Only ends the current segment when segmentIndex is a valid index; after the last segment
    // segmentIndex equals segmentData.length and nothing is ended.
    if (segmentIndex >= 0 && segmentIndex < segmentData.length)
    {
      endSegment(segmentIndex);
    }
    if (tileLayerEnabled)
    {
      unloadTileLayer();
    }
  }

  /**
   * Segment changes requested with requestNextSegment() are handled before the update, so the
   * update always runs against the segment that is current.
   */
  public final void updateSegments(int elapsed)
  {
    // Each advanceSegment() clears nextSegmentRequested, but a segment's start routine may call
    // requestNextSegment() again, so several segments can be stepped through in one frame.
    while (nextSegmentRequested)
    {
      advanceSegment();
    }

    updateSegment(elapsed, segmentIndex);
  }

  public final void drawCurrentSegment(Graphics g)
  {
    drawSegment(g, segmentIndex);
  }

  // Starts the script segment at the given index according to its type.
  public final void startSegment(int index)
  {
    // Out-of-range indexes are ignored, so startSegment, endSegment, updateSegment and drawSegment
    // can be called with segmentIndex = -1 or segmentIndex past the end.
    if (index >= segmentTypes.length || index < 0) return;

    switch (segmentTypes[index]) {
    case 0: {
      startFallingItems(segmentData[index]);
    } break;
    case 1: {
      startChaseSegment(segmentData[index]);
    } break;
    case 2: {
      startShootingSegment(segmentData[index]);
    } break;
    case 5: {
      startConversation(new Object[] { segmentData[index], new Integer(0)});
    }
      break;
    case 10: {
      startSetupSegment(segmentData[index]);
    } break;
    }
  }

  // Ends the script segment at the given index.
  public final void endSegment(int index)
  {
    if (index >= segmentTypes.length || index < 0) return;

    switch (segmentTypes[index]) {
    case 0: {
      clearFallingItems();
    } break;
    case 1: {
      endChaseSegment();
    } break;
    case 2: {
      endShootingSegment();
      break;
    }
    }
  }

  public final void updateSegment(int elapsed, int index)
  {
    if (index >= segmentTypes.length || index < 0) return;

    switch (segmentTypes[index]) {
    case 0:
      updateDodgeSegment(elapsed);
      break;
    case 1:
      updateChaseSegment(elapsed);
      break;
    case 2:
      updateShootingSegment(elapsed);
      break;
    case 5:
      requestNextSegment();
      break;
    }
  }

  public final void drawSegment(Graphics g, int index) {
    if (index >= segmentTypes.length || index < 0) return;

    switch (segmentTypes[index]) {
    case 0: {
      drawSegmentHealthBar(g);
    } break;
    case 1: {
      drawChaseSegment(g);
    } break;
    case 2: {
      drawShootingCursor(g);
    } break;
    }
  }

   /**
    * Moves to the next segment: ends the current one, steps segmentIndex, and either starts the
    * new one or, past the last one, calls endLevel(true).
    */
   public final void advanceSegment()
   {
      if (segmentIndex >= 0)
      {
        endSegment(segmentIndex);
      }

        segmentIndex++;
        nextSegmentRequested = false;

      if (segmentIndex < segmentData.length)
      {
        startSegment(segmentIndex);
      }
      else
      {
        endLevel(true);
      }
   }

   /**
    * Only valid while 0 <= segmentIndex < segmentTypes.length; any other segmentIndex throws.
    */
   public final int currentSegmentType() {
     return segmentTypes[segmentIndex];
   }

   public final void requestNextSegment() {
     nextSegmentRequested = true;
   }

   public final boolean handleSkipCommand(int key)
   {
     if (28 == key)
     {
       requestNextSegment();
       return true;
     }
     else
     {
       return false;
     }
   }

  /**
   * Keys 2 and 5 move player by one step left or right. Input is ignored while dodgeDisabled is
   * set or while player.actions is not 0.
   */
  public final void movePlayerSideways(int step, int key)
  {
    if (dodgeDisabled) return;

    if (0 == player.actions)
    {
      int direction = 0;
      if (2 == key)
      {
        direction = -1;
      }
      else if (5 == key)
      {
        direction = 1;
      }

      if (0 != direction)
      {
        playMusic(9);
        player.actions = 2;
        player.setTwoStepPath(player.position[0] + step * direction, player.position[1], player.position[0], player.position[1]);
      }
    }
  }

  /**
   * Returns true when the actor, shifted into screen space with a margin in pixels, lies past the
   * tested edges; updateObstacle uses it with a margin of 16 to tell when an item has left the
   * screen.
   */
  public final boolean isOffScreen(Actor actor, int margin)
  {
    int screenX = screenX(actor.position) - (viewLeft - viewportX);
    int screenY = screenY(actor.position) - (viewTop - viewportY);

    if (screenY - margin <= ShootingLayout.offScreenBottom && (screenX + margin >= 0 || screenY <= 0))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Type 10 payload: three ints. Index 0 is passed as a type to createActor(...,...), and indexes
   * 1 and 2 become playerScreenX and playerScreenY.
   */
  public static Object readSetupSegment(DataInputStream in)
  throws IOException
  {
    int[] values = new int[3];
    for (int i = 0; i < 3; i++)
    {
      values[i] = in.readInt();
    }
    return values;
  }

  public final void startSetupSegment(Object data) {
    int[] values = (int[]) data;
    playerScreenX = values[1];
    playerScreenY = values[2];
    cameraAnchor = createActor(3, false, 0, toWorldX(ScreenLayout.segmentActorX, ScreenLayout.segmentActorY), toWorldY(ScreenLayout.segmentActorX, ScreenLayout.segmentActorY), 0);
    cameraAnchor.mode = 1;

    playerStartX = toWorldX(playerScreenX, playerScreenY);
    playerStartY = toWorldY(playerScreenX, playerScreenY);

    createActor(values[0], false, 0, playerStartX, playerStartY, 0);

    player.setHeading(angleOf(0, -1));
    player.advanceFrame(0);
    updateCameraFocus(true);
    updateView(false);

    requestNextSegment();
  }

  public final void enterSegmentLevel()
  {
    loadSegments();
    startStarField();
    enableShots();
    advanceSegment();
  }

  public final void exitSegmentLevel() {
    stopStarField();
    unloadSegments();
    clearShots();
  }

  public final void updateSegmentLevel(int elapsed) {
    advanceStarField(elapsed);
    updateSegments(elapsed);
  }

  public final void drawSegmentLevel(Graphics g) {
    if (!isHudVisible())
      return;
    drawLeftKeyLabel(g);
    drawCurrentSegment(g);
  }

  public final void startStarField() {
    resetStarField();
  }

  public final void stopStarField() {
    releaseStarField();
  }

  public final void advanceStarField(int elapsed) {
    // starFieldTime holds the elapsed time in 16.16 fixed point seconds; 500 ms adds 0x8000.
    starFieldTime += elapsed * 0x10000
        / 1000;
  }

  public final void drawStarBackground(Graphics g) {
    beginHud(g);
    int shake = 0;
    if (isShaking())
    {
      shake = projectY(0, cameraOffsetY, 0);
      g.translate(shake, shake);
    }
    drawStarField(g);
    if (isShaking())
    {
      g.translate( -shake, -shake);
    }
    endHud(g);
  }

  /**
   * 35 * 4 + 10 = 150 star positions, drawn at random within the ShootingLayout.starFieldWidth by
   * ShootingLayout.starFieldHeight area; drawStarField(Graphics) relies on both arrays having this
   * length.
   */
  public final void resetStarField() {
    starFieldTime = 0;
    starFieldX = new short[35 * 4 + 10];
    starFieldY = new short[35 * 4 + 10];
    for (int i = 0; i < 35 * 4 + 10; i++)
    {
      starFieldX[i] = ( (short) random(ShootingLayout.starFieldWidth));
      starFieldY[i] = ( (short) random(ShootingLayout.starFieldHeight));
    }
  }

  public final void releaseStarField() {
    starFieldX = null;
    starFieldY = null;
  }

  // Picks the colour of a star by its index among the given total.
  public static void setStarColor(Graphics g, int index, int total) {
    if (0 == index) {
       g.setColor(0xA998FF);
    } else if (1 * total / 7 == index) {
      g.setColor(0x9280F0);
    } else if (2 * total / 7 == index) {
       g.setColor(0xFFFFFF);
    } else if (3 * total / 7 == index) {
      g.setColor(0x372391);
    } else if (4 * total / 7  == index) {
      g.setColor(0x4634A4);
    } else if (5 * total / 7  == index) {
      g.setColor(0x10006D);
    } else if (6 * total / 7  == index) {
      g.setColor(0xC8BBFF);
    }
  }

  public final void drawStarField(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, ShootingLayout.starFieldWidth, ShootingLayout.starFieldHeight);

    int offsetX = projectX(0, starFieldTime);
    int offsetY = projectY(0, starFieldTime, 0);
    for (int i = 0; i < 35 * 4 + 10; i++)
    {
      setStarColor(g, i, 35 * 4 + 10);
      int px = floorMod(starFieldX[i] + offsetX, screenWidth);
      int py = floorMod(starFieldY[i] + offsetY, screenHeight);
      g.drawLine(px, py, px, py);
    }
  }

  public static Object readFallingItems(DataInputStream in)
  throws IOException
  {
    short count = in.readShort();
    int offsets[] = new int[count];
    int speeds[] = new int[count];
    short delays[] = new short[count];

    for (int i = 0; i < count; i++)
    {
      offsets[i] = in.readInt();
      speeds[i] = in.readInt();
      delays[i] = in.readShort();
    }
    Object[] result = new Object[]{offsets, speeds, delays};

    return result;
  }

  public final void startFallingItems(Object data) {
    Object[] parts = (Object[]) data;
    obstacleOffsets = (int[])parts[0];
    fallSpeeds = (int[])parts[1];
    spawnDelays = (short[])parts[2];

    fallingItems = new Vector();

    lastObstacleIndex = -1;

    // An empty list gives a delay of 0, so spawnNextObstacle() is called on the first update.
    nextSpawnTimer = spawnDelays.length > 0 ? spawnDelays[0] : 0;

    // shotTimer counts down the time in ms until the next shot aimed at player.
    shotTimer= 6000;
  }

  public final void clearFallingItems() {
    for (int i = 0; i < fallingItems.size(); i++)
    {
      Actor item = (Actor)fallingItems.elementAt(i);
      removeActor(item);
    }

    fallingItems = null;

    obstacleOffsets = null;
    fallSpeeds = null;
    spawnDelays = null;
  }

  public final void updateDodgeSegment(int elapsed)
  {
    updateFallingItems(elapsed, false);
  }

  /**
   * suppressed stops spawning and shooting while items already on screen keep moving. With
   * suppressed set, updateObstacle also destroys every item at once.
   */
  public final void updateFallingItems(int elapsed, boolean suppressed) {
    dodgeDisabled = suppressed;
    firstObstacleAbove = -1;
    for (int i = 0; i < fallingItems.size(); i++)
    {
      if (updateObstacle(elapsed, i))
      {
        Actor item = (Actor)fallingItems.elementAt(i);
        removeActor(item);
        fallingItems.removeElementAt(i--);
      }
    }
    nextSpawnTimer -= elapsed;
    if (nextSpawnTimer <= 0)
    {
      if (!suppressed)
      {
        spawnNextObstacle();
      }
    }

    shotTimer= Math.max(0, shotTimer - elapsed);
    if (0 == shotTimer)
    {
      if (!suppressed)
      {
        copyVector(tempVector, player.position);
        // The spread is random: random(262144) - 131072 gives plus or minus 2.0 in 16.16 fixed
        // point.
        tempVector[0] += random(262144) - 131072;
        tempVector[1] += 0x050000;
        playMusic(1);
        spawnEffect(1, tempVector,
            angleOf(0, -1), distance(player.position, tempVector), 0,
            player.index, 0, 4, 2);

        shotTimer = 6000;
      }
    }

    // The segment ends only when every item has spawned and gone, the segment type is 0 and player
    // is not moving.
    if (0 == fallingItems.size() &&
        obstacleOffsets.length == lastObstacleIndex && 0 == currentSegmentType() && 0 == player.actions)
    {
      requestNextSegment();
    }

  }

  // Moves one falling item; returns true once it has left the screen.
  public final boolean updateObstacle(int elapsed, int index)
  {
    int step = ratio(0, elapsed, 1000);
    Actor item = (Actor) fallingItems.elementAt(index);
    // firstObstacleAbove keeps the spawn index of the first item (in list order) above player
    // during this frame; it is reset to -1 each frame.
    if (firstObstacleAbove < 0 && item.position[1] < player.position[1])
    {
      firstObstacleAbove = item.spawnIndex;
    }

    item.position[1] += mul(fallSpeeds[item.spawnIndex], step);
    if (dodgeDisabled || (!item.checkFlags(8) && player.collidesPoint(item.position[0], item.position[1], item.template.radius)))
    {
      if (!dodgeDisabled)
      {
        startShake(1000,
            0x9999);
        player.addHealth(-13, false);

      }

      item.addHealth(-1, true);

    }

    if (isOffScreen(item, 16))
    {
      return true;
    }

    return false;
  }

  public final void drawSegmentHealthBar(Graphics g) {
    drawFramedBar(g, ShootingLayout.healthBarX, ShootingLayout.healthBarY, 48, 8, 48 *  player.health /
        player.template.getHealthPoints(), 0xFD0000, 0, 0xDEFF);
  }

  /**
   * lastObstacleIndex is clamped to obstacleOffsets.length, so calling this again after the last
   * spawn does nothing.
   */
  public final void spawnNextObstacle(){
    lastObstacleIndex = Math.min(obstacleOffsets.length, lastObstacleIndex + 1);

    if (obstacleOffsets.length == lastObstacleIndex) return;

    int posX = toWorldX(playerScreenX, playerScreenY) + obstacleOffsets[lastObstacleIndex];
    int posY = toWorldY(projectX(posX, 0), -8);

    Actor item = createActor(4, false, 0, posX, posY, 0);
    item.spawnIndex = lastObstacleIndex;
    fallingItems.addElement(item);

    // nextSpawnTimer is reloaded only while another item is left; after the last one it stays at 0
    // or below.
    if (lastObstacleIndex + 1< obstacleOffsets.length)
    {
      nextSpawnTimer = spawnDelays[lastObstacleIndex + 1];
    }

  }

  /**
   * Type 1 payload: two header ints followed by a type 0 item list. header[0] is a speed base and
   * header[1] the start distance used in startChaseSegment(Object).
   */
  public final Object readChaseSegment(DataInputStream in)
  throws IOException
  {
     int[] header = new int[2];
      for (int i = 0; i < header.length; i++)
      {
        header[i] = in.readInt();
      }

    {
      Object items = readFallingItems(in);
      return new Object[] {header, items};
    }
  }

  public final void startChaseSegment(Object data) {
    chaseSettings = (int[])((Object[]) data )[ 0];

    startFallingItems(((Object[]) data )[1]);

    pursuer = createActor(7, false, 0, player.position[0],
        player.position[1] + chaseSettings[1], 0);
    // escapeSpeed starts at 1.0 in 16.16; escapeAcceleration and escapeAccelerationChange are its
    // rate and acceleration and are both zero until the charge is full.
    escapeSpeed= 0x10000;
    escapeAcceleration = 0;
    escapeAccelerationChange = 0;
    chargeLevel = 0;
    caught = false;
    wipeHeight = 0;
  }

  public final void endChaseSegment() {
    clearFallingItems();

    removeActor(pursuer);
    pursuer = null;
  }

  public final void updateChaseSegment(int elapsed) {
    if (caught)
    {
      updateCaughtWipe(elapsed);
      return;
    }
    int step = ratio(0, elapsed, 1000);

    if (chargeLevel < 0x10000)
    {
      if (isKeyPressed(8))
      {
        // The charge rises only while isKeyPressed(8) holds, otherwise it drains; it reaches full
        // at 0x10000.
        int charge = mul(2162, instance.getDifficultyValue(5));
        chargeLevel = Math.min(0x10000, chargeLevel + charge);
        if (0x10000 == chargeLevel)
        {
          escapeAcceleration = 196608;
          escapeAccelerationChange = -65536;
          player.setState(14);
          player.cooldown = 3000;
        }
      }
      else
      {
        chargeLevel =Math.max(0, chargeLevel - mul(step, 0x3333));
      }
    }

    escapeAcceleration += mul(escapeAccelerationChange, step);
    escapeSpeed += mul(escapeAcceleration, step);

    int speed = chaseSettings[0] - escapeSpeed;

    pursuer.position[1] -= mul(step, speed);
    pursuer.position[0] = player.position[0];

    updateFallingItems(elapsed, 0x10000 == chargeLevel);

    // Once pursuer has reached player's height, the segment switches to the wipe handled by
    // updateCaughtWipe(int) and drawCaughtWipe(Graphics).
    if (pursuer.position[1]<= player.position[1])
    {
      caught = true;

      removeActor(pursuer);
      pursuer = null;
      }
    else
    {
      if (0x10000 == chargeLevel)
      {
        if (escapeAcceleration < 0)
        {
          player.setState(1);
        }

        if (escapeSpeed < 0x10000)
        {
          requestNextSegment();
        }
      }
    }
  }

  public final void drawSegmentMessage(Graphics g, int textId)
  {
    drawTextLines(g, wrapText(getText(textId), 2, ShootingLayout.messageWrapWidth), 2, ShootingLayout.messageCenterX, ShootingLayout.messageCenterY, 3, 0x8EC7D6);

  }

  public final void drawChaseSegment(Graphics g) {
    if (caught)
    {
      drawCaughtWipe(g);
      return;
    }

    if (chargeLevel >= 0x10000)
    {
      if (player.cooldown > 0)
      {
        drawSegmentMessage(g, 128);
      }
      return;
    }

    drawSegmentHealthBar(g);
    drawFramedBar(g, ShootingLayout.chargeBarX, ShootingLayout.chargeBarY, 8, 42, 42* chargeLevel / 0x10000, 0xEAFF, 0, 0xCB0F10);

    if (isBlinkOn())
    {
      if (distance(player.position, pursuer.position) < 20 * 0x10000)
      {
        if (!pauseMenuOpen)
        {
          playMusic(0);
        }
        drawText(g, getText(126), 2, ShootingLayout.messageCenterX, ShootingLayout.messageCenterY, 3, 0xFF0000);
      }
    }

    drawText(g, getText(2), 2, ShootingLayout.blinkingLabelCenterX, ShootingLayout.blinkingLabelCenterY, 3, (isBlinkOn()
        ? 0xEAFF : 0xCB0F10));

    int distance = pursuer.position[1] -  player.position[1];
    // Progress is 80 pixels wide times the share of chaseSettings[1] already covered; this divides
    // by zero if chaseSettings[1] is 0.
    drawFramedBar(g, 21, 7, 80, 9, 80 * (chaseSettings[1] - distance) / chaseSettings[1], 0xCB0F10, 0, 0xEAFF);
    drawText(g, getText(130), 2, 60, 17, 17, 0x8EC7D6);
  }

  public final void updateCaughtWipe(int elapsed) {
    // wipeHeight grows at 80 pixels per second up to screenHeight; scheduleCommand is called once,
    // at the moment it reaches screenHeight.
    if (wipeHeight < screenHeight)
    {
      wipeHeight = Math.min(wipeHeight + 80 * elapsed / 1000, screenHeight);
      if (screenHeight == wipeHeight)
      {
        scheduleCommand(2000, -1, 39, 0, 0);
      }
    }
  }

  // Draws the diagonal wipe that grows with wipeHeight.
  public final void drawCaughtWipe(Graphics g) {
    g.setColor(0);

    int clipWidth = g.getClipWidth();
    int slant = wipeHeight;

    int startX = g.getClipX() + g.getClipWidth();
    int topY = g.getClipY() + g.getClipHeight();

    startX -= clipWidth;
    startX += slant % 2;
    topY -= slant;

    for (int lineX = startX; lineX < g.getClipX() + g.getClipWidth() + slant; lineX += 2)
    {
      g.drawLine(lineX, topY, lineX - slant, topY + slant);
    }

    drawSegmentMessage(g, 129);

  }

  /**
   * Type 2 payload: a short row count, then six ints per row. The rows hold targetSpawns[i][0]
   * (spawn time), [1] (timer delay) and [2], [3] (position).
   */
  public static Object readShootingSegment(DataInputStream in)
  throws IOException
  {
    int rows[][] = new int[in.readShort()][6];
    for (int i = 0; i < rows.length; i++)
    {
      for (int k = 0; k < rows[i].length; k++)
      {
        rows[i][k] = in.readInt();
      }
    }
    return rows;
  }

  public final void startShootingSegment(Object data) {
    targetSpawns = (int[][])data;
    // cursorColumn and cursorRow keep their cursor values from an earlier type 2 segment; only the
    // first one sets them to the middle, 2.
    if (cursorColumn < 0)
    {
      cursorColumn = 2;
    }
    if (cursorRow < 0)
    {
      cursorRow = 2;
    }

    targetsLeft = targetSpawns.length;

    targets = new Actor[targetSpawns.length];
    targetGrid = new Actor[5][4];

    for (int i = 0; i < targets.length; i++)
    {
      targets[i] = null;
    }

    for (int i = 0; i < targetGrid.length; i++)
    {
      for (int k = 0; k < targetGrid[i].length; k++)
      {
        targetGrid[i][k]= null;
      }
    }

    shootingTime = 0;
    fireCooldown = 0;
  }

  public final void endShootingSegment() {
    for (int i = 0; i < targets.length; i++)
    {
      Actor target = targets[i];
      removeActor(target);
    }
    targetSpawns = null;
    targetGrid = null;
    targets = null;
  }

  public final void updateShootingSegment(int elapsed) {
    shootingTime += elapsed;
    for (int i = 0; i < targetSpawns.length; i++)
    {
      if (null == targets[i] && shootingTime > targetSpawns[i][0])
      {
        spawnTarget(i);
      }
    }

    fireCooldown = Math.max(0, fireCooldown - elapsed);

    for (int i = 0; i < targets.length; i++)
    {
      Actor target = targets[i];

      if (null != target && !target.checkFlags(8) && 0 != target.timer)
      {
        if (0 == target.actions)
        {
          target.timer = Math.max(0, target.timer - elapsed);
        }
        if (0 == target.timer)
        {
          int offsetX = targetSpawns[target.spawnIndex][2] - playerScreenX;
          int offsetY = targetSpawns[target.spawnIndex][3] - playerScreenY;
          target.actions = 2;
          target.setTargetPath(player.position[0] + toWorldX(offsetX, offsetY), player.position[1] + toWorldY(offsetX, offsetY));

          retireTarget(target, 5000);

        }

      }
    }
  }

  /**
   * The cursor moves within columns 0 to 4 and rows 0 to 3, matching targetGrid[5][4]. Key 8 fires
   * only when the 500 ms cooldown fireCooldown has run out.
   */
  public final void handleShootingKey(int key)
  {
    if (2 == key)
    {
      cursorColumn = Math.max(cursorColumn - 1, 0);
    }
    else if (5 == key)
    {
      cursorColumn = Math.min(cursorColumn + 1, 4);
    }
    else if (1 == key)
    {
      cursorRow= Math.max(cursorRow- 1, 0);
    }
    else if (6 == key)
    {
      cursorRow= Math.min(cursorRow+ 1, 3);
    }
    else if (8 == key && 0 == fireCooldown)
    {
      int offsetX = gridColumnX(cursorColumn) - playerScreenX;
      int offsetY = gridRowY(cursorRow) - playerScreenY;

      Actor target = targetGrid[cursorColumn][cursorRow];

      tempVector[0] = player.position[0] + toWorldX(offsetX, offsetY);
      tempVector[1] = player.position[1] + toWorldY(offsetX, offsetY);
      tempVector[2] = 0;
      player.moveToward(tempVector, 0);

      fireCooldown = 500;

      if (null !=target)
      {
        target.timer = targetSpawns[target.spawnIndex][1];
      }
    }
  }

  public final void drawShootingCursor(Graphics g)
  {
    int x = gridColumnX(cursorColumn);
    int y = gridRowY(cursorRow);

    g.setColor(0x37F500);
    g.drawLine(x - 5, y, x - 10, y);
    g.drawLine(x + 5, y, x + 10, y);
    g.drawLine(x, y - 5, x, y - 10);
    g.drawLine(x, y + 5, x, y + 10);

    if (!isCursorOnTarget())
    {
      return;
    }
      g.setColor(0xCB0F10);
      g.drawRect(x - GRID_CELL_WIDTH / 2, y - GRID_CELL_HEIGHT / 2, GRID_CELL_WIDTH, GRID_CELL_HEIGHT);

  }

  /**
   * Centre of a column in pixels: an 8-pixel margin plus half a cell. With GRID_CELL_WIDTH = 20,
   * column 2 gives 8 + 40 + 10 = 58.
   */
  public static int gridColumnX(int column)
  {
    return 8 + column * GRID_CELL_WIDTH + GRID_CELL_WIDTH / 2;
    }

  public static int gridRowY(int row)
  {
    return 8 + row * GRID_CELL_HEIGHT + GRID_CELL_HEIGHT / 2;
    }

    public final void spawnTarget(int index) {
        int[] cell = targetSpawns[index];
        int dx = cell[2] - playerScreenX;
        int dy = cell[3] - playerScreenY;
        Actor unit = createActor(8, false, 0, player.position[0] + toWorldX(dx, dy), player.position[1] + toWorldY(dx, dy), 0);
        targets[index] = unit;
        stats[4]++;
        unit.spawnIndex = index;
        unit.timer = cell[1];
        unit.extraSlots[0] = -1;
        unit.extraSlots[1] = -1;
        int row = cell[4];
        int col = cell[5];
        targetGrid[row][col] = unit;
        unit.extraSlots[0] = row;
        unit.extraSlots[1] = col;
        int tx = gridColumnX(row) - playerScreenX;
        int ty = gridRowY(col) - playerScreenY;
        unit.actions = 2;
        unit.setTargetPath(player.position[0] + toWorldX(tx, ty), player.position[1] + toWorldY(tx, ty));
    }

    public final void onActorRemoved(Actor unit) {
        retireTarget(unit, 1000);
        stats[3]++;
    }

    public final boolean isCursorOnTarget() {
        Actor unit = targetGrid[cursorColumn][cursorRow];
        if (null != unit && 0 == unit.actions) {
            return true;
        }
        return false;
    }

    public final void retireTarget(Actor unit, int delay) {
        int row = unit.extraSlots[0];
        int col = unit.extraSlots[1];
        if (row >= 0 && col >= 0) {
            targetGrid[row][col] = null;
        }
        targetsLeft--;
        if (0 == targetsLeft) {
            scheduleCommand(delay, -1, 28, 0, 0);
        }
    }

    public static void readInputSequences(DataInputStream stream) throws IOException {
        inputSequences = readShortArray3D(stream);
    }

    public static void drawHint(Graphics graphics, int x, int y, int type, int frame) {
        drawFrame(graphics, hintSprites[frame][type], x, y);
    }

    public static boolean isBlinkOn() {
        if (frameTime / 200L % 2L != 0L) {
            return true;
        }
        return false;
    }

    // 入力シーケンス状態: [0]制限時間 [1]テーブル番号 [2]シーケンス番号 [3]指定シーケンス(負なら乱択) [4]段階 [5]残り時間 [6]入力位置
    public static int[] createEffect(int timeout, int table, int sequence) {
        int[] state;
        (state = new int[7])[0] = timeout;
        state[1] = table;
        state[4] = 1;
        state[3] = sequence;
        return state;
    }

    // 戻り値: 0=継続中, 1=成功, 2=時間切れ
    public static int updateEffect(int elapsed, int[] state) {
        state[5] = Math.max(state[5] - elapsed, 0);
        switch (state[4]) {
            case 1:
                state[4]++;
                if (state[3] < 0) {
                    state[2] = random(inputSequences[state[1]].length);
                    break;
                }
                state[2] = state[3];
                break;
            case 2:
                state[4]++;
                state[5] = state[0];
                break;
            case 3:
                {
                    // Timeout path. Stage 6 is reported as 2 by both this method and effectState,
                    // and the timer is refilled.
                    if (0 == state[5]) {
                        state[4] = 6;
                        state[5] = state[0];
                        break;
                    }
                    short[] seq = inputSequences[state[1]][state[2]];
                    int pos = state[6];
                    if (instance.isKeyPressed(sequenceActions[seq[pos]])) {
                        state[6]++;
                        state[4] = state[6] >= seq.length ? 5 : 2;
                    }
                    break;
                }
            case 5:
                return 1;
            case 6:
                return 2;
            default:
                break;
        }
        return 0;
    }

    /**
     * This reads the result without advancing the state. It uses the same codes as
     * updateEffect(int, int[]): 0 in progress, 1 success, 2 timed out.
     */
    public static int effectState(int[] state) {
        switch (state[4]) {
            case 5:
                return 1;
            case 6:
                return 2;
            default:
                return 0;
        }
    }

    public static void drawEffect(Graphics graphics, int[] state, int x, int y) {
        if (0 != state[4] && 1 != state[4]) {
            short[] seq = inputSequences[state[1]][state[2]];
            int pos = state[6];
            boolean blink = instance.pauseMenuOpen ? false : isBlinkOn();
            for (int i = 0; i < seq.length; i++) {
                int frame = 2;
                if (i == pos) {
                    frame = 3 == state[4] && blink ? 1 : 0;
                } else if (i > pos) {
                    frame = 0;
                }
                drawHint(graphics, x + i * 16, y, seq[i], frame);
            }
            return;
        }
    }

    public final void openBriefingPage(String text) {
        // This is a nesting counter. Only the first caller sets up the page and text, and later
        // calls just report progress. Each call must be paired with closeBriefingPage(), which
        // clears the state when the count returns to 0.
        if (loadingDepth++ == 0) {
            stopMusic();
            releaseEachImage();
            firstVisibleLine = 0;
            pageLineCount = BriefingLayout.pageHeight / getLineHeight(2);
            textLines = text != null ? wrapText(text, 2, BriefingLayout.bodyWrapWidth) : null;
            loadingProgress = 0;
            pushSoftKeys(-1, -1);
        }
        setLoadProgress(0);
    }

    public final void finishBriefingLoad(boolean closeAll) {
        setLoadProgress(1000);
        if (closeAll) {
            resetKeys();
            return;
        }
        closeBriefingPage();
    }

    public final void setLoadProgress(int progress) {
        // Progress only moves forward. A smaller value than the current loadingProgress is
        // ignored, as is any update while nothing is open and startupProgressEnabled is unset.
        if (loadingDepth <= 0 && !startupProgressEnabled || progress < this.loadingProgress) {
            return;
        }
        this.loadingProgress = progress;
        refreshScreen();
    }

    public final void updateBriefingPage() {
        lastFrameTime = 0L;
        boolean lastPage = true;
        if (null != textLines) {
            // "Last page" means the lines remaining from firstVisibleLine fit within pageLineCount
            // lines.
            if (firstVisibleLine + pageLineCount < textLines.size()) {
                lastPage = false;
            }
            if (isKeyPressed(1)) {
                // Paging back stops at line 0. Paging forward on the last page leaves
                // firstVisibleLine unchanged.
                firstVisibleLine = firstVisibleLine - pageLineCount >= 0 ? firstVisibleLine - pageLineCount : 0;
            } else if (isKeyPressed(6) || isKeyPressed(8) || isKeyCodePressed(-6)) {
                firstVisibleLine = lastPage ? firstVisibleLine : firstVisibleLine + pageLineCount;
            }
        }
        if (loadingProgress >= 1000) {
            setSoftKeys(lastPage ? 2 : 5, lastPage ? -1 : 3);
            if (lastPage && (isKeyPressed(8) || isKeyCodePressed(-6)) || softKeyTextIds[1] == 3 && isKeyCodePressed(-7)) {
                resetInputAndClock();
                closeBriefingPage();
                onBriefingClosed();
            }
        }
    }

    public final void closeBriefingPage() {
        if (--loadingDepth == 0) {
            textLines = null;
            setSoftKeys(-1, -1);
        }
    }

    public final void drawBriefingPage(Graphics graphics) {
        drawMenuBackground(graphics);
        drawTextLines(graphics, wrapText(levelNames[levelIndex].toUpperCase(), 2, BriefingLayout.titleWrapWidth), 2, BriefingLayout.titleCenterX, 8, 3, 10544895);
        if (null != textLines && !textLines.isEmpty()) {
            int lineHeight = getLineHeight(2);
            for (int line = firstVisibleLine; line < Math.min(textLines.size(), firstVisibleLine + pageLineCount); line++) {
                drawText(graphics, (String) textLines.elementAt(line), 2, 6, 21 + (line - firstVisibleLine) * lineHeight, 20, 10544895);
            }
            // The line count is rounded up to whole pages for the scrollbar. With 7 lines and
            // pageLineCount=3, the total is 9, so the thumb covers
            // firstVisibleLine*scrollTrackLength/9 to (firstVisibleLine+3)*scrollTrackLength/9.
            int total = ((textLines.size() - 1) / pageLineCount + 1) * pageLineCount;
            if (1000 == loadingProgress) {
                drawScrollBar(graphics, BriefingLayout.scrollBarCenterX, 26, BriefingLayout.scrollBarBottom, 26 + firstVisibleLine * BriefingLayout.scrollTrackLength / total, 26 + (firstVisibleLine + pageLineCount) * BriefingLayout.scrollTrackLength / total, 12, firstVisibleLine > 0,
                        firstVisibleLine + pageLineCount <= textLines.size() - 1);
            }
        }
        if (1000 != loadingProgress) {
            drawText(graphics, getText(62), 2, BriefingLayout.loadingCenterX, BriefingLayout.loadingTop, 17, 10544895);
            drawBar(graphics, 14, BriefingLayout.progressBarTop, BriefingLayout.progressBarWidth, 9, BriefingLayout.progressBarWidth * loadingProgress / 1000, 11126742, 2835808);
        }
    }

    public final void enableStartupProgress() {
        startupProgressEnabled = true;
    }

    public final void onStartupLoaded() {
        startupProgressEnabled = true;
    }

    public final void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        if (!isTextLoaded()) {
            return;
        }
        drawText(graphics, getText(62), 0, graphics.getClipWidth() / 2, graphics.getClipHeight() / 2, 3, 16777215);
        graphics.setColor(16777215);
        int x = (screenWidth - 84) / 2;
        int y = screenHeight - 20;
        graphics.drawRect(x - 2, y - 2, 87, 7);
        // loadingProgress runs from 0 to 1000, so the 84-pixel bar is filled in proportion. At
        // loadingProgress=500 it is 42 pixels wide.
        graphics.fillRect(x, y, 84 * loadingProgress / 1000, 4);
    }

    public final void togglePause() {
        togglePauseMenu(pauseMenu);
    }

    public final boolean canTogglePause() {
        // Opening is refused while bit 0x10 of currentState is set, while any progress page is
        // open (loadingDepth>0), or while isConversationOpen() holds.
        if (0 == (currentState & 0x10) && loadingDepth <= 0 && !isConversationOpen()) {
            return true;
        }
        return false;
    }

    public final void togglePauseMenu(short[] script) {
        if (!canTogglePause()) {
            return;
        }
        textLines = null;
        this.pauseMenuItems = script;
        pauseMenuOpen = !pauseMenuOpen;
        if (pauseMenuOpen) {
            stopMusic();
            stopMusic();
            pushSoftKeys(-1, -1);
            openRootMenu(this.pauseMenuItems);
            return;
        }
        popMenu();
        popSoftKeys();
        invalidateStatusBar();
    }

    public final void updatePauseHelp() {
        if (pauseHelpOpen) {
            if (isBackPressed()) {
                exitTextScreen();
                pauseHelpOpen = false;
                selectedIndex = 0;
            }
            handleTextPaging();
        }
    }

    public final void drawPauseOverlay(Graphics graphics) {
        if (!pauseMenuOpen) {
            return;
        }
        if (pauseHelpOpen) {
            drawTextScreen(graphics);
            return;
        }
        drawPanel(graphics, 2, 15, SubMenuLayout.boxWidth, SubMenuLayout.boxHeight);
        if (null != titleLines) {
            drawTextLines(graphics, titleLines, 2, PauseLayout.titleCenterX, 8, 3, 10741503);
        } else if (null == textLines) {
            drawText(graphics, getText(50), 2, PauseLayout.titleCenterX, 8, 3, 10741503);
        }
        if (textLines != null) {
            drawTextLines(graphics, textLines, 0, PauseLayout.messageCenterX, PauseLayout.messageCenterY, 3, 10741503);
        }
        int shift = 0;
        if (textLines != null) {
            shift = textLines.size() * getLineHeight(0);
        }
        drawMenuItems(graphics, 4, 16 + shift, PauseLayout.listWidth, PauseLayout.listHeight - shift);
    }

    public final void enterLevelResult() {
        pushSoftKeys(13, -1);
        // stateParams[0] decides the outcome. When it is 0, the score breakdown is skipped and
        // only the levelLostMenu script runs.
        levelWon = stateParams[0] != 0;
        resultDialog = 0;
        if (!levelWon) {
            setSoftKeys(2, -1);
            openRootMenu(levelLostMenu);
            return;
        }
        scoreLabels.removeAllElements();
        scoreValues.removeAllElements();
        int score = 1000;
        short flags = levels[levelIndex][6];
        for (int i = 0; i < SCORE_ROWS.length; i++) {
            if (0 != (flags & SCORE_ROWS[i][0])) {
                int delta = 0;
                switch (SCORE_ROWS[i][0]) {
                    case 1:
                        scoreValues.addElement(formatTime(stats[0], false, true, true, false));
                        // For the time entry, each unit below the limit (levels field 7 times 1000)
                        // adds 5/1000. For example, a limit of 60 and a time of 40000 gives
                        // (60000-40000)*5/1000 = 100.
                        delta = (levels[levelIndex][7] * 1000 - stats[0]) * 5 / 1000;
                        break;
                    case 2:
                        scoreValues.addElement("" + stats[2]);
                        delta = stats[2] * -1;
                        break;
                    case 4:
                        scoreValues.addElement(getText(59 + difficulty));
                        break;
                    case 8:
                        scoreValues.addElement("" + stats[3] + "/" + stats[4]);
                        delta = stats[3] * 20;
                        break;
                    case 32:
                        scoreValues.addElement("" + stats[2]);
                        delta = stats[2] * -20;
                        break;
                    case 64:
                        scoreValues.addElement("" + stats[1]);
                        delta = stats[1] * -200;
                        if (0 == stats[1]) {}
                        break;
                    default:
                        break;
                }
                scoreLabels.addElement(getText(SCORE_ROWS[i][1]));
                // 種別4は倍率、それ以外は加算
                score = 4 != SCORE_ROWS[i][0] ? score + delta : score * difficultySettings[difficulty][4];
            }
        }
        int max = Math.max(0, score);
        // The running total carries forward the previous stage's value only when getPlayMode()
        // is 0 and this is not the first stage.
        int previous = 0 == getPlayMode() && levelIndex > 0 ? levelScores[levelIndex - 1][1] : 0;
        if (null == lastScore) {
            lastScore = new int[2];
        }
        lastScore[0] = max;
        lastScore[1] = previous + max;
        if (0 == getPlayMode()) {
            storeLevelScore(lastScore);
        }
    }

    public final void exitLevelResult() {
        if (!levelWon) {
            popMenu();
        }
        resultDialog = 0;
        popSoftKeys();
    }

    public final void updateLevelResult() {
        if (levelWon) {
            if (resultDialog > 0) {
                if (isKeyCodePressed(-7) || isKeyCodePressed(-8)) {
                    resultDialog = 0;
                    exitTextScreen();
                    return;
                }
                if (isKeyCodePressed(-6) && 1 == resultDialog) {
                    // On retry, storyLevel is decremented only when getPlayMode() is 0. retrying
                    // is set only for the duration of startLevel(false).
                    if (0 == getPlayMode()) {
                        storyLevel--;
                    }
                    retrying = true;
                    startLevel(false);
                    retrying = false;
                    return;
                }
            } else if (isKeyCodePressed(-6) || isKeyPressed(8)) {
                continueAfterLevel();
                resetKeys();
            }
        }
    }

    public final void drawLevelResult(Graphics graphics) {
        if (resultDialog > 0) {
            drawTextScreen(graphics);
            return;
        }
        drawMenuBackground(graphics);
        if (!levelWon) {
            drawLostMenu(graphics);
            return;
        }
        drawScoreSummary(graphics);
    }

    public final void drawLostMenu(Graphics graphics) {
        if (null != titleLines) {
            drawTextLines(graphics, titleLines, 2, ScoreLayout.titleCenterX, 7, 3, 10544895);
        }
        if (textLines != null) {
            drawTextLines(graphics, textLines, 0, PauseLayout.messageCenterX, PauseLayout.messageCenterY, 3, 10741503);
        }
        int shift = 0;
        if (textLines != null) {
            shift = textLines.size() * getLineHeight(0);
        }
        drawMenuItems(graphics, 3, 17 + shift, AfterLevelLayout.listWidth, AfterLevelLayout.listHeight - shift);
    }

    public final void drawScoreSummary(Graphics graphics) {
        drawText(graphics, getText(131), 2, ScoreLayout.titleCenterX, 7, 3, 10544895);
        for (int i = 0; i < scoreLabels.size(); i++) {
            drawText(graphics, (String) scoreLabels.elementAt(i), 2, 6, 24 + i * 12, 6, 10544895);
            drawText(graphics, (String) scoreValues.elementAt(i), 2, ScoreLayout.valueRight, 24 + i * 12, 10, 10544895);
        }
        drawText(graphics, getText(132), 2, 8, ScoreLayout.levelScoreCenterY, 6, 10544895);
        drawText(graphics, "" + lastScore[0], 2, ScoreLayout.levelScoreRight, ScoreLayout.levelScoreCenterY, 10, 10544895);
        if (0 == getPlayMode()) {
            drawText(graphics, getText(133), 2, 8, ScoreLayout.totalCenterY, 6, 10544895);
            drawText(graphics, "" + lastScore[1], 2, ScoreLayout.totalRight, ScoreLayout.totalCenterY, 10, 10544895);
        }
    }

    public final void enterTextScreen() {
        bodyTextId = stateParams[1];
        if (41 != bodyTextId) {
            setScreenText(getText(bodyTextId));
        } else {
            String version = midlet.getAppProperty("MIDlet-Version");
            if (null == version) {
                version = "1.0";
            }
            setScreenText(formatText(getText(bodyTextId), new Object[]{version}));
        }
        // Optional fields in stateParams: [2] is the command (-1 means none), [3] defaults to 17,
        // and [4] sets plain mode when present and non-zero.
        screenCommand = stateParams.length > 2 ? stateParams[2] : -1;
        returnState = stateParams.length > 3 ? stateParams[3] : 17;
        titleTextId = stateParams[0];
        isPlainText = false;
        if (stateParams.length > 4) {
            isPlainText = stateParams[4] != 0;
        }
        pushTextScreenSoftKeys();
    }

    public final void openTextScreen(int titleId, int textId, boolean plain) {
        if (pauseHelpOpen && 41 == currentState) {
            releaseImage(8);
        }
        this.titleTextId = titleId;
        if (plain) {
            this.bodyTextId = textId;
        } else {
            setScreenText(getText(textId));
        }
        screenCommand = -1;
        returnState = 17;
        isPlainText = plain;
        pushTextScreenSoftKeys();
        resetKeys();
    }

    public final void pushTextScreenSoftKeys() {
        if (-1 == screenCommand && !isPlainText) {
            // This requires textLines to be non-null, meaning setScreenText() must have been given
            // text. The scroll indicator appears only when the text is longer than one page.
            pushSoftKeys(textLines.size() > pageLineCount ? 5 : -1, 9);
        } else {
            pushSoftKeys(7, 8);
        }
    }

    public final void setScreenText(String text) {
        if (null == text) {
            textLines = null;
            return;
        }
        firstVisibleLine = 0;
        // The page size is the number of whole lines that fit in height TextPageLayout.pageHeight.
        pageLineCount = TextPageLayout.pageHeight / getLineHeight(0);
        textLines = wrapText(text, 0, TextPageLayout.bodyWrapWidth);
    }

    public final void exitTextScreen() {
        textLines = null;
        isPlainText = false;
        if (pauseHelpOpen && 41 == currentState) {
            retainImage(8);
            loadImages(false, 0, 0);
        }
        popSoftKeys();
    }

    public final void confirmCommand(int command) {
        switch (command) {
            case 17:
                requestState(23, new short[]{1});
                return;
            case 30:
                changeState(17, difficultyMenu);
                return;
            case 33:
                highScores = new int[0][0];
                highScoreNames = new String[0];
                requestState(21, null);
                return;
            case 39:
                unlockedLevelCount = 0;
                resetProgress();
                showMenu(optionsMenu);
                break;
            case 52:
                toggleSound();
                requestState(returnState, null);
                return;
            default:
                break;
        }
    }

    public final void cancelCommand(int command) {
        switch (command) {
            case 30:
                showMenu(playMenu);
                return;
            case 39:
                showMenu(optionsMenu);
                return;
            default:
                requestState(returnState, null);
                return;
        }
    }

    public final void updateTextScreen() {
        if (isBackPressed()) {
            cancelCommand(screenCommand);
        }
        if (-1 != screenCommand) {
            if (isKeyPressed(8) || isKeyCodePressed(-6)) {
                confirmCommand(screenCommand);
            }
            return;
        }
        handleTextPaging();
    }

    public final boolean isBackPressed() {
        if (!isKeyCodePressed(-7) && !isKeyCodePressed(-8)) {
            return false;
        }
        return true;
    }

    public final void handleTextPaging() {
        if (null == textLines) {
            return;
        }
        if (isKeyPressed(1)) {
            // This snaps to the start of the previous page. For example, with firstVisibleLine=7
            // and pageLineCount=3, the result is 3*(2-1) = 3. It never goes below 0.
            firstVisibleLine = Math.max(0, pageLineCount * (firstVisibleLine / pageLineCount - 1));
            if (firstVisibleLine + pageLineCount < textLines.size()) {
                setSoftKey(0, 5);
                return;
            }
        } else if (isKeyPressed(6) || isKeyPressed(8) || isKeyCodePressed(-6)) {
            int next = firstVisibleLine + pageLineCount < textLines.size() ? firstVisibleLine + pageLineCount : firstVisibleLine;
            if (next + pageLineCount >= textLines.size()) {
                setSoftKey(0, -1);
            }
            if (next != firstVisibleLine) {
                firstVisibleLine = next;
            }
        }
    }

    public final void drawTextScreen(Graphics graphics) {
        drawMenuBackground(graphics);
        drawTextLines(graphics, wrapText(getText(titleTextId), 2, TextPageLayout.titleWrapWidth), 2, TextPageLayout.titleCenterX, 1, 17, 10544895);
        if (isPlainText) {
            drawTextLines(graphics, wrapText(getText(bodyTextId), 2, TextPageLayout.plainWrapWidth), 2, TextPageLayout.plainCenterX, TextPageLayout.plainCenterY, 3, 16777215);
            return;
        }
        if (null == textLines) {
            return;
        }
        int lineHeight = getLineHeight(0);
        int end = Math.min(textLines.size(), firstVisibleLine + pageLineCount);
        // The visible lines are centred vertically around TextPageLayout.commandBodyCenterY.
        int startY = TextPageLayout.commandBodyCenterY - (end - firstVisibleLine) * lineHeight / 2;
        for (int line = firstVisibleLine; line < end; line++) {
            if (-1 != screenCommand) {
                drawText(graphics, (String) textLines.elementAt(line), 0, TextPageLayout.commandBodyCenterX, startY + (line - firstVisibleLine) * lineHeight, 17, 10544895);
            } else {
                drawText(graphics, (String) textLines.elementAt(line), 0, 7, 22 + (line - firstVisibleLine) * lineHeight, 20, 10544895);
            }
        }
        // This uses the same rounded page total as drawBriefingPage(), so the scroll thumb reaches
        // the bottom exactly on the last page.
        int total = ((textLines.size() - 1) / pageLineCount + 1) * pageLineCount;
        int barTop = 31 + firstVisibleLine * TextPageLayout.scrollTrackLength / total;
        int barBottom = 31 + (firstVisibleLine + pageLineCount) * TextPageLayout.scrollTrackLength / total;
        if (pageLineCount < textLines.size()) {
            drawScrollBar(graphics, TextPageLayout.scrollBarCenterX, 31, TextPageLayout.scrollBarBottom, barTop, barBottom, 12, firstVisibleLine > 0, firstVisibleLine + pageLineCount <= textLines.size() - 1);
        }
    }

    public final void enterHighScores() {
        selectedIndex = 0;
        // Pending results, marked by stateParams[0]==1, are recorded once, and the flag is then
        // cleared so they are not recorded again.
        if (null != stateParams && 1 == stateParams[0]) {
            insertHighScore("", getLastScore());
            stateParams[0] = 0;
        }
        pushSoftKeys(highScores.length > 0 ? 12 : -1, gameCompleted ? 16 : 9);
    }

    public final void exitHighScores() {
        selectedIndex = 0;
        firstVisibleItem = 0;
        popSoftKeys();
    }

    public final void updateHighScores() {
        if (!isKeyCodePressed(-7) && !isKeyCodePressed(-8)) {
            // Confirm works only when there are entries in highScoreNames.
            if (!isKeyCodePressed(-6) || highScoreNames.length <= 0) {
                return;
            }
            requestState(19, new short[]{42, 49, 33, 21, 1});
        } else {
            gameCompleted = false;
            requestState(17, null);
        }
    }

    public final void drawHighScores(Graphics graphics) {
        drawMenuBackground(graphics);
        drawTextLines(graphics, wrapText(getText(61), 2, HighScoreLayout.titleWrapWidth), 2, HighScoreLayout.titleCenterX, 1, 17, 10544895);
        if (0 == highScores.length) {
            drawTextLines(graphics, wrapText(getText(56), 2, HighScoreLayout.emptyWrapWidth), 2, HighScoreLayout.emptyCenterX, HighScoreLayout.emptyCenterY, 3, 10544895);
            return;
        }
        Vector numbers = new Vector();
        Vector values = new Vector();
        for (int i = 0; i < highScores.length; i++) {
            numbers.addElement(Integer.toString(i + 1) + ".");
            values.addElement(Integer.toString(highScores[i][1]));
        }
        drawTextLines(graphics, numbers, 2, 7, 21, 20, 10544895);
        drawTextLines(graphics, values, 2, 22, 21, 20, 10544895);
    }

    public final void enterLevelSelect() {
        this.selectedLevel = -1;
        this.pushSoftKeys(2, 9);
        this.selectedIndex = 0;
        this.firstVisibleItem = 0;
        this.titleLines = wrapText(getText(34), 2, LevelSelectLayout.titleWrapWidth);
    }

    public final void exitLevelSelect() {
        this.selectedIndex = 0;
        this.firstVisibleItem = 0;
        this.popSoftKeys();
    }

    public final void updateLevelSelect() {
        if (isKeyCodePressed(-7) || isKeyCodePressed(-8)) {
            // soft keys leave the list
            showMenu(playMenu);
            return;
        } else if (isKeyPressed(1)) {
            /*UP*/
            this.selectedIndex--;
        } else if (isKeyPressed(6)) {
            /*DOWN*/
            this.selectedIndex++;
        } else if (isKeyPressed(8) || isKeyCodePressed(-6)) {
            if (this.selectedIndex >= 0 && this.selectedIndex < this.unlockedLevelCount) {
               popSoftKeys();
               this.selectedLevel = (byte) this.selectedIndex;
               requestState(17, difficultyMenu);
            }
        }
        // Clamp the cursor; an empty list leaves selectedIndex at -1.
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        } else if (this.selectedIndex > this.unlockedLevelCount - 1) {
            this.selectedIndex = this.unlockedLevelCount - 1;
        }
    }

    public final void drawLevelSelect(Graphics g) {
        drawMenuBackground(g);
        drawTextLines(g, this.titleLines, 2, LevelSelectLayout.titleCenterX, 1, 17, 9357270);
        int linesPerList = LevelSelectLayout.listHeight / 14;
        // Keeps the cursor inside the visible window, e.g. 5 lines, selectedIndex = 7,
        // firstVisibleItem = 0 gives firstVisibleItem = max(0, 3) = 3.
        this.firstVisibleItem = Math.max(Math.min(this.selectedIndex, this.firstVisibleItem), this.selectedIndex - linesPerList + 1);
        // Lists shorter than the window draw only unlockedLevelCount rows.
        for (int row = this.firstVisibleItem; row < this.firstVisibleItem + Math.min(linesPerList, this.unlockedLevelCount); row++) {
            drawMenuItem(g, this.levelNames[row], 2, LevelSelectLayout.rowCenterX, 26 + (row - this.firstVisibleItem) * 14, row == this.selectedIndex);
        }
    }

    public final void readShotTemplates(DataInputStream dis) throws IOException {
        this.shotTemplates = new int[dis.readShort()][7];
        for (int row = 0; row < this.shotTemplates.length; row++) {
            for (int col = 0; col < 7; col++) {
                this.shotTemplates[row][col] = col != 2 ? dis.readInt() : dis.readShort();
            }
        }
    }

    public final void enableShots() {
        this.shotsEnabled = true;
        this.freeShotSlots();
    }

    public final void freeShotSlots() {
        for (int n = 0; n < this.shotSlots.length; n++) {
            this.shotSlots[n][9] = -1;
        }
    }

    public final void clearShots() { this.freeShotSlots(); }

    public final void spawnEffect(int templateIndex, int[] origin, int heading, int offset, int speed, int life, int delay, int layer, int flags) {
        int[] slot = null;
        int index;
        // find a free slot
        for (index = 0; index < this.shotSlots.length; index++) {
            slot = this.shotSlots[index];
            if (-1 == slot[9]) {
                break;
            }
        }
        if (index == this.shotSlots.length) {
            return;
        }
        copyVector(slot, origin);
        int base = this.shotTemplates[templateIndex][1];
        polarToXY(heading, base);

        slot[3] = polarX;
        slot[4] = polarY;
        slot[12] = slot[2];
        if (0 != offset) {
            slot[5] = div(speed, div(offset, base));
            slot[12] += speed;
        }
        slot[10] = 0;
        slot[8] = life;
        slot[9] = templateIndex;
        slot[11] = flags;
        slot[13] = layer;
        if (this.moveShot(slot, 1000 * delay / base)) {
            slot[9] = -1;
        } else {
            slot[6] = screenX(slot);
            slot[7] = screenY(slot);
            slot[14] = slot[6];
            slot[15] = slot[7];
        }
    }

    public final void updateShots(int delta) {
        if (!this.shotsEnabled) {
            return;
        }
        for (int n = 0; n < this.shotSlots.length; n++) {
            int[] slot = this.shotSlots[n];
            if (-1 == slot[9] || !this.moveShot(slot, delta)) continue;
            slot[9] = -1;
        }
    }

    public final void drawShots(Graphics graphics, int layer) {
        if (!this.shotsEnabled) {
            return;
        }
        for (int n = 0; n < this.shotSlots.length; n++) {
            int[] slot = this.shotSlots[n];
            if (-1 == slot[9] || layer != slot[13]) continue;
            this.drawShot(slot, graphics);
        }
    }

    public final boolean moveShot(int[] slot, int delta) {
        Object target;
        int[] templ = this.shotTemplates[slot[9]];
        nextShotPosition[0] = slot[0] + delta * slot[3] / 1000;
        nextShotPosition[1] = slot[1] + delta * slot[4] / 1000;
        nextShotPosition[2] = slot[2] + delta * slot[5] / 1000;
        int limit = slot[12];
        if (slot[5] > 0 && nextShotPosition[2] > limit) {
            nextShotPosition[2] = limit;
        }
        if (slot[5] < 0 && nextShotPosition[2] < limit) {
            nextShotPosition[2] = limit;
        }
        slot[16] = slot[14] >= this.viewLeft && slot[14] < this.viewLeft + this.viewWidth && slot[15] >= this.viewTop && slot[15] < this.viewTop + this.viewHeight ? 1 : 0;
        target = 0 == (2 & slot[11]) && 0 != slot[16] ? this.findLineObstacle(slot, nextShotPosition, hitPoint, null, slot[8], -1, 3, 1, true, false) : null;
        if (null != target) {
            if (target instanceof Actor) {
                Actor hit = (Actor) target;
                int damage = templ[0];
                if (hit.template.isPlayer()) {
                    damage = mul(damage, this.getDifficultyValue(2));
                }
                if (instance.isActorOnScreen(hit) && damage > 0) {
                    hit.addHealth(-damage, true);
                }
                hit.onRemoved();
            }
            slot[14] = screenX(slot);
            slot[15] = screenY(slot);
            return true;
        }
        copyVector(slot, nextShotPosition);
        slot[10] += delta;
        slot[14] = screenX(slot);
        slot[15] = screenY(slot);
        if (slot[10] >= templ[6]) {
             return true;
        }
        return false;
    }

    public final void drawShot(int[] slot, Graphics graphics) {
        if (0 == slot[16]) {
            return;
        }
        int[] templ = this.shotTemplates[slot[9]];
        tempVector[0] = slot[14] - slot[6];
        tempVector[1] = slot[15] - slot[7];
        int dsq = tempVector[0] * tempVector[0] + tempVector[1] * tempVector[1];
        int maxSq = templ[3] / 2;
        // shorten the trail to its maximum length
        if (dsq > maxSq) {
            int len = sqrt(dsq);
            int maxLen = sqrt(maxSq);
            tempVector[0] = interpolate(0, tempVector[0], 0, len, maxLen);
            tempVector[1] = interpolate(0, tempVector[1], 0, len, maxLen);
        }
        graphics.setColor(templ[5]);
        for (int n = 0; n < this.outlineOffsets.length; n++) {
            graphics.drawLine(slot[14] - tempVector[0] + this.outlineOffsets[n][0], slot[15] - tempVector[1] + this.outlineOffsets[n][1], slot[14] + this.outlineOffsets[n][0], slot[15] + this.outlineOffsets[n][1]);
        }
        graphics.setColor(templ[4]);
        graphics.drawLine(slot[14] - tempVector[0], slot[15] - tempVector[1], slot[14], slot[15]);
    }

    public final boolean isLineClear(int[] positionA, int[] positionB) {
        if (null == this.findLineObstacle(positionA, positionB, null, null, -1, -1, 262146, 1, false, true)) {
            return true;
        }
        return false;
    }

    public final void tick(int delta) {
        if (0 == this.loadingDepth) {
            this.updateConversation();
        }
        if (!this.pauseMenuOpen && 0 == this.loadingDepth && !this.isConversationOpen() && 0 == (0x10 & currentState)) {
            this.updateLetterbox(delta);
        }
        if (41 == currentState && isKeyCodePressed(-8) && !this.isConversationOpen() && 0 == this.loadingDepth || !this.pauseMenuOpen && isKeyCodePressed(-6) && this.softKeyTextIds[0] == 11) {
            this.resetKeys();
            this.togglePause();
        }
        if (this.pauseMenuOpen) {
            this.updatePauseHelp();
        } else if (!this.isConversationOpen()) {
            if (0 == (0x10 & currentState) && 0 == this.loadingDepth) {
                this.updateActors(delta);
            }
            this.updateState(delta);
            if (0 == this.loadingDepth) {
                this.updateShots(delta);
                this.updateEventQueue(delta);
            }
        }
        if (!this.pauseMenuOpen) {
            this.updateShake(delta);
            if (41 == currentState) {
                this.setCameraOffset(0, -65536);
            }
            this.updateCameraFocus(false);
            this.updateView(true);
        }
        this.refreshStatusBar();
    }

    public final void applyPendingChanges() {
        if (-1 != this.pendingMenuCommand) {
            this.selectMenuItem(this.pendingMenuCommand);
            this.pendingMenuCommand = -1;
        }
        if (!this.isConversationOpen() && (this.requestedState != currentState || this.stateParams != this.requestedParams)) {
            this.changeState(this.requestedState, this.requestedParams);
        }
    }

    public final void updateActors(int delta) {
        if ((this.sceneFlags & 0x20000) != 0) {
            return;
        }
        // An update may remove actors (a partner that dies), so the size is read on every step.
        for (int n = 0; n < this.actors.size(); n++) {
            ((Actor) this.actors.elementAt(n)).update(delta);
        }
    }

    public final void updateCameraFocus(boolean force) {
        if (!force && (this.sceneFlags & 0x10000) != 0) {
            return;
        }
        int focusX = this.cameraX - this.cameraOffsetX;
        int focusY = this.cameraY - this.cameraOffsetY;
        int totalWeight = 0;
        tempVector[0] = 0;
        tempVector[1] = 0;
        int size = this.actors.size();
        // weighted centre of the children that draw the camera
        for (int n = 0; n < size; n++) {
            Actor child = (Actor) this.actors.elementAt(n);
            byte weight = child.mode;
            if (weight != 0) {
                totalWeight += weight;
                int posX = child.position[0];
                int posY = child.position[1];
                // A child whose template.type is 3 overrides the others and becomes the sole focus.
                if (3 == child.template.type) {
                    totalWeight = 1;
                    tempVector[0] = posX;
                    tempVector[1] = posY;
                    break;
                }
                tempVector[0] += weight * posX;
                tempVector[1] += weight * posY;
            }
        }
        if (totalWeight != 0) {
            focusX = tempVector[0] / totalWeight;
            focusY = tempVector[1] / totalWeight;
        }
        this.cameraX = focusX + this.cameraOffsetX;
        this.cameraY = focusY + this.cameraOffsetY;
    }

    public final void refreshCamera() {
        this.updateCameraFocus(true);
        this.updateView(true);
    }

    public final void updateView(boolean onlyIfChanged) {
        int viewX = projectX(this.cameraX, this.cameraY) - this.viewWidth / 2;
        int viewY = projectY(this.cameraX, this.cameraY, 0) - this.viewHeight / 2;
        if (viewX != this.viewLeft || viewY != this.viewTop || !onlyIfChanged) {
            this.viewLeft = viewX;
            this.viewTop = viewY;
        }
    }

    public final void setCameraOffset(int offsetX, int offsetY) {
        this.cameraOffsetX = offsetX;
        this.cameraOffsetY = offsetY;
    }

    public final void updateShake(int delta) {
        if (!this.isShaking()) {
            return;
        }
        this.shakeTime -= delta;
        this.setCameraOffset(random(this.shakeStrength) - this.shakeStrength / 2, random(this.shakeStrength) - this.shakeStrength / 2);
        if (this.shakeTime <= 0) {
            this.setCameraOffset(0, 0);
        }
    }

    public final void startShake(int duration, int strength) {
        this.shakeTime = duration;
        this.shakeStrength = strength;
    }

    public final boolean isShaking() {
        if (this.shakeTime > 0) {
            return true;
        }
        return false;
    }

    public final boolean drawScene(Graphics graphics) {
        if (this.loadingDepth == 0) {
            if (!this.isConversationOpen() && currentState != this.requestedState) {
                return false;
            }
            this.endHud(graphics);
            this.drawSegmentBackground(graphics);
            this.drawTileLayer(graphics);
            this.drawActors(graphics, 0, true);
            this.drawActors(graphics, 4, true);
            this.drawShots(graphics, 4);
            this.beginHud(graphics);
        }
        this.drawState(graphics);
        this.drawConversation(graphics);
        this.drawLetterbox(graphics);
        if (this.pauseMenuOpen) {
            this.drawPauseOverlay(graphics);
        }
        return true;
    }

    public final void drawActors(Graphics graphics, int layer, boolean flag) {
        int size = this.actors.size();
        if (!this.pauseMenuOpen) {
            for (int n = 0; n < size; n++) {
                ((Actor) this.actors.elementAt(n)).draw(graphics, (byte) layer);
            }
        }
    }

    public final void pushSoftKeys(int titleId, int subtitleId) {
        this.setSoftKeys(titleId, subtitleId);
        this.softKeyStack.push(new Object[]{this.softKeyLabels[0], this.softKeyLabels[1], new Integer(this.softKeyTextIds[0]), new Integer(this.softKeyTextIds[1])});
    }

    public final Object[] popSoftKeys() {
        Object[] popped = this.softKeyStack.empty() ? null : (Object[]) this.softKeyStack.pop();
        // restore the titles of the state below
        if (this.softKeyStack.empty()) {
            this.setSoftKeys(null, null, -1, -1);
        } else {
            Object[] previous = (Object[]) this.softKeyStack.peek();
            this.setSoftKeys((String) previous[0], (String) previous[1], ((Integer) previous[2]).intValue(), ((Integer) previous[3]).intValue());
        }
        return popped;
    }

    public final void setSoftKeys(int titleId, int subtitleId) {
        this.setSoftKeys(titleId >= 0 ? getText(titleId) : null, subtitleId >= 0 ? getText(subtitleId) : null, titleId, subtitleId);
    }

    public final void setSoftKey(int index, int textId) {
        this.setSoftKey(index, textId >= 0 ? getText(textId) : null, textId);
    }

    public final void setSoftKeys(String title, String subtitle, int titleId, int subtitleId) {
        this.setSoftKey(0, title, titleId);
        this.setSoftKey(1, subtitle, subtitleId);
    }

    public final void setSoftKey(int index, String text, int textId) {
        if (this.softKeyLabels[index] == text && this.softKeyTextIds[index] == textId) {
            return;
        }
        this.softKeyLabels[index] = text;
        this.softKeyTextIds[index] = textId;
    }

    public static void drawSoftKeys(Graphics graphics, String left, String right) {
        if (null != left) {
            drawText(graphics, left, 2, 2, ScreenLayout.leftSoftkeyBottom, 36, 10741503);
        }
        if (null != right) {
            drawText(graphics, right, 2, ScreenLayout.rightSoftkeyRight, ScreenLayout.rightSoftkeyBottom, 40, 10741503);
        }
    }

    public static String formatTime(int time, boolean showHours, boolean showMinutes, boolean showSeconds, boolean showMillis) {
        String text = "";
        if (showHours) {
            int hours;
            if ((hours = time / 3600000) < 10) {
                text = new StringBuffer().append(text).append("0").toString();
            }
            text = new StringBuffer().append(text).append(hours).toString();
            if (showMinutes) {
                text = new StringBuffer().append(text).append(":").toString();
            }
            time %= 3600000;
        }
        if (showMinutes) {
            int minutes;
            if ((minutes = time / 60000) < 10) {
                text = new StringBuffer().append(text).append("0").toString();
            }
            text = new StringBuffer().append(text).append(minutes).toString();
            if (showSeconds) {
                text = new StringBuffer().append(text).append(":").toString();
            }
            time %= 60000;
        }
        if (showSeconds) {
            int seconds;
            if ((seconds = time / 1000) < 10) {
                text = new StringBuffer().append(text).append("0").toString();
            }
            text = new StringBuffer().append(text).append(seconds).toString();
            if (showMillis) {
                text = new StringBuffer().append(text).append(":").toString();
            }
            time %= 1000;
        }
        if (showMillis) {
            int millis = time;
            if (time < 10) {
                text = new StringBuffer().append(text).append("0").toString();
            }
            if (millis < 100) {
                text = new StringBuffer().append(text).append("0").toString();
            }
            text = new StringBuffer().append(text).append(millis).toString();
        }
        return text;
    }

    public final Object findObstacle(Actor source, int requiredFlags, int excludedFlags) {
        int size = this.actors.size();
        for (int n = 0; n < size; n++) {
            Actor other;
            if ((other = (Actor) this.actors.elementAt(n)) != source && other.checkFlags(requiredFlags) && !other.checkFlags(excludedFlags) && other.collidesWithActor(source)) {
                return other;
            }
        }
        return null;
    }

    public final Object findLineObstacle(int[] positionA, int[] positionB, int[] out1, int[] out2, int ignoreId, int requiredFlags, int excludedFlags, int mode, boolean checkChildren,
            boolean checkScene) {
        if (checkChildren) {
            int size = this.actors.size();
            for (int n = 0; n < size; n++) {
                Actor child;
                if ((child = (Actor) this.actors.elementAt(n)).index != ignoreId && child.checkFlags(requiredFlags) && !child.checkFlags(excludedFlags) && child.intersectsLine(positionA, positionB, out1, out2)) {
                    return child;
                }
            }
        }
        if (this.tileLayerEnabled && checkScene && this.traceLine(positionA, positionB, out1, mode)) {
            return this;
        }
        return null;
    }

    public final boolean isOnScreen(int screenX, int screenY) {
        if (screenX >= this.viewLeft && screenX < this.viewLeft + this.viewWidth && screenY >= this.viewTop && screenY < this.viewTop + this.viewHeight) {
            return true;
        }
        return false;
    }

    public final boolean isActorOnScreen(Actor target) {
        target.readPosition(tempVector, 1);
        if (this.isOnScreen(tempVector[0], tempVector[1])) {
            return true;
        }
        return false;
    }

    public static int projectX(int worldX, int worldY) {
        // World-to-screen uses projection[0..3].
        return toInt(mul(worldX, projection[0]) + mul(worldY, projection[2]));
    }

    public static int projectY(int worldX, int worldY, int worldZ) {
        return toInt(mul(worldX, projection[1]) + mul(worldY, projection[3])) - (worldZ >> 12);
    }

    public static int screenX(int[] position) {
        return projectX(position[0], position[1]);
    }

    public static int screenY(int[] position) {
        return projectY(position[0], position[1], position[2]);
    }

    public static int toWorldX(int screenX, int screenY) {
        // Screen-to-world uses projection[4..7].
        return mul(toFixed(screenX), projection[4]) + mul(toFixed(screenY), projection[6]);
    }

    public static int toWorldY(int screenX, int screenY) {
        return mul(toFixed(screenX), projection[5]) + mul(toFixed(screenY), projection[7]);
    }

    public final void beginHud(Graphics graphics) {
        // Undoes the translation made in endHud(Graphics) and restores the full-screen clip. The
        // two must be called in pairs.
        graphics.translate(this.viewLeft - this.viewportX, this.viewTop - this.viewportY);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void endHud(Graphics graphics) {
        graphics.setClip(this.viewportX, this.viewportY, this.clipWidth, 41 == currentState ? BottomBarLayout.barTop : this.clipHeight);
        graphics.translate(this.viewportX - this.viewLeft, this.viewportY - this.viewTop);
    }

    public final void handleKeyPress(int key) {
        if (currentState == 17 || currentState == 18 && !this.levelWon || this.pauseMenuOpen) {
            this.handleMenuKey(key);
        }
        if (this.pauseMenuOpen) {
            return;
        }
        if (currentState == 42) {
            // An out-of-range segmentIndex ignores the key.
            if (this.segmentIndex >= this.segmentTypes.length || this.segmentIndex < 0) {
                return;
            }
            switch (this.segmentTypes[this.segmentIndex]) {
                case 0:
                case 1: {
                    this.movePlayerSideways(131072, this.getGameAction(key));
                    break;
                }
                case 2: {
                    this.handleShootingKey(this.getGameAction(key));
                    break;
                }
                default:
                    break;
            }
        }
        // The key shortcuts below work only while debugKeysEnabled is set.
        if (!this.debugKeysEnabled) {
            return;
        }
        switch (key) {
            case 35: {
                if ((currentState & 0x10) == 0 && 0 == this.loadingDepth) {
                    this.endLevel(false);
                }
                break;
            }
            case 48: {
                if ((currentState & 0x10) == 0 && 0 == this.loadingDepth) {
                    this.endLevel(true);
                }
                break;
            }
            case 42: {
                if ((currentState & 0x10) == 0 && null != this.player) {
                    this.player.flags ^= 1;
                }
                break;
            }
        }
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

	public static boolean isMoreGamesEnabled() {
		boolean isEnabled = false;
		try {
			String enabled = midlet.getAppProperty("GameLinkEnabled");
			if (enabled != null && enabled.equals("TRUE")) {
				isEnabled = true;
			}
		}
		catch (Exception e) {
			isEnabled = false;
		}
		return isEnabled;
	}

    public static void showMoreGames() {
        // The flag is set even if loading fails, and moreGamesImage then stays null.
        moreGamesShown = true;
        try {
            moreGamesImage = Image.createImage("/orange.png");
        } catch (Exception e) {
        }
    }
}
