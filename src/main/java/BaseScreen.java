/*
 * Abstract base for the game's screens: a screen gets its GameView through attach, then receives
 * pause, key and render calls, while phase and tick hold its own state and frame count.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen {
    public static boolean initialized = false;
    GameView canvas;
    Graphics graphics;
	byte phase;
	int tick;
	Vector imagePaths;     	
	
    /**
     * Static, so shared by every screen; set from GameView when the class loads, then overwritten
     * by SplashScreen.attach, and centerX and centerY also by MainMenu.attach.
     */
    static int screenWidth = GameView.screenWidth;
    static int screenHeight = GameView.screenHeight;
    
    static int centerX = screenWidth / 2;
    static int centerY = screenHeight / 2;

	public BaseScreen(){}
    
	public abstract void attach( GameView v );
	public abstract void onPause();
	public abstract void onKey( int keyCode );
	public abstract void onKeyRelease( int keyCode );
	public abstract void render();

}
