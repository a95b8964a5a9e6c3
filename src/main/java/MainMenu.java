/*
 * Drives the main menu and its help and about pages from key presses, and keeps the player's saved
 * level in a record store. onKey and render both dispatch on phase, so a phase change switches
 * input and drawing together. Menu choices hand control to canvas.game through canvas.director,
 * while continueFlag records whether a paused game can be resumed. The constructor reads the saved
 * level, and setLevel writes a new one back at once.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main menu screen with three phases: 0 is the six-item menu, STATE_HELP pages through help text,
 * and STATE_ABOUT pages through the two about pages. The ranking itself is shown by the game screen
 * in state 6.
 */
public class MainMenu extends BaseScreen{
    static final int STATE_HELP = 1;      
    static final int HELP_PAGE_COUNT = 6;   
    static final int STATE_ABOUT = 2;      
    static final int ABOUT_PAGE_MAX = 5;    
    static final int KEY_SOFT_LEFT = -6;
    static final int KEY_SOFT_RIGHT = -7;
    static final int LEVEL_MAX = 20;      
    
    /**
     * Index into menuLabels, kept in 0..5 by the wrap-around in handleMenuSelect.
     */
    private byte selectedItem;  
    int rowHeight = 16;           
    private ImageHolder background;  
    private ImageHolder button;  
    private ImageHolder arrow;         
    private byte[][] levelData;
    private int[] levelCounts;
    private byte[] saveBuffer;
    
    private byte pendingState;   
    private byte pendingLevel;  
    
    static final byte MENU_GAP = 16; 
    static final byte BUTTON_Y = 30;
    static final byte BUTTON_Y_ALT = 30;
    static final byte TITLE_Y = 52;          
    static final byte TEXT_Y = 100;              
    final byte lineSpacing = 7;
    final byte charOffset = 12;
    byte pageIndex;
    int helpStep = 0;
    
    public byte flipDirection;       
    byte lastKey;                     
    int scrollOffset;                  
    int scrollMax;                       
    int bonusCount;                      
    int hintFlag;                       
    final byte modeNormal = 0;          
    final byte modeContinue = 1;         
    final byte modeRank = 2;            
    
	/**
	 * One label per selectedItem value; handleMenuSelect maps the same indices to start, continue,
	 * ranking, help, about and exit.
	 */
	static final String[] menuLabels = {
            "\u6e38 \u620f \u5f00 \u59cb",
            "\u7ee7 \u7eed \u6e38 \u620f",
            " \u6392  \u884c  \u699c",
            " \u5e2e      \u52a9",
            " \u5173      \u4e8e",
            "\u9000 \u51fa \u6e38 \u620f"
	};  


	public byte continueFlag;   // 1 while a paused game is waiting to be resumed

    /**
     * Level that continueGame loads when no paused game exists; set to 1 whenever the saved record
     * is missing or unreadable.
     */
    private int currentLevel;        
    static final int SAVE_RECORD_ID = 2;  

	private int helpPage;
	private int aboutPage;
	static final int PAUSE_PAGE_COUNT = 6;
    
	public static final byte MODE_NORMAL = 0;  
	public static final byte MODE_CONTINUE = 1; 
	

	/**
	 * Store holding a single record: the current level as a four-byte big-endian int written by
	 * saveLevel.
	 */
	String saveStoreName = "COWPOKELEVEL";
	
    /**
     * attach later takes three holders with nextSprite, in the same order as these paths.
     */
    public MainMenu(){   
		imagePaths = new Vector();
		imagePaths.addElement("/mainmenu.png");
		imagePaths.addElement("/broad.png");
		imagePaths.addElement("/arrowhead.png");

		// loadSave runs on construction, so currentLevel is set before any key can reach
		// continueGame.
		loadSave(); 
    }
    
    public void attach( GameView v ){
        canvas=v;
        graphics=canvas.graphics; 
        
        // centerX and centerY are static in BaseScreen, so this changes them for every other
        // screen too.
        centerX = canvas.screenWidth / 2;  
        centerY = canvas.screenHeight / 2;

		// Runs from LoadingScreen.finish, after all three imagePaths have been handed to the
		// canvas.
		background = canvas.nextSprite();
		button = canvas.nextSprite();
		arrow = canvas.nextSprite();

	}

