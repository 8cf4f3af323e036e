package com.bridania.master.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the device's camera app and keeps it in the app's photos folder, and with the
 * extra AutoSave (the default) in the device's gallery too. Started with start_for_result it hands
 * the photo file back as the result's data; otherwise it shows the photo.
 */
public class CameraActivity extends BaseActivity {

    private static final String TAG = "CameraActivity";
    /**
     * Request code of the camera app launch.
     */
    private static final int TAKE_PHOTO = 1;

    public static Intent createCameraIntent(Context context) {
        return new Intent(context, CameraActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        findViewById(R.id.camera_take_photo).setOnClickListener(view -> takePhoto());
        // Only on first creation. After recreation the camera result still arrives, and launching
        // again would open a second camera.
        if (savedInstanceState == null) {
            takePhoto();
        }
    }

    private void takePhoto() {
        // No output URI is given, so the camera app returns only a small bitmap in the "data"
        // extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean forResult = getIntent().getBooleanExtra("start_for_result", false);
        // A cancel or a result without data leaves no photo. With start_for_result that becomes
        // RESULT_CANCELED.
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        File file = photo == null ? null : savePhoto(photo);
        if (forResult) {
            // On success the data is a file Uri of the app-private copy.
            setResult(file == null ? RESULT_CANCELED : RESULT_OK, file == null ? null : new Intent().setData(Uri.fromFile(file)));
            finish();
        } else if (file != null) {
            ((ImageView) findViewById(R.id.camera_photo)).setImageBitmap(photo);
        }
    }

    /**
     * Null when the photo could not be written; a gallery that takes no copy is only logged.
     */
    private File savePhoto(Bitmap photo) {
        // One file per millisecond timestamp, in the app's private files folder.
        File file = new File(getFilesDir(), "photos/photo_" + System.currentTimeMillis() + ".jpg");
        // The mkdirs result is ignored. If the folder is missing, opening the stream fails and the
        // method returns null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 of 100. The gallery copy uses the same quality.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.w(TAG, "could not save the photo", e);
            return null;
        }
        // With the extra absent, a gallery copy is made.
        if (getIntent().getBooleanExtra("AutoSave", true)) {
            try {
                // A gallery failure does not undo the private copy. The file is still returned.
                Utils.addToMediaStore(this, photo, 95);
            } catch (IOException e) {
                Log.w(TAG, "could not add the photo to the gallery", e);
            }
        }
        return file;
    }
}
