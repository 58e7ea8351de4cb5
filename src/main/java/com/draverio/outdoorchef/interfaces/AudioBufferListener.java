package com.draverio.outdoorchef.interfaces;

public interface AudioBufferListener {
    void OnAudioBufferListener(short[] rawData);
}
