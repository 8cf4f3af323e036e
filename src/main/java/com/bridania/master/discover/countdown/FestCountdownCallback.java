/*
 * Callback that FestCountdown calls once its timer reaches zero.
 */
package com.bridania.master.discover.countdown;

public interface FestCountdownCallback {
    void onCountdownFinish();
}
