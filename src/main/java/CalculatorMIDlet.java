/*
 * Starts the calculator. The constructor puts the MIDlet and its Display in static fields.
 * startApp builds one CalculatorScreen on the first start and shows it again on every resume, and
 * destroyApp only reports that the MIDlet has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CalculatorMIDlet extends MIDlet {

    static CalculatorMIDlet instance;
    static Display display;
    private CalculatorScreen screen;

    public CalculatorMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
    }

    protected final void startApp() {
        if (screen == null) {
            screen = new CalculatorScreen();
        }
        display.setCurrent(screen);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
