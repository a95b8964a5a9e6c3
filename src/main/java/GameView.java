import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏视图类 - 负责渲染管理、输入事件处理和应用生命周期管理
 *
 * 主要功能模块：
 * 1. 图形资源管理 - 精灵池(sprite pool)和字体管理
 * 2. 页面调度系统 - 管理不同游戏场景(splash/game/menu/loading)
 * 3. 基础渲染引擎 - 提供精灵裁剪绘制和描边文字绘制
 * 4. 工具函数库 - 随机数生成、碰撞检测等通用方法
 */
class GameView extends FullCanvas {
    // 常量定义 - 界面布局与精灵配置
    static final int DEFAULT_REPAINT_PERIOD = 100; // 默认重绘间隔(毫秒)
    // 精灵池容量(30个精灵图)
    static final byte MAX_POOL_SIZE = 30;
    // 按键常量定义
    static final int KEY_SOFTKEY1 = -6; // 软键1
    /**
     * Raw negative key codes used by this canvas; mapKey returns them unchanged, so scenes compare
     * against these values.
     */
    static final int KEY_SOFTKEY2 = -7; // 软键2
    static final int SOFT_LEFT = KEY_SOFTKEY1;  // 左软键映射
    static final int SOFT_RIGHT = KEY_SOFTKEY2; // 右软键映射
    static final int KEY_FIRE = -5;  // 确认键
    static final int KEY_UP = -1;    // 方向键-上
    static final int KEY_DOWN = -2;  // 方向键-下
    static final int KEY_LEFT = -3;  // 方向键-左
    static final int KEY_RIGHT = -4; // 方向键-右
    GameAppBase app;                 // 主应用程序引用

    // 全局标识 - 试用版控制和版本信息
    static boolean trialMode = false;              // 试用模式开关
    static String version = "Ver 1.0"; // 初始化版本显示信息
    // 核心显示组件 - 离屏绘制与渲染上下文
    public Image image = null;
    public Graphics graphics = null;

    // 布局尺寸参数
    public final int rowHeight = 23;
    public final int colWidth = 16;

    // 精灵尺寸规格
    public final int spriteSizeA = 12;
    public final int spriteSizeB = 9;

    // 瓦片尺寸规格
    public final int tileSizeA = 16;
    public final int tileSizeB = 10;
    public final int tileSizeC = 16;
    public final int tileSizeD = 8;
    public final int tileSizeE = 12;
    public final int tileSizeF = 6;

    // 字体资源管理
    public Font largeFont;              // 标题级字体
    public Font mediumFont;             // 正文级字体
    public Font smallFont;              // 提示级字体

    // 精灵池状态控制
    short loadedCount = 0;              // 已加载精灵计数器
    short cursor = 0;                   // 精灵池游标(循环使用)
    ImageHolder[] pool;                 // 精灵图片存储池(最大30个)

    /**
     * 场景状态变量 - 跟踪当前活动/非活动游戏场景
     * 场景类型定义：
     * 1. 闪屏界面(splash) - 启动初始化显示
     * 2. 主游戏场景(game) - 核心游戏逻辑处理
     * 3. 主菜单界面(menu) - 导航控制与选项处理
     * 4. 加载界面(director) - 场景切换
     */
    public BaseScreen scene = null; // 当前活动场景
    GameScreen game = null;         // 游戏主场景
    MainMenu menu = null;           // 主菜单场景
    LoadingScreen director = null;  // 加载场景
    SplashScreen splash = null;     // 启动场景

    /**
     * 画布挂起标志 - 隐藏时置位，重新显示时恢复重绘循环
     */
    boolean m_bSuspended = false;

    private Random random = new Random();

    /** 退出请求标志，下一次重绘后结束应用 */
    boolean exitRequested = false;

