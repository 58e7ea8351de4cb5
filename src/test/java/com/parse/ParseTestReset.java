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
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // The command cache was built before the test granted ACCESS_NETWORK_STATE, so it has
            // no connectivity notifier to stop; the rest of destroy is done here.
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}
