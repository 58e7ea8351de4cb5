/*
 * Writes microphone audio to a WAV file. startRecording blanks the file, reserves a 44-byte zeroed
 * header, opens the microphone and starts a thread that turns each block it reads into
 * little-endian bytes and appends them. startSampling sets a volatile flag, after which that
 * thread also passes a copy of every block to the listener. stopRecording clears both flags, waits
 * for the thread, releases the microphone, then seeks back to offset 0 and writes the real header,
 * sized from the file length. Calls go start, then stop. Stop returns at once unless
 * startRecording got as far as starting the thread.
 */
package com.draverio.outdoorchef.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.draverio.outdoorchef.interfaces.AudioBufferListener;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file (16 kHz, mono, 16-bit PCM) on a background thread. While
 * sampling, each recorded buffer is also handed to the listener, e.g. for drawing the waveform.
 * Needs the RECORD_AUDIO permission.
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = 16000;
    /**
     * Samples per read. The recorder's buffer is raised to at least 2048 × 2 = 4096 bytes, so one
     * full read always fits.
     */
    private static final int BUFFER_SAMPLES = 2048;
    /**
     * Length of the standard PCM WAV header; sample data begins at this offset.
     */
    private static final int HEADER_SIZE = 44;

    private final String outputFilePath;
    private final AudioBufferListener listener;
    private AudioRecord audioRecord;
    private RandomAccessFile file;
    private Thread thread;
    /**
     * Volatile because the recording thread polls these flags while other threads set them.
     */
    private volatile boolean recording = false;
    private volatile boolean sampling = false;

    public AudioRecorder(Context context, String outputFilePath, AudioBufferListener listener) {
        this.outputFilePath = outputFilePath;
        this.listener = listener;
    }

    /**
     * Opens the file with room for the header and starts reading the microphone into it.
     */
    public void startRecording() {
        // Size in bytes is the platform minimum or 4096, whichever is larger. A negative error
        // code from getMinBufferSize therefore also yields 4096.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), BUFFER_SAMPLES * 2);
        try {
            file = new RandomAccessFile(outputFilePath, "rw");
            // Truncating first drops any earlier recording at this path. The zero bytes hold the
            // header's place until stopRecording overwrites them.
            file.setLength(0);
            file.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            Log.e("AudioRecorder", "cannot open " + outputFilePath, e);
            return;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // If the recorder failed to initialize, the file is closed and recording stays false. A
        // later stopRecording is then a no-op, and the file keeps only the 44 zero bytes.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e("AudioRecorder", "no microphone");
            audioRecord.release();
            try {
                file.close();
            } catch (IOException e) {
                Log.e("AudioRecorder", "cannot close " + outputFilePath, e);
            }
            return;
        }
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] buffer = new short[BUFFER_SAMPLES];
                byte[] bytes = new byte[BUFFER_SAMPLES * 2];
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // A read of zero, or a negative error code, skips the block and polls again.
                    if (read <= 0)
                        continue;
                    // WAV samples are little-endian.
                    for (int i = 0; i < read; i++) {
                        // Low byte first: sample 0x1234 is written as 0x34 then 0x12. The shift is
                        // arithmetic, so -1 gives 0xFF, 0xFF.
                        bytes[i * 2] = (byte) buffer[i];
                        bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                    }
                    try {
                        // Only read × 2 bytes are written, so a short read does not append
                        // leftover bytes from the previous block.
                        file.write(bytes, 0, read * 2);
                    } catch (IOException e) {
                        Log.e("AudioRecorder", "write failed", e);
                    }
                    // A clone is handed out because the next loop refills this buffer while the
                    // listener may still be using the previous one.
                    if (sampling)
                        listener.onAudioBuffer(buffer.clone());
                }
            }
        });
        thread.start();
    }

    /**
     * From now on every recorded buffer also goes to the listener.
     */
    public void startSampling() {
        sampling = true;
    }

    /**
     * Stops the microphone and completes the file with the WAV header and its sizes.
     */
    public void stopRecording() {
        if (!recording)
            return;
        // Clearing the flag ends the loop after its current read. The join then waits for that
        // last write, so the recorder is stopped and the file length is final before the header is
        // sized.
        recording = false;
        sampling = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        try {
            // Example: one second at 16 kHz is 32000 data bytes, so the file is 32044 bytes long
            // and dataSize is 32000.
            int dataSize = (int) (file.length() - HEADER_SIZE);
            file.seek(0);
            file.write(wavHeader(dataSize));
            file.close();
        } catch (IOException e) {
            Log.e("AudioRecorder", "cannot finish " + outputFilePath, e);
        }
    }

    private static byte[] wavHeader(int dataSize) {
        // Bytes per second: 16000 samples × 2 bytes = 32000.
        int byteRate = SAMPLE_RATE * 2;
        byte[] header = new byte[HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        // The RIFF size counts everything after this field: the 36 remaining header bytes plus the
        // data.
        putInt(header, 4, 36 + dataSize);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        // The fmt chunk is 16 bytes for PCM. The shorts at offsets 20, 22, 32 and 34 are
        // little-endian; only their low bytes are set, and the high bytes stay zero from the new
        // array.
        putInt(header, 16, 16);
        header[20] = 1; // PCM
        header[22] = 1; // mono
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, byteRate);
        header[32] = 2; // block align
        header[34] = 16; // bits per sample
        putAscii(header, 36, "data");
        putInt(header, 40, dataSize);
        return header;
    }

    /**
     * Each char is cast to a single byte, which suits the four-letter ASCII chunk tags.
     */
    private static void putAscii(byte[] header, int offset, String text) {
        for (int i = 0; i < text.length(); i++)
            header[offset + i] = (byte) text.charAt(i);
    }

    /**
     * Little-endian: 32000 (0x7D00) becomes the bytes 00 7D 00 00.
     */
    private static void putInt(byte[] header, int offset, int value) {
        for (int i = 0; i < 4; i++)
            header[offset + i] = (byte) (value >> (8 * i));
    }
}