    /**
     * LoadingScreen.switchTo calls this when another screen replaces the menu, and the canvas pool
     * is cleared then.
     */
    public void onPause(){
    	if( canvas != null ) {
            canvas.clearPool();
    	}
    }
    /**
     * Keys are ignored in any phase other than 0, STATE_HELP and STATE_ABOUT.
     */
    public void onKey( int keyCode ){
        switch( phase ){
            case 0:
            	handleMenuSelect( keyCode);
            	break;
            case STATE_HELP:
            	moveHelpCursor( keyCode );
                break;
            case STATE_ABOUT:
            	moveAboutCursor( keyCode);
                break;
        }
    }


    public void onKeyRelease( int keyCode ){}

	/**
	 * Forward keys step to the next help page, wrapping from 5 to 0; up steps back, wrapping from
	 * 0 to 5; the right soft key returns to the menu and resets the page, so help reopens on its
	 * first page.
	 */
	private void moveHelpCursor( int keyCode )
	{
		switch( keyCode ) {
			case KEY_SOFT_LEFT:
			case GameView.KEY_FIRE:
            case GameView.KEY_DOWN:
			case Canvas.KEY_NUM5:
				helpPage = (helpPage == HELP_PAGE_COUNT-1) ? 0 : helpPage+1;
				break;
			case GameView.KEY_UP:
				helpPage = (helpPage == 0) ? HELP_PAGE_COUNT-1 : helpPage-1;
				break;
            case KEY_SOFT_RIGHT:
                phase = 0;
				helpPage = 0;
				break;
		}
	}	
		
	/**
	 * Same scheme as moveHelpCursor over two pages, so forward and back both just toggle aboutPage
	 * between 0 and 1.
	 */
	private void moveAboutCursor( int keyCode )
	{
		switch( keyCode ) {
			case KEY_SOFT_LEFT:
			case GameView.KEY_FIRE:
            case GameView.KEY_DOWN:
			case Canvas.KEY_NUM5:
				aboutPage = (aboutPage == 1) ? 0 : aboutPage+1;
				break;
			case GameView.KEY_UP:
				aboutPage = (aboutPage == 0) ? 1 : aboutPage-1;
				break;
            case KEY_SOFT_RIGHT:
                phase = 0;
				aboutPage = 0;
                break;
		}
	}	
		
    /**
     * Left and right cycle selectedItem through the six entries, wrapping at both ends; any of the
     * four confirm keys, including the raw key code 8, runs the entry's action.
     */
    private void handleMenuSelect( int keyCode ){
        switch( keyCode ){
            case GameView.KEY_LEFT:
            	selectedItem = (selectedItem==0)?5:(byte)(selectedItem-1);
            	break;
            case GameView.KEY_RIGHT:
            	selectedItem = (selectedItem==5)?0:(byte)(selectedItem+1);
            	break;
            case KEY_SOFT_LEFT:
            case GameView.KEY_FIRE:
            case 8:
            case Canvas.KEY_NUM5:
                switch( selectedItem ){
                    case 0:
                        startGame();
                        break;
                    case 1:
						continueGame();
                        break;
                    case 2:
                        showRanking();
                        break;
                    case 3:
                        showHelp();
                        break;
                    case 4:
                        showAbout();
                        break;
                    case 5:
                        exitGame();
                        break;
                }
                break;
        }
    }
    /**
     * Always starts at level 1, whatever currentLevel holds; loadLevel is called after the switch
     * has been requested.
     */
    public void startGame(){
        canvas.game.initView();
        canvas.director.switchTo( this,  canvas.game );    
        canvas.game.loadLevel( 1 );
    }

