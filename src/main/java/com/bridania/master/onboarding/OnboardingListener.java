package com.bridania.master.onboarding;

/**
 * Implemented by the onboarding host: a page calls it to move on.
 */
public interface OnboardingListener {
    /**
     * A page calls this when it is done; the host decides what comes next.
     */
    void onClickNext();
}
