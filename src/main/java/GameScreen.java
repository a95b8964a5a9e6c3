/*
 * Runs one play session of a vertically scrolling top-down shooter: render advances the current
 * screen state by one frame per call, dispatching on nextState, while onKey and onKeyRelease only
 * change fields that the next render acts on. loadLevel calls loadStage to read a level's tile
 * grid and object list, stores the objects at the end of enemies and marks their cells in
 * tileOccupy. As the camera scrolls up, refreshStage wakes those objects, moving walker types into
 * npcs slots and keeping shooters and pickups in the enemies window from firstEnemy to lastEnemy.
 * A playing frame draws the map, then runs updateEnemies, updatePlayer and both bullet passes, and
 * stateTimer doubles as the player's invulnerability count after a hit. The five-entry ranking is
 * read from a record store in the constructor and rewritten whole by saveScores, and initView and
 * attach must run before loadLevel and render, since those use the screen size and the image
 * fields.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 画面：游戏主场景
 */
class GameScreen extends BaseScreen {

    // 游戏常量
    static int maxLevel = 50;
    /**
     * loadLevel compares level against this value: any level above 6 opens STATE_STAGE_WIN instead
     * of the flash-in. So when STAGE_CLEAR raises level 6 to 7 the session ends, and the win path
     * reports level - 1, that is 6, to the menu.
     */
    static byte bonusLevel = 6;     // 超过此关即为通关

    // 地图常量
    int tileSize = 16;        // 瓦片尺寸（像素）
    int viewHeight = 80;

    /**
     * Each counter is the number of code characters matched so far, 0 to 4. onKey advances them
     * only in the paused state. Leaving pause resets a partial count to 0 but keeps a count of 4,
     * so a finished sequence is never checked again.
     */
    byte keyStepA = 0; // 密码A输入进度
    byte keyStepB = 0; // 密码B输入进度
    /**
     * onKey compares an int key code with these chars, which widen to their character codes: '1'
     * is 49 and '3' is 51, the values of Canvas.KEY_NUM1 and Canvas.KEY_NUM3, so both sequences
     * are typed on the number keys.
     */
    final char codeA[] = { '1', '2', '3', '4' }; // 作弊码A
    final char codeB[] = { '3', '7', '3', '3' }; // 作弊码B

    final byte spawnCount = 4;

    /**
     * One flag shared by all NPCs rather than one per slot. A chasing NPC of type 3, 7 or 9 that
     * turns after being blocked sets it. The next chasing NPC to reach its per-frame pick,
     * whichever slot that is, then skips pickDirection once and clears the flag.
     */
    byte skipDirectionPick = 0; // 为 1 时跳过下一次 NPC 方向选择

    // 状态常量
    static final byte STATE_IDLE = 0;
    /**
     * render and onKey both switch on these values. FLASH_IN lasts 30 frames and leads to PLAYING,
     * and STAGE_CLEAR lasts 30 frames and reloads the next level. GAME_OVER and STAGE_WIN lead to
     * NAME_ENTRY when the score beats the lowest rank and to RANKING otherwise, and RANKING
     * returns to the menu on the right soft key.
     */
    static final byte STATE_FLASH_IN = 1;
    static final byte STATE_PLAYING = 2;
    static final byte STATE_PAUSED = 3;
    static final byte STATE_STAGE_CLEAR = 4;
    static final byte STATE_GAME_OVER = 5;
    static final byte STATE_RANKING = 6;
    static final byte STATE_NAME_ENTRY = 7;
    static final byte STATE_8 = 8;
    static final byte STATE_9 = 9;
    static final byte STATE_STAGE_WIN = 10; // 通关胜利
    /**
     * These are final fields with constant initializers, so Java treats them as compile-time
     * constants, which lets onKey and nameKey use them as case labels next to the Canvas.KEY_NUM
     * values; the direction bytes below are used in case labels the same way.
     */
    final int keyUpCode = -1; // 上键键码
    final int keyDownCode = -2; // 下键键码
    final int keyLeftCode = -3; // 左键键码
    final int keyRightCode = -4; // 右键键码
    final int keySoftLeftCode = -6; // 左软键
    final int keySoftRightCode = -7; // 右软键
    final int keyFireCode = -5; // 中间确认键
    /**
     * In the playing state this key is handled exactly like the fire key and the 5 key.
     */
    final int keyBackCode = -10;
    static final String STR_EXIT = "\u9000\u51fa";
    static final String STR_OK = "\u786e\u5b9a";
    static final String MENU_ITEMS[] = { "\u5f00 \u59cb",
            "\u6392 \u884c",
            "\u5e2e \u52a9",
            "\u9000 \u51fa" };

    // 方向常量
    final byte dirNone = 0;
    /**
     * NPC facings use these values with their plain meaning, but checkMove and the enemy bullet
     * table use 1 for down and 2 for up. Callers therefore convert: an NPC facing dirUp passes 2
     * to checkMove and fires code 2 to shoot upward.
     */
    final byte dirUp = 1;
    final byte dirDown = 2;
    final byte dirLeft = 3;
    final byte dirRight = 4;

    final byte lives = 10;
    final byte healthMax = 15;
    /**
     * Five rows of six glyph bytes. Each stored byte is a glyph index plus one, so 0 marks the end
     * of a shorter name and a row starting with 0 shows as blank.
     */
    private byte rankNames[][];       // 排行榜玩家名字

    /**
     * Kept in descending order by insertScore. scoreValues[4] is the entry bar: both the game-over
     * and the win paths offer name entry only to a score strictly above it.
     */
    private int scoreValues[];        // 排行榜分数

    /**
     * Holds cursor index + 1 for each typed character, e.g. cursor 0 is stored as 1, which keeps 0
     * free as the name terminator that drawScoreBoard stops on.
     */
    private byte nameChars[];         // 玩家名字字符
    /**
     * Index 0..42 into the on-screen glyph grid. 41 is the delete cell and 42 the confirm cell,
     * and the right and left keys wrap between 42 and 0.
     */
    private byte nameCursor;           // 名字输入光标位置
    /**
     * Ranges 0..6. Typing the sixth character submits at once, so the name never needs a seventh
     * slot.
     */
    private byte nameLength;         // 名字长度

    static final byte CONST_25 = 25;
    static final byte CONST_40 = 40;
    static final byte CONST_8 = 8;
    /**
     * drawScoreBoard lays out from this base: the title at y 10, the column headers at y 40 and
     * the entries at 65, 90, 115, 140 and 165. updatePlayer adds 43 to it for the death frame's
     * sheet offset of 103.
     */
    static final byte CONST_60 = 60;
    static final int CONST_125 = 0x7d;


    // 游戏图片资源
    private ImageHolder imgMap; // 地图图片
    private ImageHolder imgPlayer; // 玩家精灵图
    private ImageHolder imgEnemy; // 敌人精灵图
    private ImageHolder imgGoods; // 物品精灵图
    private ImageHolder imgSurface; // 表面图片
    private ImageHolder imgBullet; // 子弹图片
    private ImageHolder imgSplash; // 溅射特效图
    private ImageHolder imgFont; // 字体图片
    private ImageHolder imgMobster; // 黑帮精灵图
    private ImageHolder imgPig; // 猪精灵图
    private ImageHolder imgFatman; // 胖子精灵图
    private ImageHolder imgThief; // 小偷精灵图
    private ImageHolder imgWineBag; // 酒袋精灵图
    private ImageHolder imgWomenMobster; // 女黑帮精灵图
    private ImageHolder imgBoss; // 黑帮老大精灵图
    private ImageHolder imgBoss2; // Boss精灵图
    private ImageHolder imgIcon; // 武器图标
    private ImageHolder imgLife; // 生命图标

    // 地图数据
    char[][] tileMap = new char[70][8];          // 瓦片数据 [行][列]
    /**
     * Both start as the array bounds, and loadStage lowers them to the file's values when those
     * are smaller, so loops bounded by them stay inside the 70 x 8 arrays.
     */
    int mapWidth;             // 地图宽度（列数）
    int mapHeight;            // 地图高度（行数）
    /**
     * Holds enemies index + 1 for each object's cell and 0 for a free cell, so the object at index
     * 0 still reads as occupied. NPC moves in checkMove treat any positive value as a wall, and
     * refreshStage or a death clears the mark.
     */
    int[][] tileOccupy = new int[70][8];      // 瓦片占用标志
    /**
     * 1-based row index of the lowest row drawMap draws. It starts at mapHeight, and updatePlayer
     * lowers it by one as the camera rises; nothing raises it again.
     */
    int cameraRow;           // 当前滚动行（底部行）
    int visibleRows;          // 可见行数
    /**
     * World y of the screen's top edge; every sprite draws at world y minus this. It only
     * decreases, as the camera follows the player upward.
     */
    int cameraY;             // 摄像机 Y 坐标（像素）
    /**
     * Snapshot of cameraY taken at the end of updateEnemies, before updatePlayer may scroll.
     * drawEnemyBullets draws with it, while player bullets use the current cameraY.
     */
    int lastCameraY;         // 上一次摄像机 Y 坐标

    // 玩家数据
    int playerX;              // 玩家 X 坐标（像素）
    int playerY;              // 玩家 Y 坐标（像素）
    /**
     * onKey moves 0 to 1 or 2 only, and onKeyRelease moves 1 or 2 back to 0. Only a lethal hit
     * sets 4, after which two frames lead to STATE_GAME_OVER.
     */
    byte playerState;          // 玩家状态：0-待机, 1-移动, 2-攻击, 4-死亡
    /**
     * Besides being the per-frame move, it widens the contact boxes in checkCollision and
     * checkMove, so changing it alters contact ranges as well as speed.
     */
    byte walkStep = 4;        // 行走步长
    byte runStep = 6;         // 奔跑步长
    byte facing;              // 面朝方向
    byte animFrame;           // 动画帧
    /**
     * In state 1 it alternates 0 and 1 to pick the walk frame. A hit resets it to 0, and in state
     * 4 it counts frames until game over.
     */
    int blinkFrame;         // 行走动画帧计数
    /**
     * Set to 20 when either pause sequence completes. Any nonzero value makes damagePlayer,
     * checkMove and the contact branch of updatePlayer skip all damage, and this class never
     * clears it.
     */
    byte invincible;       // 作弊码完成时设置
    byte fireCooldown;
    /**
     * Flight frames per bullet type. The range in pixels is this value times the matching entry in
     * bulletSpeeds.
     */
    byte[] bulletFrames = new byte[] { 6, 6, 6, 10 }; // 玩家子弹飞行帧数
    /**
     * 0 means ready. fireBullet adds 1 per bullet spawned, and updatePlayer steps it on until 4,
     * where it returns to 0. A single shot starts the wait at 1, while a three-way flame volley
     * starts it at 3 and so waits only one frame.
     */
    byte fireDelay;         // 攻击间隔计数
    byte[] bulletSpeeds = new byte[] { 8, 8, 8, 8 };   // 玩家子弹速度
    /**
     * Six slots of [x, y, direction, frames flown, bullet type]. Direction 0 marks a free slot,
     * 1..4 are the four facings, and 5..8 are the diagonals down-left, down-right, up-left and
     * up-right.
     */
    int[][] playerBullets = new int[6][5];    // 玩家子弹
    boolean firePressed;      // 开火标志
    /**
     * drawHud flips it on every call, so the life icon alternates between its two frames each
     * frame.
     */
    byte blinkToggle;       // 闪烁切换标志（用于闪烁效果）
    /**
     * A positive value makes updatePlayer move by runStep instead of walkStep in every direction.
     */
    byte runFlag;            // 跑步标志
    boolean stageLoaded;

    /**
     * initView copies the screen size into these fields. loadLevel's camera start and visibleRows
     * both depend on them, so initView must run first.
     */
    int screenWidth2; // 游戏屏幕宽度
    int screenHeight2; // 游戏屏幕高度
    int centerX2; // 屏幕中心X
    int centerY2; // 屏幕中心Y

    // 敌人数据
    int[][] enemies = new int[50][5]; // 敌人列表：[列, 行, 类型, 状态, 血量]
    /**
     * Capped at enemies.length by loadStage, and 0 when the event file is missing or unreadable.
     * Loops use enemies.length - enemyCount as their lowest index.
     */
    int enemyCount;             // 敌人数量