    /**
     * With continueFlag 1, the paused game resumes in GameScreen.previousState without calling
     * initView. Otherwise a fresh game starts at the level read from the record store.
     */
    public void continueGame(){
		if (continueFlag == 1){  // resume the paused game
			// Restores the state the game was in when paused; continueFlag is then cleared, so
			// choosing this item again starts from the save.
			canvas.game.nextState = GameScreen.previousState;
			canvas.director.switchTo( this,  canvas.game);    
            continueFlag = 0;
        }else{         // start from the saved level
            canvas.game.initView();
            canvas.director.switchTo( this,  canvas.game );  
            canvas.game.loadLevel( currentLevel );
            System.out.println("curLevel1="+currentLevel);    
            
            
		}
    }
    /**
     * The ranking is drawn by the game screen, so the menu only sets its next state to
     * STATE_RANKING and switches over.
     */
    public void showRanking(){ 
       canvas.game.initView();
       canvas.game.nextState = GameScreen.STATE_RANKING;
       canvas.director.switchTo(this, canvas.game);   
       
    }
    /**
     * Only phase changes; the page index keeps its last value, which the right soft key resets to
     * 0.
     */
    public void showHelp(){        
		phase = STATE_HELP;
    }
    public void showAbout(){
		phase = STATE_ABOUT;
    }
    /**
     * Tells the MIDlet held in canvas.app that it is finished; notifyDestroyed does not call
     * destroyApp.
     */
    public void exitGame(){
		canvas.app.notifyDestroyed();
    }
    /**
     * Readies the menu for display: clears tick, returns to phase 0 with the first entry
     * highlighted and forgets any paused game. SplashScreen calls this just before switching to
     * the menu.
     */
    public void selectNewGame(){
		tick = 0;
		selectedItem = 0;
		phase = 0;			
		continueFlag = 0;
	}
	/**
	 * Same reset, but it highlights continue and sets continueFlag, so continueGame resumes
	 * GameScreen.previousState.
	 */
	public void selectContinue(){
		tick = 0;
		selectedItem = 1;
		phase = 0;		
		continueFlag = 1;
	}
	/**
	 * Highlights ranking; a pending resume (continueFlag 1) is kept and any other value becomes 0.
	 */
	public void selectRanking(){
		tick = 0;
		selectedItem = 2;
		phase = 0;		
		if (continueFlag != 1)
			continueFlag = 0;
	}
	

	/**
	 * Draws by phase, matching the dispatch in onKey; any other phase draws nothing.
	 */
	public void render(){
		switch( phase ) {
			case 0:
				drawMainMenu();
				break;
			case STATE_HELP:
				drawHelp(); 
				break;
			case STATE_ABOUT:
				drawAbout();
				break;
             }
    }
    
    /**
     * Only the highlighted label is drawn, on the button between the two arrows, at fixed pixel
     * positions that do not depend on screen size.
     */
    private void drawMainMenu(){
		canvas.drawSprite(0,0,background.getWidth(), background.getHeight(),0,0,background);
		

		canvas.drawSprite(22,170,17,15,0,0,arrow,arrow.getWidth()); 
		
		canvas.drawSprite(138,170,17,15,0,0,arrow);
		

		canvas.drawSprite(46,168,84,19,0,0,button);
		
		
		
		canvas.graphics.setColor(255, 0, 0);
        canvas.graphics.setFont( canvas.smallFont );
		canvas.drawOutlinedString( menuLabels[selectedItem], 60, 171, 0x00FFFFFF, 0x00784000, 0x00784000, 0 );

        // version
        graphics.drawString( "Ver1.0", screenWidth - canvas.smallFont.stringWidth( "Ver1.0" ) - 10, 
                    screenHeight - 12 - 6, Graphics.TOP|Graphics.LEFT );   
    } 
    
