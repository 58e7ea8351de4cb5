package com.draverio.outdoorchef.interfaces;

public interface OnBackClickListener {
    /**
     * @return true when Back was consumed.
     */
    boolean onBackClick();
}