    // NPC数据
    int[][] npcs = new int[10][6];       // NPC列表：[X坐标, Y坐标, 类型, 状态, 方向, 血量]
    /**
     * Per slot. While it is 0, an NPC of type 3, 7 or 9 chases the player with pickDirection every
     * frame. After its first contact or retreat it becomes 1, and the NPC wanders with
     * pickFreeDirection.
     */
    byte[] npcDone = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };    // NPC完成/跳过标志

    // 游戏控制
    int firstEnemy;              // 第一个活跃敌人索引
    int lastEnemy;            // 最后一个活跃敌人索引
    /**
     * Set when the camera moves, when a pickup is taken, or when an NPC reaches a screen edge in
     * checkMove mode 0. The next playing frame calls refreshStage first, which clears it.
     */
    boolean needRedraw;       // 需要刷新关卡对象

    /**
     * Sixteen slots laid out like playerBullets, except that direction 1 moves down and 2 moves
     * up, the reverse of the player's table.
     */
    int[][] enemyBullets = new int[16][5];    // 敌人子弹
    byte jumpHeight = 8;
    /**
     * Lifetime per enemy bullet type. With enemyBulletSpeed this gives ranges of 48, 60, 64 and
     * 120 px for types 0 to 3.
     */
    byte[] enemyFrames = new byte[] { 6, 6, 8, 10 }; // 敌人子弹飞行帧数
    byte[] enemyBulletSpeed = new byte[] { 8, 10, 8, 12 }; // 敌人子弹速度
    byte pauseCursor;                   // 暂停菜单光标
    /**
     * Shared by all states. In the transition screens it counts animation frames. In STATE_PLAYING
     * it is the player's invulnerability countdown: a hit sets it to 10, pickup 16 sets it to 50,
     * and updatePlayer lowers it once per frame. NPC movement also pauses while it is nonzero.
     */
    int stateTimer = 0;               // 状态计时器
    /**
     * The state that render and onKey dispatch on. Both methods write it, so a key can change the
     * state between two frames.
     */
    byte nextState;                     // 当前状态
    byte shieldOn;

    int level;             // 当前关卡
    /**
     * Kept within 0..10: every gain is capped at 10, damage stops at 0, and loadLevel refills it
     * to 10. drawHud draws 7 px of bar per point.
     */
    int health;            // 生命值
    /**
     * Holds score / 300 as of the last life bonus. It never goes down, so each 300-point boundary
     * pays only once.
     */
    int lastScoreStep;     // 上次按分数奖励生命的阶数
    /**
     * Clamped to 0..9999 by addScore. hurtNpc lowers it directly and clamps only at 0. It carries
     * over between levels.
     */
    int score;             // 分数
    /**
     * 0 is the default gun, which has no ammo count. 1, 2 and 3 come from pickups 19, 20 and 21,
     * and the weapon falls back to 0 when its ammo reaches 0.
     */
    int weaponType;        // 武器类型
    /**
     * Recomputed at the start of every playing frame from weaponType and the power-up. hurtEnemy
     * and hurtNpc subtract it from the target's health.
     */
    int damagePerHit;      // 玩家子弹伤害
    /**
     * Set by hitPlayer from the bullet type just before damagePlayer reads it.
     */
    int hitDamage;         // 敌人子弹伤害
    /**
     * Each ammo count is drawn as 3 px ticks on the HUD. Pickups set grenades to 12, flames to 24
     * and missiles to 6.
     */
    int grenadeAmmo;
    int flameAmmo;
    int missileAmmo;
    /**
     * Compared with frameCount: a power-up taken at frame 200 stays active while frameCount is
     * below 300.
     */
    int powerUpEndFrame;   // 火力加强结束的帧
    /**
     * Counts playing frames only, starting from 0 at each loadLevel.
     */
    int frameCount;        // 帧计数

    static final int CONST_100_A = 100;
    static final int CONST_1_A = 1;
    static final int CONST_2 = 2;
    static final int CONST_1_B = 1;
    static final int CONST_4 = 4;
    static final int CONST_10 = 10;
    static final int CONST_300 = 300;
    static final int CONST_12 = 12;
    static final int CONST_24 = 24;
    static final int CONST_6 = 6;
    static final int CONST_100_B = 100;
    static final int CONST_64 = 64;
    static final int CONST_80 = 80;

    byte bonusContact;     // 为 1 时接触 NPC 得 100 分
    /**
     * Set to 1 only while updateEnemies moves a pig. A checkMove contact during that move then
     * pays 80 points and returns 2 instead of hurting the player.
     */
    byte pigMoving;        // 正在处理小猪时为 1
    /**
     * Shared scratch value written by many methods: collision results, facings, the score step,
     * bullet lifetimes and cursor cells. A call such as addScore overwrites it, so read it before
     * calling anything else that writes it.
     */
    int tempValue;                 // 临时变量

    StringBuffer levelTitle;     // 关卡标题
    InputStream stageStream;    // 地图文件输入流
    DataInputStream stageReader;  // 地图数据读取器
    String unusedA;
    String recordTitle;
    String unusedB;
    String unusedC;

    /**
     * render checks it at the end of a playing frame and switches to STATE_PAUSED. The paused
     * state clears it on every frame it draws.
     */
    boolean paused; // 暂停标志
    public static byte previousState;   // 上一个状态

    /**
     * saveScores deletes and recreates this store on every save, leaving a single record. A new
     * store gives its first record ID 1, which is the ID loadScores reads.
     */
    String storeName = "WOLFRMS"; // 存档名称
    final int lifeSlot = 7;
    final int nameSlot = 9;

    public GameScreen() {
        // The ranking buffers must exist before the loadScores call at the end of the constructor,
        // which fills them or resets and saves them.
        rankNames = new byte[5][6];
        nameChars = new byte[6];
        scoreValues = new int[5];
        // The index comments below are the positions attach relies on. It takes one sprite per
        // path in this order, so inserting a path shifts every field after it.
        imagePaths = new Vector();
        imagePaths.addElement("/map.png"); // 0
        imagePaths.addElement("/soldier.png"); // 1
        imagePaths.addElement("/enemy.png"); // 2
        imagePaths.addElement("/goods.png"); // 3
        imagePaths.addElement("/surface.png"); // 4
        imagePaths.addElement("/bullet.png"); // 5
        imagePaths.addElement("/splash.png"); // 6
        imagePaths.addElement("/font7.png"); // 7
        imagePaths.addElement("/mobster.png"); // 8
        imagePaths.addElement("/pig.png"); // 9
        imagePaths.addElement("/fatman.png"); // 10
        imagePaths.addElement("/thief.png"); // 11
        imagePaths.addElement("/winebag.png"); // 12
        imagePaths.addElement("/womenmobster.png"); // 13
        imagePaths.addElement("/mobsterboss.png"); // 14
        imagePaths.addElement("/Boss.png"); // 15
        imagePaths.addElement("/bullet1.png"); // 16
        imagePaths.addElement("/life.png"); // 17
        // The ranking is loaded once, here. A missing, empty or short store is replaced by five
        // blank entries and saved at once.
        loadScores();
    }

    /**
     * Must run before loadLevel, whose camera start uses screenHeight2. It also resets score and
     * the life-bonus step for a new game.
     */
    public void initView() {
        screenWidth2 = GameView.screenWidth;
        screenHeight2 = GameView.screenHeight;
        centerX2 = screenWidth2 / 2;
        centerY2 = screenHeight2 / 2;
        score = 0;
        health = 10;
        lastScoreStep = 0;
        // Rows needed to cover the screen plus a margin. For a 208 px screen it is 208 / 16 + 2 =
        // 15, and drawMap draws visibleRows - 1 = 14 rows, 224 px, so a partly scrolled row is
        // still filled.
        visibleRows = screenHeight2 / tileSize + 2;
        levelTitle = new StringBuffer();
    }

    public void loadLevel(int levelNum) {
        level = levelNum;
        // Frees every NPC slot; refreshStage refills the slots from the new object list as rows
        // come into view.
        for (int i = npcs.length - 1; i >= 0; i--) {
            npcs[i][2] = 0;
        }
        // Replaces tileMap and the object list; mapHeight is only valid after this call, so the
        // camera and occupancy setup must follow it.
        loadStage(level);
        // The camera starts on the bottom of the map. For example, 70 rows make 1120 px, and with
        // a 208 px screen cameraY is 912, so rows 57 to 69 are visible.
        cameraRow = mapHeight;
        cameraY = mapHeight * tileSize - screenHeight2;
        // Clears occupancy over the loaded rows before marking each object, so marks left from the
        // previous level don't block this level's NPCs.
        for (int i = mapHeight - 1; i >= 0; i--) {
            for (int j = 7; j >= 0; j--) {
                tileOccupy[i][j] = 0;
            }
        }
        // Walks the filled tail of enemies, putting every object in dormant state 0 and marking
        // its cell with index + 1. Each event row must lie in 0..69 and each column in 0..7, the
        // bounds of tileOccupy.
        for (int i = enemies.length - 1; i >= enemies.length - enemyCount; i--) {
            enemies[i][3] = 0;
            tileOccupy[enemies[i][1]][enemies[i][0]] = i + 1;
        }
        // Health refills at every level start, while score and lastScoreStep carry over.
        health = 10;
        // The player starts 52 px from the left and 36 px above the map bottom, e.g. y 1084 on a
        // 1120 px map. 52 mod 16 is 4, so the player starts straddling columns 3 and 4.
        playerX = 52;
        playerY = (mapHeight * tileSize) - 36;
        playerState = 0;
        facing = 1;
        animFrame = 0;
        blinkFrame = 0;
        fireDelay = 0;
        stageLoaded = false;
        weaponType = 0;
        damagePerHit = 1;
        frameCount = 0;
        powerUpEndFrame = 0;
        bonusContact = 0;
        pigMoving = 0;
        // With twelve objects this is 38. Both bounds start wide, and the first refreshStage,
        // forced by needRedraw, narrows them.
        firstEnemy = enemies.length - Math.min(enemies.length, enemyCount);
        lastEnemy = enemies.length - 1;
        // Forces refreshStage on the first playing frame so the objects already on screen are
        // activated before anything is drawn.
        needRedraw = true;
        levelTitle.delete(0, levelTitle.length());
        levelTitle.append("第 ").append(level).append(" 关");
        stateTimer = 0;
        // A level number past the last stage skips play and goes straight to the win screen.
        if (level > bonusLevel) {
            nextState = STATE_STAGE_WIN;
        } else {
            nextState = STATE_FLASH_IN;
        }
        skipDirectionPick = 0;
        // Every slot chases again in the new level; refreshStage also clears this flag for types
        // 3, 7 and 9 when they spawn.
        for (int i = 0; i < 10; i++) {
            npcDone[i] = 0;
        }
        // Clearing only the direction field frees each slot, because fireBullet and
        // fireEnemyBullet look for direction 0.
        for (int i = playerBullets.length - 1; i >= 0; i--) {
            playerBullets[i][2] = 0;
        }
        for (int i = enemyBullets.length - 1; i >= 0; i--) {
            enemyBullets[i][2] = 0;
        }
    }

    /**
     * Fields are taken in the same order as imagePaths lists the files. imgIcon is index 16 and
     * imgLife index 17.
     */
    public void attach(GameView gv) {
        // Every draw method goes through canvas, so attach must run before render.
        canvas = gv;
        imgMap = canvas.nextSprite();
        imgPlayer = canvas.nextSprite();
        imgEnemy = canvas.nextSprite();
        imgGoods = canvas.nextSprite();
        imgSurface = canvas.nextSprite();
        imgBullet = canvas.nextSprite();
        imgSplash = canvas.nextSprite();
        imgFont = canvas.nextSprite();
        imgMobster = canvas.nextSprite();
        imgPig = canvas.nextSprite();
        imgFatman = canvas.nextSprite();
        imgThief = canvas.nextSprite();
        imgWineBag = canvas.nextSprite();
        imgWomenMobster = canvas.nextSprite();
        imgBoss = canvas.nextSprite();
        imgBoss2 = canvas.nextSprite();
        imgIcon = canvas.nextSprite();
        imgLife = canvas.nextSprite();
    }

    /**
     * Reads the 50-byte table from record 1 into rankNames and scoreValues. Every failure path
     * blanks all five entries and calls saveScores, so the store exists after the first run.
     */
    public void loadScores() {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        byte[] buffer = null;
        RecordStore rs = null;
        try {
            // With createIfNecessary false, this throws RecordStoreNotFoundException, a
            // RecordStoreException, on the first run, which sends control to the reset in the
            // catch.
            rs = RecordStore.openRecordStore(storeName, false);
            if (rs.getNumRecords() == 0) {
                // closed first, so that saveScores can delete the store
                rs.closeRecordStore();
                // Zeroing only the first byte of each name is enough, since drawScoreBoard stops
                // at the first 0 byte.
                rankNames[0][0] = 0;
                scoreValues[0] = 0;
                rankNames[1][0] = 0;
                scoreValues[1] = 0;
                rankNames[2][0] = 0;
                scoreValues[2] = 0;
                rankNames[3][0] = 0;
                scoreValues[3] = 0;
                rankNames[4][0] = 0;
                scoreValues[4] = 0;
                saveScores();
                return;
            }
            // Record 1 holds the whole table. It is copied into buffer, and the store is closed
            // before parsing begins.
            buffer = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ce) {
                }
            }
            rankNames[0][0] = 0;
            scoreValues[0] = 0;
            rankNames[1][0] = 0;
            scoreValues[1] = 0;
            rankNames[2][0] = 0;
            scoreValues[2] = 0;
            rankNames[3][0] = 0;
            scoreValues[3] = 0;
            rankNames[4][0] = 0;
            scoreValues[4] = 0;
            saveScores();
            return;
        }
        bais = new ByteArrayInputStream(buffer);
        dis = new DataInputStream(bais);
        try {
            for (int i = 0; i < 5; i++) {
                // Each entry is 6 name bytes followed by a 4-byte big-endian int, 10 bytes in all,
                // so the record is 50 bytes. A shorter record makes readInt throw EOFException, an
                // IOException, which resets the table.
                dis.read(rankNames[i], 0, 6);
                scoreValues[i] = dis.readInt();
            }
        } catch (IOException io) {
            rankNames[0][0] = 0;
            scoreValues[0] = 0;
            rankNames[1][0] = 0;
            scoreValues[1] = 0;
            rankNames[2][0] = 0;
            scoreValues[2] = 0;
            rankNames[3][0] = 0;
            scoreValues[3] = 0;
            rankNames[4][0] = 0;
            scoreValues[4] = 0;
            saveScores();
            return;
        }
        buffer = null;
        bais = null;
        dis = null;
        buffer = null;
    }

    /**
     * Serialises the table and replaces the store in three steps: delete it, ignoring the error
     * when it doesn't exist; create it again; and add the bytes as its only record. Any error
     * abandons the save without a message.
     */
    public void saveScores() {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] data = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            for (int i = 0; i < 5; i++) {
                // Uses the same 10-byte entry layout that loadScores reads back.
                dos.write(rankNames[i], 0, 6);
                dos.writeInt(scoreValues[i]);
            }
        } catch (IOException io) {
            return;
        }
        data = baos.toByteArray();
        try {
            // Deleting first keeps exactly one record and makes the new record ID 1, the ID
            // loadScores asks for.
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException rse) {
        }
        try {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            try {
                recordStore.addRecord(data, 0, data.length);
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException rse) {
            return;
        }
        data = null;
        baos = null;
        dos = null;
        data = null;
    }

    /**
     * Inserts score before the first entry it strictly beats, pushing the lower entries down and
     * dropping the last. For example, 900, 700, 500, 300, 100 with score 600 becomes 900, 700,
     * 600, 500, 300. A tie goes below the equal entry.
     */
    private void insertScore() {
        for (int i = 0; i < 5; i++) {
            if (score > scoreValues[i]) {
                // Shifts from the bottom up, so no row is overwritten before it has been copied
                // down.
                for (int k = 4; k > i; k--) {
                    scoreValues[k] = scoreValues[k - 1];
                    for (int j = 0; j < 6; j++) {
                        rankNames[k][j] = rankNames[k - 1][j];
                    }
                }
                scoreValues[i] = score;
                // Copies nameLength glyph bytes, each a cursor value + 1, then zero-fills the rest
                // of the 6-byte row to end the name.
                for (int n = 0; n < nameLength; n++) {
                    rankNames[i][n] = nameChars[n];
                }
                for (int p = nameLength; p < 6; p++) {
                    rankNames[i][p] = 0;
                }
                // The store is written only when a rank actually changed.
                saveScores();
                break;
            }
        }
        // Both outcomes end on the ranking screen.
        stateTimer = 0;
        nextState = STATE_RANKING;
    }

    /**
     * canvas is null until attach, and this hook may run before attach.
     */
    public void onPause() {
        if (canvas != null)
            canvas.clearPool();
    }

    /**
     * Only sets fields. Movement, firing and the state animations happen in render, and each state
     * ignores keys outside the cases listed for it.
     */
    public void onKey(int key) {
        switch (nextState) {
            case STATE_FLASH_IN:
                // Keys during frames 11 to 29 jump to frame 29, so the next render shows the title
                // once more and starts play. The shutter frames, up to frame 10, can't be skipped.
                if (stateTimer > 10 && stateTimer < 30) {
                    stateTimer = 29; // 跳過關卡顯示
                }
                break;
            case STATE_PLAYING:
                // Each direction key acts only from state 0, so while fire is held (state 2) the
                // player can neither turn nor walk until a key release.
                switch (key) {
                    case keyUpCode:
                    case Canvas.KEY_NUM2: {
                        if (playerState == 0) {
                            playerState = 1;
                            if (facing != dirUp) {
                                facing = dirUp;
                                animFrame = 0;
                            }
                        }
                    }
                        break;
                    case keyDownCode:
                    case Canvas.KEY_NUM8: {
                        if (playerState == 0) {
                            playerState = 1;
                            if (facing != dirDown) {
                                if (facing != dirUp) {
                                    animFrame = 0;
                                }
                                facing = dirDown;
                            }
                        }
                    }
                        break;
                    case keyLeftCode:
                    case Canvas.KEY_NUM4: {
                        if (playerState == 0) {
                            playerState = 1;
                            if (facing != dirLeft) {
                                facing = dirLeft;
                                animFrame = 0;
                            }
                        }
                    }
                        break;
                    case keyRightCode:
                    case Canvas.KEY_NUM6: {
                        if (playerState == 0) {
                            playerState = 1;
                            if (facing != dirRight) {
                                facing = dirRight;
                                animFrame = 0;
                            }
                        }
                    }
                        break;
                    // previousState records that the pause came from play before the state
                    // switches.
                    case keySoftLeftCode: // 暂停
                        stateTimer = 0;
                        previousState = nextState;
                        nextState = STATE_PAUSED;
                        break;

                    // Fire only starts from idle. firePressed then stays set until updatePlayer
                    // finishes a cooldown outside state 2.
                    case keyFireCode:
                    case keyBackCode:
                    case Canvas.KEY_NUM5: { // 开火
                        if (playerState == 0) {
                            playerState = 2;
                            if (!firePressed)
                                firePressed = true;
                        }
                    }
                        break;
                }

                break;
            case STATE_PAUSED:
                // Leaving pause in either direction resets partial code progress but keeps a
                // completed one (4), so finished codes are no longer matched.
                if (key == keySoftLeftCode) {
                    if (keyStepA != 4)
                        keyStepA = 0;
                    if (keyStepB != 4)
                        keyStepB = 0;
                    // 退出到菜单
                    stateTimer = 0;
                    pauseCursor = 0;
                    canvas.menu.selectContinue();
                    canvas.director.switchTo(this, canvas.menu);
                } else if (key == keySoftRightCode) {
                    if (keyStepA != 4)
                        keyStepA = 0;
                    if (keyStepB != 4)
                        keyStepB = 0;
                    // 继续游戏
                    stateTimer = 0;
                    nextState = STATE_PLAYING;
                } else {

                    // Every other key is fed to both sequences independently. For example, keys 3,
                    // 7, 3, 3 complete codeB, while codeA resets on the first 3 because it expects
                    // 1.
                    if (keyStepA != 4) {
                        // 检查是否匹配作弊码 A 的当前进度
                        if (key == codeA[keyStepA]) {
                            keyStepA++;
                            if (keyStepA == 4) {
                                // 20 is the value written, but any nonzero value turns off damage
                                // for the rest of the session.
                                invincible = 0x14;
                            }
                        } else {
                            // 输入错误，重置作弊码 A 进度
                            keyStepA = 0;
                        }
                    }
                    if (keyStepB != 4) {
                        // 检查是否匹配作弊码 B 的当前进度
                        if (key == codeB[keyStepB]) {
                            keyStepB++;
                            if (keyStepB == 4) {
                                invincible = 0x14;
                            }
                        } else {
                            // 输入错误，重置作弊码 B 进度
                            keyStepB = 0;
                        }
                    }
                    break;
                }
                break;
            case STATE_STAGE_CLEAR:
                // Frames 5 to 19 of the banner jump to 19, so the closing curtain starts on the
                // next render.
                if (stateTimer > 4 && stateTimer < 20) {
                    stateTimer = 19; // 跳过通关显示
                }
                break;
            case STATE_GAME_OVER:
                // During the banner, a key either goes straight to name entry, when the score
                // beats the lowest ranked score, or jumps to frame 19 so that render runs its
                // frame-20 check and the curtain.
                if (stateTimer > 4 && stateTimer < 20) {
                    if (score > scoreValues[scoreValues.length - 1]) {
                        stateTimer = 0;
                        nameCursor = 0;
                        nameLength = 0;
                        nextState = STATE_NAME_ENTRY;
                        canvas.menu.setLevel(level);
                        canvas.menu.continueFlag = 0;
                    } else
                        stateTimer = 19;
                }
                break;
            case STATE_NAME_ENTRY:
                nameKey(key);
                break;
            case STATE_RANKING:
                // Only the right soft key leaves the ranking, handing control back to the menu
                // screen.
                if (key == keySoftRightCode) {
                    stateTimer = 0;
                    pauseCursor = 0;
                    canvas.menu.selectRanking();
                    canvas.director.switchTo(this, canvas.menu);
                }
                break;
            // The same exit that render takes automatically at frame 30, but the left soft key can
            // trigger it from frame 4. The win screen opens only for a level past the last stage,
            // so level - 1 is the final stage number.
            case STATE_STAGE_WIN:
                switch (key) {
                    case keySoftLeftCode:
                        if (stateTimer > 3) {
                            canvas.menu.setLevel(level - 1);
                            canvas.menu.continueFlag = 0;
                            if (score > scoreValues[scoreValues.length - 1]) {
                                stateTimer = 0;
                                nameCursor = 0;
                                nameLength = 0;
                                nextState = STATE_NAME_ENTRY;
                            } else {
                                stateTimer = 0;
                                pauseCursor = 0;
                                nextState = STATE_RANKING;
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Any key release ends walking or firing, whichever key was released. State 4 is left alone,
     * so death can't be cancelled.
     */
    public void onKeyRelease(int key) {
        if (playerState == 1 || playerState == 2) {
            playerState = 0;
        }
    }

    /**
     * Edits the name over a 43-cell grid drawn by drawNameEntry. Rows 0 to 2 hold glyphs 0..25,
     * with only six in the third row; row 3 holds 26..35; row 4 holds 36..40 in its first five
     * columns and the delete and confirm cells in columns 8 and 9.
     */
    private void nameKey(int key) {
        // The right soft key submits whatever has been typed, even an empty name, which
        // insertScore stores as a blank row.
        switch (key) {
            // 结束输入
            case keySoftRightCode:
                insertScore();
                break;
            case keySoftLeftCode:
            case keyFireCode:
            case Canvas.KEY_NUM5:

                // Deleting from an empty name does nothing; otherwise the last byte is zeroed and
                // the length drops by one.
                if (nameCursor == 41) { // 删除光标
                    if (nameLength > 0) {
                        nameChars[nameLength - 1] = 0;
                        nameLength--;
                    }
                } else if (nameCursor == 42) { // ok光标
                    insertScore();
                } else {
                    // Stores the cursor plus one, so glyph 0 is kept as byte 1 and 0 stays the
                    // terminator.
                    nameChars[nameLength] = nameCursor;
                    nameChars[nameLength]++;
                    nameLength++;
                    // The sixth character submits at once, so nameLength never reaches 7 and
                    // nameChars stays in bounds.
                    if (nameLength == 6) {
                        insertScore();
                    }
                }
                break;
            case keyRightCode:
            case Canvas.KEY_NUM6: {
                // Right steps through the cells in index order and wraps from 42 to 0; left does
                // the reverse.
                nameCursor++;
                if (nameCursor > 42) {
                    nameCursor = 0;
                }
            }
                break;
            case keyLeftCode:
            case Canvas.KEY_NUM4: {
                if (nameCursor == 0) {
                    nameCursor = 42;

                } else {
                    nameCursor--;
                }
            }
                break;
            // Down moves to the same column one row lower and wraps from row 4 back to row 0.
            case keyDownCode:
            case Canvas.KEY_NUM8: {
                // 0..15 move down one row: 0..9 go to 10..19 and 10..15 go to 20..25. 16..19 have
                // no cell below in the short third row, so they go to 25.
                if (nameCursor < 0x10) {
                    nameCursor += 10;
                } else if (nameCursor < 0x14) {
                    nameCursor = 25;
                } else if (nameCursor < 0x1A) {
                    nameCursor += 6;
                } else if (nameCursor < 0x1F) {
                    nameCursor += 10;
                } else if (nameCursor < 0x22) {
                    nameCursor = 40;
                } else if (nameCursor < 0x24) {
                    nameCursor += 7;
                } else if (nameCursor < 0x29) {
                    nameCursor -= 36;
                } else {
                    nameCursor -= 33;
                }
            }
                break;
            case keyUpCode:
            case Canvas.KEY_NUM2: {

                // Up reverses down: 41 and 42 go to 34 and 35; 36..40 to 26..30; 32..35 to 25, the
                // last cell of the short row; 26..31 to 20..25; and 10..25 up one row.
                if (nameCursor > 40) {
                    nameCursor -= 7;
                } else if (nameCursor > 35) {
                    nameCursor -= 10;
                } else if (nameCursor > 0x1F) {
                    nameCursor = 25;
                } else if (nameCursor > 0x19) {
                    nameCursor -= 6;
                } else if (nameCursor > 9) {
                    nameCursor -= 10;
                } else if (nameCursor > 7) {
                    nameCursor += 0x21;
                } else if (nameCursor > 4) {
                    nameCursor = 40;
                } else {
                    nameCursor += 36;
                }
            }
                break;
        }
    }

    /**
     * Draws and advances one frame of the current state. All game time is counted in calls to this
     * method, through stateTimer and frameCount.
     */
    public void render() {
        switch (nextState) {

            case STATE_FLASH_IN:

                drawMap();
                drawHud();

                // Frames 0 to 9 draw two black bars from the top and bottom edges, each
                // screenHeight / 2 - 8 * t tall. On a 208 px screen that is 104 px at frame 0 and
                // 32 px at frame 9, so the map is uncovered from the middle outward.
                if (stateTimer < 10) {
                    canvas.graphics.setClip(0, 0, screenWidth2, screenHeight2);
                    canvas.graphics.setColor(0, 0, 0);

                    canvas.graphics.fillRect(0, 0, screenWidth2, (screenHeight2 / 2) - 8 * stateTimer);
                    canvas.graphics.fillRect(0, screenHeight2 - ((screenHeight2 / 2) - 8 * stateTimer), screenWidth2,
                            (screenHeight2 / 2) - 8 * stateTimer);

                } else if (stateTimer < 30) {
                    // 關卡顯示
                    canvas.graphics.setClip(0, 0, screenWidth2, screenHeight2);
                    // Frames 10 to 29 show the level title box over the map.
                    drawBox(centerX2 - 25, centerY2 - 15, 60, 30);
                    canvas.graphics.setColor(0x000000);
                    canvas.graphics.setFont(canvas.largeFont);
                    canvas.graphics.drawString(levelTitle.toString(), centerX2 - 17, centerY2 - 8, 0);
                }
                // 30 frames in all. Play then starts with stateTimer back at 0, so the player is
                // not invulnerable at the start.
                stateTimer++;
                if (stateTimer >= 30) {
                    stateTimer = 0;

                    nextState = STATE_PLAYING;
                }
                break;
            case STATE_PLAYING:

                // Activation runs before anything is drawn, so objects that just scrolled in
                // appear in this frame.
                if (needRedraw) {
                    refreshStage();
                }

                // 火力加强期间伤害翻倍
                if (powerUpEndFrame > frameCount) {
                    // Damage per weapon: types 0 and 2 deal 1, type 1 deals 2 and type 3 deals 4,
                    // and the power-up doubles each. Recomputing every frame makes a weapon change
                    // or the end of the power-up apply at once.
                    switch (weaponType) {
                        case 0:
                            damagePerHit = 2;
                            break;
                        case 1:
                            damagePerHit = 4;
                            break;
                        case 2:
                            damagePerHit = 2;
                            break;
                        case 3:
                            damagePerHit = 8;
                            break;
                    }
                } else {
                    switch (weaponType) {
                        case 0:
                            damagePerHit = 1;
                            break;
                        case 1:
                            damagePerHit = 2;
                            break;
                        case 2:
                            damagePerHit = 1;
                            break;
                        case 3:
                            damagePerHit = 4;
                            break;
                    }
                }

                // Order matters. The map is the background. updateEnemies draws and moves enemies
                // and NPCs, and may hurt the player through checkMove. updatePlayer then draws and
                // moves the player and fires. Bullets move and hit after both, and the HUD panel
                // is drawn last.
                drawMap();
                updateEnemies();
                updatePlayer();
                drawPlayerBullets();
                drawEnemyBullets();
                drawHud();
                if (paused) {
                    stateTimer = 0;
                    nextState = STATE_PAUSED;
                }
                // Advanced only in play, so time spent paused doesn't use up the power-up.
                frameCount++;
                break;
            case STATE_PAUSED:

                // No map is drawn here. The pause box and bottom bar are drawn each frame, and the
                // title shows on frames 0 and 1 of a 4-frame cycle, so it blinks.
                canvas.graphics.setClip(0, 0, screenWidth2, screenHeight2);

                drawBox(centerX2 - 30, centerY2 - 15, 60, 30);
                canvas.graphics.setColor(0x000000);
                canvas.graphics.setFont(canvas.largeFont);
                if (stateTimer < 2) {
                    canvas.graphics.drawString("\u6682\u505c", centerX2 - 15, centerY2 - 8, 0);
                }
                canvas.graphics.setFont(canvas.smallFont);
                drawBox(-2, screenHeight2 - 21, screenWidth2 + 4, 20);
                canvas.graphics.setColor(0x000000);
                canvas.graphics.drawString("\u7ee7\u7eed", screenWidth2 - 28, screenHeight2 - 15, 0);
                canvas.graphics.drawString("\u9000\u51fa", 4, screenHeight2 - 15, 0);
                stateTimer = (stateTimer + 1) % 4;
                paused = false;

                break;
            case STATE_STAGE_CLEAR:

                // 绘制关卡完成
                canvas.graphics.setClip(0, 0, screenWidth2, screenHeight2);

                // Frames 0 and 1 grow an orange bar, and frames 2 to 19 show the banner. Frames 20
                // to 29 close black curtains from both sides at 14 px per frame, e.g. 70 px each
                // at frame 25.
                if (stateTimer < 2) {
                    canvas.graphics.setColor(220, 145, 50); // 亮橙色
                    canvas.graphics.fillRoundRect(centerX2 - 25, centerY2 - stateTimer * 5, 50, 5 + 5 * stateTimer, 4,
                            4);
                } else if (stateTimer < 20) {
                    drawBox(centerX2 - 26, centerY2 - 15, 60, 30);
                    canvas.graphics.setColor(0);
                    canvas.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                    canvas.graphics.drawString("过关", centerX2 - 10, centerY2 - 8, 0);
                } else if (stateTimer < 30) {
                    // 左右合拢的黑幕
                    canvas.graphics.setClip(0, 0, screenWidth2, screenHeight2);
                    canvas.graphics.setColor(0, 0, 0);
                    canvas.graphics.fillRect(0, 0, 14 * (stateTimer - 20), screenHeight2);
                    canvas.graphics.fillRect(screenWidth2 - 14 * (stateTimer - 20), 0, 14 * (stateTimer - 20),
                            screenHeight2);
                }
                stateTimer++;

                // After 30 frames the next level loads. loadLevel resets stateTimer and chooses
                // the flash-in or, past the last stage, the win screen.
                if (stateTimer >= 30) {
                    level++;
                    canvas.menu.setLevel(level);
                    loadLevel(level);
                }
                break;
            case STATE_GAME_OVER:

                // 绘制游戏结束
                canvas.graphics.setClip(0, 0, screenWidth2, screenHeight2);

                // Frames 0 and 1 grow an orange bar and frames 2 to 19 show the banner; frame 20
                // is the decision frame.
                if (stateTimer < 2) {
                    canvas.graphics.setColor(220, 145, 50); // 亮橙色
                    canvas.graphics.fillRoundRect(centerX2 - CONST_40, centerY2 - stateTimer * 3, 80, 6 + 6 * stateTimer,
                            4, 4);
                } else if (stateTimer < 20) {
                    drawBox(centerX2 - 35, centerY2 - 15, 80, 30);
                    canvas.graphics.setColor(0);
                    canvas.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                    canvas.graphics.drawString("游戏结束", centerX2 - 25, centerY2 - 8, 0);
                } else if (stateTimer == 20) {
                    // A score above the lowest rank goes to name entry here. Otherwise the
                    // curtains close from all four sides, at 10 px horizontally and 12 px
                    // vertically per frame, until frame 30 opens the ranking.
                    canvas.menu.setLevel(level);
                    canvas.menu.continueFlag = 0;
                    if (score > scoreValues[scoreValues.length - 1]) {
                        stateTimer = 0;
                        nameCursor = 0;
                        nameLength = 0;
                        nextState = STATE_NAME_ENTRY;
                    }
                } else if (stateTimer < 30) {
                    canvas.graphics.setClip(0, 0, screenWidth2, screenHeight2);
                    canvas.graphics.setColor(0, 0, 0);
                    canvas.graphics.fillRect(0, 0, (stateTimer - 20) * 10, screenHeight2);
                    canvas.graphics.fillRect(screenWidth2 - (stateTimer - 20) * 10, 0, (stateTimer - 20) * 10,
                            screenHeight2);
                    canvas.graphics.fillRect(0, 0, screenWidth2, (stateTimer - 20) * 12);
                    canvas.graphics.fillRect(0, screenHeight2 - (stateTimer - 20) * 12, screenWidth2, (stateTimer - 20) * 12);

                }

                stateTimer++;

                if (stateTimer >= 30) {
                    stateTimer = 0;

                    pauseCursor = 0;

                    nextState = STATE_RANKING;
                }
                break;
            case STATE_RANKING:

                if (stateTimer == 0) {
                    drawScoreBoard();
                }

                break;
            case STATE_NAME_ENTRY:
                if (stateTimer == 0) {
                    stateTimer++;
                }
                drawNameEntry();
                break;
            case STATE_STAGE_WIN:

                // 绘制通关成功
                if (stateTimer < 30) {
                    // Frames 0 to 29 repaint the win screen, and frame 30 leaves it automatically.
                    canvas.graphics.setClip(0, 0, screenWidth2, screenHeight2);
                    canvas.graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                    canvas.graphics.setColor(255, 255, 255);
                    canvas.graphics.setFont(canvas.largeFont);
                    graphics.drawString("游戏通关", GameView.screenWidth / 2 - canvas.smallFont.stringWidth("游戏通关") / 2 - 4,
                            GameView.screenHeight / 2 - 8, 20);
                    canvas.graphics.setColor(255, 255, 255);
                    canvas.graphics.setFont(canvas.smallFont);
                    canvas.graphics.drawString("退出", 4, screenHeight2 - 15, 0);
                }
                stateTimer++;

                // The same exit as the left soft key in onKey: name entry for a ranking score, the
                // ranking otherwise.
                if (stateTimer >= 30) {
                    canvas.menu.setLevel(level - 1);
                    canvas.menu.continueFlag = 0;
                    if (score > scoreValues[scoreValues.length - 1]) {
                        stateTimer = 0;
                        nameCursor = 0;
                        nameLength = 0;
                        nextState = STATE_NAME_ENTRY;
                    } else {
                        stateTimer = 0;
                        pauseCursor = 0;
                        nextState = STATE_RANKING;
                    }
                }
                break;
        }
    }

    /**
     * Paints the ranking over a black screen: the title and headers with fonts, then for each of
     * the five rows a two-glyph rank, the score and the name from the font strip.
     */
    private void drawScoreBoard() {
        canvas.graphics.setColor(0x000000);
        canvas.graphics.setClip(0, 0, screenWidth2, screenHeight2);
        canvas.graphics.fillRect(0, 0, screenWidth2, screenHeight2);
        canvas.graphics.setColor(0xFF0000);
        canvas.graphics.setFont(canvas.largeFont);
        canvas.graphics.drawString("排      行      榜", centerX2 - canvas.largeFont.stringWidth("排      行      榜") / 2, CONST_60 - 50,
                20);
        canvas.graphics.setColor(255, 255, 255);
        canvas.graphics.setFont(canvas.smallFont);
        canvas.graphics.drawString("名次", centerX2 - canvas.smallFont.stringWidth("名次") / 2 - 70, CONST_60 - 20,
                20);
        canvas.graphics.drawString("玩家", centerX2 - canvas.smallFont.stringWidth("名次") / 2, CONST_60 - 20, 20);
        canvas.graphics.drawString("得分", centerX2 - canvas.smallFont.stringWidth("名次") / 2 + 70, CONST_60
                - 20, 20);
        canvas.graphics.setFont(canvas.largeFont);
        canvas.graphics.setColor(0xFFFFFF);
        canvas.graphics.drawString("返回", screenWidth2 - canvas.smallFont.stringWidth("返回") - 10, screenHeight2 - 12 - 6,
                20);
        // Rows sit 25 px apart, starting at y 65.
        for (int i = 0; i < 5; i++) { // 显示每个排名条目
            // Glyph 26 followed by glyph 27 + i forms the rank. These are the glyphs drawNumber
            // uses for digit 0 and digit i + 1, so the ranks read 01 to 05.
            canvas.drawSprite(8, CONST_60 - 20 + (i + 1) * 25, 10, 10, 10 * 26, 0, imgFont);
            // 名次数字
            canvas.drawSprite(18, CONST_60 - 20 + (i + 1) * 25, 10, 10, 10 * (27 + i), 0, imgFont);
            // 绘制分数值
            drawNumber(scoreValues[i], 159, CONST_60 - 20 + (i + 1) * 25, 0);
            // 绘制玩家名字字符
            for (int j = 0; j < 6 && rankNames[i][j] != 0; j++) {
                // Stored bytes are glyph index + 1, so one is subtracted for the sheet offset. The
                // loop stops at the first 0 byte or after six bytes.
                canvas.drawSprite(60 + 10 * j, CONST_60 - 20 + (i + 1) * 25, 10, 10, (rankNames[i][j] - 1) * 10, 0, imgFont);
            }
        }
    }

    /**
     * Draws the 48 px panel to the right of the 128 px playfield, then the level, the score, the
     * health bar, the blinking life icon, and the current weapon's icon and ammo ticks.
     */
    private void drawHud() {
        // 右侧信息栏
        canvas.drawSprite(128, 0, 48, 208, 0, 0, imgSurface);
        // 显示关卡号
        canvas.graphics.setColor(255, 255, 0);
        canvas.graphics.setFont(canvas.smallFont);
        // Each number is drawn twice, 1 px apart, which thickens the text.
        canvas.graphics.drawString(level + "", 162, 47, 20);
        canvas.graphics.drawString(level + "", 163, 47, 20);
        // 绘制分数
        canvas.graphics.drawString(score + "", 140, 31, 20);
        canvas.graphics.drawString(score + "", 141, 31, 20);
        // 绘制生命值条
        canvas.graphics.setColor(255, 0, 0);
        // The bar grows up from y 171 at 7 px per health point: health 10 fills y 101 to 171 and
        // health 3 fills y 150 to 171.
        canvas.graphics.fillRect(138, 171 - health * 7, 7, health * 7);
        if (blinkToggle == 0)
            blinkToggle = 1;
        else {
            blinkToggle = 0;
        }
        if (blinkToggle == 0) {
            canvas.drawSprite(137, 81, 9, 8, 0, 0, imgLife);
        } else {
            canvas.drawSprite(139, 81, 5, 8, 9, 0, imgLife);
        }
        // 绘制弹药计数
        switch (weaponType) {
            // The default gun shows a fixed 24 ticks drawn downward from y 101. The other weapons
            // draw one 3 px tick per round upward from y 169, so 24 flame rounds reach y 100.
            case 0:
                for (int i = 0; i < 24; i++) {
                    canvas.drawSprite(157, 101 + i * 3, 10, 3, 0, 0, imgBullet);
                }
                canvas.drawSprite(158, 79, 10, 10, 10, 0, imgIcon);
                break;
            case 1:
                for (int i = 0; i < grenadeAmmo; i++) {
                    canvas.drawSprite(157, 169 - i * 3, 10, 3, 0, 0, imgBullet);
                }
                canvas.drawSprite(158, 79, 10, 10, 20, 0, imgIcon);
                break;
            case 2:
                for (int i = 0; i < flameAmmo; i++) {
                    canvas.drawSprite(157, 169 - i * 3, 10, 3, 0, 0, imgBullet);
                }
                canvas.drawSprite(158, 79, 10, 10, 30, 0, imgIcon);
                break;
            case 3:
                for (int i = 0; i < missileAmmo; i++) {
                    canvas.drawSprite(157, 169 - i * 3, 10, 3, 0, 0, imgBullet);
                }
                canvas.drawSprite(158, 79, 10, 10, 0, 0, imgIcon);
                break;
        }
    }

    /**
     * Lays out the 43 glyph cells on a 15 px grid from (18, 95) and marks the cursor cell with the
     * glyph's second sheet row. It then shows the typed name at y 65, with a cursor glyph and a
     * strip under each free position.
     */
    private void drawNameEntry() {
        canvas.graphics.setColor(0x000000);
        canvas.graphics.setClip(0, 0, screenWidth2, screenHeight2);
        canvas.graphics.fillRect(0, 0, screenWidth2, screenHeight2);
        int titleY = 65 - 35;
        int baseX = 18;
        int baseY = 95;
        int nameX = 50;
        int nameY = 65;
        canvas.graphics.setColor(255, 255, 255);
        // 标题
        canvas.graphics.setFont(canvas.largeFont);
        String tmp = "请输入您的名字";
        graphics.drawString(tmp, centerX2 - canvas.largeFont.stringWidth(tmp) / 2, titleY, 20);
        // 字符网格
        for (int i = 0; i < 26; i++) {
            // Glyphs 0 to 25 occupy cells 0 to 25, ten per row, so the third row ends after six.
            canvas.drawSprite(baseX + (i % 10) * 15, baseY + (i / 10) * 15, 10, 10, 10 * i, 0, imgFont);
        }
        // Shifting by 4 starts glyph 26 at cell 30, the first cell of row 3; glyphs 36 to 40 fall
        // in cells 40 to 44, row 4 columns 0 to 4.
        for (int i = 26; i < 41; i++) {
            canvas.drawSprite(baseX + ((i + 4) % 10) * 15, baseY + ((i + 4) / 10) * 15, 10, 10, 10 * i, 0, imgFont);
        }
        // Shifting by 7 puts the delete and confirm glyphs in cells 48 and 49, columns 8 and 9 of
        // row 4.
        for (int i = 41; i < 43; i++) {
            canvas.drawSprite(baseX + ((i + 7) % 10) * 15, baseY + ((i + 7) / 10) * 15, 10, 10, 10 * i, 0, imgFont);
        }
        // 选择光标
        tempValue = nameCursor;
        // Applies the same shifts to the cursor. For example, cursor 30 becomes cell 34, row 3
        // column 4, drawn at x 78, y 140.
        if (tempValue >= 41)
            tempValue += 7;
        else if (tempValue >= 26)
            tempValue += 4;
        canvas.drawSprite(baseX + (tempValue % 10) * 15, baseY + (tempValue / 10) * 15, 10, 10, 10 * nameCursor, 10,
                imgFont);
        // 名字字符
        for (int i = 0; i < nameLength; i++) {
            // Typed bytes are glyph index + 1, hence the subtraction.
            canvas.drawSprite(nameX + i * 15, nameY, 10, 10, 10 * (nameChars[i] - 1), 0, imgFont);
        }
        // Glyph 43 marks the next typing position; the loop after it reuses a 1 px slice of the
        // same glyph at the bottom of each later position.
        canvas.drawSprite(nameX + nameLength * 15, nameY, 10, 10, 10 * 43, 0, imgFont);
        // 名字下划线
        for (int i = nameLength + 1; i < 6; i++) {
            canvas.drawSprite(nameX + i * 15, nameY + 10 - 1, 10, 1, 10 * 43, 0, imgFont);
        }
        // 显示确定和退出提示
        graphics.drawString(STR_OK, 8, screenHeight2 - 23 - 2, 20);
        graphics.drawString(STR_EXIT, screenWidth2 - canvas.largeFont.stringWidth("确认") - 6, screenHeight2 - 23 - 2,
                20);
    }

    /**
     * Draws value right-aligned, with its last digit at x and one 10 px digit glyph (26 + digit)
     * per place moving left. It returns the x just left of the leading digit, minus 2. For
     * example, 345 at 159 draws at 159, 149 and 139 and returns 137.
     */
    private int drawNumber(int value, int x, int y, int srcY) {
        int count = 0; // 数字图片位数
        do {
            // The do-while draws one glyph even for 0.
            canvas.drawSprite(x - count * 10, y, 10, 10, (26 + value % 10) * 10, srcY, imgFont);
            value = value / 10;
            count++;
        } while (value > 0);
        return x - 10 * count + 10 - 2;
    }

    /**
     * Counts digits the same way as drawNumber but at a 7 px pitch, without drawing. For example,
     * 345 at x gives x - 21 + 7 - 2, that is x - 16.
     */
    private int numberOffsetX(int value, int x, int unused) {
        int count = 0; // 数字位数
        do {
            value = value / 10;
            count++;
        } while (value > 0);
        return x - 7 * count + 7 - 2;
    }

    /**
     * Draws the visible map rows from the bottom up. Each tile id selects a 16 px cell in an
     * 8-column sheet.
     */
    private void drawMap() {
        // i is a 1-based row, so row i draws tileMap[i - 1]; rows outside 1..mapHeight, above the
        // map top, are skipped.
        for (int i = cameraRow; i >= cameraRow - visibleRows + 2; i--) {
            if (i <= mapHeight && i >= 1) {
                for (int j = 7; j >= 0; j--) {
                    // Ids below 56 address the sheet directly. For example, id 19 is column 3, row
                    // 2, at source (48, 32).
                    if (tileMap[i - 1][j] < 56) {
                        canvas.drawSprite(j * tileSize, (i - 1) * tileSize - cameraY, tileSize, tileSize,
                                (tileMap[i - 1][j] % 8) * tileSize, ((tileMap[i - 1][j]) / 8) * tileSize, imgMap);
                    }
                    // 编号 56 及以上的瓦片使用翻转绘制
                    else {
                        // Ids from 56 upward reuse the cell of id - 56 and pass the image width as
                        // an extra argument. For example, id 60 uses source (64, 0).
                        canvas.drawSprite(j * tileSize, (i - 1) * tileSize - cameraY, tileSize, tileSize,
                                ((tileMap[i - 1][j] - 56) % 8) * tileSize, ((tileMap[i - 1][j] - 56) / 8) * tileSize,
                                imgMap, imgMap.getWidth());
                    }
                }
            }
        }
    }

    /**
     * For each live slot it draws the bullet and tests for a hit at the drawn position. It then
     * either advances and ages the bullet, or shows a splash and frees the slot.
     */
    private void drawPlayerBullets() {
        for (int i = playerBullets.length - 1; i >= 0; i--) {
            if (playerBullets[i][2] != 0) {
                // Types 0 to 2 are a 4 px black dot with a 2 px yellow core; type 3 uses a sprite
                // from the splash sheet.
                if (playerBullets[i][4] <= 2) {
                    canvas.graphics.setColor(0x000000);
                    canvas.graphics.setClip(playerBullets[i][0], playerBullets[i][1] - cameraY, 4, 4);
                    canvas.graphics.fillArc(playerBullets[i][0], playerBullets[i][1] - cameraY, 4, 4, 0, 360);
                    canvas.graphics.setColor(0xFFF564);
                    canvas.graphics.fillRect(playerBullets[i][0] + 1, playerBullets[i][1] - cameraY + 1, 2, 2);
                }
                else if (playerBullets[i][4] == 3) {
                    canvas.drawSprite(playerBullets[i][0], playerBullets[i][1] - cameraY, 4, 4, 4, 2, imgSplash);
                }
                // The hit test runs before the move, so a bullet first checks the spot where it
                // was just drawn, and a bullet spawned on top of a target hits in its first frame.
                if (hitTest(playerBullets[i][0], playerBullets[i][1], playerBullets[i][2], playerBullets[i][4]) == 0) {
                    switch (playerBullets[i][2]) {
                        case 1: // 上
                        {
                            playerBullets[i][1] -= bulletSpeeds[playerBullets[i][4]];
                        }
                            break;
                        case 2: // 下
                        {
                            playerBullets[i][1] += bulletSpeeds[playerBullets[i][4]];
                        }
                            break;
                        case 3: // 左
                        {
                            playerBullets[i][0] -= bulletSpeeds[playerBullets[i][4]];
                        }
                            break;
                        case 4: // 右
                        {
                            playerBullets[i][0] += bulletSpeeds[playerBullets[i][4]];
                        }
                            break;
                        case 5: // 左下
                        {
                            playerBullets[i][0] -= bulletSpeeds[playerBullets[i][4]];
                            playerBullets[i][1] += bulletSpeeds[playerBullets[i][4]];
                        }
                            break;
                        case 6: // 右下
                        {
                            playerBullets[i][0] += bulletSpeeds[playerBullets[i][4]];
                            playerBullets[i][1] += bulletSpeeds[playerBullets[i][4]];
                        }
                            break;
                        case 7: // 左上
                        {
                            playerBullets[i][0] -= bulletSpeeds[playerBullets[i][4]];
                            playerBullets[i][1] -= bulletSpeeds[playerBullets[i][4]];
                        }
                            break;
                        case 8: // 右上
                        {
                            playerBullets[i][0] += bulletSpeeds[playerBullets[i][4]];
                            playerBullets[i][1] -= bulletSpeeds[playerBullets[i][4]];
                        }
                            break;
                    }
                    // Range is lifetime times speed: a type 0 bullet flies 6 frames at 8 px, 48
                    // px, and a type 3 bullet flies 10 frames, 80 px.
                    playerBullets[i][3]++;
                    tempValue = bulletFrames[playerBullets[i][4]];
                    if (playerBullets[i][3] >= tempValue) {
                        // 子弹飞行结束
                        playerBullets[i][2] = 0;
                        playerBullets[i][3] = 0;
                    }
                } else {
                    // 击中目标，绘制击中效果
                    drawHitEffect(playerBullets[i][0], playerBullets[i][1] - cameraY, playerBullets[i][2]);
                    playerBullets[i][2] = 0;
                    playerBullets[i][3] = 0;
                }
            }
        }
    }

    /**
     * Draws the player and handles firing, then applies the frame's movement, pickups and damage,
     * and finally counts down stateTimer.
     */
    private void updatePlayer() {
        // 受伤无敌期间隔帧闪烁
        if (stateTimer == 0 || stateTimer % 3 != 0) {
            // The enclosing test skips drawing on frames where stateTimer is a positive multiple
            // of 3, e.g. 9, 6 and 3 after a hit sets 10. Idle and firing share this branch; only
            // the up facing has a separate firing frame.
            switch (playerState) {
                case 0:
                case 2:// 攻击
                    switch (facing) {
                        case dirUp:
                            drawShadow(playerX + 3, playerY - cameraY + 17 - 5, 13, 5);
                            if (playerState == 0) {
                                canvas.drawSprite(playerX + 2, playerY - cameraY - 5, 16, 20, 55 + 16 + 16, 0,
                                        imgPlayer);
                            } else if (playerState == 2) {
                                canvas.drawSprite(playerX + 2, playerY - cameraY - 5, 16, 20, 55, 0, imgPlayer);
                            }
                            break;
                        case dirDown:

                            drawShadow(playerX + 3, playerY - cameraY + 17 - 5, 13, 5);
                            canvas.drawSprite(playerX + 3, playerY - cameraY - 5, 14, 20, 14 * 1 + 13, 0, imgPlayer);
                            break;
                        case dirLeft:

                            drawShadow(playerX + 3, playerY - cameraY + 18 - 7, 14, 5);
                            canvas.drawSprite(playerX + 3, playerY - cameraY - 5, 14, 20, 0, 0, imgPlayer);
                            break;
                        case dirRight:

                            drawShadow(playerX + 3, playerY - cameraY + 18 - 7, 14, 5);
                            // The right facing reuses the left frame with the image width passed,
                            // as every right-facing sprite in this file does.
                            canvas.drawSprite(playerX + 3, playerY - cameraY - 5, 14, 20, 0, 0, imgPlayer, imgPlayer.getWidth());
                            break;
                    }
                    break;
                // Walking alternates two frames per facing, chosen by blinkFrame.
                case 1:
                    switch (facing) {
                        case dirUp:

                            drawShadow(playerX + 3, playerY - cameraY + 17 - 5, 13, 5);
                            if (blinkFrame == 0) {
                                canvas.drawSprite(playerX + 2, playerY - cameraY - 5, 16, 20, 55, 0, imgPlayer);
                            } else {
                                canvas.drawSprite(playerX + 2, playerY - cameraY - 5, 16, 20, 71, 0, imgPlayer);
                            }
                            break;
                        case dirDown:

                            drawShadow(playerX + 3, playerY - cameraY + 17 - 5, 13, 5);
                            if (blinkFrame == 0) {
                                canvas.drawSprite(playerX + 3, playerY - cameraY - 5, 14, 20, 27, 0, imgPlayer);
                            } else {
                                canvas.drawSprite(playerX + 3, playerY - cameraY - 5, 14, 20, 41, 0, imgPlayer);
                            }
                            break;
                        case dirLeft:

                            drawShadow(playerX + 3, playerY - cameraY + 18 - 7, 14, 5);
                            if (blinkFrame == 0) {
                                canvas.drawSprite(playerX + 3, playerY - cameraY - 5, 14, 20, 0, 0, imgPlayer);
                            } else {
                                canvas.drawSprite(playerX + 3, playerY - cameraY - 5, 13, 20, 14 * 1, 0, imgPlayer);
                            }
                            break;
                        case dirRight:

                            drawShadow(playerX + 3, playerY - cameraY + 18 - 7, 14, 5);
                            if (blinkFrame == 0) {
                                canvas.drawSprite(playerX + 3, playerY - cameraY - 5, 14, 20, 0, 0, imgPlayer,
                                        imgPlayer.getWidth());
                            } else {
                                canvas.drawSprite(playerX + 3, playerY - cameraY - 5, 13, 20, 14 * 1, 0, imgPlayer,
                                        imgPlayer.getWidth());

                            }
                            break;
                    }
                    break;
                case 4:
                    // A dead player is drawn only once health is 0, using its own frame at sheet x
                    // 103.
                    if (health <= 0) {
                        drawShadow(playerX + 3, playerY - cameraY + 18 - 5, 14, 5);
                        canvas.drawSprite(playerX + 2, playerY - cameraY - 5, 16, 20, CONST_60 + 16 + 16 + 11, 0, imgPlayer);
                    }
                    break;
            }
        }
        // 检测攻击
        if (playerState != 2) {
            // Outside state 2, this either fires a shot still pending from firePressed when the
            // cooldown is 0, or advances the cooldown and clears firePressed when it reaches 4.
            if (firePressed && fireDelay == 0) {
                // Flame fires three bullets, the facing plus its two diagonals. For example, up
                // fires 1, 7 and 8 (up, up-left, up-right), and left fires 3, 5 and 7.
                if (weaponType == 2) {
                    // 三向散射
                    switch (facing) {
                        case dirUp:
                            for (int i = 0; i < 3; i++) {
                                switch (i) {
                                    case 0:
                                        fireBullet(1);
                                        break;
                                    case 1:
                                        fireBullet(7);
                                        break;
                                    case 2:
                                        fireBullet(8);
                                        break;
                                }
                            }
                            break;
                        case dirDown:
                            for (int i = 0; i < 3; i++) {
                                switch (i) {
                                    case 0:
                                        fireBullet(2);
                                        break;
                                    case 1:
                                        fireBullet(5);
                                        break;
                                    case 2:
                                        fireBullet(6);
                                        break;
                                }
                            }
                            break;
                        case dirLeft:
                            for (int i = 0; i < 3; i++) {
                                switch (i) {
                                    case 0:
                                        fireBullet(3);
                                        break;
                                    case 1:
                                        fireBullet(5);
                                        break;
                                    case 2:
                                        fireBullet(7);
                                        break;
                                }
                            }
                            break;
                        case dirRight:
                            for (int i = 0; i < 3; i++) {
                                switch (i) {
                                    case 0:
                                        fireBullet(4);
                                        break;
                                    case 1:
                                        fireBullet(6);
                                        break;
                                    case 2:
                                        fireBullet(8);
                                        break;
                                }
                            }
                            break;
                    }
                    // In this branch a three-way volley costs one round. When any weapon's ammo
                    // runs out, the player reverts to the default gun.
                    flameAmmo--;
                    if (flameAmmo <= 0) {
                        weaponType = 0;

                    }
                } else if (weaponType == 0) {
                    fireBullet(facing);
                } else if (weaponType == 1) {

                    fireBullet(facing);

                    grenadeAmmo--;
                    if (grenadeAmmo <= 0) {
                        weaponType = 0;
                    }
                } else if (weaponType == 3) {

                    fireBullet(facing);

                    missileAmmo--;
                    if (missileAmmo <= 0) {
                        weaponType = 0;
                    }

                }
            } else if (fireDelay > 0) {
                // After a single shot fireDelay is 1, so three frames bring it to 4, where it
                // resets and firePressed is cleared.
                fireDelay++;
                if (fireDelay == 4) {
                    fireDelay = 0;
                    firePressed = false;
                }
            }
        }

        // Second pass: movement and pickups in state 1, firing in state 2, and the death countdown
        // in state 4.
        switch (playerState) {
            case 1: // 移动
                blinkFrame++;
                if (blinkFrame == 2) {
                    blinkFrame = 0;
                }
                // Result 5 is contact with an enemy or NPC. During invulnerability, or once the
                // pause code has made the player invincible, the move is simply cancelled.
                if ((tempValue = checkCollision()) == 5) {
                    // 碰到敌人
                    if (stateTimer > 0 || invincible != 0)
                        break;
                    // Contact costs 1 health and starts 10 frames of invulnerability, but at
                    // health 1 it kills instead: health 2 leaves 1, while health 1 sets state 4
                    // with health 0.
                    if (health - 1 > 0) {
                        health--;
                        blinkFrame = 0;
                        playerState = 0;
                        stateTimer = 10;
                    } else {
                        blinkFrame = 0;
                        playerState = 4; // 死亡状态
                        health = 0;
                    }
                    break;
                }
                // Results 1 to 4 are walls or edges; the step is cancelled without damage.
                if (tempValue > 0 && tempValue < 5)
                    break;

                // Any other result is a pickup type. checkCollision has already marked the object
                // taken, and the player still steps this frame.
                if (tempValue != 0) {
                    // 拾取物品
                    switch (tempValue) {
                        // Health pickups add 1 (type 12) or 3 (type 13), capped at 10.
                        case 12:
                        {
                            health++;
                            if (health > 10)
                                health = 10;
                            break;
                        }
                        case 13:
                        {
                            health += 3;
                            if (health > 10)
                                health = 10;
                            break;
                        }
                        case 14: // 火力加强 100 帧
                        {
                            powerUpEndFrame = frameCount + 100;
                            break;
                        }
                        case 15:
                        {
                            addScore(50);
                            break;
                        }
                        case 16: // 短暂无敌
                        {
                            if (health > 0) {
                                blinkFrame = 0;

                                // Sets the shared countdown to 50, so the player flickers and all
                                // NPCs stop moving while it runs down.
                                stateTimer = 50;
                            }
                            break;
                        }
                        case 17: // 补充当前武器弹药
                        {
                            // Refills only the current special weapon; with the default gun it
                            // does nothing.
                            switch (weaponType) {
                                case 1:
                                    grenadeAmmo = 12;
                                    break;
                                case 2:
                                    flameAmmo = 24;
                                    break;
                                case 3:
                                    missileAmmo = 6;
                                    break;
                            }
                            break;
                        }
                        case 19:
                            // Weapon pickups switch to that weapon at once with full ammo.
                            weaponType = 1;
                            grenadeAmmo = 12;
                            break;
                        case 20:
                            weaponType = 2;
                            flameAmmo = 24;
                            break;
                        case 21:
                            weaponType = 3;
                            missileAmmo = 6;
                            break;

                    }
                }
                switch (facing) {
                    case dirUp: {

                        // Only moving up scrolls the map.
                        if (runFlag > 0)
                            playerY -= runStep;
                        else
                            playerY -= walkStep;
                        // 玩家超过屏幕中线时卷动地图
                        if (playerY <= cameraY + centerY2) {
                            // The camera follows once the player passes the screen middle. With a
                            // 208 px screen, the player starts at y 1084 with cameraY 912, and
                            // from y 1016 on cameraY becomes y - 104. It stops following when the
                            // player is within centerY2 of the map top, so cameraY stays positive.
                            if (playerY > centerY2) {
                                cameraY = playerY - centerY2;
                                needRedraw = true;
                            }
                            // cameraRow drops by one when its row lies more than a tile below the
                            // screen bottom. Steps are 4 or 6 px, less than a tile, so one row per
                            // frame keeps up.
                            if (cameraRow * tileSize > cameraY + screenHeight2 + tileSize)
                                cameraRow--;
                        }
                    }
                        break;
                    // Down, left and right have no scrolling; checkCollision's screen-bottom and
                    // side checks keep the player in view.
                    case dirDown: {
                        if (runFlag > 0) {
                            playerY += runStep;
                        } else {
                            playerY += walkStep;
                        }
                    }
                        break;
                    case dirLeft: {
                        if (runFlag > 0) {
                            playerX -= runStep;
                        } else {
                            playerX -= walkStep;

                        }
                    }
                        break;
                    case dirRight: {
                        if (runFlag > 0) {
                            playerX += runStep;
                        } else {
                            playerX += walkStep;
                        }
                    }
                        break;
                }
                break;
            case 2:
                // 攻击
                if (firePressed && fireDelay == 0) {
                    // Fires while the key is held. In this branch a three-way volley costs three
                    // rounds, so 24 rounds give 8 volleys.
                    if (weaponType == 2) {
                        // 三向散射
                        switch (facing) {
                            case dirUp:
                                for (int i = 0; i < 3; i++) {
                                    switch (i) {
                                        case 0:
                                            fireBullet(1);
                                            break;
                                        case 1:
                                            fireBullet(7);
                                            break;
                                        case 2:
                                            fireBullet(8);
                                            break;
                                    }
                                }
                                break;
                            case dirDown:
                                for (int i = 0; i < 3; i++) {
                                    switch (i) {
                                        case 0:
                                            fireBullet(2);
                                            break;
                                        case 1:
                                            fireBullet(5);
                                            break;
                                        case 2:
                                            fireBullet(6);
                                            break;
                                    }
                                }
                                break;
                            case dirLeft:
                                for (int i = 0; i < 3; i++) {
                                    switch (i) {
                                        case 0:
                                            fireBullet(3);
                                            break;
                                        case 1:
                                            fireBullet(5);
                                            break;
                                        case 2:
                                            fireBullet(7);
                                            break;
                                    }
                                }
                                break;
                            case dirRight:
                                for (int i = 0; i < 3; i++) {
                                    switch (i) {
                                        case 0:
                                            fireBullet(4);
                                            break;
                                        case 1:
                                            fireBullet(6);
                                            break;
                                        case 2:
                                            fireBullet(8);
                                            break;
                                    }
                                }
                                break;
                        }
                        flameAmmo -= 3;
                        if (flameAmmo <= 0) {
                            weaponType = 0;
                        }
                    } else if (weaponType == 0) {
                        fireBullet(facing);
                    } else if (weaponType == 1) {
                        fireBullet(facing);
                        grenadeAmmo--;
                        if (grenadeAmmo <= 0) {
                            weaponType = 0;
                        }
                    } else if (weaponType == 3) {
                        fireBullet(facing);
                        missileAmmo--;
                        if (missileAmmo <= 0) {
                            weaponType = 0;
                        }
                    }
                }
                // firePressed stays set in state 2, so a held key fires again whenever fireDelay
                // is back at 0. A single shot makes it 1, this step 2, the next frame 3, then 4
                // resets it, and the frame after fires again.
                if (fireDelay != 0)
                    fireDelay++;
                if (fireDelay == 4)
                    fireDelay = 0;
                break;
            case 4:
                // Death sets blinkFrame to 0, so the game-over screen starts on the second frame
                // of this count.
                blinkFrame++;
                if (blinkFrame == 2) {
                    stateTimer = 0;

                    nextState = STATE_GAME_OVER;
                }
                break;
        }
        // The countdown runs once per playing frame after every use in the frame, so a hit that
        // sets 10 is first seen as 9.
        if (stateTimer > 0)
            stateTimer--;
    }

    /**
     * Draws and updates the active objects in the enemies window, shooters and pickups, then every
     * occupied NPC slot. All movement, firing and death animation for them happens here.
     */
    private void updateEnemies() {
        for (int i = firstEnemy; i <= lastEnemy; i++) {
            // States 0 and 1 are dormant or gone and are skipped; 2 and 3 play the death frames,
            // and 6 upward is alive.
            if (enemies[i][3] >= 2) {
                switch (enemies[i][2]) {
                    case 4: {
                        // Aims by comparing the player with the enemy's tile. More than 16 px left
                        // or 32 px right picks that side; otherwise it picks above or below.
                        // dirDown is chosen for a player above, because enemy bullet code 2 moves
                        // up.
                        if (enemies[i][3] > 5) {
                            // 根据玩家位置选择朝向
                            if (playerX < enemies[i][0] * tileSize - 16)
                                tempValue = dirLeft;
                            else if (playerX > enemies[i][0] * tileSize + 32)
                                tempValue = dirRight;
                            else if (playerY < enemies[i][1] * tileSize - 16)
                                tempValue = dirDown;
                            else
                                tempValue = dirUp;
                            if (tempValue == dirRight) {
                                drawShadow(enemies[i][0] * tileSize, enemies[i][1] * tileSize - cameraY + 17 - 6, 16, 5);
                                canvas.drawSprite(enemies[i][0] * tileSize, enemies[i][1] * tileSize - cameraY - 6, 20, 20,
                                        0, 0, imgEnemy, imgEnemy.getWidth());
                            } else if (tempValue == dirLeft) {
                                drawShadow(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - cameraY + 17 - 6, 20, 5);
                                canvas.drawSprite(enemies[i][0] * tileSize, enemies[i][1] * tileSize - cameraY - 6, 20, 20,
                                        0, 0, imgEnemy);
                            } else if (tempValue == dirDown) {
                                drawShadow(enemies[i][0] * tileSize + 4, enemies[i][1] * tileSize - cameraY + 17 - 5, 13, 5);
                                canvas.drawSprite(enemies[i][0] * tileSize + 1, enemies[i][1] * tileSize - cameraY - 5, 14, 20,
                                        33, 0, imgEnemy);
                            } else {
                                drawShadow(enemies[i][0] * tileSize + 4, enemies[i][1] * tileSize - cameraY + 17 - 5, 13, 5);
                                canvas.drawSprite(enemies[i][0] * tileSize + 1, enemies[i][1] * tileSize - cameraY - 5, 13, 20,
                                        20, 0, imgEnemy);
                            }
                            // The state doubles as the fire timer: it counts 6 to 17, fires at 17
                            // and drops to 7, so after the first shot the enemy fires every 11
                            // frames.
                            if (enemies[i][3] == 17) {
                                // Shoots from 2 px above and left of its tile corner, with bullet
                                // type 1, which deals 2 damage.
                                fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, tempValue, 1);
                                enemies[i][3] = 7;
                            } else {
                                enemies[i][3]++;
                            }
                        } else {
                            // 被击倒
                            drawShadow(enemies[i][0] * tileSize + 4, enemies[i][1] * tileSize - cameraY + 17 - 5, 13, 5);
                            canvas.drawSprite(enemies[i][0] * tileSize + 1, enemies[i][1] * tileSize - cameraY - 5, 18, 20,
                                    47, 0, imgEnemy);
                            // State 2 scores 20 once and moves to 3. State 3 retires the enemy and
                            // frees its cell, so the fallen frame shows for two frames.
                            if (enemies[i][3] == 2) {
                                addScore(20);
                                enemies[i][3]++;
                            } else {
                                // 消失
                                enemies[i][3] = 1;
                                tileOccupy[enemies[i][1]][enemies[i][0]] = 0;
                            }
                        }
                    }
                        break;
                    case 6: {
                        // Same aiming as type 4, but the timer counts to 27 before a three-way
                        // shot and then drops to 7, giving a shot every 21 frames.
                        if (enemies[i][3] > 5) {
                            if (playerX < enemies[i][0] * tileSize - 16)
                                tempValue = dirLeft;
                            else if (playerX > enemies[i][0] * tileSize + 32)
                                tempValue = dirRight;
                            else if (playerY < enemies[i][1] * tileSize - 16)
                                tempValue = dirDown;
                            else
                                tempValue = dirUp;
                            if (tempValue == dirRight) {
                                drawShadow(enemies[i][0] * tileSize, enemies[i][1] * tileSize - cameraY + 17 - 9, 13, 5);
                                canvas.drawSprite(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - cameraY - 9, 19, 20,
                                        0, 0, imgFatman, imgFatman.getWidth());
                            } else if (tempValue == dirLeft) {
                                drawShadow(enemies[i][0] * tileSize, enemies[i][1] * tileSize - cameraY + 19 - 9, 13, 5);
                                canvas.drawSprite(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - cameraY - 9, 19, 20,
                                        0, 0, imgFatman);
                            } else if (tempValue == dirUp) {
                                drawShadow(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - cameraY + 17 - 11, 13, 5);
                                canvas.drawSprite(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2 - cameraY - 9, 14, 20,
                                        37, 0, imgFatman);
                            } else {
                                drawShadow(enemies[i][0] * tileSize + 1, enemies[i][1] * tileSize - cameraY + 17 - 9, 13, 5);
                                canvas.drawSprite(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2 - cameraY - 9, 17, 20,
                                        66, 0, imgFatman);
                            }
                            // Each volley is the aimed code plus its two diagonals in enemy bullet
                            // codes: code 1, downward, adds 5 and 6; code 2, upward, adds 7 and 8;
                            // left adds 5 and 7; right adds 6 and 8.
                            if (enemies[i][3] == 27) {
                                // 三向射击
                                switch (tempValue) {
                                    case 1:
                                        for (int k = 0; k < 3; k++) {
                                            switch (k) {
                                                case 0:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 1, 2);
                                                    break;
                                                case 1:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 5, 2);
                                                    break;
                                                case 2:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 6, 2);
                                                    break;
                                            }
                                        }
                                        break;
                                    case 2:
                                        for (int k = 0; k < 3; k++) {
                                            switch (k) {
                                                case 0:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 2, 2);
                                                    break;
                                                case 1:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 7, 2);
                                                    break;
                                                case 2:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 8, 2);
                                                    break;
                                            }
                                        }
                                        break;
                                    case 3:
                                        for (int k = 0; k < 3; k++) {
                                            switch (k) {
                                                case 0:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 3, 2);
                                                    break;
                                                case 1:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 5, 2);
                                                    break;
                                                case 2:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 7, 2);
                                                    break;
                                            }
                                        }
                                        break;
                                    case 4:
                                        for (int k = 0; k < 3; k++) {
                                            switch (k) {
                                                case 0:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 4, 2);
                                                    break;
                                                case 1:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 6, 2);
                                                    break;
                                                case 2:
                                                    fireEnemyBullet(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2, 8, 2);
                                                    break;
                                            }
                                        }
                                        break;
                                }
                                enemies[i][3] = 7;
                            } else {
                                enemies[i][3]++;
                            }
                        } else {
                            // 被击倒
                            drawShadow(enemies[i][0] * tileSize + 4, enemies[i][1] * tileSize - cameraY + 17 - 9, 13, 5);
                            canvas.drawSprite(enemies[i][0] * tileSize - 2, enemies[i][1] * tileSize - 2 - cameraY - 9, 20, 20,
                                    99, 0, imgFatman);
                            if (enemies[i][3] == 2) {
                                addScore(20);
                                enemies[i][3]++;
                            } else {
                                // 消失
                                enemies[i][3] = 1;
                                tileOccupy[enemies[i][1]][enemies[i][0]] = 0;
                                // Only type 6 is checked here. isBossLevelDone makes it the target
                                // on level 2, where the clear bonus is 80 + 20 x 2 = 120 points.
                                if (isBossLevelDone(enemies[i][2])) {
                                    addScore(80 + level * 20); // 通关奖励。
                                    nextState = STATE_STAGE_CLEAR;
                                    stateTimer = 0;
                                }
                            }
                        }
                    }
                        break;
                    // 物品
                    case 12:
                        // Pickups are only drawn here; checkCollision collects them.
                        canvas.drawSprite(enemies[i][0] * tileSize + 4, enemies[i][1] * tileSize - cameraY + 2, 11, 16, 0, 0, imgGoods);
                        break;
                    case 13:
                        canvas.drawSprite(enemies[i][0] * tileSize + 4, enemies[i][1] * tileSize - cameraY + 2, 13, 16, 11, 0, imgGoods);
                        break;
                    case 14:
                        canvas.drawSprite(enemies[i][0] * tileSize + 4, enemies[i][1] * tileSize - cameraY + 2, 11, 16, 24, 0, imgGoods);
                        break;
                    case 15:
                        canvas.drawSprite(enemies[i][0] * tileSize + 3, enemies[i][1] * tileSize - cameraY + 2, 15, 16, 35, 0, imgGoods);
                        break;
                    case 16:
                        canvas.drawSprite(enemies[i][0] * tileSize + 4, enemies[i][1] * tileSize - cameraY + 2, 11, 16, 50, 0, imgGoods);
                        break;
                    case 17:
                        canvas.drawSprite(enemies[i][0] * tileSize + 2, enemies[i][1] * tileSize - cameraY + 2, 16, 16, 105, 0, imgGoods);
                        break;
                    case 19:
                        canvas.drawSprite(enemies[i][0] * tileSize + 3, enemies[i][1] * tileSize - cameraY + 2, 15, 16, 61, 0, imgGoods);
                        break;
                    case 20:
                        canvas.drawSprite(enemies[i][0] * tileSize + 3, enemies[i][1] * tileSize - cameraY + 2, 14, 16, 76, 0, imgGoods);
                        break;
                    case 21:
                        canvas.drawSprite(enemies[i][0] * tileSize + 3, enemies[i][1] * tileSize - cameraY + 2, 15, 16, 90, 0, imgGoods);
                        break;
                }
            }
        }
        // NPCs move in pixels rather than tiles. Each type keeps its own movement rules, but all
        // share the death sequence -1, -2, freed at -3.
        for (int i = npcs.length - 1; i >= 0; i--) {
            if (npcs[i][2] != 0) {

                switch (npcs[i][2]) {
                    case 1: {
                        // The death animation scores 5 at -1 and frees the slot on reaching -3.
                        if (npcs[i][3] < 0) {
                            // 死亡动画
                            drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                            canvas.drawSprite(npcs[i][0] + 1, npcs[i][1] - cameraY - 5, 18, 20, 52, 0, imgMobster);

                            if (npcs[i][3] == -1) {
                                addScore(5);
                            }
                            npcs[i][3]--;
                            if (npcs[i][3] == -3) {
                                npcs[i][2] = 0;
                            }
                        } else {

                            // hurt damages nothing; it only selects the standing frame in the
                            // side-facing cases.
                            boolean hurt = false;

                            // 与玩家同一行时转向玩家
                            if (canvas.collides(0, playerY, 0, npcs[i][1], 8, 4)) {
                                if (playerX > npcs[i][0]) {
                                    npcs[i][4] = dirRight;
                                } else {
                                    npcs[i][4] = dirLeft;
                                }
                                hurt = true;
                            }
                            switch (npcs[i][4]) {
                                case dirDown: {
                                    drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                    // Alternates walk frames on the parity of the counter.
                                    if (npcs[i][3] % 2 == 0) {
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 5, 13, 20, 26, 0, imgMobster);
                                    } else {
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 5, 13, 20, 39, 0, imgMobster);
                                    }
                                    npcs[i][3]++;
                                    // Fires down (enemy code 1) every 16 frames; when facing left
                                    // or right it fires sideways on the same schedule.
                                    if (npcs[i][3] % 16 == 0) {
                                        fireEnemyBullet(npcs[i][0], npcs[i][1], 1, 0);
                                    }
                                    // NPCs move only while stateTimer is 0, so all of them freeze
                                    // while the player is invulnerable after a hit, though they
                                    // keep firing.
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 1, 0);
                                        // Free: step 4 px down every third frame. Blocked: look
                                        // for a free column in the row under its feet and turn
                                        // toward it. Result 2: checkMove paid a contact bonus, and
                                        // the NPC starts dying.
                                        if (tempValue == 0 && npcs[i][3] % 3 == 0) {
                                            npcs[i][1] += 4;
                                        } else if (tempValue == 1) {
                                            // 寻找同一行可通行的列
                                            int freeCol = scanTile(npcs[i][0] / tileSize, (npcs[i][1] + 20) / tileSize, 2);
                                            // For example, at column 3, a free column 1 turns the
                                            // NPC left and a free column 5 turns it right.
                                            int col = npcs[i][0] / tileSize;
                                            if (freeCol < col) {
                                                npcs[i][4] = dirLeft;
                                            } else if (freeCol > col) {
                                                npcs[i][4] = dirRight;
                                            }
                                        } else if (tempValue == 2) {
                                            npcs[i][3] = -1;
                                        }
                                    }
                                }
                                    break;
                                // A side-walker turns down as soon as the cell below is free.
                                // Otherwise it walks left 4 px every third frame and turns right
                                // at a wall.
                                case dirLeft: {
                                    drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 9, 13, 5);
                                    if (hurt) {
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 9, 13, 20, 0, 0, imgMobster);
                                    } else if (npcs[i][3] % 2 == 0) {
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 9, 13, 20, 0, 0, imgMobster);
                                    } else {
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 9, 13, 20, 13, 0, imgMobster);
                                    }
                                    npcs[i][3]++;
                                    if (npcs[i][3] % 16 == 0) {
                                        fireEnemyBullet(npcs[i][0], npcs[i][1] - 2, 3, 0);
                                    }
                                    if (stateTimer == 0) {
                                        int downResult = checkMove(npcs[i][0], npcs[i][1], 1, 0);
                                        if (downResult == 0) {
                                            npcs[i][4] = dirDown;
                                        } else if (downResult == 2) {
                                            npcs[i][3] = -1;
                                        } else if (downResult == 1) {
                                            // Mode 1 makes the screen edge a wall for this side
                                            // check.
                                            int sideResult = checkMove(npcs[i][0], npcs[i][1], 3, 1);
                                            if (sideResult == 1) {
                                                npcs[i][4] = dirRight;
                                            } else if (sideResult == 2) {
                                                npcs[i][3] = -1;
                                            } else {
                                                tempValue = checkMove(npcs[i][0], npcs[i][1], 1, 0);
                                                if (tempValue == 1 && npcs[i][3] % 3 == 0) {
                                                    npcs[i][0] -= 4;
                                                } else if (tempValue == 0) {
                                                    npcs[i][4] = dirDown;
                                                } else if (tempValue == 2) {
                                                    npcs[i][3] = -1;
                                                }
                                            }
                                        }
                                    }
                                }
                                    break;
                                // Mirror of the left case: it prefers down and turns left at a
                                // wall.
                                case dirRight: {
                                    drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 10, 13, 5);
                                    if (hurt) {
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 10, 13, 20, 0, 0, imgMobster,
                                                imgMobster.getWidth());
                                    } else if (npcs[i][3] % 2 == 0) {
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 10, 13, 20, 0, 0, imgMobster,
                                                imgMobster.getWidth());
                                    } else {
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 10, 13, 20, 13, 0, imgMobster,
                                                imgMobster.getWidth());
                                    }
                                    npcs[i][3]++;
                                    if (npcs[i][3] % 16 == 0) {
                                        fireEnemyBullet(npcs[i][0], npcs[i][1] - 3, 4, 0);
                                    }
                                    if (stateTimer == 0) {
                                        int downResult = checkMove(npcs[i][0], npcs[i][1], 1, 0);
                                        if (downResult == 0) {
                                            npcs[i][4] = dirDown;
                                        } else if (downResult == 2) {
                                            npcs[i][3] = -1;
                                        } else if (downResult == 1) {
                                            int sideResult = checkMove(npcs[i][0], npcs[i][1], 4, 1);
                                            if (sideResult == 1) {
                                                npcs[i][4] = dirLeft;
                                            } else if (sideResult == 2) {
                                                npcs[i][3] = -1;
                                            } else {
                                                tempValue = checkMove(npcs[i][0], npcs[i][1], 1, 0);
                                                if (tempValue == 1 && npcs[i][3] % 3 == 0) {
                                                    npcs[i][0] += 4;
                                                } else if (tempValue == 0) {
                                                    npcs[i][4] = dirDown;
                                                } else if (tempValue == 2) {
                                                    npcs[i][3] = -1;
                                                }
                                            }
                                        }
                                    }
                                }
                                    break;
                            }
                        }
                    }
                        break;

                    case 3: // 小偷
                    {
                        // Same death sequence as type 1.
                        if (npcs[i][3] < 0) {
                            drawShadow(npcs[i][0], npcs[i][1] - cameraY + 17 - 5, 13, 5);
                            canvas.drawSprite(npcs[i][0] + 1, npcs[i][1] - cameraY - 5, 18, 20, 60, 0, imgThief);

                            if (npcs[i][3] == -1) {
                                addScore(5);
                            }
                            npcs[i][3]--;
                            if (npcs[i][3] == -3) {
                                npcs[i][2] = 0;
                            }
                        } else {
                            // 选择方向，skipDirectionPick 为 1 时本次跳过
                            if (npcDone[i] == 0) {
                                // While still chasing, the thief re-aims at the player every
                                // frame, unless another NPC's turn has just set skipDirectionPick.
                                if (skipDirectionPick != 1) {
                                    npcs[i][4] = pickDirection(npcs[i][0], npcs[i][1], dirNone, 0, CONST_12);
                                } else {
                                    skipDirectionPick = 0;
                                }
                            }
                            switch (npcs[i][4]) {
                                case dirUp: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 5, npcs[i][1] - cameraY - 5, 9, 20, 42, 0, imgThief);
                                    } else {
                                        drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 5, npcs[i][1] - cameraY - 2 - 5, 9, 20, 51, 0, imgThief);
                                    }
                                    npcs[i][3]++;
                                    // checkMove code 2 tests upward movement.
                                    tempValue = checkMove(npcs[i][0], npcs[i][1], 2, 0);
                                    if (tempValue == 1) {
                                        if (npcDone[i] == 0) {
                                            // Blocked while chasing: pickDirection with range 17
                                            // either reports contact (5) or gives a new direction.
                                            // Contact costs 30 points, ends the chase and pushes
                                            // the thief 12 px back; a new direction is kept for
                                            // one frame by skipDirectionPick.
                                            int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 17, 17);
                                            // 接触到玩家：扣分并退开
                                            if (picked == 5) {
                                                addScore(-30);
                                                npcDone[i] = 1;
                                                npcs[i][1] += 12;
                                                npcs[i][4] = dirDown;
                                            } else {
                                                npcs[i][4] = picked;
                                                skipDirectionPick = 1;
                                            }
                                        } else {
                                            // After its first contact, the thief dodges with
                                            // pickFreeDirection.
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                        }
                                    } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                        // Free: it moves 4 px every second frame.
                                        npcs[i][1] -= 4;
                                    } else if (tempValue == 2) {
                                        // Result 2 is treated as contact too: 30 points are lost
                                        // and the thief steps back 12 px.
                                        addScore(-30);
                                        npcDone[i] = 1;
                                        npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 17, 17);
                                        npcs[i][1] += 12;
                                    }
                                }
                                    break;
                                case dirDown: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 3, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 5, npcs[i][1] - cameraY - 5, 9, 20, 24, 0, imgThief);
                                    } else {
                                        drawShadow(npcs[i][0] + 3, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 5, npcs[i][1] - cameraY + 2 - 5, 9, 20, 33, 0, imgThief);
                                    }
                                    npcs[i][3]++;
                                    tempValue = checkMove(npcs[i][0], npcs[i][1], 1, 0);
                                    if (tempValue == 1) {
                                        if (npcDone[i] == 0) {
                                            int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 17);
                                            if (picked == 5) {
                                                addScore(-30);
                                                npcDone[i] = 1;
                                                npcs[i][4] = dirUp;
                                                npcs[i][1] -= 12;
                                            } else {
                                                npcs[i][4] = picked;
                                                skipDirectionPick = 1;
                                            }
                                        } else {
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                        }
                                    } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                        npcs[i][1] += 4;
                                    } else if (tempValue == 2) {
                                        addScore(-30);
                                        npcDone[i] = 1;
                                        npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                        npcs[i][1] -= 12;
                                    }
                                }
                                    break;
                                case dirLeft: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 6, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 5, npcs[i][1] - cameraY - 5, 10, 20, 0, 0, imgThief);
                                    } else {
                                        drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 4, npcs[i][1] - cameraY - 5, 12, 20, 10, 0, imgThief);
                                    }
                                    npcs[i][3]++;
                                    tempValue = checkMove(npcs[i][0], npcs[i][1], 3, 0);
                                    if (tempValue == 1) {
                                        if (npcDone[i] == 0) {
                                            int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 17, 17);
                                            if (picked == 5) {
                                                addScore(-30);
                                                npcDone[i] = 1;
                                                npcs[i][0] += 12;
                                                npcs[i][4] = dirRight;
                                            } else {
                                                npcs[i][4] = picked;
                                                skipDirectionPick = 1;
                                            }
                                        } else {
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                        }
                                    } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                        npcs[i][0] -= 4;
                                    } else if (tempValue == 2) {
                                        addScore(-30);
                                        npcDone[i] = 1;
                                        npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                        npcs[i][0] += 12;
                                    }
                                }
                                    break;
                                case dirRight: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 3, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 5, npcs[i][1] - cameraY - 5, 10, 20, 0, 0, imgThief,
                                                imgThief.getWidth());
                                    } else {
                                        drawShadow(npcs[i][0] + 1, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 4, npcs[i][1] - cameraY - 5, 12, 20, 10, 0, imgThief,
                                                imgThief.getWidth());
                                    }
                                    npcs[i][3]++;
                                    tempValue = checkMove(npcs[i][0], npcs[i][1], 4, 0);
                                    if (tempValue == 1) {
                                        if (npcDone[i] == 0) {
                                            int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 17, 17);
                                            if (picked == 5) {
                                                addScore(-30);
                                                npcDone[i] = 1;
                                                npcs[i][0] -= 12;
                                                npcs[i][4] = dirLeft;
                                            } else {
                                                npcs[i][4] = picked;
                                                skipDirectionPick = 1;
                                            }
                                        } else {
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                        }
                                    } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                        npcs[i][0] += 4;
                                    } else if (tempValue == 2) {
                                        addScore(-30);
                                        npcDone[i] = 1;
                                        npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                        npcs[i][0] -= 12;
                                    }
                                }
                                    break;
                            }
                        }
                    }
                        break;
                    case 5: {
                        // Type 5's death also checks for the level-1 clear before the slot is
                        // freed.
                        if (npcs[i][3] < 0) {
                            drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                            canvas.drawSprite(npcs[i][0], npcs[i][1] - cameraY - 5, 20, 20, 90, 0, imgWineBag);
                            if (npcs[i][3] == -1) {
                                addScore(5);
                            }
                            npcs[i][3]--;
                            if (npcs[i][3] == -3) {
                                if (isBossLevelDone(npcs[i][2])) {
                                    addScore(80 + level * 20); // 通关奖励
                                    nextState = STATE_STAGE_CLEAR;
                                    stateTimer = 0;
                                }
                                npcs[i][2] = 0;
                            }
                        } else {
                            switch (npcs[i][4]) {
                                case dirUp: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 1, npcs[i][1] - cameraY - 5, 17, 20, 60, 0, imgWineBag);
                                    } else {
                                        drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 5, 13, 20, 77, 0, imgWineBag);
                                    }
                                    npcs[i][3]++;
                                    // Fires every 8 frames in the direction it faces, using enemy
                                    // code 2 for up.
                                    if (npcs[i][3] % 8 == 0) {
                                        fireEnemyBullet(npcs[i][0], npcs[i][1], 2, 1);
                                    }
                                    if (stateTimer == 0) {
                                        // Mode 1: screen edges block, so this NPC stays on screen.
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 2, 1);
                                        if (tempValue == 1) {
                                            // 随机换一个不同的方向
                                            int newDir = npcs[i][4];
                                            // Repeats randomRange until the result differs from
                                            // the current facing, so a blocked NPC never keeps its
                                            // direction.
                                            while (newDir == npcs[i][4])
                                                newDir = canvas.randomRange(1, 4);
                                            npcs[i][4] = newDir;
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0)
                                            npcs[i][1] -= 4;
                                        else if (tempValue == 2)
                                            npcs[i][3] = -1;
                                    }
                                }
                                    break;
                                case dirDown: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 15, 20, 31, 0, imgWineBag);
                                    } else {
                                        drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 5, 14, 20, 46, 0, imgWineBag);
                                    }
                                    npcs[i][3]++;
                                    if (npcs[i][3] % 8 == 0) {
                                        fireEnemyBullet(npcs[i][0], npcs[i][1], 1, 1);
                                    }
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 1, 1);
                                        if (tempValue == 1) {
                                            int newDir = npcs[i][4];
                                            while (newDir == npcs[i][4])
                                                newDir = canvas.randomRange(1, 4);
                                            npcs[i][4] = newDir;
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0)
                                            npcs[i][1] += 4;
                                        else if (tempValue == 2)
                                            npcs[i][3] = -1;
                                    }
                                }
                                    break;
                                case dirLeft: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 8, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 1, npcs[i][1] - cameraY - 5, 17, 20, 0, 0, imgWineBag);
                                    } else {
                                        drawShadow(npcs[i][0] + 8, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 5, 14, 20, 17, 0, imgWineBag);
                                    }
                                    npcs[i][3]++;
                                    if (npcs[i][3] % 8 == 0) {
                                        fireEnemyBullet(npcs[i][0], npcs[i][1], 3, 1);
                                    }
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 3, 1);
                                        if (tempValue == 1) {
                                            int newDir = npcs[i][4];
                                            while (newDir == npcs[i][4]) {
                                                newDir = canvas.randomRange(1, 4);
                                            }
                                            npcs[i][4] = newDir;
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0)
                                            npcs[i][0] -= 4;
                                        else if (tempValue == 2) {
                                            npcs[i][3] = -1;
                                        }
                                    }
                                }
                                    break;
                                case dirRight: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 2, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 17, 20, 0, 0, imgWineBag,
                                                imgWineBag.getWidth());
                                    } else {
                                        drawShadow(npcs[i][0] + 2, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 5, 14, 20, 17, 0,
                                                imgWineBag, imgWineBag.getWidth());
                                    }
                                    npcs[i][3]++;
                                    if (npcs[i][3] % 8 == 0) {
                                        fireEnemyBullet(npcs[i][0], npcs[i][1], 4, 1);
                                    }
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 4, 1);
                                        if (tempValue == 1) {
                                            int newDir = npcs[i][4];
                                            while (newDir == npcs[i][4]) {
                                                newDir = canvas.randomRange(1, 4);
                                            }
                                            npcs[i][4] = newDir;
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0)
                                            npcs[i][0] += 4;
                                        else if (tempValue == 2) {
                                            npcs[i][3] = -1;
                                        }
                                    }
                                }
                                    break;
                            }
                        }
                    }
                        break;
                    case 7: {
                        if (npcs[i][3] < 0) {
                            drawShadow(npcs[i][0] + 2, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                            canvas.drawSprite(npcs[i][0] + 1, npcs[i][1] - cameraY - 5, 20, 20, 85, 0, imgWomenMobster);
                            if (npcs[i][3] == -1) {
                                addScore(5);
                            }
                            npcs[i][3]--;
                            if (npcs[i][3] == -3) {
                                if (isBossLevelDone(npcs[i][2])) {
                                    addScore(80 + level * 20); // 通关奖励。
                                    nextState = STATE_STAGE_CLEAR;
                                    stateTimer = 0;
                                }
                                npcs[i][2] = 0;
                            }
                        } else {
                            // Like the thief, it re-aims every frame while chasing, but its
                            // contact only ends the chase and doesn't change the score.
                            if (npcDone[i] == 0) {
                                if (skipDirectionPick != 1) {
                                    npcs[i][4] = pickDirection(npcs[i][0], npcs[i][1], dirNone, 0, CONST_12);
                                } else {
                                    skipDirectionPick = 0;
                                }
                            }
                            // 定时射击
                            if (npcs[i][3] % 4 == 0) {
                                // Every 4 frames it shoots the way it faces. Vertical facings are
                                // swapped into enemy bullet codes, and a facing of 5, left by
                                // pickDirection's contact result, shoots up and is replaced by
                                // dirLeft.
                                int shotDir;
                                if (npcs[i][4] == dirUp) {
                                    shotDir = dirDown;
                                } else if (npcs[i][4] == dirDown) {
                                    shotDir = dirUp;
                                } else if (npcs[i][4] == 5) {
                                    shotDir = dirUp;
                                    npcs[i][4] = dirLeft;
                                } else {
                                    shotDir = npcs[i][4];
                                }
                                fireEnemyBullet(npcs[i][0], npcs[i][1], shotDir, 1);
                            }
                            switch (npcs[i][4]) {
                                case dirUp: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 5, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 3, npcs[i][1] - cameraY - 5, 13, 20, 57, 0, imgWomenMobster);
                                    } else {
                                        drawShadow(npcs[i][0] + 5, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 15, 20, 70, 0, imgWomenMobster);
                                    }
                                    npcs[i][3]++;
                                    if (stateTimer == 0) {
                                        // Mode 1 keeps it on screen.
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 2, 1);
                                        if (tempValue == 1) {
                                            if (npcDone[i] == 0) {
                                                // Its range arguments are 0 and 12, against the
                                                // thief's 17 and 17.
                                                int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 0, CONST_12);
                                                if (picked == 5) {
                                                    npcDone[i] = 1;
                                                    npcs[i][1] += 12;
                                                } else {
                                                    npcs[i][4] = picked;
                                                    skipDirectionPick = 1;
                                                }
                                            } else {
                                                npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            }
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                            npcs[i][1] -= 4;
                                        } else if (tempValue == 2) {
                                            npcDone[i] = 1;
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            npcs[i][1] += 12;
                                        }
                                    }
                                }
                                    break;
                                case dirDown: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 4, npcs[i][1] - cameraY - 5, 12, 20, 33, 0, imgWomenMobster);
                                    } else {
                                        drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 4, npcs[i][1] - cameraY - 5, 11, 20, 45, 0, imgWomenMobster);
                                    }
                                    npcs[i][3]++;
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 1, 1);
                                        if (tempValue == 1) {
                                            if (npcDone[i] == 0) {
                                                int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 0, CONST_12);
                                                if (picked == 5) {
                                                    npcDone[i] = 1;
                                                    npcs[i][1] -= 12;
                                                } else {
                                                    npcs[i][4] = picked;
                                                    skipDirectionPick = 1;
                                                }
                                            } else {
                                                npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            }
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                            npcs[i][1] += 4;
                                        } else if (tempValue == 2) {
                                            npcDone[i] = 1;
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            npcs[i][1] -= 12;
                                        }
                                    }
                                }
                                    break;
                                case dirLeft: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 2, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 17, 20, 0, 0, imgWomenMobster);
                                    } else {
                                        drawShadow(npcs[i][0] + 2, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 16, 20, 17, 0, imgWomenMobster);
                                    }
                                    npcs[i][3]++;
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 3, 1);
                                        if (tempValue == 1) {
                                            if (npcDone[i] == 0) {
                                                int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 0, CONST_12);
                                                if (picked == 5) {
                                                    npcDone[i] = 1;
                                                    npcs[i][0] += 12;
                                                } else {
                                                    npcs[i][4] = picked;
                                                    skipDirectionPick = 1;
                                                }
                                            } else {
                                                npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            }
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                            npcs[i][0] -= 4;
                                        } else if (tempValue == 2) {
                                            npcDone[i] = 1;
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            npcs[i][0] += 12;
                                        }
                                    }
                                }
                                    break;
                                case dirRight: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 2, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 17, 20, 0, 0, imgWomenMobster,
                                                imgWomenMobster.getWidth());
                                    } else {
                                        drawShadow(npcs[i][0] + 2, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 16, 20, 17, 0, imgWomenMobster,
                                                imgWomenMobster.getWidth());
                                    }
                                    npcs[i][3]++;
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 4, 1);
                                        if (tempValue == 1) {
                                            if (npcDone[i] == 0) {
                                                int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 0, CONST_12);
                                                if (picked == 5) {
                                                    npcDone[i] = 1;
                                                    npcs[i][0] -= 12;
                                                } else {
                                                    npcs[i][4] = picked;
                                                    skipDirectionPick = 1;
                                                }
                                            } else {
                                                npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            }
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                            npcs[i][0] += 4;
                                        } else if (tempValue == 2) {
                                            npcDone[i] = 1;
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            npcs[i][0] -= 12;
                                        }
                                    }
                                }
                                    break;
                            }
                        }
                    }
                        break;
                    case 8: // 老大。
                    {
                        // The boss's death checks the clear for levels 4 and 5.
                        if (npcs[i][3] < 0) {
                            drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                            canvas.drawSprite(npcs[i][0], npcs[i][1] - cameraY - 5, 20, 20, 84, 0, imgBoss);
                            if (npcs[i][3] == -1) {
                                addScore(5);
                            }
                            npcs[i][3]--;
                            if (npcs[i][3] == -3) {
                                if (isBossLevelDone(npcs[i][2])) {
                                    addScore(80 + level * 20); // 通关奖励
                                    nextState = STATE_STAGE_CLEAR;
                                    stateTimer = 0;
                                }
                                npcs[i][2] = 0;
                            }
                        } else {

                            boolean hurt = false;

                            // In the player's column, it fires vertically every 4 frames (counter
                            // % 4 == 1) toward the player and faces that way. For a player below,
                            // code 1 goes down and the facing becomes dirDown.
                            if (canvas.collides(playerX, 0, npcs[i][0], 0, 8, 8)) {
                                // 与玩家同一列：上下射击
                                if (npcs[i][3] % 4 == 1) {
                                    int shotDir;
                                    if (playerY > npcs[i][1]) {
                                        shotDir = dirUp;
                                    } else {
                                        shotDir = dirDown;
                                    }
                                    fireEnemyBullet(npcs[i][0], npcs[i][1], shotDir, 3);
                                    npcs[i][4] = shotDir == dirUp ? dirDown : dirUp;
                                }
                            } else if (canvas.collides(0, playerY, 0, npcs[i][1], 8, 12)) {
                                // 与玩家同一行：转向并射击
                                if (playerX > npcs[i][0]) {
                                    npcs[i][4] = dirRight;
                                } else {
                                    npcs[i][4] = dirLeft;
                                }
                                // In the player's row it faces the player and fires sideways every
                                // 4 frames; hurt selects the still frame on firing frames.
                                if (npcs[i][3] % 4 == 1) {
                                    fireEnemyBullet(npcs[i][0], npcs[i][1], npcs[i][4], 3);
                                    hurt = true;
                                }
                            } else if (npcs[i][3] % 3 == 0 && npcs[i][4] != dirLeft && npcs[i][4] != dirRight) {
                                // Away from both, a boss facing up or down picks left or right at
                                // random every third frame, so it ends up walking sideways.
                                npcs[i][4] = canvas.randomRange(3, 4);
                            }

                            // Only the side facings move; facing up or down, the boss stands and
                            // counts frames.
                            switch (npcs[i][4]) {
                                case dirUp: {
                                    drawShadow(npcs[i][0] + 6, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                    canvas.drawSprite(npcs[i][0] + 4, npcs[i][1] - cameraY - 5, 13, 20, 58, 0, imgBoss);
                                    npcs[i][3]++;
                                }
                                    break;
                                case dirDown: {
                                    drawShadow(npcs[i][0] + 5, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                    canvas.drawSprite(npcs[i][0] + 4, npcs[i][1] - cameraY - 5, 12, 20, 0, 0, imgBoss);
                                    npcs[i][3]++;
                                }
                                    break;
                                case dirLeft: {
                                    drawShadow(npcs[i][0] + 3, npcs[i][1] - cameraY + 17 - 5, 13, 5);

                                    if (hurt == true)
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 17, 20, 24, 0, imgBoss);
                                    else
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 17, 20, 24 + npcs[i][3] % 2
                                                * 17, 0, imgBoss);

                                    npcs[i][3]++;
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 3, 1);
                                        if (tempValue == 1) {
                                            // It bounces between walls or screen edges (mode 1).
                                            npcs[i][4] = dirRight;
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                            npcs[i][0] -= 4;
                                        } else if (tempValue == 2) {
                                            npcs[i][3] = -1;
                                        }
                                    }
                                }
                                    break;
                                case dirRight: {
                                    drawShadow(npcs[i][0] + 3, npcs[i][1] - cameraY + 17 - 5, 13, 5);

                                    if (hurt == true)
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 17, 20, 24, 0, imgBoss,
                                                imgBoss.getWidth());
                                    else
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 17, 20, 24 + npcs[i][3] % 2
                                                * 17, 0, imgBoss, imgBoss.getWidth());

                                    npcs[i][3]++;

                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 4, 1);
                                        if (tempValue == 1) {
                                            npcs[i][4] = dirLeft;
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0)
                                            npcs[i][0] += 4;
                                        else if (tempValue == 2)
                                            npcs[i][3] = -1;
                                    }
                                }
                                    break;
                            }
                        }
                    }
                        break;
                    case 9: {
                        if (npcs[i][3] < 0) {
                            drawShadow(npcs[i][0] + 6, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                            canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 18, 20, 93, 0, imgBoss2);
                            if (npcs[i][3] == -1) {
                                addScore(5);
                            }
                            npcs[i][3]--;
                            if (npcs[i][3] == -3) {
                                if (isBossLevelDone(npcs[i][2])) {
                                    addScore(80 + level * 20); // 通关奖励。
                                    nextState = STATE_STAGE_CLEAR;
                                    stateTimer = 0;
                                }
                                npcs[i][2] = 0;
                            }
                        } else {
                            // Type 9 chases like type 7 with range 20, and shoots the heavy type 3
                            // bullet, 4 damage, every 8 frames.
                            if (npcDone[i] == 0) {
                                if (skipDirectionPick != 1) {
                                    npcs[i][4] = pickDirection(npcs[i][0], npcs[i][1], dirNone, 0, 20);
                                } else {
                                    skipDirectionPick = 0;
                                }
                            }
                            // 定时射击
                            if (npcs[i][3] % 8 == 0) {
                                int shotDir;
                                if (npcs[i][4] == dirUp) {
                                    shotDir = dirDown;
                                } else if (npcs[i][4] == dirDown) {
                                    shotDir = dirUp;
                                } else if (npcs[i][4] == 5) {
                                    shotDir = dirUp;
                                    npcs[i][4] = dirLeft;
                                } else {
                                    shotDir = npcs[i][4];
                                }
                                fireEnemyBullet(npcs[i][0], npcs[i][1], shotDir, 3);
                            }
                            switch (npcs[i][4]) {
                                case dirUp: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 6, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 15, 20, 63, 0, imgBoss2);
                                    } else {
                                        drawShadow(npcs[i][0] + 6, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 15, 20, 78, 0, imgBoss2);
                                    }
                                    npcs[i][3]++;
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 2, 1);
                                        if (tempValue == 1) {
                                            if (npcDone[i] == 0) {
                                                int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 0, 20);
                                                // Contact ends the chase only once its health is
                                                // down to 10 of its starting 30; above that it keeps
                                                // re-aiming.
                                                if (picked == 5 && npcs[i][5] <= 10) {
                                                    npcDone[i] = 1;
                                                    npcs[i][1] += 12;
                                                } else {
                                                    npcs[i][4] = picked;
                                                    skipDirectionPick = 1;
                                                }
                                            } else {
                                                npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            }
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                            npcs[i][1] -= 4;
                                        } else if (tempValue == 2 && npcs[i][5] <= 10) {
                                            npcDone[i] = 1;
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            npcs[i][1] += 12;
                                        }
                                    }
                                }
                                    break;
                                case dirDown: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 6, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 15, 20, 32, 0, imgBoss2);
                                    } else {
                                        drawShadow(npcs[i][0] + 6, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 16, 20, 47, 0, imgBoss2);
                                    }
                                    npcs[i][3]++;
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 1, 1);
                                        if (tempValue == 1) {
                                            if (npcDone[i] == 0) {
                                                int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 0, 20);
                                                if (picked == 5 && npcs[i][5] <= 10) {
                                                    npcDone[i] = 1;
                                                    npcs[i][1] -= 12;
                                                } else {
                                                    npcs[i][4] = picked;
                                                    skipDirectionPick = 1;
                                                }
                                            } else {
                                                npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            }
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                            npcs[i][1] += 4;
                                        } else if (tempValue == 2 && npcs[i][5] <= 10) {
                                            npcDone[i] = 1;
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            npcs[i][1] -= 12;
                                        }
                                    }
                                }
                                    break;
                                case dirLeft: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 7, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 16, 20, 0, 0, imgBoss2);
                                    } else {
                                        drawShadow(npcs[i][0] + 6, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 16, 20, 16, 0, imgBoss2);
                                    }
                                    npcs[i][3]++;
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 3, 1);
                                        if (tempValue == 1) {
                                            if (npcDone[i] == 0) {
                                                int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 0, 20);
                                                if (picked == 5 && npcs[i][5] <= 10) {
                                                    npcDone[i] = 1;
                                                    npcs[i][0] += 12;
                                                } else {
                                                    npcs[i][4] = picked;
                                                    skipDirectionPick = 1;
                                                }
                                            } else {
                                                npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            }
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                            npcs[i][0] -= 4;
                                        } else if (tempValue == 2 && npcs[i][5] <= 10) {
                                            npcDone[i] = 1;
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            npcs[i][0] += 12;
                                        }
                                    }
                                }
                                    break;
                                case dirRight: {
                                    if (npcs[i][3] % 2 == 0) {
                                        drawShadow(npcs[i][0] + 7, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 16, 20, 0, 0, imgBoss2,
                                                imgBoss2.getWidth());
                                    } else {
                                        drawShadow(npcs[i][0] + 6, npcs[i][1] - cameraY + 17 - 5, 13, 5);
                                        canvas.drawSprite(npcs[i][0] + 2, npcs[i][1] - cameraY - 5, 16, 20, 16, 0,
                                                imgBoss2, imgBoss2.getWidth());
                                    }
                                    npcs[i][3]++;
                                    if (stateTimer == 0) {
                                        tempValue = checkMove(npcs[i][0], npcs[i][1], 4, 1);
                                        if (tempValue == 1) {
                                            if (npcDone[i] == 0) {
                                                int picked = pickDirection(npcs[i][0], npcs[i][1], npcs[i][4], 0, 20);
                                                if (picked == 5 && npcs[i][5] <= 10) {
                                                    npcDone[i] = 1;
                                                    npcs[i][0] -= 12;
                                                } else {
                                                    npcs[i][4] = picked;
                                                    skipDirectionPick = 1;
                                                }
                                            } else {
                                                npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            }
                                        } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                            npcs[i][0] += 4;
                                        } else if (tempValue == 2 & npcs[i][5] <= 10) {
                                            npcDone[i] = 1;
                                            npcs[i][4] = pickFreeDirection(npcs[i][0], npcs[i][1], npcs[i][4], 12, 12);
                                            npcs[i][0] -= 12;
                                        }
                                    }
                                }
                                    break;
                            }
                        }
                    }
                        break;
                    // The pig runs left and right and never hurts the player. Shooting it costs 50
                    // points in hurtNpc, walking into it pays 80 in checkCollision, and its own
                    // touch pays 80 through checkMove.
                    case 11: { // 小猪：左右奔跑
                        if (npcs[i][3] < 0) {
                            drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 16 - 3, 13, 5);
                            canvas.drawSprite(npcs[i][0], npcs[i][1] - cameraY - 3, 20, 20, 40, 0, imgPig);
                            npcs[i][3]--;
                            if (npcs[i][3] == -3) {
                                npcs[i][2] = 0;
                            }
                        } else {
                            // 处理期间与玩家接触时加分而不是伤害
                            pigMoving = 1;
                            // pigMoving is set only around this switch.
                            switch (npcs[i][4]) {
                                case dirLeft:
                                    drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 14 - 3, 13, 5);
                                    canvas.drawSprite(npcs[i][0], npcs[i][1] - cameraY - 3, 20, 20,
                                            (npcs[i][3] % 2) * 20, 0, imgPig);
                                    npcs[i][3]++;
                                    // Mode 0: the screen edge doesn't block, so the pig can leave,
                                    // and refreshStage removes pigs that go past the sides.
                                    tempValue = checkMove(npcs[i][0], npcs[i][1], 3, 0);
                                    if (tempValue == 1) {
                                        npcs[i][4] = dirRight;
                                    } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                        npcs[i][0] -= 4;
                                    } else if (tempValue == 2) {
                                        // Its touch has already paid 80 points, so the pig
                                        // vanishes without a death animation.
                                        npcs[i][2] = 0;
                                    }
                                    break;

                                case dirRight:
                                    drawShadow(npcs[i][0] + 4, npcs[i][1] - cameraY + 14 - 3, 13, 5);
                                    canvas.drawSprite(npcs[i][0], npcs[i][1] - cameraY - 3, 20, 20,
                                            (npcs[i][3] % 2) * 20, 0, imgPig, imgPig.getWidth());
                                    npcs[i][3]++;
                                    tempValue = checkMove(npcs[i][0], npcs[i][1], 4, 0);
                                    if (tempValue == 1) {
                                        npcs[i][4] = dirLeft;
                                    } else if (tempValue == 0 && npcs[i][3] % 2 == 0) {
                                        npcs[i][0] += 4;
                                    } else if (tempValue == 2) {
                                        npcs[i][2] = 0;
                                    }
                                    break;
                            }
                            pigMoving = 0;
                        }
                        break;
                    }
                }
            }
        }
        // Saves the camera used in this frame for drawEnemyBullets, which runs after updatePlayer
        // may have scrolled.
        lastCameraY = cameraY;
    }

    /**
     * The same draw, test and move cycle as drawPlayerBullets, but with enemy codes (1 down, 2 up)
     * and hitPlayer as the test.
     */
    private void drawEnemyBullets() {
        for (int i = enemyBullets.length - 1; i >= 0; i--) {
            if (enemyBullets[i][2] != 0) {
                // Types 0 to 2 are a 4 px black dot with a red core.
                if (enemyBullets[i][4] <= 2) {
                    canvas.graphics.setColor(0, 0, 0);
                    canvas.graphics.setClip(enemyBullets[i][0], enemyBullets[i][1] - lastCameraY, 4, 4);
                    canvas.graphics.fillArc(enemyBullets[i][0], enemyBullets[i][1] - lastCameraY, 4, 4, 0, 360);
                    canvas.graphics.setColor(255, 54, 0);
                    canvas.graphics.fillRect(enemyBullets[i][0] + 1, enemyBullets[i][1] - lastCameraY + 1, 2, 2);
                } else if (enemyBullets[i][4] == 3) {
                    canvas.drawSprite(enemyBullets[i][0], enemyBullets[i][1] - lastCameraY, 4, 4, 0, 2, imgSplash);
                }
                if (hitPlayer(enemyBullets[i][0], enemyBullets[i][1], enemyBullets[i][2], enemyBullets[i][4]) == 0) {

                    switch (enemyBullets[i][2]) {
                        case 1: // 下
                        {
                            enemyBullets[i][1] += enemyBulletSpeed[enemyBullets[i][4]];
                        }
                            break;
                        case 2: // 上
                        {
                            enemyBullets[i][1] -= enemyBulletSpeed[enemyBullets[i][4]];
                        }
                            break;
                        case 3: // 左
                        {
                            enemyBullets[i][0] -= enemyBulletSpeed[enemyBullets[i][4]];
                        }
                            break;
                        case 4: // 右
                        {
                            enemyBullets[i][0] += enemyBulletSpeed[enemyBullets[i][4]];
                        }
                            break;
                        case 5: // 左下
                        {
                            enemyBullets[i][0] -= enemyBulletSpeed[enemyBullets[i][4]];
                            enemyBullets[i][1] += enemyBulletSpeed[enemyBullets[i][4]];
                        }
                            break;
                        case 6: // 右下
                        {
                            enemyBullets[i][0] += enemyBulletSpeed[enemyBullets[i][4]];
                            enemyBullets[i][1] += enemyBulletSpeed[enemyBullets[i][4]];
                        }
                            break;
                        case 7: // 左上
                        {
                            enemyBullets[i][0] -= enemyBulletSpeed[enemyBullets[i][4]];
                            enemyBullets[i][1] -= enemyBulletSpeed[enemyBullets[i][4]];
                        }
                            break;
                        case 8: // 右上
                        {
                            enemyBullets[i][0] += enemyBulletSpeed[enemyBullets[i][4]];
                            enemyBullets[i][1] -= enemyBulletSpeed[enemyBullets[i][4]];
                        }
                            break;
                    }
                    enemyBullets[i][3]++;
                    if (enemyBullets[i][3] >= enemyFrames[enemyBullets[i][4]]) {
                        enemyBullets[i][3] = 0;
                        // 子弹结束
                        enemyBullets[i][2] = 0;
                    }
                } else {
                    // 命中效果
                    int direction = 0;
                    // drawHitEffect uses the player codes, so the vertical values are swapped
                    // before the call.
                    if (enemyBullets[i][2] == dirUp)
                        direction = dirDown;
                    else if (enemyBullets[i][2] == dirDown)
                        direction = dirUp;
                    else
                        direction = enemyBullets[i][2];
                    drawHitEffect(enemyBullets[i][0], enemyBullets[i][1] - lastCameraY, direction);
                    enemyBullets[i][3] = 0;
                    enemyBullets[i][2] = 0;
                }
            }
        }
    }

    /**
     * 检查玩家移动方向上的碰撞。返回 0 可移动，1-4 被阻挡，5 碰到敌人，其他值为拾取的物品类型。
     */
    private int checkCollision() {
        // Each case examines the space one step ahead of the player's facing and reports the first
        // thing found, in this order: a pickup, a shooter, a wall, then an NPC.
        switch (facing) {
            case dirUp: { // 上
                int leftItem = 0;
                // An x mod 16 of 4 or 8 means the body spans two columns, so the second column, (x
                // + 12) / 16, is checked too. For example, x 52 checks columns 3 and 4.
                if (playerX % tileSize == 8 || playerX % tileSize == 4)
                    leftItem = (playerX + 12) / tileSize;

                int leftColumn = (playerX + 4) / tileSize;
                // Moving up tests the row that holds the body's top edge.
                int targetRow = playerY / tileSize;

                // On row 0, no objects or walls are checked; only the playerY < 16 test below can
                // stop the player.
                if (targetRow > 0) {

                    for (int i = firstEnemy; i <= lastEnemy; i++) {
                        // A pickup is taken only when both the 40 and the 12 canvas.collides tests
                        // pass. needRedraw lets refreshStage narrow the scan window afterwards.
                        if (enemies[i][3] >= 2) {
                            // 拾取物品
                            if (canvas.collides(playerX, playerY, enemies[i][0] * tileSize, enemies[i][1] * tileSize, 40, 40)
                                    && enemies[i][2] > 0xB
                                    && canvas.collides(playerX, playerY, enemies[i][0] * tileSize, enemies[i][1] * tileSize, 12, 12)) {
                                enemies[i][3] = 1;
                                needRedraw = true;
                                return enemies[i][2];
                            }
                            // A live shooter of type 4 or 6 within the box around its tile returns
                            // 5, contact damage.
                            if ((enemies[i][2] == 4 || enemies[i][2] == 6)
                                    && playerY > enemies[i][1] * tileSize - 20 && playerY < enemies[i][1] * tileSize + 20 + walkStep
                                    && playerX > enemies[i][0] * tileSize - 14 && playerX < enemies[i][0] * tileSize + 16)
                                return 5;
                        }
                    }
                    // 如果碰到墙
                    if (isBlocked(tileMap[targetRow][leftColumn]) == 1)
                        return 1;
                    // When the second column is clear or not needed, the NPCs in the box ahead are
                    // checked; otherwise the straddled wall blocks with 1.
                    if ((playerX % tileSize != 8 && playerX % tileSize != 4) || isBlocked(tileMap[targetRow][leftItem]) != 1) {
                        for (int i = npcs.length - 1; i >= 0; i--) {
                            if (npcs[i][2] > 0 && playerY > npcs[i][1] - 20 && playerY < npcs[i][1] + 20 + walkStep
                                    && playerX > npcs[i][0] - 12 && playerX < npcs[i][0] + 12) {
                                // Type 10 is collected: its counter is set to -1, 100 points are
                                // paid, and the move goes on. A pig instead pays 80 and vanishes.
                                if (npcs[i][2] == 10) {
                                    npcs[i][3] = -1;
                                    addScore(100);
                                    return 0;
                                }
                                if (npcs[i][2] == 11) {
                                    npcs[i][2] = 0;
                                    addScore(80);
                                    return 0;
                                }
                                // 扣除生命值。
                                return 5;
                            }
                        }
                        return 0;
                    }
                    return 1;
                }
                if (playerY < 16) // 走到地图外
                    return 1;
            }
                break;
            case dirDown: { // 下
                // The player can't walk below the visible screen, which also keeps targetRow
                // inside the map.
                if (playerY + 20 >= cameraY + screenHeight2) {
                    return 2; // 到达屏幕底部
                }
                int leftItem = 0;
                if (playerX % tileSize == 8 || playerX % tileSize == 4) {
                    leftItem = (playerX + 12) / tileSize;
                }

                int leftColumn = (playerX + 4) / tileSize;
                // Moving down tests the row just under the 20 px body.
                int targetRow = (playerY + 20) / tileSize;

                for (int i = firstEnemy; i <= lastEnemy; i++) {
                    if (enemies[i][3] >= 2) {
                        if (canvas.collides(playerX, playerY, enemies[i][0] * tileSize, enemies[i][1] * tileSize, 40, 40)
                                && enemies[i][2] > 0xB
                                && canvas.collides(playerX, playerY, enemies[i][0] * tileSize, enemies[i][1] * tileSize, 12, 12)) {
                            enemies[i][3] = 1;
                            needRedraw = true;
                            return enemies[i][2];
                        }
                        if ((enemies[i][2] == 4 || enemies[i][2] == 6)
                                && playerY + 20 > enemies[i][1] * tileSize - walkStep
                                && playerY + 20 < enemies[i][1] * tileSize + walkStep + 20
                                && playerX > enemies[i][0] * tileSize - 14 && playerX < enemies[i][0] * tileSize + 16)
                            return 5;
                    }
                }
                // 如果碰到墙
                if (isBlocked(tileMap[targetRow][leftColumn]) == 1)
                    return 2;

                if ((playerX % tileSize != 8 && playerX % tileSize != 4) || isBlocked(tileMap[targetRow][leftItem]) != 1) {
                    for (int i = npcs.length - 1; i >= 0; i--) {
                        if (npcs[i][2] > 0 && playerY + 20 > npcs[i][1] - walkStep && playerY + 20 < npcs[i][1] + walkStep + 20
                                && playerX > npcs[i][0] - 12 && playerX < npcs[i][0] + 12) {
                            if (npcs[i][2] == 10) {
                                npcs[i][3] = -1;
                                addScore(100);
                                return 0;
                            }
                            if (npcs[i][2] == 11) {
                                npcs[i][2] = 0;
                                addScore(80);
                                return 0;
                            }
                            return 5;
                        }
                    }
                    return 0;
                }
                return 2;
            }
            case dirLeft: // 左
            {
                // doorRow is the second row the body overlaps when y mod 16 is 4 or 8. Otherwise
                // it stays 0 and is never read, because the straddle test short-circuits.
                int doorRow = 0;
                if (playerY % tileSize == 8 || playerY % tileSize == 4)
                    doorRow = (playerY + 12) / tileSize;
                int targetCol = playerX / tileSize;
                // One row above the main row; every use adds 1 back. For example, y 1084 gives
                // 1088 / 16 - 1 = 67, and row 68 is tested.
                int lowerRow = (playerY + 4) / tileSize - 1;

                if (targetCol > 0 && lowerRow >= 0 && doorRow >= 0) {
                    for (int i = firstEnemy; i <= lastEnemy; i++) {
                        if (enemies[i][3] >= 2) {
                            if (canvas.collides(playerX, playerY, enemies[i][0] * tileSize, enemies[i][1] * tileSize, 40, 40)
                                    && enemies[i][2] > 0xB
                                    && canvas.collides(playerX, playerY, enemies[i][0] * tileSize, enemies[i][1] * tileSize, 12, 12)) {
                                enemies[i][3] = 1;
                                needRedraw = true;
                                return enemies[i][2];
                            }
                            if ((enemies[i][2] == 4 || enemies[i][2] == 6)
                                    && playerX > enemies[i][0] * tileSize - walkStep
                                    && playerX < enemies[i][0] * tileSize + 20 + walkStep
                                    && playerY > enemies[i][1] * tileSize - 20 && playerY < enemies[i][1] * tileSize + 20)
                                return 5;
                        }
                    }
                    // 贴近左侧格子时检查左侧的墙
                    if (playerX > targetCol * tileSize - walkStep && playerX < targetCol * tileSize + walkStep) {
                        // The column to the left is tested only when the left edge is within
                        // walkStep of a column boundary. For example, at x 32 (column 2), a wall
                        // in column 1 blocks.
                        if ((playerY % tileSize == 8 || playerY % tileSize == 4)
                                && isBlocked(tileMap[doorRow][targetCol - 1]) == 1) {
                            return 3;
                        }
                        if (isBlocked(tileMap[lowerRow + 1][targetCol - 1]) == 1) {
                            return 3;
                        }
                    }
                    // Then it tests the current column itself, which the body still overlaps while
                    // moving left.
                    if ((playerY % tileSize != 8 && playerY % tileSize != 4) || isBlocked(tileMap[doorRow][targetCol]) != 1) {
                        if (isBlocked(tileMap[lowerRow + 1][targetCol]) == 1) {
                            return 3;
                        }
                        for (int i = npcs.length - 1; i >= 0; i--) {
                            if (npcs[i][2] > 0 && playerX > npcs[i][0] - walkStep && playerX < npcs[i][0] + 20 + walkStep
                                    && playerY > npcs[i][1] - 20 && playerY < npcs[i][1] + 20) {
                                if (npcs[i][2] == 10) {
                                    npcs[i][3] = -1;
                                    addScore(100);
                                    return 0;
                                }
                                if (npcs[i][2] == 11) {
                                    npcs[i][2] = 0;
                                    addScore(80);
                                    return 0;
                                }
                                return 5;
                            }
                        }
                        return 0;
                    }
                    return 3;
                }
                // At the left border the column checks are skipped, and only a negative x blocks.
                if (playerX < 0)
                    return 3;
            }
                break;
            case dirRight: // 右
            {
                int doorRow = 0;
                if (playerY % tileSize == 8 || playerY % tileSize == 4)
                    doorRow = (playerY + 12) / tileSize;

                // Moving right tests the column under the body's right edge.
                int targetCol = (playerX + 20) / tileSize;
                int lowerRow = (playerY + 4) / tileSize - 1;

                if (targetCol < 8 && lowerRow >= 0 && doorRow >= 0) {
                    for (int i = firstEnemy; i <= lastEnemy; i++) {
                        if (enemies[i][3] >= 2) {
                            if (canvas.collides(playerX, playerY, enemies[i][0] * tileSize, enemies[i][1] * tileSize, 40, 40)
                                    && enemies[i][2] > 0xB
                                    && canvas.collides(playerX, playerY, enemies[i][0] * tileSize, enemies[i][1] * tileSize, 12, 12)) {
                                enemies[i][3] = 1;
                                needRedraw = true;
                                return enemies[i][2];
                            }
                            if ((enemies[i][2] == 4 || enemies[i][2] == 6)
                                    && playerX + 20 > enemies[i][0] * tileSize - walkStep
                                    && playerX + 20 < enemies[i][0] * tileSize + 20 + walkStep
                                    && playerY > enemies[i][1] * tileSize - 20 && playerY < enemies[i][1] * tileSize + 20)
                                return 5;
                        }
                    }
                    if ((playerY % tileSize != 8 && playerY % tileSize != 4) || isBlocked(tileMap[doorRow][targetCol]) != 1) {
                        if (isBlocked(tileMap[lowerRow + 1][targetCol]) == 1) {
                            return 4;
                        }
                        for (int i = npcs.length - 1; i >= 0; i--) {
                            if (npcs[i][2] != 0 && playerX + 20 > npcs[i][0] - walkStep
                                    && playerX + 20 < npcs[i][0] + 20 + walkStep
                                    && playerY > npcs[i][1] - 20 && playerY < npcs[i][1] + 20) {
                                if (npcs[i][2] == 10) {
                                    npcs[i][3] = -1;
                                    addScore(100);
                                    return 0;
                                }
                                if (npcs[i][2] == 11) {
                                    npcs[i][2] = 0;
                                    addScore(80);
                                    return 0;
                                }
                                return 5;
                            }
                        }
                        return 0;
                    }
                    return 4;
                }
                // Past column 7, only the 128 px playfield edge blocks.
                if (playerX + 20 > 8 * tileSize)
                    return 4;
            }
                break;
        }
        return 0;
    }

    /**
     * 检查玩家子弹是否命中敌人或 NPC，命中返回 1。
     */
    private int hitTest(int startX, int startY, int direction, int bulletType) {

        // Direction uses the player bullet codes. Only live shooters of type 4, 6 or 18 and any
        // occupied NPC slot can be hit, pickups are passed through, and the first match in scan
        // order takes the hit.
        switch (direction) {
            case 1:
            case 2:
                for (int i = firstEnemy; i <= lastEnemy; i++) {
                    // Vertical bullets hit from 8 px above to 18 px below the tile's top, and from
                    // 4 px left to 18 px right of its left edge.
                    if ((enemies[i][2] == 4 || enemies[i][2] == 6 || enemies[i][2] == 18)
                            && startY > enemies[i][1] * tileSize - 8 && startY < enemies[i][1] * tileSize + 18
                            && startX > enemies[i][0] * tileSize - 4 && startX < enemies[i][0] * tileSize + 18
                            && enemies[i][3] != 1) {
                        hurtEnemy(i);
                        return 1;
                    }
                }
                // NPC boxes use the NPC's pixel position directly and are 20 px wide.
                for (int i = npcs.length - 1; i >= 0; i--) {
                    if (npcs[i][2] > 0 && startY > npcs[i][1] - 8 && startY < npcs[i][1] + 20 && startX > npcs[i][0]
                            && startX < npcs[i][0] + 20) {
                        hurtNpc(i);
                        return 1;
                    }
                }
                break;
            case 3:
                for (int i = firstEnemy; i <= lastEnemy; i++) {
                    if ((enemies[i][2] == 4 || enemies[i][2] == 6 || enemies[i][2] == 18)
                            && startY > enemies[i][1] * tileSize - 8 && startY < enemies[i][1] * tileSize + 18
                            && startX > enemies[i][0] * tileSize - 4 && startX <= enemies[i][0] * tileSize + 18
                            && enemies[i][3] != 1) {
                        hurtEnemy(i);
                        return 1;
                    }
                }
                for (int i = npcs.length - 1; i >= 0; i--) {
                    if (npcs[i][2] > 0 && startY > npcs[i][1] - 10 && startY < npcs[i][1] + 14 && startX > npcs[i][0]
                            && startX <= npcs[i][0] + 20) {
                        hurtNpc(i);
                        return 1;
                    }
                }
                break;
            case 4:
                for (int i = firstEnemy; i <= lastEnemy; i++) {
                    if (enemies[i][2] == 4 || enemies[i][2] == 6 || enemies[i][2] == 18) {
                        if (startY > enemies[i][1] * tileSize - 8 && startY < enemies[i][1] * tileSize + 18) {
                            if (startX >= enemies[i][0] * tileSize - 4 && startX < enemies[i][0] * tileSize + 18
                                    && enemies[i][3] != 1) {
                                hurtEnemy(i);
                                return 1;
                            }
                        } else if (startX + 4 > enemies[i][0] * tileSize - 2 - 8 && startX + 4 < enemies[i][0] * tileSize + 16
                                && startY > enemies[i][3] * tileSize - 4 && startY < enemies[i][0] * tileSize + 18
                                && enemies[i][3] != 1) {
                            hurtEnemy(i);
                            return 1;
                        }
                    }
                }
                for (int i = npcs.length - 1; i >= 0; i--) {
                    if (npcs[i][2] > 0 && startY > npcs[i][1] - 8 && startY < npcs[i][1] + 14 && startX >= npcs[i][0]
                            && startX < npcs[i][0] + 20) {
                        hurtNpc(i);
                        return 1;
                    }
                }
                break;
            case 5:
                for (int i = firstEnemy; i <= lastEnemy; i++) {
                    if (enemies[i][2] == 4 || enemies[i][2] == 6 || enemies[i][2] == 18) {
                        if (startY > enemies[i][1] * tileSize - 12 && startY < enemies[i][1] * tileSize + 18 + 4) {
                            if (startX >= enemies[i][0] * tileSize - 4 && startX < enemies[i][0] * tileSize + 18
                                    && enemies[i][3] != 1) {
                                hurtEnemy(i);
                                return 1;
                            }
                        } else if (startX + 4 > enemies[i][0] * tileSize - 2 - 8
                                && startX + 4 < enemies[i][0] * tileSize + 16 + 8
                                && startY > enemies[i][3] * tileSize - 8 && startY < enemies[i][0] * tileSize + 14
                                && enemies[i][3] != 1) {
                            hurtEnemy(i);
                            return 1;
                        }
                    }
                }
                for (int i = npcs.length - 1; i >= 0; i--) {
                    if (npcs[i][2] > 0) {
                        if (startY > npcs[i][1] - 12 && startY < npcs[i][1] + 20 + 4) {
                            if (startX >= npcs[i][0] && startX < npcs[i][0] + 20) {
                                hurtNpc(i);
                                return 1;
                            }
                        } else if (startX + 4 > npcs[i][0] - 8 && startX + 4 < npcs[i][0] + 16 + 8
                                && startY > npcs[i][1] - 4 && startY < npcs[i][1] + 16) {
                            hurtNpc(i);
                            return 1;
                        }
                    }
                }
                break;
            case 6:
                for (int i = firstEnemy; i <= lastEnemy; i++) {
                    if (enemies[i][2] == 4 || enemies[i][2] == 6 || enemies[i][2] == 18) {
                        if (startY > enemies[i][1] * tileSize - 12 && startY < enemies[i][1] * tileSize + 18 + 4) {
                            if (startX >= enemies[i][0] * tileSize - 4 && startX < enemies[i][0] * tileSize + 18
                                    && enemies[i][3] != 1) {
                                hurtEnemy(i);
                                return 1;
                            }
                        } else if (startX + 4 > enemies[i][0] * tileSize - 2 - 8
                                && startX + 4 < enemies[i][0] * tileSize + 16 + 8
                                && startY > enemies[i][3] * tileSize - 8 && startY < enemies[i][0] * tileSize + 14
                                && enemies[i][3] != 1) {
                            hurtEnemy(i);
                            return 1;
                        }
                    }
                }
                for (int i = npcs.length - 1; i >= 0; i--) {
                    if (npcs[i][2] > 0) {
                        if (startY > npcs[i][1] - 12 && startY < npcs[i][1] + 20 + 4) {
                            if (startX >= npcs[i][0] && startX < npcs[i][0] + 20) {
                                hurtNpc(i);
                                return 1;
                            }
                        } else if (startX + 4 > npcs[i][0] - 8 && startX + 4 < npcs[i][0] + 16 + 8
                                && startY > npcs[i][1] - 4 && startY < npcs[i][1] + 16) {
                            hurtNpc(i);
                            return 1;
                        }
                    }
                }
                break;
            case 7:
                for (int i = firstEnemy; i <= lastEnemy; i++) {
                    if (enemies[i][2] == 4 || enemies[i][2] == 6 || enemies[i][2] == 18) {
                        if (startY > enemies[i][1] * tileSize - 12 && startY < enemies[i][1] * tileSize + 18 + 4) {
                            if (startX > enemies[i][0] * tileSize - 4 && startX <= enemies[i][0] * tileSize + 18
                                    && enemies[i][3] != 1) {
                                hurtEnemy(i);
                                return 1;
                            }
                        } else if (startX > enemies[i][0] * tileSize - 8 && startX < enemies[i][0] * tileSize + 18 + 8
                                && startY > enemies[i][3] * tileSize - 8 && startY < enemies[i][0] * tileSize + 14
                                && enemies[i][3] != 1) {
                            hurtEnemy(i);
                            return 1;
                        }
                    }
                }
                for (int i = npcs.length - 1; i >= 0; i--) {
                    if (npcs[i][2] > 0) {
                        if (startY > npcs[i][1] - 12 && startY < npcs[i][1] + 20 + 4) {
                            if (startX > npcs[i][0] && startX <= npcs[i][0] + 20) {
                                hurtNpc(i);
                                return 1;
                            }
                        } else if (startX > npcs[i][0] - 8 && startX < npcs[i][0] + 20 + 8
                                && startY > npcs[i][1] - 4 && startY < npcs[i][1] + 16) {
                            hurtNpc(i);
                            return 1;
                        }
                    }
                }
                break;
            case 8:
                for (int i = firstEnemy; i <= lastEnemy; i++) {
                    if (enemies[i][2] == 4 || enemies[i][2] == 6 || enemies[i][2] == 18) {
                        if (startY > enemies[i][1] * tileSize - 12 && startY < enemies[i][1] * tileSize + 18 + 4) {
                            if (startX >= enemies[i][0] * tileSize - 4 && startX < enemies[i][0] * tileSize + 18
                                    && enemies[i][3] != 1) {
                                hurtEnemy(i);
                                return 1;
                            }
                        } else if (startX + 4 > enemies[i][0] * tileSize - 2 - 8
                                && startX + 4 < enemies[i][0] * tileSize + 16 + 8
                                && startY > enemies[i][3] * tileSize - 8 && startY < enemies[i][0] * tileSize + 14
                                && enemies[i][3] != 1) {
                            hurtEnemy(i);
                            return 1;
                        }
                    }
                }
                for (int i = npcs.length - 1; i >= 0; i--) {
                    if (npcs[i][2] > 0) {
                        if (startY > npcs[i][1] - 12 && startY < npcs[i][1] + 20 + 4) {
                            if (startX >= npcs[i][0] && startX < npcs[i][0] + 20) {
                                hurtNpc(i);
                                return 1;
                            }
                        } else if (startX + 4 > npcs[i][0] - 8 && startX + 4 < npcs[i][0] + 16 + 8
                                && startY > npcs[i][1] - 4 && startY < npcs[i][1] + 16) {
                            hurtNpc(i);
                            return 1;
                        }
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * Returns 5 when canvas.collides reports the NPC within extraWidth and extraHeight of the
     * player. Otherwise it returns a facing toward the player, and dirLeft when no axis qualifies.
     */
    private int pickDirection(int startX, int startY, int currentDirection, int extraWidth, int extraHeight) {

        if (canvas.collides(startX, startY, playerX, playerY, extraWidth, extraHeight))
            return 5;
        // 随机决定检查方向的顺序
        int chance = canvas.randomRange(1, 4);
        switch (chance) {
            case 1: {

                if (startX - playerX > extraWidth && currentDirection != 3)
                    return dirLeft;

                if (playerX - startX > extraWidth && currentDirection != 4)
                    return dirRight;

                if (playerY - startY > extraHeight && currentDirection != 2)
                    return dirDown;

                if (startY - playerY > extraHeight && currentDirection != 1)
                    return dirUp;
            }
                break;
            case 2: {

                if (playerX - startX > extraWidth && currentDirection != 4)
                    return dirRight;

                if (playerY - startY > extraHeight && currentDirection != 2)
                    return dirDown;

                if (startY - playerY > extraHeight && currentDirection != 1)
                    return dirUp;

                if (startX - playerX > extraWidth && currentDirection != 3)
                    return dirLeft;

            }
                break;
            case 3: {

                if (playerY - startY > extraHeight && currentDirection != 2)
                    return dirDown;

                if (startY - playerY > extraHeight && currentDirection != 1)
                    return dirUp;

                if (startX - playerX > extraWidth && currentDirection != 3)
                    return dirLeft;

                if (playerX - startX > extraWidth && currentDirection != 4)
                    return dirRight;
            }
                break;
            case 4: {

                if (startY - playerY > extraHeight && currentDirection != 1)
                    return dirUp;

                if (startX - playerX > extraWidth && currentDirection != 3)
                    return dirLeft;

                if (playerX - startX > extraWidth && currentDirection != 4)
                    return dirRight;

                if (playerY - startY > extraHeight && currentDirection != 2)
                    return dirDown;
            }
                break;
        }

        return dirLeft;
    }

    /**
     * Moves away from a player who is close on one side. An NPC less than extraWidth to the right
     * of the player gets dirRight, and one just above gets dirUp.
     */
    private int pickFreeDirection(int startX, int startY, int currentDirection, int extraWidth, int extraHeight) {

        if ((startX - playerX) < extraWidth && (startX - playerX) > 0 && currentDirection != dirRight)
            return dirRight;

        if ((playerX - startX) < extraWidth && (playerX - startX) > 0 && currentDirection != dirLeft)
            return dirLeft;

        if ((playerY - startY) < extraHeight && (playerY - startY) > 0 && currentDirection != dirUp)
            return dirUp;

        if ((startY - playerY) < extraHeight && (startY - playerY) > 0 && currentDirection != dirDown)
            return dirDown;
        // With no player close on any side, it draws a random facing, retrying until the facing
        // differs from the current one.
        int dir = currentDirection;
        while (currentDirection == dir)
            dir = canvas.randomRange(1, 4);

        return dir;
    }

    /**
     * 在同一行中向左、再向右寻找第一个可通行的列，找不到返回 0。
     */
    private int scanTile(int col, int row, int direction) {
        // Only direction 2 is handled; any other value returns 0. The id list must match the
        // walkable list in isBlocked, or NPCs will turn toward tiles they cannot enter.
        switch (direction) {
            case 2: {
                // The left side is searched first, nearest column first, so a free column on the
                // left always wins over one on the right. For example, from column 3 the order is
                // 2, 1, 0, then 4 to 7.
                for (int k = col - 1; k >= 0; k--) {
                    switch (tileMap[row][k]) {
                        case 0: case 3: case 7: case 8: case 9: case 17: case 26: case 29: case 37:
                        case 39: case 40: case 44: case 45: case 46: case 48: case 49: case 52: case 53:
                        case 56: case 59: case 63: case 64: case 65: case 73: case 82: case 85: case 93:
                        case 95: case 96: case 100: case 101: case 102: case 104: case 105: case 108: case 109:
                            return k;
                    }
                }
                for (int k = col + 1; k <= 7; k++) {
                    switch (tileMap[row][k]) {
                        case 0: case 3: case 7: case 8: case 9: case 17: case 26: case 29: case 37:
                        case 39: case 40: case 44: case 45: case 46: case 48: case 49: case 52: case 53:
                        case 56: case 59: case 63: case 64: case 65: case 73: case 82: case 85: case 93:
                        case 95: case 96: case 100: case 101: case 102: case 104: case 105: case 108: case 109:
                            return k;
                    }
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * 检查 NPC 在某方向上的移动。返回 0 可移动，1 被阻挡，2 NPC 因接触玩家而消失。
     * mode 为 1 时屏幕边缘视为阻挡。
     */
    private int checkMove(int x, int y, int direction, int mode) {
        // direction is 1 for down, 2 for up, 3 for left and 4 for right, so callers pass 1 for an
        // NPC facing dirDown and 2 for one facing dirUp. Each case tests the player, other NPCs,
        // walls, occupied cells and the screen edge ahead, in its own order.
        switch (direction) {
            case 1: {
                // Mode 1 stops NPCs at the screen bottom. Mode 0 lets them walk off and asks for
                // refreshStage, which removes NPCs below the screen.
                if (y + 20 >= cameraY + screenHeight2 && mode == 1) {
                    return 1;
                }
                if (y + 20 >= cameraY + screenHeight2 && mode == 0) {
                    needRedraw = true;
                    return 0;
                }
                // The contact box is 16 px each way vertically and 12 px horizontally. A hit costs
                // 1 health and gives 10 invulnerable frames; at health 1 it kills. A player
                // already in state 4, or made invincible by the pause code, is not hurt.
                if (y >= playerY - 16 && y <= playerY + 16 && x > playerX - 12 && x < playerX + 12) {
                    if (pigMoving == 0 && bonusContact == 0 && invincible == 0) {
                        if (health - 1 > 0) {
                            health--;
                            blinkFrame = 0;
                            playerState = 0;
                            stateTimer = 10;
                        } else if (playerState != 4) {
                            blinkFrame = 0;
                            playerState = 4;
                            health = 0;
                        }
                    } else {
                        // A contact while a pig moves or a bonus is pending pays its points and
                        // returns 2, telling the caller the NPC is finished.
                        if (pigMoving == 1) {
                            addScore(80);
                            pigMoving = 0;
                            return 2;
                        }
                        if (bonusContact == 1) {
                            addScore(100);
                            bonusContact = 0;
                            return 2;
                        }
                    }
                    return 1;
                }
                int rightCol = 0;
                if (x % tileSize == 8 || x % tileSize == 4) {
                    rightCol = (x + 12) / tileSize;
                }
                // Another NPC just below blocks the move; the coordinate test keeps the mover from
                // blocking itself.
                for (int k = npcs.length - 1; k >= 0; k--) {
                    if (npcs[k][2] > 0 && (x != npcs[k][0] || y != npcs[k][1]) && y + 20 > npcs[k][1] - walkStep
                            && y + 20 < npcs[k][1] + walkStep && x > npcs[k][0] - 20 && x < npcs[k][0] + 20) {
                        return 1;
                    }
                }
                // Tests the cell under the NPC's feet for a wall and for an object's occupancy
                // mark, then does the same for the second column when the NPC straddles two.
                int col = (x + 4) / tileSize;
                int row = (y + 20) / tileSize;
                if (isBlocked(tileMap[row][col]) == 1) {
                    return 1;
                }
                if (tileOccupy[row][col] > 0) {
                    return 1;
                }
                if (x % tileSize != 8 && x % tileSize != 4) {
                    break;
                }
                if (isBlocked(tileMap[row][rightCol]) == 1) {
                    return 1;
                }
                if (tileOccupy[row][rightCol] > 0) {
                    return 1;
                }
                break;
            }
            case 2: {
                int rightCol = 0;
                if (x % tileSize == 8 || x % tileSize == 4) {
                    rightCol = (x + 12) / tileSize;
                }
                for (int k = npcs.length - 1; k >= 0; k--) {
                    if (npcs[k][2] > 0 && (x != npcs[k][0] || y != npcs[k][1]) && y > npcs[k][1] + 20 - walkStep
                            && y < npcs[k][1] + 20 + walkStep && x > npcs[k][0] - 20 && x < npcs[k][0] + 20) {
                        return 1;
                    }
                }
                int col = (x + 4) / tileSize;
                // Moving up tests the row that holds the NPC's top edge.
                int row = y / tileSize;
                if (isBlocked(tileMap[row][col]) == 1) {
                    return 1;
                }
                if (tileOccupy[row][col] > 0) {
                    return 1;
                }
                if (x % tileSize == 8 || x % tileSize == 4) {
                    if (isBlocked(tileMap[row][rightCol]) == 1) {
                        return 1;
                    }
                    if (tileOccupy[row][rightCol] > 0) {
                        return 1;
                    }
                }
                // Below row 0, the player contact check follows; on row 0, only the top-edge rule
                // applies.
                if (y / tileSize > 0) {
                    if (y >= playerY - 16 && y <= playerY + 16 && x > playerX - 12 && x < playerX + 12) {
                        if (pigMoving == 0 && bonusContact == 0 && invincible == 0) {
                            if (health - 1 > 0) {
                                health--;
                                blinkFrame = 0;
                                playerState = 0;
                                stateTimer = 10;
                            } else if (playerState != 4) {
                                blinkFrame = 0;
                                playerState = 4;
                                health = 0;
                            }
                        } else {
                            if (pigMoving == 1) {
                                addScore(80);
                                pigMoving = 0;
                                return 2;
                            }
                            if (bonusContact == 1) {
                                addScore(100);
                                bonusContact = 0;
                                return 2;
                            }
                        }
                        return 1;
                    }
                    break;
                }
                // Mode 1 stops the NPC 16 px from the map top; mode 0 only asks for a refresh.
                if (y < walkStep + 12 && mode == 1) {
                    return 1;
                }
                if (y < walkStep + 12 && mode == 0) {
                    needRedraw = true;
                }
                break;
            }
            case 3: {
                int lowerRow = 0;
                if (y % tileSize == 8 || y % tileSize == 4) {
                    lowerRow = (y + 12) / tileSize;
                }
                for (int k = npcs.length - 1; k >= 0; k--) {
                    if (npcs[k][2] > 0 && (x != npcs[k][0] || y != npcs[k][1]) && x > npcs[k][0] + 20 - walkStep
                            && x < npcs[k][0] + 20 + walkStep && y > npcs[k][1] - 20 && y < npcs[k][1] + 20) {
                        return 1;
                    }
                }
                // Same column and row derivation as the player's left check in checkCollision.
                int col = x / tileSize;
                int row = (y + 4) / tileSize - 1;
                if (col > 0 && x > col * tileSize - walkStep && x < col * tileSize + walkStep) {
                    if (y % tileSize == 8 || y % tileSize == 4) {
                        if (isBlocked(tileMap[lowerRow][col - 1]) == 1) {
                            return 1;
                        }
                        if (tileOccupy[lowerRow][col - 1] > 0) {
                            return 1;
                        }
                    }
                    if (isBlocked(tileMap[row + 1][col - 1]) == 1) {
                        return 1;
                    }
                    if (tileOccupy[row + 1][col - 1] > 0) {
                        return 1;
                    }
                }
                // The contact box here is 16 px wide each way, wider than the 12 px used when
                // moving down.
                if (x / tileSize > 0) {
                    if (y >= playerY - 16 && y <= playerY + 16 && x > playerX - 16 && x < playerX + 16) {
                        if (pigMoving == 0 && bonusContact == 0 && invincible == 0) {
                            if (health - 1 > 0) {
                                health--;
                                blinkFrame = 0;
                                playerState = 0;
                                stateTimer = 10;
                            } else if (playerState != 4) {
                                blinkFrame = 0;
                                playerState = 4;
                                health = 0;
                            }
                        } else {
                            if (pigMoving == 1) {
                                addScore(80);
                                pigMoving = 0;
                                return 2;
                            }
                            if (bonusContact == 1) {
                                addScore(100);
                                bonusContact = 0;
                                return 2;
                            }
                        }
                        return 1;
                    }
                    break;
                }
                if (x < walkStep && mode == 1) {
                    return 1;
                }
                if (x < walkStep && mode == 0) {
                    needRedraw = true;
                }
                break;
            }
            case 4: {
                int lowerRow = 0;
                if (y % tileSize == 8 || y % tileSize == 4) {
                    lowerRow = (y + 12) / tileSize;
                }
                for (int k = npcs.length - 1; k >= 0; k--) {
                    if (npcs[k][2] != 0 && (x != npcs[k][0] || y != npcs[k][1]) && x + 20 > npcs[k][0] - walkStep
                            && x + 20 < npcs[k][0] + walkStep && y > npcs[k][1] - 20 && y < npcs[k][1] + 20) {
                        return 1;
                    }
                }
                // Moves to the right test the column under the NPC's right edge, x + 20.
                int col = (x + 20) / tileSize;
                int row = (y + 4) / tileSize - 1;
                if (col < 8) {
                    if (y % tileSize == 8 || y % tileSize == 4) {
                        if (isBlocked(tileMap[lowerRow][col]) == 1) {
                            return 1;
                        }
                        if (tileOccupy[lowerRow][col] > 0) {
                            return 1;
                        }
                    }
                    if (isBlocked(tileMap[row + 1][col]) == 1) {
                        return 1;
                    }
                    if (tileOccupy[row + 1][col] > 0) {
                        return 1;
                    }
                }
                // Mode 1 blocks at the 128 px playfield edge; mode 0 lets the NPC leave and asks
                // for a refresh.
                if (x + 20 > 8 * tileSize && mode == 1) {
                    return 1;
                }
                if (x + 20 > 8 * tileSize && mode == 0) {
                    needRedraw = true;
                    break;
                }
                // For moves to the right, contact is tested last, after walls and the edge.
                if (y >= playerY - 16 && y <= playerY + 16 && x > playerX - 16 && x < playerX + 16) {
                    if (pigMoving == 0 && bonusContact == 0 && invincible == 0) {
                        if (health - 1 > 0) {
                            health--;
                            blinkFrame = 0;
                            playerState = 0;
                            stateTimer = 10;
                        } else if (playerState != 4) {
                            blinkFrame = 0;
                            playerState = 4;
                            health = 0;
                        }
                    } else {
                        if (pigMoving == 1) {
                            addScore(80);
                            pigMoving = 0;
                            return 2;
                        }
                        if (bonusContact == 1) {
                            addScore(100);
                            bonusContact = 0;
                            return 2;
                        }
                    }
                    return 1;
                }
                break;
            }
        }
        return 0;
    }

    /**
     * 检查敌人子弹是否命中玩家，命中返回 1。
     */
    private int hitPlayer(int x, int y, int direction, int bulletType) {
        // A dead player is never hit, so bullets pass through during the death frames.
        if (playerState == 4) {
            return 0;
        }
        // Damage by bullet type: types 0 and 2 deal 1, type 1 deals 2, and type 3 deals 4.
        switch (bulletType) {
            case 0:
                hitDamage = 1;
                break;
            case 1:
                hitDamage = 2;
                break;
            case 2:
                hitDamage = 1;
                break;
            case 3:
                hitDamage = 4;
                break;
        }
        // Boxes per enemy code: a downward bullet (1) hits near the player's top edge, an upward
        // one (2) near the feet at y + 20, and sideways ones across the body.
        switch (direction) {
            case 1:
                if (y + 4 > playerY - 8 && y + 4 < playerY + 8 && x > playerX - 2 && x < playerX + 18) {
                    damagePlayer(true);
                    return 1;
                }
                break;
            case 2:
                if (y > playerY + 20 - 8 && y < playerY + 20 + 8 && x > playerX - 2 && x < playerX + 18) {
                    damagePlayer(true);
                    return 1;
                }
                break;
            case 3:
                if (x > playerX && x < playerX + 20 + 8 && y > playerY - 6 && y < playerY + 14) {
                    damagePlayer(true);
                    return 1;
                }
                break;
            case 4:
                if (x > playerX + 4 && x < playerX + 16 && y > playerY - 7 && y < playerY + 18) {
                    damagePlayer(true);
                    return 1;
                }
                break;
            case 5:
                if (y > playerY - 8 && y < playerY + 16 && x > playerX - 2 && x <= playerX + 16) {
                    damagePlayer(true);
                    return 1;
                }
                if (x > playerX - 2 && x < playerX + 16 && y >= playerY - 8 && y < playerY + 12) {
                    damagePlayer(true);
                    return 1;
                }
                break;
            case 6:
                if (x > playerX - 12 && x < playerX + 8 && y >= playerY - 10 && y < playerY + 14) {
                    damagePlayer(true);
                    return 1;
                }
                break;
            case 7:
                if (y > playerY + 8 && y < playerY + 20 + 4 && x > playerX - 2 && x <= playerX + 18) {
                    damagePlayer(true);
                    return 1;
                }
                if (x > playerX + 20 - 8 && x < playerX + 20 + 8 && y >= playerY - 6 && y < playerY + 14) {
                    damagePlayer(true);
                    return 1;
                }
                break;
            case 8:
                if (x > playerX - 12 && x < playerX + 4 && y >= playerY - 6 && y < playerY + 14) {
                    damagePlayer(true);
                    return 1;
                }
                break;
        }
        return 0;
    }

    private void damagePlayer(boolean flag) {
        // 无敌计时结束后才受伤
        if (stateTimer == 0 && invincible == 0) {
            // For example, health 5 hit by a type 3 bullet drops to 1 with 10 frames of
            // invulnerability, while health 4 or less dies.
            if (health - hitDamage > 0) {
                health -= hitDamage;
                blinkFrame = 0;
                playerState = 0;
                stateTimer = 10;
            } else {
                blinkFrame = 0;
                playerState = 4;
                health = 0;
            }
        }
    }

    private void fireBullet(int direction) {
        // Takes the highest free slot. When all six are in flight nothing fires and fireDelay
        // stays 0, so the shot is tried again next frame.
        for (int slot = playerBullets.length; slot > 0; slot--) {
            if (playerBullets[slot - 1][2] == 0) {
                // Counts bullets spawned, so a three-way volley leaves the cooldown at 3 rather
                // than 1.
                fireDelay++;
                playerBullets[slot - 1][2] = direction;
                // The bullet keeps the weapon type it was fired with, which fixes its speed, its
                // lifetime and how it is drawn.
                switch (weaponType) {
                    case 0:
                        playerBullets[slot - 1][4] = 0;
                        break;
                    case 1:
                        playerBullets[slot - 1][4] = 1;
                        break;
                    case 2:
                        playerBullets[slot - 1][4] = 2;
                        break;
                    case 3:
                        playerBullets[slot - 1][4] = 3;
                        break;
                }
                // Spawn points around the 20 px sprite: up starts 8 px in and 10 px above, down
                // starts 16 px below the top, and the diagonals start 4 px outside the left or
                // right edge.
                switch (direction) {
                    case 1:
                        playerBullets[slot - 1][0] = playerX + 8;
                        playerBullets[slot - 1][1] = playerY - 10;
                        break;
                    case 2:
                        playerBullets[slot - 1][0] = playerX + 8;
                        playerBullets[slot - 1][1] = playerY - 4 + 20;
                        break;
                    case 3:
                        playerBullets[slot - 1][0] = playerX;
                        playerBullets[slot - 1][1] = playerY + 2;
                        break;
                    case 4:
                        playerBullets[slot - 1][0] = playerX + 20;
                        playerBullets[slot - 1][1] = playerY + 2;
                        break;
                    case 5:
                        playerBullets[slot - 1][0] = playerX - 4;
                        playerBullets[slot - 1][1] = playerY + 10;
                        break;
                    case 6:
                        playerBullets[slot - 1][0] = playerX + 24;
                        playerBullets[slot - 1][1] = playerY + 10;
                        break;
                    case 7:
                        playerBullets[slot - 1][0] = playerX - 4;
                        playerBullets[slot - 1][1] = playerY - 4;
                        break;
                    case 8:
                        playerBullets[slot - 1][0] = playerX + 24;
                        playerBullets[slot - 1][1] = playerY - 4;
                        break;
                }
                return;
            }
        }
    }

    private void drawShadow(int x, int y, int w, int h) {
        canvas.graphics.setColor(106, 73, 31);
        // Sets the clip to the shadow's box and leaves it set there.
        canvas.graphics.setClip(x, y, w, h);
        canvas.graphics.fillArc(x, y, w, h, 0, 360);
    }

    /**
     * 在空闲槽位生成一发敌人子弹。
     */
    private void fireEnemyBullet(int x, int y, int direction, int type) {
        // Searches from the last slot; when all 16 are in flight, the shot is dropped.
        for (int k = enemyBullets.length - 1; k >= 0; k--) {
            if (enemyBullets[k][2] == 0) {
                enemyBullets[k][2] = direction;
                switch (type) {
                    case 0:
                        enemyBullets[k][4] = 0;
                        break;
                    case 1:
                        enemyBullets[k][4] = 1;
                        break;
                    case 2:
                        enemyBullets[k][4] = 2;
                        break;
                    case 3:
                        enemyBullets[k][4] = 3;
                        break;
                }
                // Spawn points use enemy codes: code 1 starts at y + 20, below the shooter, and
                // moves down; code 2 starts at y - 6, above it, and moves up; sideways shots start
                // at x - 4 or x + 20.
                switch (direction) {
                    case 1:
                        enemyBullets[k][0] = x + 8;
                        enemyBullets[k][1] = y + 20;
                        break;
                    case 2:
                        enemyBullets[k][0] = x + 8;
                        enemyBullets[k][1] = y - 6;
                        break;
                    case 3:
                        enemyBullets[k][0] = x - 4;
                        enemyBullets[k][1] = y + 1;
                        break;
                    case 4:
                        enemyBullets[k][0] = x + 20;
                        enemyBullets[k][1] = y + 1;
                        break;
                    case 5:
                        enemyBullets[k][0] = x - 4;
                        enemyBullets[k][1] = y + 12;
                        break;
                    case 6:
                        enemyBullets[k][0] = x + 20;
                        enemyBullets[k][1] = y + 12;
                        break;
                    case 7:
                        enemyBullets[k][0] = x - 4;
                        enemyBullets[k][1] = y - 4;
                        break;
                    case 8:
                        enemyBullets[k][0] = x + 20;
                        enemyBullets[k][1] = y - 4;
                        break;
                }
                return;
            }
        }
    }

    private void addScore(int value) {
        score += value;
        // Clamped to 0..9999.
        if (score < 0) {
            score = 0;
        }
        if (score > 9999) {
            score = 9999;
        }
        // 每 300 分奖励一点生命
        tempValue = score / 300;
        // For example, 280 + 50 = 330 gives step 1 against lastScoreStep 0, so health rises by 1,
        // and a gain that crosses two boundaries adds 2. Losses never lower lastScoreStep, so
        // crossing a boundary again pays nothing.
        if (tempValue > lastScoreStep) {
            health += tempValue - lastScoreStep;
            if (health > 10) {
                health = 10;
            }
            lastScoreStep = tempValue;
        }
    }

    /**
     * 该类型是否为当前关卡的关底目标。
     */
    private boolean isBossLevelDone(int type) {
        // Target per level: type 5 on level 1, 6 on level 2, 7 on level 3, 8 on levels 4 and 5,
        // and 9 on level 6. Any other pair returns false, and the death only frees the slot.
        switch (type) {
            case 5:
                if (level == 1) {
                    return true;
                }
                break;
            case 6:
                if (level == 2) {
                    return true;
                }
                break;
            case 7:
                if (level == 3) {
                    return true;
                }
                break;
            case 8:
                if (level != 5 && level != 4) {
                    break;
                }
                return true;
            case 9:
                if (level == 6) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * 激活进入屏幕的关卡对象，并清理离开屏幕的 NPC。
     */
    private void refreshStage() {
        needRedraw = false;
        // Covers the rows in view plus one below. For example, cameraY 912 on a 208 px screen
        // gives rows 57 to 71.
        int topRow = cameraY / tileSize;
        int bottomRow = (cameraY + screenHeight2) / tileSize + 1;
        // Scans downward from lastEnemy and stops at the first dormant object above the view, so
        // the event file must list objects from the bottom of the map up, the order in which
        // loadStage stores them from index 49 down.
        for (int k = lastEnemy; k >= enemies.length - enemyCount; k--) {
            // Active objects that fall more than a row below the screen are retired for good.
            if (enemies[k][3] > 1) {
                if (enemies[k][1] > bottomRow) {
                    enemies[k][3] = 1;
                    tileOccupy[enemies[k][1]][enemies[k][0]] = 0;
                }
            } else if (enemies[k][3] == 1) {
                tileOccupy[enemies[k][1]][enemies[k][0]] = 0;
            } else {
                if (enemies[k][1] >= topRow && enemies[k][1] <= bottomRow) {
                    // Walker types, every type below 12 except the shooters 4 and 6, move into a
                    // free NPC slot at their pixel position. When no slot is free the object stays
                    // dormant and is tried again on the next refresh.
                    if (enemies[k][2] < 12 && enemies[k][2] != 4 && enemies[k][2] != 6) {
                        // 转为活动 NPC
                        for (int n = npcs.length - 1; n >= 0; n--) {
                            if (npcs[n][2] == 0) {
                                npcs[n][0] = enemies[k][0] * tileSize;
                                npcs[n][1] = enemies[k][1] * tileSize;
                                npcs[n][2] = enemies[k][2];
                                npcs[n][3] = 0;
                                // Default facing is 2 and default health is 1. The chain below
                                // overrides these per type: 11 starts facing 3, 10 facing 1, 5
                                // gets health 3, 8 gets 10, 9 gets 30 and 7 gets 5. Types 3, 7 and
                                // 9 also start with npcDone cleared, so they chase until their
                                // first contact.
                                npcs[n][4] = 2;
                                npcs[n][5] = 1;
                                if (npcs[n][2] == 11) {
                                    npcs[n][4] = 3;
                                } else if (npcs[n][2] == 5) {
                                    npcs[n][5] = 3;
                                } else if (npcs[n][2] == 8) {
                                    npcs[n][5] = 10;
                                } else if (npcs[n][2] == 9) {
                                    npcDone[n] = 0;
                                    npcs[n][5] = 30;
                                } else if (npcs[n][2] == 10) {
                                    npcs[n][4] = 1;
                                } else if (npcs[n][2] == 3) {
                                    npcDone[n] = 0;
                                } else if (npcs[n][2] == 7) {
                                    npcDone[n] = 0;
                                    npcs[n][5] = 5;
                                }
                                // Once an object lives on as an NPC, it is retired from enemies
                                // and its cell is freed.
                                enemies[k][3] = 1;
                                tileOccupy[enemies[k][1]][enemies[k][0]] = 0;
                                break;
                            }
                        }
                    } else {
                        // Shooters and pickups become active in state 6. Health is 4 for type 6, 2
                        // for type 4 and 1 for the rest.
                        enemies[k][3] = 6;
                        if (enemies[k][2] == 6) {
                            enemies[k][4] = 4;
                        } else if (enemies[k][2] == 4) {
                            enemies[k][4] = 2;
                        } else {
                            enemies[k][4] = 1;
                        }
                    }
                }
                if (enemies[k][1] < topRow) {
                    break;
                }
            }
        }
        // Frees NPCs that leave the view: below the screen bottom (type 2 may go a full extra
        // screen), more than 12 px above the top, or, for types 10 and 11, past either side.
        for (int n = npcs.length - 1; n >= 0; n--) {
            if (npcs[n][2] != 0) {
                if (npcs[n][2] != 2 && npcs[n][1] > cameraY + screenHeight2) {
                    npcs[n][2] = 0;
                } else if (npcs[n][2] == 2) {
                    if (npcs[n][1] > cameraY + 2 * screenHeight2) {
                        npcs[n][2] = 0;
                    }
                } else if (npcs[n][1] < cameraY - 12) {
                    npcs[n][2] = 0;
                }
                if ((npcs[n][2] == 10 || npcs[n][2] == 11) && (npcs[n][0] + 20 > screenWidth2 + 12 || npcs[n][0] < 0)) {
                    npcs[n][2] = 0;
                }
            }
        }
        // Re-derives lastEnemy and firstEnemy as the highest and lowest active shooter or pickup;
        // if none is active, both keep their values.
        for (int k = enemies.length - 1; k >= enemies.length - enemyCount; k--) {
            if (enemies[k][3] >= 2 && (enemies[k][2] > 11 || enemies[k][2] == 4 || enemies[k][2] == 6)) {
                lastEnemy = k;
                break;
            }
        }
        for (int k = enemies.length - enemyCount; k <= enemies.length - 1; k++) {
            if (enemies[k][3] >= 2 && (enemies[k][2] > 11 || enemies[k][2] == 4 || enemies[k][2] == 6)) {
                firstEnemy = k;
                break;
            }
        }
    }

    /**
     * 读取关卡地图（.stage）和对象（.event）文件。
     */
    public void loadStage(int stage) {
        // Resets the size to the array bounds and blanks the map and the object states before
        // reading, so a missing file leaves an empty open map with no objects.
        mapWidth = tileMap[0].length;
        mapHeight = tileMap.length;
        enemyCount = 0;
        for (int r = mapHeight - 1; r >= 0; r--) {
            for (int c = mapWidth - 1; c >= 0; c--) {
                tileMap[r][c] = '\0';
            }
        }
        for (int k = enemies.length - 1; k >= 0; k--) {
            enemies[k][3] = 0;
        }
        // Resources are named by number, e.g. /3.stage and /3.event for stage 3.
        stageStream = getClass().getResourceAsStream("/" + stage + ".stage");
        if (stageStream == null) {
            return;
        }
        stageReader = new DataInputStream(stageStream);
        try {
            // The file starts with width and height ints, followed by width x height chars row by
            // row, two bytes each as DataInputStream reads them. Both sizes are capped at 8 and
            // 70.
            mapWidth = Math.min(mapWidth, stageReader.readInt());
            mapHeight = Math.min(mapHeight, stageReader.readInt());
            for (int r = 0; r < mapHeight; r++) {
                for (int c = 0; c < mapWidth; c++) {
                    tileMap[r][c] = stageReader.readChar();
                }
            }
            stageReader.close();
        } catch (IOException e) {
            // A short or broken file blanks the whole map again.
            mapWidth = tileMap[0].length;
            mapHeight = tileMap.length;
            for (int r = mapHeight - 1; r >= 0; r--) {
                for (int c = mapWidth - 1; c >= 0; c--) {
                    tileMap[r][c] = '\0';
                }
            }
        }
        stageStream = null;
        stageReader = null;
        // The event file holds a count, then three ints per object: column, row and type. The
        // objects are stored from index 49 downward.
        stageStream = getClass().getResourceAsStream("/" + stage + ".event");
        if (stageStream == null) {
            return;
        }
        stageReader = new DataInputStream(stageStream);
        try {
            enemyCount = Math.min(enemies.length, stageReader.readInt());
            for (int k = enemies.length - 1; k >= enemies.length - enemyCount; k--) {
                for (int j = 0; j < 3; j++) {
                    enemies[k][j] = stageReader.readInt();
                }
            }
            stageReader.close();
            return;
        } catch (IOException e) {
            // A broken event file leaves no objects active.
            enemyCount = 0;
        }
    }

    /**
     * 返回 1 表示该瓦片阻挡移动，0 表示可通行。
     */
    private int isBlocked(int tile) {
        // The ids are raw map values, so a mirrored tile needs its own entry. Id 0, which
        // loadStage writes into cells the file doesn't fill, is walkable.
        switch (tile) {
            case 0: case 3: case 7: case 8: case 9: case 17: case 26: case 29: case 37:
            case 39: case 40: case 44: case 45: case 46: case 48: case 49: case 52: case 53:
            case 56: case 59: case 63: case 64: case 65: case 73: case 82: case 85: case 93:
            case 95: case 96: case 100: case 101: case 102: case 104: case 105: case 108: case 109:
                return 0;
            default:
                return 1;
        }
    }

    private void drawBox(int x, int y, int w, int h) {
        canvas.graphics.setColor(230, 76, 34);
        canvas.graphics.fillRect(x, y, w, h);
        canvas.graphics.setColor(120, 64, 0);
        canvas.graphics.drawRect(x, y, w, h);
        canvas.graphics.setColor(255, 255, 255);
        canvas.graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
    }

    private void drawHitEffect(int x, int y, int direction) {
        // The offsets place the 9 x 8 splash by player direction codes, e.g. 13 px to the left for
        // a leftward hit.
        switch (direction) {
            case 1:
                canvas.drawSprite(x - 2, y - 3, 9, 8, 8, 0, imgSplash);
                break;
            case 2:
                canvas.drawSprite(x - 2, y + 3, 9, 8, 8, 0, imgSplash);
                break;
            case 3:
                canvas.drawSprite(x - 13, y, 9, 8, 8, 0, imgSplash);
                break;
            case 4:
                canvas.drawSprite(x + 1, y, 9, 8, 8, 0, imgSplash);
                break;
            case 5:
                canvas.drawSprite(x - 6, y + 6, 9, 8, 8, 0, imgSplash);
                break;
            case 6:
                canvas.drawSprite(x + 6, y + 6, 9, 8, 8, 0, imgSplash);
                break;
            case 7:
                canvas.drawSprite(x - 6, y - 6, 9, 8, 8, 0, imgSplash);
                break;
            case 8:
                canvas.drawSprite(x + 6, y - 6, 9, 8, 8, 0, imgSplash);
                break;
        }
    }

    private void hurtEnemy(int index) {
        // Health drops by damagePerHit while it stays positive; the hit that would take it to 0 or
        // below starts the death instead. For example, type 4 (health 2) dies on the second
        // default shot or on the first grenade.
        switch (enemies[index][2]) {
            case 4:
                if (enemies[index][4] - damagePerHit > 0) {
                    enemies[index][4] -= damagePerHit;
                    break;
                }
                // States 2 and 3 are already dying, so a further hit can't restart the death and
                // score twice.
                if (enemies[index][3] != 2 && enemies[index][3] != 3) {
                    enemies[index][3] = 2;
                }
                break;
            case 6:
                if (enemies[index][4] - damagePerHit > 0) {
                    enemies[index][4] -= damagePerHit;
                    break;
                }
                if (enemies[index][3] != 2 && enemies[index][3] != 3 && enemies[index][3] != 0) {
                    enemies[index][3] = 2;
                }
                break;
            case 18:
                // Type 18 has no health check and falls to any hit.
                enemies[index][3] = 2;
                break;
        }
    }

    private void hurtNpc(int index) {
        // 打中小猪扣分
        if (npcs[index][2] == 11) {
            // Each hit on the pig costs 50 points, taken directly rather than through addScore, so
            // the life-bonus step is untouched.
            score -= 50;
            if (score < 0) {
                score = 0;
            }
        }
        // For example, type 9 starts at 30 health: default shots need 30 hits, and a powered
        // missile dealing 8 needs 4 (22, 14, 6, then death).
        if (npcs[index][5] - damagePerHit > 0) {
            npcs[index][5] -= damagePerHit;
        } else if (npcs[index][3] >= 0) {
            // Only a living NPC starts its death, so hits during the animation don't reset it.
            npcs[index][3] = -1;
        }
    }
}
