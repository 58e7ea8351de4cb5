/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry here serves.
 * Written from the calls in MyRecipesFragment; only those members exist.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row when the row is first swiped open.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
