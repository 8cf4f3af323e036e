package com.bridania.master.view;

/**
 * A view that names the screen it opens (menu and landing entries).
 */
public interface FestViewInterface {
    /**
     * The name of the screen this view opens; FestButton returns its label.
     */
    String getTitle();
}
