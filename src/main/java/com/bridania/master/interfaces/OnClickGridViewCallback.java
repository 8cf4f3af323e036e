package com.bridania.master.interfaces;

/**
 * Told which cell of a grid was tapped.
 */
public interface OnClickGridViewCallback {
    void onClickGridView(int position);
}
