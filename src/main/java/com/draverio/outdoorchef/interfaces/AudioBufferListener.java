/*
 * Receives raw 16-bit sample blocks; AudioRecorder hands it a fresh copy of each block it reads.
 */
package com.draverio.outdoorchef.interfaces;

public interface AudioBufferListener {
    void onAudioBuffer(short[] rawData);
}
