/*
 * MIDlet entry point. It creates the GameView and SoundPlayer once, then starts a thread that
 * shows the canvas, runs the game loop until it returns and then destroys the app.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet implements Runnable {
	public static Main instance;
	public Thread thread;
    public static GameView gameView;
    public static SoundPlayer soundPlayer;
	public static String version;

	public static Random random;
	
	public void startApp() throws MIDletStateChangeException  {
		// A second startApp call, for example after a pause, returns early, so only one loop
		// thread ever starts.
		if (instance != null)
			return;	

		instance = this;
		version = getAppProperty("MIDlet-Version");
		random = new Random();

		gameView = new GameView();
		soundPlayer = new SoundPlayer();

		thread = new Thread(this);
		thread.start();
		thread.setPriority(Thread.NORM_PRIORITY);
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		instance = null;
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}

	public void pauseApp() {
	}

	public void run() {
		if(gameView != null) {
			// The fixed seed makes the random sequence the same on every run.
			random.setSeed(1234);
			Display.getDisplay(this).setCurrent(gameView);

			gameView.prepare();
			gameView.runLoop();
		}

		try {
			destroyApp(true);
        } catch (MIDletStateChangeException ex) {
        }
	}


    /**
     * Shows an error alert in place of the current screen and blocks the calling thread for five
     * seconds.
     */
    public static void showError(String text) {
        Alert alert = new Alert("Error", text, null, AlertType.ERROR);
        Display.getDisplay(instance).setCurrent(alert);
        try {
            Thread.sleep(5000);
        } catch (Exception ex) {
        }
    }
}
