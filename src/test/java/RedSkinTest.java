/*
 * Starts the calculator again, this time with a descriptor that adds the Skin: red application
 * property. It then checks the painted colours and that Exit ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A second start, from the descriptor with the application property Skin: red.
 */
public class RedSkinTest {

    static CalculatorScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        File jad = File.createTempFile("red", ".jad");
        jad.deleteOnExit();
        FileOutputStream out = new FileOutputStream(jad);
        // Copies Calculator.jad from the working directory and appends the property line. If that
        // file does not end with a line break, the new line joins its last line.
        out.write(Files.readAllBytes(Paths.get("Calculator.jad")));
        out.write("Skin: red\n".getBytes("UTF-8"));
        out.close();
        screen = Host.start("--propertiesjad", jad.getPath());
    }

    @Test
    public void redSkinPaintsRedBackgroundAndDarkButtons() {
        // Pixel 0,0 is background, not a button.
        assertEquals(0xDC0900, Host.paintedColor(screen, 0, 0));
        assertEquals(0x505050, Host.paintedButtonColor(screen));
    }

    @Test
    public void exitEndsTheMidlet() {
        screen.commandAction(CalculatorScreen.exitCommand, screen);
        // After Exit, MicroEmulator no longer reports this instance as the current MIDlet.
        assertNotSame(CalculatorMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
