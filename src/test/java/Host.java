/*
 * Runs CalculatorMIDlet inside MicroEmulator's headless launcher in the test JVM and gives tests a
 * view of it. That view covers the current Displayable, read through the MIDlet's static Display,
 * a bounded poll for a screen change, and pixel colours got by painting the screen into an Image.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts CalculatorMIDlet in MicroEmulator with no window, as the tests' host.
 */
final class Host {

    static CalculatorScreen start(String... args) {
        // Set before launching, so AWT opens no window.
        System.setProperty("java.awt.headless", "true");
        // Argument layout: the two class-loader arguments, then the caller's arguments, then the
        // MIDlet class name last.
        String[] all = new String[args.length + 3];
        all[0] = "--appclassloader";
        all[1] = "system";
        System.arraycopy(args, 0, all, 2, args.length);
        all[all.length - 1] = "CalculatorMIDlet";
        Headless.main(all);
        // Polls up to 100 times at 50 ms, about five seconds. If another Displayable is still
        // current after that, the cast below throws; if none is, null is returned.
        for (int i = 0; i < 100 && !(shown() instanceof CalculatorScreen); i++) {
            pause();
        }
        return (CalculatorScreen) shown();
    }

    static Displayable shown() {
        // Null until the MIDlet's constructor has set the static Display.
        return CalculatorMIDlet.display == null ? null : CalculatorMIDlet.display.getCurrent();
    }

    /** Display.setCurrent takes effect a moment later, on the host's event thread. */
    static boolean waitFor(Displayable d) {
        // Gives false after about five seconds without the change.
        for (int i = 0; i < 100 && shown() != d; i++) {
            pause();
        }
        return shown() == d;
    }

    /** Paints the screen into an Image and gives the colour at x, y. */
    static int paintedColor(CalculatorScreen screen, int x, int y) {
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte, so colours compare as 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }

    /** The colour inside the button below the first, which is selected at the start. */
    static int paintedButtonColor(CalculatorScreen screen) {
        // Two pixels inside the top left corner of the second button, which lies below the first
        // button and the vertical gap.
        return paintedColor(screen, CalculatorScreen.gridX + 2, CalculatorScreen.gridY
                + CalculatorScreen.buttonHeight + CalculatorScreen.verticalGap + 2);
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared.
            Thread.currentThread().interrupt();
        }
    }
}
