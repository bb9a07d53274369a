/*
 * Application entry point: the constructor installs logging, puts a GameCanvas on screen and
 * starts a GameLoop driving it, and destroyApp stops the loop, then the canvas, then reports
 * destruction to the platform.
 */
package ru.lanvetia.general;

import javax.microedition.lcdui.Display;

import unnamed.GameCanvas;
import unnamed.GameLoop;
import unnamed.Log;

public class MIDlet extends javax.microedition.midlet.MIDlet
{
    private GameLoop gameLoop;
    private GameCanvas canvas;
    /**
     * Static so getDisplay can serve other classes; it is null until the constructor has run.
     */
    private static Display display;
    
    public MIDlet()
    {
        Log.install(this, true, 10000);
        this.canvas = new GameCanvas(this);
        MIDlet.display = Display.getDisplay(this);
        display.setCurrent(canvas);
        
        gameLoop = new GameLoop(this.canvas);
        gameLoop.start();
    }
    
    public final void startApp()
    {
    }
    
    public final void pauseApp()
    {
    }
    
    public final void destroyApp(boolean unconditional)
    {
        gameLoop.stop();
        canvas.stopScreen();
        notifyDestroyed();
    }
    
    public static final Display getDisplay()
    {
        return display;
    }
}
