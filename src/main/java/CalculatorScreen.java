/*
 * Runs a calculator on a full-screen canvas: a grid of function buttons moved over with the game
 * keys, digits typed on the keypad, and a display drawn either with a font or from a strip of
 * glyph images. keyPressed drives a state machine in mode (0, 1, 3, 4, 6) over the shared static
 * strings display, operand, lastOperand and lastResult and the index operatorIndex. commandAction
 * and runFunction turn menu commands and button presses into the same transitions, often by
 * calling keyPressed or commandAction again. Arithmetic results pass through formatNumber and
 * formatRounded, which turn Double.toString output into a plain decimal string and round it to ten
 * characters. The constructor must run first, since paint and the key handlers read the layout,
 * images and arrays it sets.
 */
import com.hellomoto.fullscreen.FullCn;
import com.nokia.mid.appl.calc.Resources;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * All fields are static and the constructor reassigns most of them, so the calculator state,
 * layout and skin belong to the class as a whole rather than to one instance.
 */
final class CalculatorScreen extends FullCn implements CommandListener {

    /**
     * Each command is compared by identity in commandAction, so these shared instances must be the
     * ones added to the screen and its menus.
     */
    static final Command exitCommand = new Command(Resources.get(29), Command.EXIT, 1);
    /**
     * The delete command replays key code 8 through keyPressed, so it behaves exactly like the key
     * 8 handling of each mode.
     */
    static final Command deleteCommand = new Command(Resources.get(24), Command.BACK, 1);
    static final Command selectCommand = new Command(Resources.get(30), Command.OK, 1);
    /**
     * The equals command replays key code 13, which keyPressed acts on only in mode 4.
     */
    static final Command equalsCommand = new Command(Resources.get(25), Command.SCREEN, 1);
    /**
     * The priorities 2 to 5 of the four arithmetic commands double as operator indices:
     * commandAction subtracts 2, so addCommand selects operators[0] and divideCommand (priority 5)
     * selects operators[3]; changing a priority changes the operator applied.
     */
    static final Command addCommand = new Command(Resources.get(0), Command.SCREEN, 2);
    static final Command subtractCommand = new Command(Resources.get(26), Command.SCREEN, 3);
    static final Command multiplyCommand = new Command(Resources.get(17), Command.SCREEN, 4);
    static final Command divideCommand = new Command(Resources.get(4), Command.SCREEN, 5);
    static final Command squareCommand = new Command(Resources.get(15), Command.SCREEN, 6);
    static final Command sqrtCommand = new Command(Resources.get(16), Command.SCREEN, 7);
    static final Command negateCommand = new Command(Resources.get(18), Command.SCREEN, 8);
    static final Command memoryDivideCommand = new Command(Resources.get(6), Command.SCREEN, 9);
    static final Command memoryMultiplyCommand = new Command(Resources.get(9), Command.SCREEN, 10);
    static final Command memoryListCommand = new Command(Resources.get(23), Command.SCREEN, 11);
    /**
     * Entry 0 edits the memory as its reciprocal (the editor shows 1/memory and saving stores
     * 1/value), entry 1 edits it directly, and entry 2 clears it and deletes the record store.
     */
    static List memoryList = new List(Resources.get(1), List.IMPLICIT,
            new String[]{Resources.get(10), Resources.get(7),
                         Resources.get(22)}, null);
    /**
     * Shared by memoryList and memoryEditor; commandAction picks where to return from the source
     * displayable and pendingOperation.
     */
    static Command backCommand = new Command(Resources.get(27), Command.STOP, 1);
    /**
     * Holds at most 10 characters under the DECIMAL constraint; setString throws
     * IllegalArgumentException for text that does not fit, which handleListChoice catches.
     */
    static TextBox memoryEditor = new TextBox(Resources.get(8), "", 10, TextField.DECIMAL);
    static Command saveCommand = new Command(Resources.get(30), Command.OK, 1);
    /**
     * Only 0, 1, 3, 4 and 6 are assigned; updateCommands and paint branch on the same values as
     * keyPressed, so a new mode needs handling in all three.
     */
    static int mode;
    /**
     * The value being typed or shown, always with '.' as decimal point; typed input stops at 10
     * characters.
     */
    static String display;
    /**
     * Left-hand value of the pending operation, already formatted; applyOperator overwrites it
     * with each intermediate result, so chained operations accumulate here.
     */
    static String operand;
    /**
     * Together with lastResult, keeps the two values of the last equation for the mode 6 display
     * and so that key 8 in mode 6 can restore mode 4.
     */
    static String lastOperand;
    /**
     * Despite the name, holds the second value typed in the last equation, not its result; the
     * result is in operand and display.
     */
    static String lastResult;
    /**
     * Factor for the memory divide and multiply commands, stored as the text of Double.toString in
     * record 1 of store "e"; 0 means no memory is set and sends the user to the editor.
     */
    static double memory;
    /**
     * String memory for the MC, MR, MS and M+ buttons; unlike memory it is not written to the
     * record store, and resetState leaves it alone.
     */
    static String memoryText;
    /**
     * Indexed by operatorIndex; applyOperator compares against these same characters, and
     * drawIconText maps each one to a glyph column, so the characters must stay in step with both.
     */
    static char[] operators;
    static int operatorIndex;
    static RecordStore recordStore;
    /**
     * A horizontal strip of glyphs each iconWidth wide, read by drawIconText one cell at a time
     * through the clip.
     */
    static Image iconStrip;
    static int iconWidth;
    static int iconHeight;
    static int dotWidth;
    static int iconSpacing;
    static Image resultIcon;
    static int rightMargin;
    static int leftMargin;
    static int bottomMargin;
    static int topMargin;
    static int lineGap;
    static int displayX;
    static int displayY;
    static int displayWidth;
    static int displayHeight;
    static Font displayFont;
    /**
     * A memory command waiting for a memory value to be saved; storeMemory replays it, and back or
     * resetState drops it.
     */
    static Command pendingOperation;
    static boolean useImages = true;
    static int buttonColor = 0x949494;
    static int selectedButtonColor = 0xB0B0B0;
    static int lightBorderColor = 0xD0D0D0;
    static int darkBorderColor = 0x707070;
    static boolean showBorders;
    /**
     * 36 cells laid out column by column, 9 per column, so index = column * rows + row; null cells
     * are neither drawn nor reachable by keyPressed. runFunction dispatches on these indices, and
     * labels[26] doubles as the angle-unit flag.
     */
    static String[] labels;
    static int gridX;
    static int gridY;
    static int buttonWidth;
    static int buttonHeight;
    static int horizontalGap;
    static int verticalGap;
    static int rows;
    static int buttonTextColor = 0x60;
    static int selectedTextColor = 0xFFFFFF;
    static Font buttonFont;
    static int textOffset;
    static int selectionColor = 0xFFFFFF;
    /**
     * Index into labels of the highlighted button, starting at 0, the "+" button.
     */
    static int selectedIndex;
    static int selectionOuterInsetX;
    static int selectionOuterInsetY;
    static int selectionInnerInsetX;
    static int selectionInnerInsetY;
    static boolean redSkin = false;

