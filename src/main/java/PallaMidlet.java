/*
 * Shows a single GameScreen, built with a reference to this MIDlet, whenever the application
 * starts or resumes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * PallaMidlet
 * entry point of the game, shows the game screen
 */
public class PallaMidlet extends MIDlet {
    
    private GameScreen screen = new GameScreen(this);
    Display display = Display.getDisplay(this);
    
    public void startApp() {
        display.setCurrent(screen);
    }
    public void pauseApp() {
        
    }
    public void destroyApp(boolean unconditional) {
        
    }
    
    /**
     * notifyDestroyed does not call destroyApp, so it is called first.
     */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
    
}
