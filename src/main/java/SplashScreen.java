/*
 * Plays a three-stage intro and then hands control to the main menu. render advances tick once per
 * frame and moves phase from STATE_SPLASH to STATE_PUBLISHER to STATE_BRAND, loading each stage's
 * images as it enters it. The splash stage reveals a tagline from left to right under a logo, the
 * publisher stage shows two images, and the brand stage slides a logo in row by row before
 * brightening footer text. imagePaths stays empty, so LoadingScreen attaches this screen at once.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseScreen{
    static final int LOGO_TIMER_MAX    = 10;
    static final int LOGO_STEP = 3;

	static final byte STATE_SPLASH = 0;    
	static final byte STATE_PUBLISHER = 1;  
	static final byte STATE_BRAND = 2;   
	static final int LOGO_WIDTH_LIMIT = 40;   
	

	Image logoImage = null;	
	Image bboxImage = null;
	Image logoS40Image = null;	
    Image splashImage = null;
	String tagline = null;	
	String brandName = null;
	String[] creditLines = null;	
	String[] footerLines = {"\u793a\u8303\u5de5\u4f5c\u5ba4", "\u51fa\u54c1", "\u7248 \u6743 \u6240 \u6709", "www.developer.example"};
	int textWidth = 0;
	

	static final int LOGO_Y = 90;
	static final int TEXT_LINE_GAP = 20;
	
    /**
     * The tagline and credit lines are set only in trial mode.
     */
    public SplashScreen(){
        imagePaths = new Vector();
        if( GameView.trialMode ){
            tagline = "\u79fb \u52a8 \u4e92 \u8fde  \u65e0 \u9650 \u53ef \u80fd";
           		brandName = "SampleGames";
            creditLines = new String[]{"\u6837\u4f8b\u6e38\u620f", "\u7cbe\u54c1\u53d1\u884c", "www.publisher.example"};    
        }
    }
	
    public void attach( GameView v ){
        canvas=v;

        // Writes BaseScreen's static dimensions, which every other screen shares.
        screenWidth = canvas.screenWidth;
        screenHeight = canvas.screenHeight;

        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

		// phase is still 0 here, so this loads the splash logo.
		loadImages(STATE_SPLASH);
    }

    
    public void onPause(){
    	if( canvas != null )
            canvas.clearPool();
    }
    
	/**
	 * STATE_BRAND starts tick at -LOGO_STEP, so the row-slide animation runs for three frames
	 * before tick reaches 0; any other value resets to the splash stage.
	 */
	public void setPhase( byte b )
	{
		switch( b )
		{
			case STATE_BRAND:
				tick = -LOGO_STEP;
				phase = STATE_BRAND;
				break;
				
			case STATE_SPLASH:
			default:
				tick = 0;
				phase = STATE_SPLASH;
		}
	}
    
    
    public void onKey( int keyCode ){ }
    public void onKeyRelease( int keyCode ){ }
    

	// loads the images of the current phase
	private void loadImages(int step ){
    	try{
			switch (phase)
			{
    		case STATE_SPLASH:                                   
       			logoImage = Image.createImage("/monternet.png");
				break;

            case STATE_PUBLISHER:     
                    bboxImage = Image.createImage("/bbox50.png");
                    splashImage = Image.createImage("/splogo.png");
				break;

			case STATE_BRAND:              
				logoS40Image = Image.createImage("/LOGO_S40.png");
            break;
			}
        }catch( IOException e){}
    }

	// releases the images of the current phase
	private void releaseImages(int step )
	{
		switch( phase )
		{
    		case STATE_SPLASH:                                   
                logoImage = null;
				break;
            case STATE_PUBLISHER:               
                    bboxImage = null;
                    splashImage = null;
				break;
			case STATE_BRAND:
				logoS40Image = null;
		    break;
        }
    }
    
	public void render()
	{

        final int TEXT_ATTR = Graphics.TOP | Graphics.HCENTER;
        int x;
        int y;
		switch( phase )
		{
			case STATE_SPLASH:                                    
				graphics.setColor( 0x00FFFFFF );     
				graphics.fillRect(0, 0, screenWidth, screenHeight);
                
                // The logo appears from frame 11 onward.
                if( tick > 10){
					canvas.drawImageAt(centerX - logoImage.getWidth() / 2, 
                        centerY - logoImage.getHeight() / 2 -10,  
                        logoImage.getWidth(), logoImage.getHeight(), 0, 0, logoImage); 
				}   
				graphics.setColor( 255, 0, 0 );  
				graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				textWidth = graphics.getFont().stringWidth( tagline );
				// reveal the tagline from left to right
				graphics.setClip( centerX - textWidth / 2, 0, tick * textWidth / LOGO_TIMER_MAX, screenHeight);
				graphics.drawString( tagline, centerX, centerY+logoImage.getHeight()/2+8-10+TEXT_LINE_GAP, TEXT_ATTR );
                graphics.setClip( 0, 0, screenWidth, screenHeight);
				// After 20 frames the publisher stage starts; tick restarts at -10, so that stage
				// also lasts 20 frames, until ++tick reaches 10.
				if( ++tick == LOGO_TIMER_MAX + 10 )
                {                                         
					tagline = null;
                    
                        tick = -LOGO_TIMER_MAX;
        
                    phase = STATE_PUBLISHER; 
                    
                    releaseImages(STATE_SPLASH); 
					// Runs after phase has been set, so it loads the publisher images.
					loadImages(STATE_PUBLISHER);
				}
				break;
				 	
             case STATE_PUBLISHER:             
                    x = centerX - splashImage.getWidth() / 2;
                    y = centerY - 10;
					graphics.setColor( 0x00FFFFFF );  
				graphics.fillRect(0, 0, screenWidth, screenHeight);
                    canvas.drawImageAt( x, y, splashImage.getWidth(), 
                                                splashImage.getHeight(), 0, 0, splashImage );

					
                    canvas.drawImageAt( 10, 10, bboxImage.getWidth(), 
                                                bboxImage.getHeight(), 0, 0, bboxImage );

                    if( ++tick == 10 )        
                    {                                                                                   
						creditLines = null;

						// setPhase changes phase before loadImages runs, so the brand logo is the
						// one loaded.
						setPhase( STATE_BRAND );
                        releaseImages(STATE_PUBLISHER); 
						loadImages(STATE_BRAND);
                    }
                    break;         
                     					
			case STATE_BRAND:
				graphics.setColor( 0x00000000 ); 
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				if( tick < 0 )                                       
				{
					// even rows slide in from one side, odd rows from the other
					int h = logoS40Image.getHeight();  
					// s runs from -centerX at tick -3 to -centerX/3 at tick -1; with centerX 120
					// it is -120, -80 and then -40, so alternate rows close in from opposite
					// sides.
					int s = tick * centerX / 3;
                                                
					// Each row is drawn as a one-pixel-high strip, taken from source row i and
					// placed at screen y 40 + i.
					for( int i = h - 1; i >= 0; --i )
					{                                                
						if( i % 2 == 0 )
							canvas.drawImageAt( centerX - logoS40Image.getWidth() / 2 + s, 40 + i, logoS40Image.getWidth(), 
										1, 0, i, logoS40Image );
						else
							canvas.drawImageAt( centerX - logoS40Image.getWidth() / 2 - s, 40 + i, logoS40Image.getWidth(), 
									1, 0, i, logoS40Image );
					}
				}              
				else
				{                                                
					// The footer brightens by 10 per frame: tick 5 gives 50 and tick 16 gives 160,
					// so the 255 cap is not reached before the switch.
					final int grey = Math.min( 255,  Math.abs( tick ) * 10);
					
                    canvas.drawImageAt( centerX - logoS40Image.getWidth() / 2, 
								 40, 
								logoS40Image.getWidth(), logoS40Image.getHeight(), 0, 0, logoS40Image );
					
					canvas.graphics.setColor( grey, grey, grey );
					canvas.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
						
					for( int i = footerLines.length - 1; i >= 0 ; --i )
						canvas.graphics.drawString( footerLines[i], centerX, LOGO_Y + TEXT_LINE_GAP * i , TEXT_ATTR );
					
				} 
 
				// tick reaches 17 after frames -3 through 16, twenty frames in this stage; then
				// the menu is reset and shown.
				if ( ++tick == 17  )    
                {  
                    footerLines = null;
					
					// Called before the switch, so the menu opens on its first entry with no
					// paused game.
					canvas.menu.selectNewGame();      

					canvas.director.switchTo( this,  canvas.menu);  
															 
					releaseImages(STATE_BRAND); 
				}
                
       				  
				break;
				
		}
	}
}
