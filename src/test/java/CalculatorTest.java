/*
 * Drives the one CalculatorScreen shown by the host through its key, command and button paths, and
 * checks the screen's static state after each step. The screen is started once for the whole class
 * and is shared, so every test begins with C. Tests that change the memory or the angle unit put
 * them back before they end. Input arrives three ways: type sends characters as key codes, command
 * fires a Command with the screen as source, and press steers the selection to a grid button and
 * fires Select.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.appl.calc.Resources;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the calculator, on the CalculatorScreen that CalculatorMIDlet shows in the host.
 */
public class CalculatorTest {

    /**
     * Shared by all tests, so state that C does not reset, such as memory, carries into whichever
     * test runs next.
     */
    static CalculatorScreen screen;

    @BeforeClass
    public static void start() {
        screen = Host.start();
    }

    @Before
    public void clear() {
        // Button 7 is C. As memoryKeys shows, it resets the value but not the memory.
        press(7); // C
    }

    /**
     * Characters are passed straight in as key codes: digits enter digits, '#' enters the decimal
     * separator and '*' is the operator key, as the tests below rely on.
     */
    private static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            screen.keyPressed(keys.charAt(i));
        }
    }

    private static void command(Command command) {
        // The screen is passed as the source, which is how its own soft-key commands arrive.
        screen.commandAction(command, screen);
    }

    /** Moves the selection with the arrow keys to the button, then runs it with Select. */
    private static void press(int button) {
        // Treats index / rows as the column and index % rows as the row. It presses RIGHT until
        // the column is 0, then DOWN until the row matches, then RIGHT along that row to the
        // button. None of the loops is bounded, so a grid whose moves never reach those states
        // hangs the test.
        while (CalculatorScreen.selectedIndex / CalculatorScreen.rows != 0) {
            screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
        }
        while (CalculatorScreen.selectedIndex % CalculatorScreen.rows
                != button % CalculatorScreen.rows) {
            screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
        }
        while (CalculatorScreen.selectedIndex != button) {
            screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
        }
        // Select runs the button now selected, and the selection stays there for the next press.
        command(CalculatorScreen.selectCommand);
    }

    private static String clearTypeAndPress(String keys, int button) {
        press(7); // C
        type(keys);
        press(button);
        // Reads the static display text that the screen keeps, not what was painted.
        return CalculatorScreen.display;
    }

    /** Clears, then types the first value, the operator, the second value and equals. */
    private static String calculate(String first, Command operator, String second) {
        press(7); // C
        type(first);
        command(operator);
        type(second);
        command(CalculatorScreen.equalsCommand);
        // The display after equals is the result, or the unchanged second value when an alert was
        // raised.
        return CalculatorScreen.display;
    }

    private static String alert() {
        // Gives null when no alert is current; otherwise the alert's text is compared with
        // Resources ids to tell which message appeared.
        return Host.shown() instanceof Alert ? ((Alert) Host.shown()).getString() : null;
    }

    private static void chooseFromMemoryList(int entry) {
        command(CalculatorScreen.memoryListCommand);
        // The list is shown through Display.setCurrent, which takes effect later, so the test
        // waits before selecting.
        assertTrue(Host.waitFor(CalculatorScreen.memoryList));
        CalculatorScreen.memoryList.setSelectedIndex(entry, true);
        // Marks the entry, then fires List.SELECT_COMMAND with the list as source.
        screen.commandAction(List.SELECT_COMMAND, CalculatorScreen.memoryList);
    }

    private static void save(String value) {
        CalculatorScreen.memoryEditor.setString(value);
        // Writes the editor text directly and fires the save command with the editor as source.
        screen.commandAction(CalculatorScreen.saveCommand, CalculatorScreen.memoryEditor);
    }

    @Test
    public void startShowsTheCalculatorWithGreyButtons() {
        assertNotNull(screen);
        // The expected fill of the unselected button below the first; RedSkinTest checks the same
        // spot under the red skin.
        assertEquals(0x949494, Host.paintedButtonColor(screen));
    }

    @Test
    public void typingANumber() {
        // The second '#' is ignored because the number already has a separator, giving 12.5.
        type("12#5#");
        assertEquals("12.5", CalculatorScreen.display);
        // Three deletes remove 5, the separator and 2, leaving 1. Deleting the last digit shows 0
        // and returns mode to 0.
        command(CalculatorScreen.deleteCommand);
        command(CalculatorScreen.deleteCommand);
        command(CalculatorScreen.deleteCommand);
        assertEquals("1", CalculatorScreen.display);
        command(CalculatorScreen.deleteCommand);
        assertEquals("0", CalculatorScreen.display);
        assertEquals(0, CalculatorScreen.mode);
        // Eleven digits are typed, but input stops at ten characters.
        type("12345678901");
        assertEquals("1234567890", CalculatorScreen.display);
    }

    @Test
    public void arithmetic() {
        // 12 + 3 = 15. Delete after that result shows 3, yet × 2 = then gives 30, so 15 is still
        // the pending first value.
        assertEquals("15", calculate("12", CalculatorScreen.addCommand, "3"));
        command(CalculatorScreen.deleteCommand);
        assertEquals("3", CalculatorScreen.display);
        command(CalculatorScreen.multiplyCommand);
        type("2");
        command(CalculatorScreen.equalsCommand);
        assertEquals("30", CalculatorScreen.display);

        press(7);
        // Trace: after 12, the first '*' selects +, the second moves to ‒, then 2 is typed. The
        // third '*' completes 12 − 2, leaving operand 10, and + 4 = gives 14.
        type("12**2*"); // '*' cycles + to ‒, then chains
        assertEquals("10", CalculatorScreen.operand);
        type("4");
        command(CalculatorScreen.equalsCommand);
        assertEquals("14", CalculatorScreen.display);

        // Dividing by zero alerts id 5 but keeps mode 4 and first value 14.
        command(CalculatorScreen.divideCommand);
        type("0");
        command(CalculatorScreen.equalsCommand);
        assertEquals(Resources.get(5), alert());
        assertEquals(4, CalculatorScreen.mode);
        assertEquals("14", CalculatorScreen.operand);
    }

    @Test
    public void buttonGrid() {
        // Each pair is a key and the index expected after it. The walk starts from button 7, where
        // clear's press left the selection.
        int[][] moves = {{Canvas.DOWN, 8}, {Canvas.DOWN, 0}, {Canvas.RIGHT, 0}, {Canvas.LEFT, 0},
                         {Canvas.UP, 8}, {Canvas.RIGHT, 17}, {Canvas.UP, 16}, {Canvas.DOWN, 17},
                         {Canvas.DOWN, 14}, {Canvas.UP, 17}, {Canvas.LEFT, 8}, {Canvas.LEFT, 35},
                         {Canvas.RIGHT, 8}};
        for (int i = 0; i < moves.length; i++) {
            screen.keyPressed(screen.getKeyCode(moves[i][0]));
            assertEquals("move " + i, moves[i][1], CalculatorScreen.selectedIndex);
        }

        // 200 + 5, then CE (button 8) drops only the 5 and leaves mode 3. Next, 10 % of 200 gives
        // 20, = adds it for 220, and ± negates that.
        type("200");
        press(0); // +
        type("5");
        press(8); // CE
        assertEquals(3, CalculatorScreen.mode);
        type("10");
        press(5); // %
        assertEquals("20", CalculatorScreen.display);
        press(4); // =
        assertEquals("220", CalculatorScreen.display);
        press(6); // ±
        assertEquals("-220", CalculatorScreen.display);
        press(7);
        // π shows 3.14159265; x², √ and 1/x each show their result rounded to ten characters.
        press(14); // π
        assertEquals("3.14159265", CalculatorScreen.display);
        press(16); // x²
        assertEquals("9.86960438", CalculatorScreen.display);
        press(17); // √
        assertEquals("3.14159265", CalculatorScreen.display);
        press(15); // 1/x
        assertEquals("0.31830989", CalculatorScreen.display);
        // 1/x of 0 alerts id 5, the same text as division by zero.
        clearTypeAndPress("0", 15);
        assertEquals(Resources.get(5), alert());
    }

    @Test
    public void trigonometry() {
        // Angles start in degrees: sin 30 and cos 60 give 0.5, and tan 45 gives 1.
        assertEquals("0.5", clearTypeAndPress("30", 23)); // SIN
        assertEquals("0.5", clearTypeAndPress("60", 24)); // COS
        assertEquals("1", clearTypeAndPress("45", 25)); // TAN
        // tan 270 alerts id 2 and leaves 270 shown, while tan 180 shows 0.
        assertEquals("270", clearTypeAndPress("270", 25));
        assertEquals(Resources.get(2), alert());
        assertEquals("0", clearTypeAndPress("180", 25));

        // Button 26 switches the unit, and its label names the unit now in use: sin 1 in radians
        // is 0.84147098. The second press restores degrees for the tests that follow on the shared
        // screen.
        press(26); // DEG
        assertEquals("RAD", CalculatorScreen.labels[26]);
        assertEquals("0.84147098", clearTypeAndPress("1", 23));
        press(26);
        assertEquals("DEG", CalculatorScreen.labels[26]);
    }

    @Test
    public void menuFunctions() {
        type("12");
        // 12² = 144, then √ returns 12 and ± gives -12.
        command(CalculatorScreen.squareCommand);
        assertEquals("144", CalculatorScreen.display);
        command(CalculatorScreen.sqrtCommand);
        assertEquals("12", CalculatorScreen.display);
        command(CalculatorScreen.negateCommand);
        assertEquals("-12", CalculatorScreen.display);
        // √ of a negative number alerts id 13 and keeps -12 shown.
        command(CalculatorScreen.sqrtCommand);
        assertEquals(Resources.get(13), alert());
        assertEquals("-12", CalculatorScreen.display);
        press(7);
        type("1234567890");
        // Negating a ten-digit number would need an eleventh character for the sign, so it alerts
        // id 19 and leaves the number as it was.
        command(CalculatorScreen.negateCommand);
        assertEquals(Resources.get(19), alert());
        assertEquals("1234567890", CalculatorScreen.display);
    }

    @Test
    public void memoryKeys() {
        // MC first, so the memory starts at 0. MS 7 then M+ 5 makes 12, which MR shows.
        press(32); // MC
        clearTypeAndPress("7", 34); // MS
        clearTypeAndPress("5", 35); // M+
        assertEquals("12", clearTypeAndPress("", 33)); // MR
        // 12 + 9999999999 needs eleven digits, so M+ alerts id 19 and memoryText stays 12.
        clearTypeAndPress("9999999999", 35);
        assertEquals(Resources.get(19), alert());
        assertEquals("12", CalculatorScreen.memoryText);
        // After MC, MR shows 0.
        press(32);
        press(33);
        assertEquals("0", CalculatorScreen.display);
    }

    @Test
    public void storedMemory() throws Exception {
        // List entry 1 stores the value as typed. 0 is refused with id 14, 4 is saved with id 20,
        // and 5 × memory then gives 20.
        chooseFromMemoryList(1); // stored as typed
        assertTrue(Host.waitFor(CalculatorScreen.memoryEditor));
        save("0");
        assertEquals(Resources.get(14), alert());
        save("4");
        assertEquals(Resources.get(20), alert());
        type("5");
        command(CalculatorScreen.memoryMultiplyCommand);
        assertEquals("20", CalculatorScreen.display);

        // Entry 0 shows the memory as its reciprocal, 1/4 = 0.25. Saving 8 stores 1/8 = 0.125, so
        // 2 ÷ memory gives 16.
        chooseFromMemoryList(0); // stored as its reciprocal
        assertTrue(Host.waitFor(CalculatorScreen.memoryEditor));
        assertEquals("0.25", CalculatorScreen.memoryEditor.getString());
        save("8");
        press(7);
        type("2");
        command(CalculatorScreen.memoryDivideCommand);
        assertEquals("16", CalculatorScreen.display);

        // Zeroing the static memory and then building a new screen shows that the constructor
        // reads the saved 0.125 back from the record store.
        CalculatorScreen.memory = 0;
        new CalculatorScreen();
        assertEquals(0.125, CalculatorScreen.memory, 0);

        chooseFromMemoryList(1);
        assertTrue(Host.waitFor(CalculatorScreen.memoryEditor));
        // Back steps from the editor to the list, and from the list to the calculator.
        screen.commandAction(CalculatorScreen.backCommand, CalculatorScreen.memoryEditor);
        assertTrue(Host.waitFor(CalculatorScreen.memoryList));
        screen.commandAction(CalculatorScreen.backCommand, CalculatorScreen.memoryList);
        assertTrue(Host.waitFor(screen));

        // Entry 2 clears the memory with id 21 and removes the record store; listRecordStores
        // gives null when no store exists.
        chooseFromMemoryList(2); // clears
        assertEquals(Resources.get(21), alert());
        assertEquals(0, CalculatorScreen.memory, 0);
        assertNull(RecordStore.listRecordStores());
    }

    @Test
    public void memoryCommandWaitsForAValue() {
        // With the memory cleared, memory × on 5 alerts id 12 and opens the editor. Saving 3 there
        // completes 5 × 3 = 15.
        chooseFromMemoryList(2);
        type("5");
        command(CalculatorScreen.memoryMultiplyCommand);
        assertEquals(Resources.get(12), alert());
        assertTrue(Host.waitFor(CalculatorScreen.memoryEditor));
        save("3");
        assertEquals("15", CalculatorScreen.display);
        // Clears the memory again for the other tests on the shared screen.
        chooseFromMemoryList(2);
    }

    @Test
    public void roundingToTenCharacters() {
        // 2 ÷ 3 is rounded to ten characters, 0.66666667. With a minus sign one digit fewer fits:
        // -0.6666667.
        assertEquals("0.66666667", calculate("2", CalculatorScreen.divideCommand, "3"));
        press(7);
        type("2");
        command(CalculatorScreen.negateCommand);
        command(CalculatorScreen.divideCommand);
        type("3");
        command(CalculatorScreen.equalsCommand);
        assertEquals("-0.6666667", CalculatorScreen.display);

        // 0.5 ÷ 100000000 = 0.000000005 rounds up in the last place to 0.00000001. 1234567890 +
        // 0.5 leaves no room for a fraction and rounds to 1234567891.
        assertEquals("0.00000001", calculate("#5", CalculatorScreen.divideCommand, "100000000"));
        assertEquals("1234567891", calculate("1234567890", CalculatorScreen.addCommand, "#5"));
    }

    @Test
    public void overflowKeepsTheState() {
        // 99999 × 999999 = 99998900001 has eleven digits, so id 19 is alerted, mode stays 4 and
        // the second value 999999 stays shown.
        calculate("99999", CalculatorScreen.multiplyCommand, "999999");
        assertEquals(Resources.get(19), alert());
        assertEquals(4, CalculatorScreen.mode);
        assertEquals("999999", CalculatorScreen.display);
        // The operator key after the overflow still leaves mode 4.
        type("*");
        assertEquals(4, CalculatorScreen.mode);
    }

    @Test
    public void modeChanges() {
        type("6");
        command(CalculatorScreen.subtractCommand);
        // π after − enters the second value, giving mode 4; = then gives mode 6.
        press(14); // π fills the second value
        assertEquals(4, CalculatorScreen.mode);
        command(CalculatorScreen.equalsCommand);
        assertEquals(6, CalculatorScreen.mode);
        // x² applied to a result gives mode 1 and operatorIndex 0.
        command(CalculatorScreen.squareCommand); // a function after a result starts a new first value
        assertEquals(1, CalculatorScreen.mode);
        assertEquals(0, CalculatorScreen.operatorIndex);
        command(CalculatorScreen.addCommand);
        // '#' on an empty second value shows "0.". Two deletes bring back mode 3, and a third
        // gives mode 1.
        type("#");
        assertEquals("0.", CalculatorScreen.display);
        command(CalculatorScreen.deleteCommand);
        command(CalculatorScreen.deleteCommand);
        assertEquals(3, CalculatorScreen.mode);
        command(CalculatorScreen.deleteCommand);
        assertEquals(1, CalculatorScreen.mode);
        // CE outside the second value resets to mode 0 and display 0.
        press(8); // CE outside the second value
        assertEquals(0, CalculatorScreen.mode);
        assertEquals("0", CalculatorScreen.display);
    }
}