    /**
     * 游戏系统初始化
     *
     * 初始化顺序：
     * 1. 精灵池创建
     * 2. 场景对象创建
     * 3. 场景启动 - 初始场景激活
     */
    protected void init()  {
        // 实例化资源池与场景对象
        pool = new ImageHolder[MAX_POOL_SIZE];
        // Every slot holds an ImageHolder from the start, so getSprite and addSprite never see a
        // null element.
        for (int idx = MAX_POOL_SIZE - 1; idx >= 0; idx--) {
            pool[idx] = new ImageHolder();
        }
        game = new GameScreen();     // 创建游戏主逻辑实例
        menu = new MainMenu();  // 初始化主菜单系统
        director = new LoadingScreen(); // 创建场景调度器
        splash = new SplashScreen(); // 创建启动动画实例

        // 标记初始化完成
        BaseScreen.initialized = true;

        // 绑定视图与调度器关联
        director.attach(this);

        // 配置初始场景(基于试用模式)
        if (trialMode) {
            // 设置试用闪屏阶段
            splash.setPhase(SplashScreen.STATE_SPLASH);
        } else {
            splash.setPhase(SplashScreen.STATE_BRAND);
        }
        // 触发场景转换(从空场景→启动场景)
        director.switchTo(null, splash);
    }

