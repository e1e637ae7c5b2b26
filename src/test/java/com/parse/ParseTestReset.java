package com.parse;

/** Undoes Parse.initialize between Robolectric tests (Parse.destroy throws there), so each test gets a fresh user. */
public class ParseTestReset {

    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