	/**
	 * Draws one of two about pages: line i sits at y = 12 + 29 * i, so the sixth line lands at
	 * 157. The soft-key hints and an n/2 page counter follow at the bottom, 18 pixels above the
	 * screen edge.
	 */
	private void drawAbout(){
		final String[][] strs = {
			{  " "    , "\u53d1\u884c\uff1a                       ", "\u6837\u4f8b\u6e38\u620f\u53d1\u884c", "\u66f4\u591a\u5a31\u4e50\uff1a               ",  "www.publisher.example       ", " ", " "},
			{  "\u7248\u6743\u6240\u5c5e\uff1a                 ", "\u793a\u8303\u5de5\u4f5c\u5ba4", "\u51fa\u54c1            ", "\u66f4\u591a\u5e2e\u52a9\u8bf7\u8bbf\u95ee\uff1a    ", "www.developer.example    ", "\u6e38\u620f\u7248\u672c\uff1aVer1.0 "},
		};
       
		graphics.setColor( 0x00 );   
		graphics.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
		final int fontSpace = 6;
		final int x = 8;
		int y = 12;
		String[] strPart = strs[aboutPage];        
        canvas.graphics.setColor( 255, 255, 255 );
		canvas.graphics.setFont( canvas.largeFont ); 
		for( int i = 0; i < strPart.length; ++i )
			graphics.drawString( strPart[i], x, y + (23 + fontSpace) * i, Graphics.TOP|Graphics.LEFT );

		graphics.drawString( "\u8fd4\u56de",  
			screenWidth - canvas.smallFont.stringWidth("\u8fd4\u56de") - 10, screenHeight - 12 - fontSpace,  Graphics.TOP|Graphics.LEFT);
		graphics.drawString( "\u7ffb\u9875", 2, screenHeight - 12 - fontSpace,  Graphics.TOP|Graphics.LEFT);
		graphics.drawString( "" + (aboutPage + 1) + "/" + 2,  centerX - canvas.smallFont.stringWidth("" + (aboutPage + 1) + "/" + 2) / 2,  
			screenHeight - 12 - fontSpace,  Graphics.TOP|Graphics.LEFT );
	} 
	
	
	/**
	 * Six pages, one for each helpPage value 0..5 kept by moveHelpCursor; the layout matches
	 * drawAbout, and the counter shows helpPage + 1 over HELP_PAGE_COUNT.
	 */
	private void drawHelp(){
		final String[][] strs = {
			{  "        == \u6e38\u620f\u63cf\u8ff0 ==      ", "\u8fd9\u662f\u4e00\u4e2a\u5c04\u51fb\u7c7b\u6e38\u620f\uff0c", "\u73a9\u5bb6\u9700\u8981\u8fd0\u7528\u5404\u79cd\u67aa\u652f", "\u6d88\u706d\u654c\u4eba\uff0c\u72ec\u95ef\u864e\u7a74\uff0c", "\u6700\u7ec8\u76ee\u6807\u5f53\u7136\u662f\u6253\u5012\u5934"},
			{  "        == \u6e38\u620f\u63cf\u8ff0 ==      ", " \u76ee\u4e86\u3002                           ", "                                        ", " "},
			{  "        == \u6e38\u620f\u89c4\u5219 ==      ", "\u4f60\u9700\u8981\u8eb2\u907f\u654c\u4eba\u7684\u653b\u51fb", "\u5e76\u6d88\u706d\u4ed6\u4eec\uff0c\u6d88\u706d\u672c\u5173", "\u5934\u76ee\u5373\u53ef\u8fc7\u5173\uff0c\u7075\u6d3b\u7684", "\u4f7f\u7528\u5404\u79cd\u9053\u5177\u4f1a\u4f7f\u4f60\u7684"},
			{  "        == \u6e38\u620f\u89c4\u5219 ==      ", "\u6218\u6597\u66f4\u52a0\u8f7b\u677e\u3002             "},
			{  "       == \u64cd\u4f5c\u8bf4\u660e ==     ", "\u6570\u5b57\u952e5\u6216\u4e2d\u5fc3\u952e:       ", "                  \u53d1\u5c04\u5b50\u5f39", "\u65b9\u5411\u952e/\u6570\u5b57\u952e2,4,6,8:", "                  \u63a7\u5236\u65b9\u5411", "\u529f\u80fd\u5de6\u952e:    \u6682\u505c\u6e38\u620f"},
			{  "      == \u5ba2\u670d\u4fe1\u606f ==    ", "\u6837\u4f8b\u6e38\u620f\u5ba2\u670d\u7535\u8bdd\uff1a    ", "   000-00000000       ", "\u6837\u4f8b\u6e38\u620f\u5ba2\u670d\u90ae\u4ef6\uff1a    ", "   help@publisher.example      ", "            "},
		};
		graphics.setColor( 0x00 );   
		graphics.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
		final int fontSpace = 6;
		int y = 12;
		final int x = 8;

		String[] strPart = strs[helpPage];
        canvas.graphics.setColor( 255, 255, 255 );
		canvas.graphics.setFont( canvas.largeFont ); 
		for( int i = 0; i < strPart.length; ++i )
			graphics.drawString( strPart[i], x, y + (23 + fontSpace) * i, Graphics.TOP|Graphics.LEFT );
			
		// Centred by subtracting half its smallFont width from centerX: a 20-pixel string with
		// centerX 120 starts at x 110.
		graphics.drawString( (helpPage + 1) + "/" + HELP_PAGE_COUNT, 
			centerX - canvas.smallFont.stringWidth((helpPage + 1) + "/" + HELP_PAGE_COUNT) / 2, 
			screenHeight - 12 - fontSpace,  Graphics.TOP|Graphics.LEFT );
		
		graphics.drawString( "\u8fd4\u56de", 
			screenWidth - canvas.smallFont.stringWidth("\u8fd4\u56de") - 10, 
			screenHeight - 12 - fontSpace,  Graphics.TOP|Graphics.LEFT );
		graphics.drawString( "\u7ffb\u9875", 2, 
			screenHeight - 12 - fontSpace,  Graphics.TOP|Graphics.LEFT );
	} 	
		




