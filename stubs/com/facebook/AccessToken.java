/*
 * Stand-in for the Facebook Android SDK's AccessToken, which no registry here serves with the
 * Parse Facebook utilities. Facebook sign-in is not available in this build, so there is never a
 * token. Only the members the project calls exist.
 */
package com.facebook;

/**
 * A Facebook session token.
 */
public final class AccessToken {

    private AccessToken() {
    }

    /**
     * Always null: no one can be signed in to Facebook here.
     */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
