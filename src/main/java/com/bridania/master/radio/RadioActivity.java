package com.bridania.master.radio;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live radio screen that ActivityLaunchHelper.launchRadio opens.
 */
public class RadioActivity extends BaseActivity implements RadioFragment.Callback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the RadioFragment, so only the first start
        // creates one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new RadioFragment(), RadioFragment.TAG).commit();
        }
    }

    /**
     * Lists the songs heard on the radio since it was started, the newest first.
     */
    @Override
    public void onClickHistory() {
        List<String> songs = new ArrayList<>();
        // Each entry is formatted song first, then artist, in the order getHistory gives.
        for (AudioPlayer.RadioHistorySongItem item : AudioPlayer.getInstance(this).getHistory()) {
            songs.add(getString(R.string.radio_history_song, item.song, item.artist));
        }
        // The items have no click listener, so the dialog is only a list to read.
        new AlertDialog.Builder(this).setTitle(R.string.radio_history)
                .setItems(songs.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onPlayStarted(String song, String artist) {
        // The radio screen shows the song itself
    }
}
