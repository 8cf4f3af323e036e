package com.bridania.master.camera;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.base.BaseActivity;

/**
 * The camera screen (its title so far).
 */
public class CameraActivity extends BaseActivity {

    public static Intent createCameraIntent(Context context) {
        return new Intent(context, CameraActivity.class);
    }
}
