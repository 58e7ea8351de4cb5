package com.draverio.outdoorchef.interfaces;

/**
 * Implemented by the activity: fragments register here to be asked first on Back.
 */
public interface BackButtonHandlerInterface {
    void addBackClickListener(OnBackClickListener listener);

    void removeBackClickListener(OnBackClickListener listener);
}
