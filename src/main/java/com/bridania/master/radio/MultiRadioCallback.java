package com.bridania.master.radio;

/**
 * Told when another radio starts, so that this one stops.
 */
public interface MultiRadioCallback {
    /**
     * Called on this radio when another one begins playing, so that this one stops.
     */
    void otherRadioStartedPlayback();
}
