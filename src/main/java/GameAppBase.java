/*
 * Runs a MIDlet that can limit how many times the game is started, then hands control to a
 * GameView. On first start it reads a play limit from an app property and keeps the remaining
 * count as one big-endian short in a RecordStore. If the count has reached zero, it shows an
 * expiry form whose Exit command ends the app; otherwise it stores the decremented count, creates
 * the view and starts its 100 ms repaint timer. On resume it re-shows the previous screen, first
 * loading the next level if the game is at stage clear.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏应用基类
 * 继承自MIDlet并实现CommandListener接口，负责管理游戏的生命周期、试用版限制逻辑以及事件监听。
 */
public class GameAppBase extends MIDlet implements CommandListener{

    /** 调试模式开关，true时输出调试日志 */
    public static boolean debug = false;

    /** 核心游戏视图对象，负责渲染和逻辑调度 */
    public GameView gameView;

    /** 试用版允许的总游戏次数上限（定义为0表示不限制） */
    private short evalLimit = 0;

    /** 试用版结束时的提示信息 */
    private String timeoutMessage = null;

    /** 剩余可玩次数，用于试用版倒计时 */
    private short remainingEvals = 0;

    /** RecordStore记录名称，用于持久化存储试用版剩余次数 */
    private final String recordStoreName = "DIGIRED_EVA_LIMIT";

    /**
     * MIDlet暂停回调
     * 当游戏进入后台或被中断时触发。
     */
    protected void pauseApp() {
        // Stopping the timer first means no further refresh can queue a frame; serviceRepaints
        // then flushes any paint already requested before the app is paused. Marked suspended,
        // the view restarts its frames in the showNotify of the resume, as after hideNotify.
        if (gameView != null) {
            gameView.stopRepaintLoop();
            gameView.m_bSuspended = true;
            gameView.serviceRepaints();
        }
    }

    /**
     * MIDlet启动回调
     * 负责应用启动逻辑，包括判断是否为首次启动、试用版限制检查以及界面跳转。
     */
    protected void startApp() throws MIDletStateChangeException {
        // 获取当前显示的Displayable对象
        Display display = Display.getDisplay(this);
        // getCurrent is null until something has been set as current, so this separates the first
        // start from a resume after pauseApp.
        Displayable current = display.getCurrent();

        // 首次启动
        if (current == null) {
            if (debug) {
                System.out.println("Call startApp function current == null");
            }

            // 1. 读取配置文件中的试用版限制次数
            String limitProp = null;
            try {
                limitProp = this.getAppProperty("DigitalRed-Define-2");
                // A missing property gives null, and parseShort throws on null or non-numeric
                // text; the catch then sets 0. Zero or a negative value skips the limit check
                // below.
                evalLimit = Short.parseShort(limitProp);
            } catch (Exception e) {
                // 读取配置失败或未配置时，视为无限制
                evalLimit = 0;
            }

            // 2. 试用版逻辑处理
            if (evalLimit > 0) {
                // On the first run no store exists yet, so readStoredLimit seeds it with evalLimit
                // and returns that value.
                remainingEvals = readStoredLimit();

                // 如果剩余次数为0，游戏结束限制
                if (remainingEvals == 0) {
                    try {
                        timeoutMessage = this.getAppProperty("DigitalRed-Define-3");
                    } catch (Exception e) {
                        timeoutMessage = null;
                    }

                    // 默认提示信息
                    if (timeoutMessage == null) {
                        timeoutMessage = "Time out";
                    }

                    // 3. 显示过期提示界面
                    Form expiredForm = new Form(null);
                    expiredForm.append(timeoutMessage);
                    expiredForm.addCommand(new Command("Exit", Command.EXIT, 1));
                    expiredForm.setCommandListener(this);
                    display.setCurrent(expiredForm);
                    // Returning here leaves gameView null, so pauseApp and the resume branch both
                    // check it before use.
                    return;
                } else {
                    // 更新剩余次数并持久化
                    remainingEvals--;
                    // The count is decremented before this play starts. For example, with a limit
                    // of 3, starts read 3, 2 and 1 and store 2, 1 and 0, so the fourth start shows
                    // the expiry form: three plays in all.
                    writeStoredLimit(remainingEvals);
                }
            }

            // 4. 初始化游戏视图
            gameView = new GameView(this);
            display.setCurrent(gameView);
            gameView.startRepaintLoopWithPeriod(100);

        } else {
            // 从暂停状态恢复，处理关卡切换逻辑（nextState == STATE_STAGE_CLEAR）
            if (gameView != null && gameView.game.nextState == GameScreen.STATE_STAGE_CLEAR) {
                int nextLevel = gameView.game.level;
                // Levels cycle from 1 to 6: level 6 becomes 7, which wraps to 1.
                nextLevel++;
                // 循环关卡逻辑：大于6关则回到1关
                if (nextLevel > 6) {
                    nextLevel = 1;
                }
                gameView.game.loadLevel(nextLevel);
                System.out.println("m_i_Stage1111=" + nextLevel);
            }
            // Restores the screen that was current at pause, either the game view or the expiry
            // form.
            display.setCurrent(current);
        }
    }

    /**
     * 命令事件处理
     * 处理过期提示界面的“Exit”按钮点击事件。
     */
    public void commandAction(Command command, Displayable displayable) {
        // Only the expiry form registers this listener, so every command exits.
        this.notifyDestroyed();
    }

    /**
     * MIDlet销毁回调
     * 游戏退出时触发，执行资源清理。
     */
    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
        // 清理游戏视图引用，帮助垃圾回收
        gameView = null;
    }

    /**
     * 从RecordStore读取剩余次数
     * @return 剩余可玩次数，若读取失败或未初始化则返回默认值
     */
    private short readStoredLimit() {
        byte[] data = null;

        try {
            // 加载RecordStore
            RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);
            if (rs.getNumRecords() == 0) {
                // 无记录，初始化默认值
                writeStoredLimit(evalLimit);
                return evalLimit;
            }
            // writeStoredLimit recreates the store before each add, so the single record in a new
            // store always has ID 1.
            data = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            // 首次运行或存储损坏，初始化默认值
            writeStoredLimit(evalLimit);
            return evalLimit;
        }

        // 解析字节数据
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bais);

        short value = 0;
        try {
            // Reads the two bytes written by writeShort; a shorter record throws and falls back to
            // the limit.
            value = in.readShort();
        } catch (IOException e) {
            // 读取异常，回退默认值
            writeStoredLimit(evalLimit);
            return evalLimit;
        }

        // 资源释放
        data = null;
        bais = null;
        in = null;
        return value;
    }

    /**
     * 将剩余次数写入RecordStore
     * @param value 需要存储的次数值
     */
    private void writeStoredLimit(short value) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        try {
            // 写入数据
            out.writeShort(value);
        } catch (IOException e) {
            // 写入失败，放弃操作
            return;
        }
        byte[] data = baos.toByteArray();

        // 删除旧记录（如果存在）
        try {
            // Deleting the whole store, instead of adding to it, keeps the count in record 1
            // rather than growing the record list.
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (RecordStoreException e1) {
            // 忽略删除错误，可能记录本身不存在
        }

        // 创建并写入新记录
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            // 存储失败，放弃操作
            return;
        }

        // 清理临时对象
        data = null;
        baos = null;
        out = null;
    }
}