    /**
     * Order matters: resetState needs the commands above, and the layout values are scaled first
     * and then adjusted for a 128-pixel-wide screen, so those adjustments are relative to the
     * scaled values.
     */
    CalculatorScreen() {
        setTitle(Resources.get(11));
        setCommandListener(this);
        addCommand(selectCommand);
        addCommand(exitCommand);
        // resetState also calls updateCommands, which adds memoryListCommand for mode 0.
        resetState();
        memoryText = "0";
        memoryList.setFitPolicy(List.TEXT_WRAP_ON);
        memoryList.addCommand(backCommand);
        memoryList.setCommandListener(this);
        memoryEditor.addCommand(saveCommand);
        memoryEditor.addCommand(backCommand);
        memoryEditor.setCommandListener(this);
        try {
            // Opens the store without creating it, so on a first run the RecordStoreException
            // leaves memory at its current value.
            recordStore = RecordStore.openRecordStore("e", false);
            memory = Double.parseDouble(new String(recordStore.getRecord(1)));
        } catch (RecordStoreException re) {
            // No memory stored yet.
        } finally {
            // Closes the store whether or not reading the record succeeded.
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException re1) {
                    // Ignored.
                }
            }
        }

        // An IOException here is swallowed and leaves the image fields unset.
        if (useImages) {
            try {
                iconStrip = Image.createImage("/d.png");
                resultIcon = Image.createImage("/z.png");
            } catch (IOException io) {
                // Ignored.
            }
        }

        // The same minus, multiply and divide characters appear in labels, so operator buttons and
        // the display show matching symbols.
        operators = new char[]{'+', '\u2012', '\u00D7', '\u00F7'};
        labels = new String[]{"+", "\u2012", "\u00D7", "\u00F7",
                              "=", "%", "\u00B1", "C", "CE",
                              null, null, null, null, null,
                              "\u03C0", "1/x", "x\u00B2", "\u221A",
                              null, null, null, null, null,
                              "SIN", "COS", "TAN", "DEG",
                              null, null, null, null, null,
                              "MC", "MR", "MS", "M+"};

        // Layout values below are given for a 240 by 250 screen and scaled by these factors; for
        // example a 176 by 220 screen gives xmult 0.733 and buttonWidth (int) 28.6 = 28. A height
        // of exactly 248 keeps the vertical scale at 1.
        double xmult = getWidth() / 240d;
        double ymult = getHeight() / 250d;
        if (getHeight() == 248) {
            ymult = 1;
        }

        // Glyph drawing needs the glyph size, dot width and spacing that drawIconText steps by;
        // the font path sets only margins and gap.
        if (useImages) {
            iconWidth = 13;
            iconHeight = 24;
            dotWidth = 6;
            iconSpacing = 1;
            leftMargin = (int) (3 * xmult);
            topMargin = (int) (6 * ymult);
            lineGap = (int) (14 * ymult);
        } else {
            leftMargin = (int) (6 * xmult);
            topMargin = (int) (2 * ymult);
            lineGap = (int) (8 * ymult);
        }
        rightMargin = (int) (6 * xmult);
        bottomMargin = (int) (6 * ymult);
        buttonFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                                  Font.SIZE_MEDIUM);

        showBorders = true;
        // At scale 1 column x = 11 + column * (39 + 20), so column 3 starts at 188 and ends at 227
        // on a 240-pixel screen.
        gridX = (int) (11 * xmult);
        gridY = (int) (5 * ymult);
        buttonWidth = (int) (39 * xmult);
        buttonHeight = (int) (21 * ymult);
        horizontalGap = (int) (20 * xmult);
        verticalGap = (int) (6 * ymult);
        textOffset = (int) (0 * ymult);
        selectionOuterInsetX = (int) (3 * xmult);
        selectionOuterInsetY = (int) (3 * ymult);
        selectionInnerInsetX = (int) (3 * xmult);
        selectionInnerInsetY = (int) (3 * ymult);
        displayFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                                   Font.SIZE_LARGE);
        // At scale 1 the display spans y 6 to 131 beside column 0, and row 5 starts at y = 5 + 5 *
        // (21 + 6) = 140, so the buttons of columns 1 to 3 at rows 5 to 8 sit below it.
        displayX = (int) (62 * xmult);
        displayY = (int) (6 * ymult);
        displayWidth = (int) (168 * xmult);
        displayHeight = (int) (125 * ymult);

        selectedIndex = 0;
        // A button's index divided by this gives its column, the remainder its row.
        rows = 9;
        // Applied after scaling, so these are offsets: at width 128, xmult is 0.533 and
        // buttonWidth becomes (int) 20.8 + 6 = 26.
        if (getWidth() == 128) {
            if (useImages) {
                iconWidth = 8;
                iconHeight = 13;
                dotWidth = 3;
                iconSpacing = 0;
                leftMargin++;
                lineGap += 2;
            } else {
                topMargin--;
                leftMargin--;
                lineGap++;
            }
            rightMargin--;
            showBorders = false;
            gridX -= 2;
            gridY -= 2;
            buttonWidth += 6;
            buttonHeight = 10;
            verticalGap++;
            horizontalGap -= 5;
            selectionOuterInsetX = 0;
            selectionOuterInsetY = 0;
            selectionInnerInsetX = 0;
            selectionInnerInsetY = 0;
            displayX--;
            displayWidth += 3;
            displayHeight += 2;
            displayFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                                       Font.SIZE_LARGE);
        }

        // Read from the application descriptor through the MIDlet; only the exact value "red"
        // changes the colours.
        String skin = CalculatorMIDlet.instance.getAppProperty("Skin");
        if (skin != null && skin.equals("red")) {
            redSkin = true;
        }

        // The red skin darkens buttons and lightens text; paint also fills the background red when
        // it is set.
        if (redSkin) {
            buttonColor = 0x505050;
            selectedButtonColor = 0x808080;
            lightBorderColor = 0xA0A0A0;
            darkBorderColor = 0x303030;
            buttonTextColor = 0xE0E0E0;
            selectedTextColor = 0xF5F5F5;
            selectionColor = selectedTextColor;
        }
    }

    /**
     * Draws back to front: background, buttons, selection outline, display box, then the values
     * for the current mode; the image path returns before the font path.
     */
    public final void paint(Graphics g) {
        System.gc();
        // drawIconText leaves the clip narrowed to its last glyph, so each paint starts by
        // restoring the full clip.
        g.setClip(0, 0, getWidth(), getHeight());

        if (redSkin) {
            g.setColor(220, 9, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        // Column is i / rows and row i % rows, matching how keyPressed computes selectedIndex;
        // only the selected button gets the selected colours.
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null) {
                if (i == selectedIndex) {
                    drawButton(g, i / rows, i % rows, labels[i],
                               selectedButtonColor, selectedTextColor);
                } else {
                    drawButton(g, i / rows, i % rows, labels[i],
                               buttonColor, buttonTextColor);
                }
            }
        }
        // Drawn after every button so the outline is not covered by a neighbour.
        drawSelection(g, selectedIndex / rows, selectedIndex % rows);

        g.setColor(0xFFFFFF);
        g.fillRect(displayX, displayY, displayWidth, displayHeight);
        g.setColor(0x000000);
        g.drawRect(displayX, displayY, displayWidth, displayHeight);
        g.setFont(displayFont);
        if (useImages) {
            // In mode 0 with images, only the result icon is drawn and the display string is
            // skipped.
            if (mode == 0) {
                g.drawImage(resultIcon, displayX + displayWidth
                                        - rightMargin - iconWidth,
                            displayY + displayHeight - bottomMargin - iconHeight,
                            Graphics.TOP | Graphics.LEFT);
                return;
            }
            // drawIconText takes the right edge, so the operator drawn at leftMargin + iconWidth
            // fills one glyph cell starting at leftMargin; the operand goes one line above the
            // bottom line.
            if (mode == 3 || mode == 4) {
                drawIconText(operand, displayX + displayWidth - rightMargin,
                             displayY + displayHeight - bottomMargin -
                             iconHeight - topMargin, g);
                drawIconText(operators[operatorIndex] + "",
                             displayX + leftMargin + iconWidth,
                             displayY + displayHeight - bottomMargin, g);
            }
            // Three lines: lastOperand on top, operator and lastResult in the middle, a rule, then
            // "=" and the result from display on the bottom line.
            if (mode == 6) {
                drawIconText(lastOperand, displayX + displayWidth - rightMargin,
                             displayY + displayHeight - bottomMargin -
                             2 * iconHeight - topMargin - lineGap, g);
                drawIconText(operators[operatorIndex] + "",
                             displayX + leftMargin + iconWidth,
                             displayY + displayHeight - bottomMargin -
                             iconHeight - lineGap, g);
                drawIconText(lastResult, displayX + displayWidth - rightMargin,
                             displayY + displayHeight - bottomMargin -
                             iconHeight - lineGap, g);
                // Restores the clip narrowed by drawIconText before drawing the rule.
                g.setClip(0, 0, getWidth(), getHeight());
                g.drawLine(displayX + leftMargin,
                           displayY + displayHeight - bottomMargin - iconHeight -
                           lineGap / 2 - 1, displayX + displayWidth - rightMargin,
                           displayY + displayHeight - iconHeight - bottomMargin -
                           lineGap / 2 - 1);
                drawIconText("=", displayX + leftMargin + iconWidth,
                             displayY + displayHeight - bottomMargin, g);
            }
            // Reached in modes 1, 3, 4 and 6; in mode 3 display is empty, so only the operand and
            // operator show.
            drawIconText(display, displayX + displayWidth - rightMargin,
                         displayY + displayHeight - bottomMargin, g);
            return;
        }

        // Without images, mode 0 shows display in grey rather than the result icon.
        if (mode == 0) {
            g.setColor(0xC0C0C0);
            g.drawString(display, displayX + displayWidth - rightMargin,
                         displayY + displayHeight - bottomMargin,
                         Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        if (mode == 3 || mode == 4) {
            // The first character of resource 3 replaces '.' only at draw time, so the stored
            // strings stay readable by Double.parseDouble.
            g.drawString(operand.replace('.', Resources.get(3).charAt(0)),
                         displayX + displayWidth - rightMargin,
                         displayY + displayHeight - bottomMargin -
                         displayFont.getHeight() - topMargin,
                         Graphics.BOTTOM | Graphics.RIGHT);
            g.drawString(operators[operatorIndex] + "",
                         displayX + leftMargin,
                         displayY + displayHeight - bottomMargin,
                         Graphics.BOTTOM | Graphics.LEFT);
        }
        if (mode == 6) {
            g.drawString(lastOperand.replace('.', Resources.get(3).charAt(0)),
                         displayX + displayWidth - rightMargin,
                         displayY + displayHeight - bottomMargin -
                         2 * displayFont.getHeight() - topMargin - lineGap,
                         Graphics.BOTTOM | Graphics.RIGHT);
            g.drawString(operators[operatorIndex] + "",
                         displayX + leftMargin,
                         displayY + displayHeight - bottomMargin -
                         displayFont.getHeight() - lineGap,
                         Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(lastResult.replace('.', Resources.get(3).charAt(0)),
                         displayX + displayWidth - rightMargin,
                         displayY + displayHeight - bottomMargin -
                         displayFont.getHeight() - lineGap,
                         Graphics.BOTTOM | Graphics.RIGHT);
            // The rule is drawn halfway through lineGap between the middle and bottom lines.
            g.drawLine(displayX + leftMargin,
                             displayY + displayHeight - bottomMargin -
                             displayFont.getHeight() - lineGap / 2,
                             displayX + displayWidth - rightMargin,
                             displayY + displayHeight - displayFont.getHeight() -
                             bottomMargin - lineGap / 2);
            g.drawString("=", displayX + leftMargin,
                         displayY + displayHeight - bottomMargin,
                         Graphics.BOTTOM | Graphics.LEFT);
        }
        // Drawn in every font mode except 0, which returned above.
        g.drawString(display.replace('.', Resources.get(3).charAt(0)),
                     displayX + displayWidth - rightMargin,
                     displayY + displayHeight - bottomMargin,
                     Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws string right to left with x as the right edge and y as the bottom: each glyph gets a
     * clip the size of its cell, and the whole strip is drawn shifted so only the wanted column
     * shows. For "12" with iconWidth 13, iconSpacing 1 and x 200, '2' fills 187 to 200 and '1'
     * fills 173 to 186.
     */
    private static void drawIconText(String string, int x, int y, Graphics g) {
        if (string == null) {
            return;
        }
        for (int i = string.length() - 1; i >= 0; x -= iconSpacing, i--) {
            int width = iconWidth;
            // The width is chosen from the character before the comma swap below, so a comma
            // separator also gets the narrow dot width.
            if (string.charAt(i) == '.') {
                width = dotWidth;
            }
            x -= width;
            g.setClip(x, y - iconHeight, width, iconHeight);
            char chr = string.charAt(i);
            if (chr == '.' && Resources.get(3).charAt(0) == ',') {
                chr = ',';
            }
            // Other characters map by code offset from '*', so '0' is column 6, '9' column 15, ','
            // column 2 and '.' column 4; '-' falls on column 3, the same as the minus operator.
            int iconColumn = chr == '=' ? 16 :
                             chr == '+' ? 1 :
                             chr == '\u2012' ? 3 :
                             chr == '\u00D7' ? 0 :
                             chr == '\u00F7' ? 5 : (chr - '*');
            // Because the offset uses iconWidth even for a dot, a dot or comma glyph shows the
            // leftmost dotWidth pixels of its column.
            g.drawImage(iconStrip, x - iconColumn * iconWidth, y - iconHeight,
                        Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawButton(Graphics g, int column, int row, String string,
                                   int backgroundColor, int textColor) {
        // The column is the index / rows and the row the index % rows.
        int x = gridX + column * buttonWidth + column * horizontalGap;
        int y = gridY + row * buttonHeight + row * verticalGap;
        g.setColor(backgroundColor);
        g.fillRect(x, y, buttonWidth, buttonHeight);
        // Lighter top and left edges and darker bottom and right edges give the button a raised
        // look.
        g.setColor(lightBorderColor);
        g.drawLine(x, y, x + buttonWidth, y);
        g.drawLine(x, y, x, y + buttonHeight);
        g.setColor(darkBorderColor);
        g.drawLine(x + buttonWidth, y + buttonHeight, x + buttonWidth, y);
        g.drawLine(x + buttonWidth, y + buttonHeight, x, y + buttonHeight);
        // showBorders is cleared only for 128-pixel-wide screens.
        if (showBorders) {
            g.setColor(0x000000);
            g.drawRect(x - 1, y - 1, buttonWidth + 2, buttonHeight + 2);
        }
        g.setFont(buttonFont);
        g.setColor(textColor);
        // Text hangs from the button top by textOffset, which the constructor sets to 0.
        g.drawString(string, x + buttonWidth / 2, y + textOffset,
                     Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Uses the same position formula as drawButton, then draws two rectangles around the button;
     * with the default equal insets they coincide, and on 128-wide screens both insets are 0 so
     * they fall on the button's own edge.
     */
    private static void drawSelection(Graphics g, int column, int row) {
        int x = gridX + column * buttonWidth + column * horizontalGap;
        int y = gridY + row * buttonHeight + row * verticalGap;
        g.setColor(selectionColor);
        g.drawRect(x - selectionOuterInsetX, y - selectionOuterInsetY,
                   buttonWidth + 2 * selectionOuterInsetX,
                   buttonHeight + 2 * selectionOuterInsetY);
        g.drawRect(x - selectionInnerInsetX, y - selectionInnerInsetY,
                   buttonWidth + 2 * selectionInnerInsetX,
                   buttonHeight + 2 * selectionInnerInsetY);
    }

    /**
     * Repaints whenever the canvas returns, for example after an alert, memoryList or
     * memoryEditor.
     */
    protected final void showNotify() {
        super.showNotify();
        repaint();
    }

    /**
     * A held key repeats as presses, so digits and selection moves repeat while it is held.
     */
    protected final void keyRepeated(int key) {
        super.keyRepeated(key);
        keyPressed(key);
    }

    /**
     * Each call first moves the selection for game actions, then applies the key to the entry
     * state for the current mode, then repaints; commandAction also calls it with codes 8 and 13.
     */
    public final void keyPressed(int key) {
        int action = 0;
        // getGameAction throws IllegalArgumentException for a code that is not a valid key, which
        // leaves action 0 so the selection does not move.
        try {
            action = getGameAction(key);
        } catch (IllegalArgumentException ie) {
            // Ignored.
        }

        // The grid is 4 columns of 9 rows. Column 0 uses rows 0–8, while columns 1–3 use only
        // rows 5–8, so the moves below skip the empty rows 0–4 there.
        int column = selectedIndex / rows;
        int row = selectedIndex % rows;
        // Excluding the digit mapped to each direction lets keys 2, 4, 6 and 8 type digits without
        // moving the selection. For example UP from index 14 (column 1, row 5) gives row 4, which
        // wraps to row 8, index 17.
        if ((action == Canvas.UP) && (key != '2')) {
            // Moving up past row 0, or into the empty rows of columns 1–3, wraps to the last row
            // (8).
            if ((--row < 0) || ((column > 0) && (row < 5))) {
                row = rows - 1;
            }
        } else if ((action == Canvas.DOWN) && (key != '8')) {
            // From row 8 of column 0, DOWN wraps to row 0, index 0.
            if (++row > rows - 1) {
                row = 0;
            }
            // Wrapping down on columns 1–3 lands on row 5, their first button.
            if ((row == 0) && (column > 0)) {
                row = 5;
            }
        } else if ((action == Canvas.LEFT) && (key != '4')) {
            // LEFT from column 0 wraps to column 3: index 5 (row 5) goes to 3 * 9 + 5 = 32.
            if (--column < 0) {
                column = 3;
            }
            // Rows 0–4 exist only in column 0, so a left move from there always stays in column 0.
            if (row < 5) {
                column = 0;
            }
        } else if ((action == Canvas.RIGHT) && (key != '6')) {
            // Right wraps to column 0 after column 3, or at once from rows 0–4, which have no
            // button in columns 1–3.
            if ((++column > 3) || ((row < 5) && (column > 0))) {
                column = 0;
            }
        }
        // The new index always lands on a non-null label, since columns 1 to 3 only ever keep rows
        // 5 to 8.
        selectedIndex = (column * rows) + row;

        switch (mode) {
        default:
            break;
        case 0: // No value typed yet.
            if (key >= '0' && key <= '9') {
                // A digit replaces the "0" in display; '#' turns it into "0.".
                display = "" + (char) key;
            } else if (key == '#') {
                display = display + '.';
            } else {
                // Any other key, including '*', leaves mode 0 unchanged, so an operator needs a
                // value first.
                break;
            }
            mode = 1;
            updateCommands();

            operatorIndex = 0;
            break;
        case 1: // First value typed.
            // Typing stops at 10 characters; a lone "0" or "-0" is replaced instead of extended,
            // so "-0" followed by 5 gives "5".
            if (key >= '0' && key <= '9' && display.length() < 10) {
                if (display.equals("-0") || display.equals("0")) {
                    display = "" + (char) key;
                } else {
                    display = display + (char) key;
                }
            } else if (key == '#' && display.length() < 10 && display.indexOf('.') < 0) {
                display = display + '.';
            } else if (key == '*') {
                // The typed text is normalised before use as operand, for example "3." parses to
                // 3.0 and becomes "3".
                operand = formatNumber(Double.parseDouble(display));
                display = "";
                mode = 3;
                updateCommands();
            } else if (key == 8) {
                // Deleting the last digit, or the digit after a lone minus sign, returns to mode 0
                // through resetState instead of leaving an empty or bare "-" display.
                if (display.length() == 1 ||
                    (display.length() == 2 && display.charAt(0) == '-')) {
                    resetState();
                } else {
                    display = display.substring(0, display.length() - 1);
                }
            }
            break;
        case 3: // First value and operation typed.
            if (key == '*') {
                // Each '*' cycles to the next operator: 0, 1, 2, 3, then back to 0.
                operatorIndex = (operatorIndex + 1) % operators.length;
            } else if (key >= '0' && key <= '9') {
                display = "" + (char) key;
                mode = 4;
                updateCommands();
            } else if (key == '#') {
                display = "0.";
                mode = 4;
                updateCommands();
            } else if (key == 8) {
                // Key 8 undoes the operator choice and makes the first value editable again.
                display = operand;
                operatorIndex = 0;
                mode = 1;
                updateCommands();
            }
            break;
        case 4: // First value, operation, and second value typed.
            if (key >= '0' && key <= '9' && display.length() < 10) {
                if (display.equals("-0") || display.equals("0")) {
                    display = "" + (char) key;
                } else {
                    display = display + (char) key;
                }
            } else if (key == '#' && display.length() < 10 && display.indexOf('.') < 0) {
                display = display + '.';
            } else if (key == '*') {
                // '*' with a second value evaluates the pending operation into operand and starts
                // a new one at '+'; if applyOperator fails (division by zero or an oversized
                // result) the state stays as it is.
                if (applyOperator(operators[operatorIndex])) {
                    display = "";
                    operatorIndex = 0;
                    mode = 3;
                    updateCommands();
                }
            } else if (key == 8) {
                // Removing the whole second value returns to mode 3 with the operator kept.
                if (display.length() == 1 ||
                    (display.length() == 2 && display.charAt(0) == '-')) {
                    display = "";
                    mode = 3;
                    updateCommands();
                } else {
                    display = display.substring(0, display.length() - 1);
                }
            } else if (key == 13) {
                // lastOperand must be saved before applyOperator replaces operand with the result.
                // For "7 ÷ 2" this leaves lastOperand "7", lastResult "2" and display "3.5".
                lastOperand = operand;
                lastResult = formatNumber(Double.parseDouble(display));
                if (applyOperator(operators[operatorIndex])) {
                    display = operand;
                    mode = 6;
                    updateCommands();
                }
            }
            break;
        case 6: // Result typed - new input possible.
            // Starting a new number after a result needs no updateCommands call, because modes 6
            // and 1 show the same commands.
            if (key >= '0' && key <= '9') {
                display = "" + (char) key;
                operatorIndex = 0;
                mode = 1;
            } else if (key == '#') {
                display = "0.";
                operatorIndex = 0;
                mode = 1;
            } else if (key == '*') {
                // '*' after a result uses the result, still in operand, as the left value of a new
                // operation.
                display = "";
                operatorIndex = 0;
                mode = 3;
                updateCommands();
            } else if (key == 8) {
                // Key 8 reopens the finished equation in mode 4 with its second value and
                // operator.
                operand = lastOperand;
                display = lastResult;
                mode = 4;
                updateCommands();
            }
            break;
        }
        repaint();
    }

    /**
     * Removes every mode-dependent command and adds back the set for the current mode;
     * selectCommand and exitCommand are never touched. Removing an absent command or adding a
     * present one has no effect, so the calls work from any state.
     */
    private void updateCommands() {
        removeCommand(addCommand);
        removeCommand(subtractCommand);
        removeCommand(multiplyCommand);
        removeCommand(divideCommand);
        removeCommand(squareCommand);
        removeCommand(sqrtCommand);
        removeCommand(negateCommand);
        removeCommand(memoryDivideCommand);
        removeCommand(memoryMultiplyCommand);
        removeCommand(memoryListCommand);
        removeCommand(equalsCommand);
        if (mode == 0) {
            // deleteCommand is not in the removal list above, so mode 0 removes it here while the
            // other modes re-add it.
            removeCommand(deleteCommand);
            addCommand(memoryListCommand);
        } else if (mode == 1 || mode == 6) {
            addCommand(deleteCommand);
            addCommand(addCommand);
            addCommand(subtractCommand);
            addCommand(multiplyCommand);
            addCommand(divideCommand);
            addCommand(squareCommand);
            addCommand(sqrtCommand);
            addCommand(negateCommand);
            addCommand(memoryDivideCommand);
            addCommand(memoryMultiplyCommand);
            addCommand(memoryListCommand);
        } else if (mode == 3) {
            addCommand(deleteCommand);
            addCommand(addCommand);
            addCommand(subtractCommand);
            addCommand(multiplyCommand);
            addCommand(divideCommand);
        } else if (mode == 4) {
            addCommand(deleteCommand);
            addCommand(equalsCommand);
            addCommand(addCommand);
            addCommand(subtractCommand);
            addCommand(multiplyCommand);
            addCommand(divideCommand);
            addCommand(squareCommand);
            addCommand(sqrtCommand);
            addCommand(negateCommand);
        }
    }

    /**
     * Each check runs in turn and more than one can match; whatever matched, the commands and
     * screen are refreshed afterwards. Calls from runFunction and storeMemory re-enter this method
     * with a single command.
     */
    public final void commandAction(Command command, Displayable d) {
        System.gc();
        if (command == exitCommand) {
            CalculatorMIDlet.instance.destroyApp(false);
        }
        if (command == deleteCommand) {
            keyPressed(8);
        }

        if (command == equalsCommand) {
            keyPressed(13);
        }

        if (command == addCommand || command == subtractCommand ||
            command == multiplyCommand || command == divideCommand) {
            // Mode 0 has no value yet, so operator commands are ignored there.
            if (mode != 0) {
                // Mode 1: the typed value becomes operand. Mode 4: the pending operation is
                // evaluated first, so 2 + 3 followed by × leaves operand "5". Mode 6: the result
                // already in operand is kept. Mode 3 only switches the operator.
                if (mode == 1) {
                    operand = formatNumber(Double.parseDouble(display));
                    display = "";
                } else if (mode == 4) {
                    if (!applyOperator(operators[operatorIndex])) {
                        repaint();
                        return;
                    }
                    display = "";
                } else if (mode == 6) {
                    display = "";
                }
                // For example multiplyCommand has priority 4, giving operatorIndex 2, the multiply
                // sign.
                operatorIndex = command.getPriority() - 2;
                mode = 3;
                updateCommands();
                repaint();
            }
        }

        String result = null;
        if (command == selectCommand) {
            result = runFunction(d);
        } else if (command == squareCommand || command == sqrtCommand ||
                   command == negateCommand ||
                   command == memoryDivideCommand ||
                   command == memoryMultiplyCommand) {
            result = computeCommand(command);
        }

        // A function result replaces display: after a result (mode 6) it starts a new first value,
        // in mode 0 it becomes the first value, and in mode 3 it becomes the second value (mode
        // 4).
        if (result != null) {
            display = result;
            if (display.equals("-0")) {
                display = "0";
            }
            if (mode == 6) {
                operatorIndex = 0;
                mode = 1;
            } else {
                if (mode == 0) {
                    mode = 1;
                }
                if (mode == 3) {
                    mode = 4;
                }
            }
        }
        updateCommands();
        repaint();

        if (command == memoryListCommand) {
            // Preselects entry 0 each time the list opens.
            memoryList.setSelectedIndex(0, true);
            CalculatorMIDlet.display.setCurrent(memoryList);
        }
        // An IMPLICIT list reports a selection as List.SELECT_COMMAND with the list as d.
        if (command == List.SELECT_COMMAND) {
            handleListChoice(d);
        }
        if (command == backCommand) {
            // Back from the editor returns to the list only when the editor was opened from the
            // list; when a memory command opened it, or back comes from the list, the calculator
            // is shown.
            CalculatorMIDlet.display.setCurrent(d == memoryEditor && pendingOperation == null ? memoryList : this);
            if (d == memoryEditor) {
                pendingOperation = null;
            }
        }
        if (command == saveCommand) {
            storeMemory(d);
        }
    }

    /**
     * Parses the editor text; text that does not parse counts as 0, and any value not above 0 is
     * refused with an alert that returns to d.
     */
    private void storeMemory(Displayable d) {
        double value = 0;
        try {
            value = Double.parseDouble(memoryEditor.getString());
        } catch (NumberFormatException nfe) {
            // Ignored.
        }
        if (value <= 0) {
            showAlert(Resources.get(14), AlertType.INFO, d, 3000);
            return;
        }
        memory = value;
        // Entry 0 of memoryList and a pending memory divide store the reciprocal, so entering 4
        // stores 0.25, which handleListChoice shows again as 1/0.25 = 4.
        if ((pendingOperation == null && memoryList.getSelectedIndex() == 0) ||
            pendingOperation == memoryDivideCommand) {
            memory = 1d / value;
        }

        try {
            // Creates the store if it does not exist; record 1 is updated when present, otherwise
            // added as the store's first record, the ID the constructor reads.
            recordStore = RecordStore.openRecordStore("e", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, Double.toString(memory).getBytes(), 0,
                                      Double.toString(memory).length());
            } else {
                recordStore.addRecord(Double.toString(memory).getBytes(), 0,
                                      Double.toString(memory).length());
            }
            showAlert(Resources.get(20),
                      AlertType.CONFIRMATION, this, 1500);
            // Replays the memory command that opened the editor, now that memory is nonzero, so it
            // computes instead of asking again; pendingOperation is cleared after, since the
            // replay does not set it.
            if (pendingOperation != null) {
                commandAction(pendingOperation, this);
            }
            pendingOperation = null;
        } catch (RecordStoreException rse) {
            // On a store failure the alert returns to the editor and pendingOperation is kept for
            // another save.
            showAlert(Resources.get(28), AlertType.ERROR, d, 3000);
            return;
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException re) {
                    // Ignored.
                }
            }
        }
    }

    /**
     * Entry 2 clears the memory and its store and stays on the list; entries 0 and 1 prefill the
     * editor with 1/memory or memory, rounded to 10 characters, and open it.
     */
    private void handleListChoice(Displayable d) {
        if (memoryList.getSelectedIndex() == 2) {
            memory = 0;
            memoryEditor.setString("");
            try {
                // When no store exists the RecordStoreException is ignored, as memory is already
                // 0.
                RecordStore.deleteRecordStore("e");
            } catch (RecordStoreException re) {
                // Ignored.
            }
            showAlert(Resources.get(21), AlertType.CONFIRMATION, d, 1500);
            return;
        }
        if (memory != 0) {
            if (memoryList.getSelectedIndex() == 0) {
                try {
                    // If the rounded text does not fit the editor's DECIMAL constraint, setString
                    // throws and the editor keeps its previous text.
                    memoryEditor.setString(formatRounded(1 / memory));
                } catch (IllegalArgumentException iae) {
                    // Ignored.
                }
            } else if (memoryList.getSelectedIndex() == 1) {
                try {
                    memoryEditor.setString(formatRounded(memory));
                } catch (IllegalArgumentException iae) {
                    // Ignored.
                }
            }
        } else {
            // With no memory set the editor opens empty.
            memoryEditor.setString("");
        }
        CalculatorMIDlet.display.setCurrent(memoryEditor);
    }

    /**
     * Handles the select command for the highlighted button by its index in labels; the checks are
     * independent, and the value returned becomes the new display in commandAction while null
     * leaves display alone.
     */
    private String runFunction(Displayable d) {
        String result = null;
        // MC sets the string memory to "0"; MR returns it as the result.
        if (selectedIndex == 32) {
            memoryText = "0";
        }
        if (selectedIndex == 33) {
            result = memoryText;
        }
        // MS and M+ need a value in display, so they do nothing in modes 0 and 3.
        if (selectedIndex == 34 && mode != 3 && mode != 0) {
            memoryText = display;
        }
        if (selectedIndex == 35 && mode != 3 && mode != 0) {
            // M+ example: memoryText "1.5" and display "2" give "3.5".
            String sum = formatRounded(Double.parseDouble(memoryText) +
                                       Double.parseDouble(display));
            if (sum != null) {
                memoryText = sum;
            } else {
                showAlert(Resources.get(19), AlertType.INFO, this, 3000);
            }
        }

        // The trigonometric functions read display as an angle, so they run only in modes 1, 4 and
        // 6.
        if (mode != 3 && mode != 0) {
            double angle = Double.parseDouble(display);
            // labels[26] is both the button text and the unit flag: while it reads "DEG" the angle
            // is taken as degrees and converted to radians.
            if (labels[26].equals("DEG")) {
                angle = Math.toRadians(angle);
            }

            if (selectedIndex == 23) {
                result = formatRounded(Math.sin(angle));
            }
            if (selectedIndex == 24) {
                result = formatRounded(Math.cos(angle));
            }
            if (selectedIndex == 25) {
                // In DEG, typed values that are odd multiples of 90 are refused. For example,
                // 270/90 = 3 gives the alert, while 180/90 = 2 is computed.
                double quotient = Double.parseDouble(display) / 90;
                if (labels[26].equals("DEG") && quotient == Math.floor(quotient) &&
                    (quotient / 2 != Math.floor(quotient / 2))) {
                    showAlert(Resources.get(2), AlertType.INFO, this, 3000);
                } else {
                    result = formatRounded(Math.tan(angle));
                }
            }
        }
        // The unit button toggles the label between DEG and RAD in any mode.
        if (selectedIndex == 26) {
            labels[26] = labels[26].equals("RAD") ? "DEG" : "RAD";
        }
        // π is allowed in mode 3, where commandAction makes it the second value.
        if (selectedIndex == 14) {
            result = formatRounded(Math.PI);
        }
        // 1/x refuses 0 with an alert and leaves display unchanged.
        if (selectedIndex == 15 && (mode != 3) && mode != 0) {
            if (Double.parseDouble(display) == 0) {
                showAlert(Resources.get(5), AlertType.INFO, this, 3000);
            } else {
                result = formatRounded(1 / Double.parseDouble(display));
            }
        }
        // Square, root and sign change go through computeCommand, which returns null in mode 0.
        if (selectedIndex == 16) {
            if (mode != 3) {
                result = computeCommand(squareCommand);
            }
        }
        if (selectedIndex == 17) {
            if (mode != 3) {
                result = computeCommand(sqrtCommand);
            }
        }

        // Percent in mode 4 scales the first value: 200 + 10 % gives 200 * 10 / 100 = 20 as the
        // second value, so equals then yields 220. In modes 1 and 6 it divides display by 100.
        if (selectedIndex == 5 && mode != 3 && mode != 0) {
            result = formatRounded((mode == 4 ? Double.parseDouble(operand) *
                                                Double.parseDouble(display) :
                                                Double.parseDouble(display)) /
                                  100);
        }
        if (selectedIndex == 6) {
            if (mode != 3) {
                result = computeCommand(negateCommand);
            }
        }

        // The operator buttons re-enter commandAction with the matching command; result stays
        // null, so the outer call does not touch display.
        if (selectedIndex == 0) {
            commandAction(addCommand, d);
        }
        if (selectedIndex == 1) {
            commandAction(subtractCommand, d);
        }
        if (selectedIndex == 2) {
            commandAction(multiplyCommand, d);
        }
        if (selectedIndex == 3) {
            commandAction(divideCommand, d);
        }

        // The = button replays key 13, as equalsCommand does.
        if (selectedIndex == 4 && mode != 3 && mode != 0) {
            keyPressed(13); // Run equation
        }

        if (selectedIndex == 7) {
            resetState();
        }
        // CE in mode 4 drops only the second value; otherwise it clears display to "0" and returns
        // to mode 0. commandAction updates the commands afterwards.
        if (selectedIndex == 8) {
            if (mode == 4) {
                display = "";
                mode = 3;
            } else {
                display = "0";
                mode = 0;
            }
        }
        return result;
    }

    /**
     * Returns to mode 0 with display "0" and the first operator, dropping any pending memory
     * command; both memories and the selection are left as they are.
     */
    private void resetState() {
        mode = 0;
        updateCommands();
        display = "0";
        operatorIndex = 0;
        pendingOperation = null;
    }

    /**
     * Computes operand op display, where only the branch matching oper changes value, and stores
     * the rounded result back in operand; it returns false and leaves operand unchanged on
     * division by zero or when formatRounded refuses the result. For operand "7", display "2" and
     * the divide sign the result is "3.5".
     */
    private boolean applyOperator(char oper) {
        double value;

        value = Double.parseDouble(operand);
        if (oper == operators[0]) {
            value += Double.parseDouble(display);
        }
        if (oper == operators[1]) {
            value -= Double.parseDouble(display);
        }
        if (oper == operators[2]) {
            value *= Double.parseDouble(display);
        }
        if (oper == operators[3]) {
            if (Double.parseDouble(display) == 0) {
                showAlert(Resources.get(5), AlertType.INFO, this, 3000);
                return false;
            }
            value /= Double.parseDouble(display);
        }

        // formatRounded shows its own alert before returning null, so none is shown here.
        if (formatRounded(value) == null) {
            return false;
        }
        operand = formatRounded(value);
        // A negative result that rounds to zero comes out as "-0" and is normalised.
        if (operand.equals("-0")) {
            operand = "0";
        }
        return true;
    }

    /**
     * Applies a one-operand command to display and returns the formatted result, or null when
     * nothing should change: in mode 0, for a negative square root, a too-long negation, or a
     * memory command with no memory set.
     */
    private String computeCommand(Command com) {
        String result = null;
        if (mode == 0) {
            return result;
        }
        if (display == null) {
            return result;
        }

        if (com == squareCommand) {
            result = formatRounded(Double.parseDouble(display) *
                                   Double.parseDouble(display));
        }
        if (com == sqrtCommand) {
            if (Double.parseDouble(display) < 0) {
                showAlert(Resources.get(13), AlertType.INFO, this, 3000);
            } else {
                result = formatRounded(Math.sqrt(Double.parseDouble(display)));
            }
        }
        if (com == negateCommand) {
            // Negation uses formatNumber without rounding, so its length is checked here:
            // "1234567890" negates to "-1234567890", 11 characters, and is refused.
            result = formatNumber(-1 * Double.parseDouble(display));
            if (result.length() > 10) {
                showAlert(Resources.get(19), AlertType.INFO, this, 3000);
                result = null;
            }
        }
        if (com == memoryDivideCommand || com == memoryMultiplyCommand) {
            // With no memory, the command is parked in pendingOperation and the alert leads to an
            // empty memoryEditor; storeMemory replays the command after a save.
            if (memory == 0) {
                pendingOperation = com;
                memoryEditor.setString("");
                showAlert(Resources.get(12), AlertType.INFO, memoryEditor,
                          3000);
            } else {
                // Divide divides display by memory and multiply multiplies by it; the rounded
                // result is null if its integer part is too long.
                result = formatRounded(com == memoryDivideCommand ?
                                       Double.parseDouble(display) / memory :
                                       Double.parseDouble(display) * memory);
            }
        }
        return result;
    }

    /**
     * Rewrites the scientific form that Double.toString uses for large and small magnitudes as
     * plain digits, then trims trailing zeros. For example 1.2345E7 becomes "12345000",
     * 1.23456789E7 becomes "12345678.9" and 1.5E-4 becomes "0.00015".
     */
    private static String formatNumber(double num) {
        if (num == Double.NaN) {
            return null;
        }
        int index;
        String value = Double.toString(num);
        if ((index = value.indexOf('E')) >= 0) {
            int exp = Integer.parseInt(value.substring(index + 1));
            // intp is the single digit before the point and sign is added separately, so both
            // mantissa parts are sign-free.
            String intp = value.substring(value.indexOf('.') - 1,
                                          value.indexOf('.'));
            String frac = value.substring(value.indexOf('.') + 1, index);
            String sign = value.charAt(0) == '-' ? "-" : "";
            if (exp >= 0) {
                if (exp < frac.length()) {
                    value = sign + intp + frac.substring(0, exp) + '.' +
                            frac.substring(exp);
                } else {
                    value = sign + intp + frac + zeroPad(exp - frac.length());
                }
            } else {
                // A negative exponent e needs |e| - 1 zeros after the point before the mantissa
                // digits: for E-4 that is 3.
                value = sign + "0" + '.' + zeroPad(Math.abs(exp + 1)) + intp + frac;
            }
        }
        return trimTrailingZeros(value);
    }

    /**
     * Rounds the plain form to at most 10 characters, sign and point included, rounding half up on
     * the first dropped digit with carry through 9s; if the integer part alone does not fit, it
     * alerts and returns null. Example: 2/3 gives "0.6666666666666666", the 11th character is 6,
     * so the 10th becomes 7 and the result is "0.66666667".
     */
    private String formatRounded(double num) {
        String number;

        if ((number = formatNumber(num)) == null) {
            return null;
        }

        if (number.length() > 10) {
            int roundIndex = 10;
            // When the point is the 11th character, the first dropped digit is the one after it:
            // "1234567890.4" stays "1234567890".
            if (number.indexOf('.') == roundIndex) {
                ++roundIndex;
            }
            if (number.charAt(roundIndex) >= '5') {
                // Carry moves left past the point, turning each 9 into 0 until a digit below 9, or
                // the minus sign, is reached.
                while (--roundIndex >= 0) {
                    if (number.charAt(roundIndex) == '.') {
                        continue;
                    }
                    if (number.charAt(roundIndex) != '9') {
                        break;
                    }
                    number = number.substring(0, roundIndex) + "0" + number.substring(roundIndex + 1);
                }
                // For negatives the carry stops at the sign (index 0) when every digit was 9,
                // giving a leading "-1".
                if (number.charAt(0) == '-') {
                    number = (roundIndex == 0 ? "-1" :
                                                "-" + number.substring(1, roundIndex) +
                                                (char) (number.charAt(roundIndex) + 1)) +
                             number.substring(roundIndex + 1);
                } else {
                    // roundIndex -1 means every digit was 9, so a leading 1 is added: 9999999999.5
                    // becomes "10000000000.0".
                    number = (roundIndex == -1 ? "1" :
                              number.substring(0, roundIndex) +
                              (char) (number.charAt(roundIndex) + 1)) +
                             number.substring(roundIndex + 1);
                }
            }
            // Up to 11 characters are checked so that a point in position 11 still counts;
            // "10000000000.0" from the example above has none there and is refused.
            if (number.substring(0, Math.min(number.length(), 11)).indexOf('.') < 0) {
                showAlert(Resources.get(19), AlertType.INFO, this, 3000);
                return null;
            }
        }
        return trimTrailingZeros(number.substring(0, Math.min(number.length(), 10)));
    }

    /**
     * Returns size zeros, or an empty string when size is 0 or less.
     */
    private static String zeroPad(int size) {
        String pad = "";
        for (int i = 0; i < size; i++) {
            pad += "0";
        }
        return pad;
    }

    /**
     * Applies only when a point follows at least one character, so "1200" is unchanged; trailing
     * zeros are dropped, and a bare point too: "12.500" becomes "12.5" and "3.000" becomes "3".
     * The loop stops at the point, since it is not '0'.
     */
    private static String trimTrailingZeros(String value) {
        if (value != null && value.indexOf('.') > 0) {
            int index = value.length() - 1;
            while (value.charAt(index) == '0') {
                --index;
            }
            if (value.charAt(index) != '.') {
                ++index;
            }
            return value.substring(0, index);
        }
        return value;
    }

    /**
     * Shows the message for time milliseconds and then switches to d, which decides where the user
     * lands afterwards.
     */
    private static void showAlert(String s, AlertType type, Displayable d,
                                  int time) {
        Alert alert = new Alert("\n", s, null, type);
        alert.setTimeout(time);
        CalculatorMIDlet.display.setCurrent(alert, d);
    }

}
