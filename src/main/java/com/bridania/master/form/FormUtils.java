/*
 * Static helpers for forms. Completion flags are read and written through the active app's
 * preferences, keyed by the app form id. buildResponseJson gathers each field view's trimmed text
 * into one JSON object. FormLoaderTask parses a form asset with Gson on a background thread and
 * hands the result, or null, to a listener on the main thread.
 */
package com.bridania.master.form;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.form.models.Form;
import com.bridania.master.form.views.FormView;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Loading form files, the response a form posts, and which forms the user has completed.
 */
public class FormUtils {

    private static final String TAG = "FormUtils";

    public static Gson getFormParser() {
        // Returns a new plain Gson on each call, with no custom adapters; JSON keys map to fields
        // through the models' SerializedName annotations.
        return new Gson();
    }

    public static boolean hasCompletedForm(int appFormId) {
        return PreferencesFactory.getActiveAppPreferences().hasCompletedForm(appFormId);
    }

    public static void setCompletedForm(int appFormId) {
        PreferencesFactory.getActiveAppPreferences().setCompletedForm(appFormId);
    }

    /**
     * Each item's response under its item id.
     */
    public static JSONObject buildResponseJson(List<FormView> formViews) {
        JSONObject response = new JSONObject();
        try {
            for (FormView formView : formViews) {
                // Items that share an item id overwrite each other, so the last view wins.
                // JSONObject.put throws JSONException for a null key, and that exception is
                // rethrown as IllegalArgumentException.
                response.put(formView.getFormItem().getItemId(), formView.getResponse());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("a form item has no item id", e);
        }
        return response;
    }

    /**
     * Reads assets/&lt;directory&gt;/&lt;fileName&gt; off the main thread; the listener gets null when it is
     * missing or not a form.
     */
    public static class FormLoaderTask extends AsyncTask<Void, Void, Form> {

        public interface OnFormLoadedListener {
            void onFormLoaded(Form form);
        }

        private final Context mContext;
        private final String mPath;
        private final Gson mParser;
        private final OnFormLoadedListener mListener;

        public FormLoaderTask(Context context, String directory, String fileName, Gson parser, OnFormLoadedListener listener) {
            // Keeps only the application context, so a running task does not hold on to an
            // activity.
            mContext = context.getApplicationContext();
            // For example, directory forms and file name signup.json give the asset path
            // forms/signup.json.
            mPath = directory + "/" + fileName;
            mParser = parser;
            mListener = listener;
        }

        @Override
        protected Form doInBackground(Void... params) {
            try (Reader reader = new InputStreamReader(mContext.getAssets().open(mPath), StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, and that null reaches the listener just as
                // a failure does.
                return mParser.fromJson(reader, Form.class);
            } catch (IOException | JsonParseException e) {
                Log.w(TAG, "could not load the form " + mPath, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Form form) {
            // Runs on the main thread, so the listener may touch views. AsyncTask skips this call
            // when the task was cancelled.
            mListener.onFormLoaded(form);
        }
    }
}
