package io.github.pelderen.emulatordetector;

/**
 * Receives the outcome of an emulator detection: a verdict, or the error that stopped it.
 */
public interface Callback {
    void onDetect(boolean isEmulator);

    void onError(Exception exception);
}
