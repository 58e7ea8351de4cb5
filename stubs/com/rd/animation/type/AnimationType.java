/*
 * Stand-in for PageIndicatorView (com.rd), which no registry here serves. Written from the calls
 * in AddRecipeFragment; only those members exist.
 */
package com.rd.animation.type;

/**
 * How the indicator moves between dots.
 */
public enum AnimationType {
    WORM
}
