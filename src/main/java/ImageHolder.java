/*
 * Wraps a loaded Image with its cached size; load returns 0 on success and -1 on an IOException,
 * which leaves the earlier image and size in place.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

class ImageHolder {
	public Image image = null;
	int width = 0;
	int height = 0;
 
	ImageHolder(){}
	ImageHolder( String path ){
		load( path );   
	}
		
	public int load( String path ){
		try {
			image = Image.createImage( path );
			width = image.getWidth();
			height = image.getHeight();
			return 0;
		}catch( IOException e ) {
		    return -1;
		}
	}
		
	public void clear(){
		image = null;
		height = 0;
		width = 0;  
	}
		
	public int getWidth(){
		return width;
	}	

	public int getHeight(){
		return height;
	}
}
