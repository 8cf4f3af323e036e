package com.bridania.master.push.citizen;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The live chat push settings, opened from Settings; a successful save closes it.
 */
public class LiveChatPushTagSelectionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the restored fragment is kept, so it is not added twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new LiveChatPushTagSelectionFragment(), LiveChatPushTagSelectionFragment.TAG)
                    .commit();
        }
    }
}
