/*
 * Maps numeric text ids to the calculator's English strings through one fixed array, so an id is
 * simply a position in that array.
 */
package com.nokia.mid.appl.calc;

/**
 * The calculator's texts, by the ids that CalculatorScreen asks for.
 */
public final class Resources {

    /**
     * Ids are array positions, so inserting or reordering an entry shifts every later id. The
     * tests compare alerts with get(2), get(5), get(12), get(19) and others, so those positions
     * must keep their texts. Ids 1 and 23 both give "Memory".
     */
    private static final String[] texts = {
        "Add",                               // 0
        "Memory",                            // 1: the memory list's title
        "Tangent undefined",                 // 2
        ".",                                 // 3: the decimal separator
        "Divide",                            // 4
        "Cannot divide by zero",             // 5
        "Divide by memory",                  // 6
        "Set memory to x",                   // 7: memory list entry 1
        "Memory value",                      // 8: the memory editor's title
        "Multiply by memory",                // 9
        "Set memory to 1/x",                 // 10: memory list entry 0
        "Calculator",                        // 11
        "No memory value yet",               // 12
        "No square root of a negative number", // 13
        "Enter a positive number",           // 14
        "Square",                            // 15
        "Square root",                       // 16
        "Multiply",                          // 17
        "Change sign",                       // 18
        "Number too long",                   // 19
        "Memory saved",                      // 20
        "Memory cleared",                    // 21
        "Clear memory",                      // 22: memory list entry 2
        "Memory",                            // 23
        "Delete",                            // 24
        "Equals",                            // 25
        "Subtract",                          // 26
        "Back",                              // 27
        "Memory not saved",                  // 28
        "Exit",                              // 29
        "Select"                             // 30
    };

    /**
     * There is no range check: an id below 0 or above 30 throws ArrayIndexOutOfBoundsException
     * rather than returning null.
     */
    public static String get(int id) {
        return texts[id];
    }
}
