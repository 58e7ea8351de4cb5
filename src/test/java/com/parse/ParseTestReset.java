package com.parse;

/**
 * Lets tests undo Parse.initialize, so the next test's Application starts the SDK afresh.
 */
public class ParseTestReset {
    public static void reset() {
        ParseObject.unregisterParseSubclasses();
        Parse.destroy();
    }
}
