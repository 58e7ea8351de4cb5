package com.parse;

/**
 * Lets tests undo Parse.initialize, so the next test's Application starts the SDK afresh.
 */
public class ParseTestReset {
    public static void reset() {
        ParseObject.unregisterParseSubclasses();
        // The saveEventually queue's thread outlives destroy: stop it, or it serves later tests.
        if (Parse.isInitialized())
            Parse.getEventuallyQueue().pause();
        Parse.destroy();
    }
}
