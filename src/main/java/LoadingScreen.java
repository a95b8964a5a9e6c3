/*
 * Shows a progress bar while the next screen's image paths are handed to the canvas, one per
 * rendered frame, then attaches that screen and makes it the canvas scene. switchTo pauses the old
 * screen and starts the count. Each render draws the bar, loads one item and calls finish once
 * none remain.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends BaseScreen{
	int screenWidth3;
	int screenHeight3;
	
	BaseScreen fromScreen;
	BaseScreen toScreen;
	 
	int totalItems;                 

	public void attach( GameView v )
	{
		canvas = v;
		screenWidth3 = canvas.screenWidth;
		screenHeight3 = canvas.screenHeight;
	}

	public boolean switchTo( BaseScreen from, BaseScreen to ){
		if( to == null )
			return false;
			
		fromScreen = from;
		toScreen = to;

		if( fromScreen != null )
			fromScreen.onPause();

		totalItems = to.imagePaths.size();

		// On the other branch totalItems is above zero, so drawProgress never divides by zero.
		if( totalItems <= 0 )		// nothing to load
			finish();
		else{
			canvas.scene = this;	// show the loading screen while the images load
			tick = 0;
		} 
        return true;
	}
	
	private boolean loadNextItem(){
		if ( tick < totalItems ){
			canvas.addSprite( (String) toScreen.imagePaths.elementAt(tick) );
			++tick;
			return true;
		} 
		return false;
	}
	
    
    public void render(){
        // Without a previous screen no bar is drawn, but loading still goes on one item per frame.
        if( fromScreen != null ) {
            drawProgress( tick, totalItems );
    }

    if( !loadNextItem() )
        finish();
    }
    
    
    public void onPause(){}    
    public void onKey( int keyCode ){}
    public void onKeyRelease( int keyCode ){}

	private void drawProgress( int cur, int total ){
		canvas.graphics.setColor( 0x00, 0x00, 0x00 );                                        
		canvas.graphics.fillRect( 0, 0, screenWidth3, screenHeight3 );
		canvas.graphics.setColor( 200,200,200 );
		canvas.graphics.setFont(Font.getDefaultFont());
		canvas.graphics.drawString("\u8f7d\u5165\u4e2d...", screenWidth3 / 5, screenHeight3 / 2 - 4,Graphics.BOTTOM | Graphics.LEFT );

		canvas.graphics.drawRoundRect( screenWidth3 / 5, screenHeight3 / 2 + 10, screenWidth3 * 3 / 5, 20, 8, 8 );
		// The fill scales with cur/total: a 240-pixel-wide screen gives (144 - 3) * 1 / 3 = 47
		// pixels after one of three items.
		canvas.graphics.fillRoundRect( screenWidth3 / 5 + 2, screenHeight3 / 2 + 10 + 2, 
		(screenWidth3 * 3 / 5 - 3) * cur / total, 17, 8, 8 );
	}
 
	private void finish(){
		if( toScreen != null ){
			// attach runs only after every path has gone to addSprite, so the new screen can take
			// its holders from the canvas.
			toScreen.attach( canvas );
			canvas.scene = toScreen;   
        }
	}	
}