	/**
	 * Reads the saved level from record 1 without creating the store. A missing store, an empty
	 * store or a record shorter than four bytes all fall back to level 1, which is then written
	 * back.
	 */
	public void loadSave(){
		byte[] b = null;    
		RecordStore rs = null;
		try{
			// With false no store is created; a missing store throws a RecordStoreException and
			// ends in the catch.
			rs = RecordStore.openRecordStore( saveStoreName , false );  
			if ( rs.getNumRecords()==0 ){
				// closed first, so that saveLevel can delete the store
				rs.closeRecordStore();
				resetLevel();    
				saveLevel();
				return;
			}
			// Record ids in a newly created store start at 1, and saveLevel recreates the store
			// before adding its one record, so that record is id 1.
			b = rs.getRecord( 1 );    
			rs.closeRecordStore();
		}catch( RecordStoreException re ) {
			if( rs != null ){
				try{ rs.closeRecordStore(); }catch( RecordStoreException ce ){}
			}
			resetLevel();   
			saveLevel();
			return;
		}
			
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream( b );
		DataInputStream dis = new DataInputStream( byteArrayInputStream );
		try{
			  // Only the first four bytes are read; readInt throws an EOFException, which is an
			  // IOException, when fewer remain.
			  currentLevel = dis.readInt();   
		}catch( IOException e ) {
			resetLevel();       
			saveLevel();
			return;
		}
		b = null;
		byteArrayInputStream = null;
		dis = null;
		}
		
	/**
	 * Only changes the field; the callers follow it with saveLevel to persist it.
	 */
	public void resetLevel(){ 
		currentLevel = 1; 
	}
		
	/**
	 * Replaces the whole store instead of updating a record: it serialises currentLevel, deletes
	 * the store, recreates it and adds one record. A failed delete is ignored, since the store may
	 * not exist yet. A failure while opening or adding returns quietly, and the value stays only
	 * in memory.
	 */
	public void saveLevel(){
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();    
		DataOutputStream dos = new DataOutputStream( byteArrayOutputStream );
		try {
			dos.writeInt( currentLevel ); 
		}catch( IOException e ) {return;}
			
	byte[] b = byteArrayOutputStream.toByteArray();    
	try {
		RecordStore.deleteRecordStore( saveStoreName );
	}catch( RecordStoreException re) {}
	try{
		RecordStore rs = RecordStore.openRecordStore( saveStoreName,  true  );
		try{
			rs.addRecord( b, 0, b.length );  
		}finally{
			rs.closeRecordStore();
		}
	}catch( RecordStoreException re ) {return; }
	b = null;
	byteArrayOutputStream = null;
	dos = null;
	}
	
	/**
	 * Persists at once, so the new level is on record without any later save.
	 */
	public void setLevel(int level){
		this.currentLevel = level;
		saveLevel();
		System.out.println("curLevel="+currentLevel);
	}
	
				
}