    /**
     * 字体资源加载 - 初始化游戏字体系统
     * 三种字体规格：
     * - 标题级(SIZE_LARGE) - 场景标题显示
     * - 正文级(SIZE_MEDIUM) - 常规文本显示
     * - 提示级(SIZE_SMALL) - 状态提示信息
     */
    public void loadFonts() {
        largeFont = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_LARGE);
        // Style 0 is STYLE_PLAIN and size 0 is SIZE_MEDIUM, so all three fonts use the same face
        // and plain style.
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 0);
        smallFont = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
    }

    /**
     * 生成[min, max]区间内的随机整数
     */
    public int randomRange(int min, int max) {
        int value = random.nextInt();
        if (value < 0) {
            value = -value;
        }
        // max must be at least min. For min 1 and max 6 the modulus is 6, giving 0 to 5 and then 1
        // to 6.
        return value % (max + 1 - min) + min;
    }

    /**
     * 碰撞检测 - 两点在X、Y方向上的距离均小于给定范围
     */
    public boolean collides(int x1, int y1, int x2, int y2, int rangeX, int rangeY) {
        // Both comparisons are strict. With x1 10, x2 22 and rangeX 12 the distance of 12 is not a
        // hit.
        return abs(x1 - x2) < rangeX && abs(y1 - y2) < rangeY;
    }

    /**
     * 取绝对值
     */
    public int abs(int value) {
        if (value > 0) {
            return value;
        }
        return -value;
    }

    /**
     * 精灵池重置 - 清空所有已加载精灵图
     *
     * 资源回收策略：
     * - 遍历池中所有精灵对象
     * - 调用clear()方法释放单个精灵资源
     * - 重置池状态计数器
     */
    protected void clearPool() {
        for (int idx = pool.length - 1; idx >= 0; idx--) {
            pool[idx].clear();
        }
        loadedCount = 0; // 重置精灵计数器
        cursor = 0;      // 重置加载游标
    }

    /**
     * 添加精灵到精灵池 - 精灵资源加载入口
     *
     * @param path 精灵图资源路径
     * @return 新加载的精灵引用
     */
    protected ImageHolder addSprite(String path) {
        // Slots fill in order from 0, so at most 30 sprites can be added before clearPool. The
        // holders are reused, not reallocated.
        pool[loadedCount].load(path); // 加载指定图片到精灵
        loadedCount++;               // 更新精灵计数器
        return pool[loadedCount - 1]; // 返回新加载的精灵
    }

    /**
     * 获取下一个可用精灵 - 实现循环精灵池
     *
     * 精灵池管理：
     * - 采用循环使用策略
     * - 当游标超过已加载数量时重置到首位
     */
    protected ImageHolder nextSprite() {
        cursor++;
        // 游标越界检测与重置
        if (cursor > loadedCount) {
            cursor = 1;
        }
        return pool[cursor - 1]; // 返回当前游标指向的精灵
    }

    /**
     * 精灵池安全访问 - 根据索引获取精灵引用
     *
     * @param id 精灵索引(0-29范围)
     * @return 对应索引的精灵引用(越界时返回null)
     */
    protected ImageHolder getSprite(int id) {
        // The bound is the pool size, not loadedCount, so an unloaded holder can be returned.
        if (id < 0 || id >= MAX_POOL_SIZE) return null; // 边界检查
        return pool[id]; // 返回匹配索引的精灵
    }

    /**
     * 显示通知回调 - 画布显示时触发
     *
     * 响应机制：
     * - 当画布重获显示焦点时执行
     * - 游戏场景处于状态2时重置计时器并切换到状态3
     * - 恢复重绘循环机制
     */
    protected void showNotify() {
        // readyToPaint doubles as "frame pending". Clearing it lets the next refresh request a
        // paint; the constructor leaves it true, so no frame is requested before the canvas is
        // first shown.
        readyToPaint = false;

        // 游戏状态恢复处理
        if (!m_bSuspended) return;
        // Only a return after hideNotify or pauseApp reaches here. A game in state 2 is moved to 3
        // with its timer reset.
        if (scene.equals(game) && game.nextState == GameScreen.STATE_PLAYING) {
            game.stateTimer = 0;
            GameScreen.previousState = game.nextState;
            game.nextState = GameScreen.STATE_PAUSED;
        }
        m_bSuspended = false;
        // hideNotify or pauseApp cancelled the timer, so a new one must be started.
        startRepaintLoopWithPeriod(DEFAULT_REPAINT_PERIOD); // 重启重绘循环
    }

    /**
     * 隐藏通知回调 - 画布隐藏时触发
     *
     * 暂停机制：
     * - 停止重绘循环释放CPU资源
     * - 设置暂停标志位
     */
    protected void hideNotify() {
        // A hide that arrives while this canvas is still the current one (MicroEmulator sends it
        // after the showNotify of a resume) hides nothing, and would stop the frames for good.
        if (isShown()) return;
        m_bSuspended = true; // 标记暂停状态
        stopRepaintLoop();   // 停止重绘引擎以节省资源
    }

    /**
     * 主绘制方法 - 游戏渲染管线入口
     *
     * 渲染流程：
     * 1. 保存图形上下文引用
     * 2. 传递上下文到当前场景
     * 3. 执行场景渲染
     * 4. 清理上下文引用
     */
    protected void paint(Graphics g) {
        // Paints not requested through refresh, such as system repaints, are skipped.
        if (!readyToPaint) { // 状态检查 - 仅在已请求重绘时渲染
            return;
        }

        // graphics is valid only during paint. The drawSprite and drawImageAt helpers check it for
        // null and do nothing outside a paint.
        graphics = g;        // 设置全局图形上下文
        scene.graphics = g;  // 传递上下文到场景系统
        scene.render();      // 执行场景渲染流程

        // 上下文清理
        graphics = null;
        scene.graphics = null;
        // Clearing the flag allows the next timer tick to request another frame.
        readyToPaint = false; // 重置渲染标志
    }

    Timer timer = null; // 计时器引用

    /**
     * 重绘循环启动器(使用默认重绘间隔)
     *
     * 实现细节：
     * - 创建重绘任务
     * - 初始化计时器
     * - 启动周期性重绘
     */
    public void startRepaintLoop() {
        RepaintTask repaintTask = new RepaintTask();
        // A fresh Timer is created on each call because a cancelled Timer cannot schedule again.
        timer = new java.util.Timer();
        timer.schedule(repaintTask, 0, DEFAULT_REPAINT_PERIOD);
    }

    /**
     * 重绘循环启动器(自定义间隔)
     *
     * @param period 重绘间隔(毫秒)
     */
    public void startRepaintLoopWithPeriod(int period) {
        RepaintTask repaintTask = new RepaintTask(this);
        timer = new java.util.Timer();
        timer.schedule(repaintTask, 0, period);
    }

    /**
     * 停止重绘循环
     *
     * 资源回收：
     * - 取消计时器任务
     * - 释放计时器引用
     */
    public void stopRepaintLoop() {
        // Safe to call when no loop is running, so pauseApp and hideNotify can both call it.
        if (timer == null) return;
        timer.cancel(); // 取消所有重绘任务
        timer = null;   // 释放计时器引用
    }

    // 渲染控制标志
    boolean readyToPaint = true;

    // 触发重绘操作
    public void refresh() {
        // 场景有效性检查
        if (readyToPaint || scene == null) {
            return;
        }

        readyToPaint = true; // 设置渲染就绪标志
        // 触发全屏重绘
        this.repaint(0, 0, screenWidth, screenHeight);
        // This blocks until paint has run, so the frame is drawn before the exit check below.
        this.serviceRepaints(); // 立即执行重绘

        // 退出检测 - 处理应用终止请求
        if (exitRequested) {
            stopRepaintLoop(); // 停止重绘循环
            app.notifyDestroyed(); // 通知应用程序退出
        }
    }

    /**
     * 裁剪绘制精灵图的一部分
     *
     * @param x 屏幕X坐标
     * @param y 屏幕Y坐标
     * @param width 裁剪宽度
     * @param height 裁剪高度
     * @param srcX 图片内源X坐标
     * @param srcY 图片内源Y坐标
     * @param holder 精灵
     */
    public void drawSprite(int x, int y, int width, int height, int srcX, int srcY, ImageHolder holder) {
        if (holder.image != null && graphics != null) {
            graphics.setClip(x, y, width, height);
            // The image is offset so that source pixel (srcX, srcY) lands at (x, y). With x 10 and
            // srcX 32 the image is drawn at -22, and the clip shows only width by height pixels.
            graphics.drawImage(holder.image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
            // The clip is reset to the full screen, not to whatever the caller had set.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            return;
        }
    }

    /**
     * 裁剪绘制图片的一部分
     */
    public void drawImageAt(int x, int y, int width, int height, int srcX, int srcY, Image img) {
        if (img != null && graphics != null) {
            graphics.setClip(x, y, width, height);
            graphics.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            return;
        }
    }

    /**
     * 水平翻转后裁剪绘制精灵图的一部分
     *
     * @param imageWidth 精灵图总宽度，用于换算翻转后的源X坐标
     */
    public void drawSprite(int x, int y, int width, int height, int srcX, int srcY, ImageHolder holder, int imageWidth) {
        if (holder.image != null && graphics != null) {
            // Flipping mirrors the source column. With imageWidth 64, srcX 0 and width 16, the
            // frame read from columns 48 to 63 of the flipped image is the one at columns 0 to 15
            // of the original.
            int flippedSrcX = imageWidth - srcX - width;
            graphics.setClip(x, y, width, height);
            DirectUtils.getDirectGraphics(graphics).drawImage(holder.image, x - flippedSrcX, y - srcY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            return;
        }
    }

    /**
     * 绘制描边文字
     *
     * @param text 文本
     * @param color 文字颜色
     * @param topLeftColor 左上描边颜色(负数表示不绘制)
     * @param bottomRightColor 右下描边颜色(负数表示不绘制)
     * @param anchor 锚点
     */
    public void drawOutlinedString(String text, int x, int y, int color, int topLeftColor, int bottomRightColor, int anchor) {
        // Only negative colors skip an outline; 0 (black) is drawn. Outlines go first so the main
        // text ends on top.
        if (topLeftColor >= 0) {
            graphics.setColor(topLeftColor);
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x, y - 1, anchor);
            graphics.drawString(text, x - 1, y - 1, anchor);
        }
        if (bottomRightColor >= 0) {
            graphics.setColor(bottomRightColor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x, y + 1, anchor);
            graphics.drawString(text, x + 1, y + 1, anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    // 屏幕尺寸存储 - 运行时屏幕参数
    static int screenHeight, screenWidth;

    /**
     * 构造函数 - 初始化游戏视图
     *
     * @param app MIDlet应用实例引用
     */
    protected GameView(GameAppBase app) {
        super(); // 调用父类FullCanvas构造

        this.app = app; // 保存MIDlet引用

        // 获取试用版标识
        try {
            // 读取JAD文件中的Define1属性
            String _strDefine1 = this.app.getAppProperty("DigitalRed-Define-1");
            if (app.debug) {
                System.out.println("_strDefine1 : " + _strDefine1);
            }

            // getAppProperty returns null when the attribute is absent; equals then throws and the
            // catch leaves trial mode off. trialMode is static and never reset to false once set.
            if (_strDefine1.equals("1")) {
                trialMode = true;
            }
        } catch (Exception e1) {
            trialMode = false;
        }

        // 获取游戏版本信息
        try {
            // 读取MIDlet版本号
            String _strVersion = this.app.getAppProperty("MIDlet-Version");
            if (_strVersion != null) {
                // Keeps the first three characters, so "1.2.5" shows as "Ver 1.2". A version
                // shorter than three characters throws and falls back to "Ver 1.0".
                version = "Ver " + _strVersion.substring(0, 3);
            }
        } catch (Exception e1) {
            version = "Ver 1.0";
        }

        // 初始化屏幕尺寸
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();

        // 加载字体资源
        loadFonts();
        init(); // 初始化游戏系统

        readyToPaint = true; // 设置初始渲染状态
    }

    /**
     * 按键按下事件处理
     *
     * @param keyCode 原始键码
     */
    protected void keyPressed(int keyCode) {
        if (app.debug) {
            // debug 输出
            System.out.println("GameViewBase screenHeight : " + screenHeight);
        }
        // 将原始键码转换为游戏逻辑键码并传递到当前场景
        scene.onKey(mapKey(keyCode));
    }

    /**
     * 按键释放事件处理
     *
     * @param keyCode 原始键码
     */
    protected void keyReleased(int keyCode) {
        // 将原始键码转换为游戏逻辑键码并传递到当前场景
        scene.onKeyRelease(mapKey(keyCode));
    }

    /**
     * 键码映射 - 将原始键码转换为游戏逻辑键码
     *
     * @param keyCode 原始键码
     * @return 映射后的游戏逻辑键码
     */
    private int mapKey(int keyCode) {
        if (app.debug) {
            // debug 输出
            System.out.println("Call GameViewBase getKeyAction Function");
            System.out.println("keyCode : " + keyCode);
        }

        // 游戏动作码与数字键统一映射为方向键码
        switch (keyCode) {
            // The three softkey and fire cases map to their own values. Raw -1 to -4 are not
            // listed and pass through unchanged, which already equal KEY_UP to KEY_RIGHT.
            case KEY_SOFTKEY2:
                keyCode = SOFT_RIGHT; // 右软键
                break;
            case KEY_SOFTKEY1:
                keyCode = SOFT_LEFT; // 左软键
                break;
            case KEY_FIRE:
                keyCode = KEY_FIRE; // 确认键
                break;
            // Canvas.UP and the other direction constants are game-action values, not key codes,
            // so only a raw code equal to one of them is mapped here.
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                keyCode = KEY_UP; // 向上
                break;
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                keyCode = KEY_LEFT; // 向左
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                keyCode = KEY_RIGHT; // 向右
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                keyCode = KEY_DOWN; // 向下
                break;
        }

        return keyCode;
    }

    /**
     * 重绘任务 - 由计时器周期性调用refresh()
     */
    class RepaintTask extends TimerTask {
        private GameView view = null;

        public RepaintTask(GameView view) {
            this.view = view;
        }

        public RepaintTask() {
        }

        public void run() {
            // This runs on the Timer thread, not the UI thread, and calls the enclosing view's
            // refresh in both constructors.
            refresh();
        }
    }
}
