/*
 * Builds a plain-text ACTION_SEND intent that names the artist or stage and the festival, wraps it
 * in a chooser titled by share_title, and starts that chooser.
 */
package com.bridania.master.share;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.R;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Stage;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

/**
 * Shares an artist or a stage of the festival as text through the apps that take ACTION_SEND.
 */
public class Share {

    public Disposable shareModel(Context context, Artist artist) {
        return share(context, artist.getName());
    }

    public Disposable shareModel(Context context, Stage stage) {
        return share(context, stage.getName());
    }

    private Disposable share(final Context context, final String name) {
        // No scheduler is set, so the callable and the startActivity call both run on the calling
        // thread before share returns. The returned Disposable is already finished by then.
        return Single.fromCallable(() -> {
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, name,
                            PreferencesFactory.getGlobalPreferences().getFestivalName()));
            return Intent.createChooser(send, context.getString(R.string.share_title));
        }).subscribe(chooser -> context.startActivity(chooser));
    }
}
