/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the image drawing
 * with a manipulation that the game calls. It is the phone's API, kept on the compile and run class
 * path and left out of the MIDlet JAR.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /** Mirrors the image left to right before it is drawn. */
    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
