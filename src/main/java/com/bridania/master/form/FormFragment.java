/*
 * Loads a form definition through FormUtils.FormLoaderTask, using the folder name "forms" and the
 * file name from the arguments, builds one view per form item, and submits the collected responses
 * to the server. When loading finishes, the fragment toasts that the form is unavailable, shows
 * the finished layout if the form id is already recorded as completed, or fills in the header, the
 * sponsor image, the terms views and one row per section. A submit click validates every entry in
 * formViews, then lists invalid fields in a dialog or posts a JSON body on a new thread and
 * handles the result on the main thread. formViews is also read by onSaveInstanceState, which
 * stores each response under its item id so that a recreated view can refill it.
 */
package com.bridania.master.form;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.models.Form;
import com.bridania.master.form.models.Header;
import com.bridania.master.form.models.Section;
import com.bridania.master.form.models.SubmitButton;
import com.bridania.master.form.models.TermsAndConditions;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.views.FormView;
import com.bridania.master.form.views.TermsAndConditionsView;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Only onViewCreated looks up progressSpinner, finishedLayout and finishedContinueButtonLayout, so
 * the helper methods that use them depend on it having run first.
 */
public class FormFragment extends BaseFragment {

    public static final String FORM_FRAGMENT_TAG = "form_fragment_tag";
    /**
     * Used by the no-argument newInstance, and kept as the file name when reading the arguments
     * throws.
     */
    public static final String DEFAULT_FILE_NAME = "signup_form.json";

    /**
     * Assigned only in onAttach while in onboarding, and stays null if the activity cast fails;
     * the skip and continue buttons call it.
     */
    private OnboardingListener onboardingListener;

    /**
     * Holds the submit subscriptions; it is created in onViewCreated and disposed in onDestroy.
     */
    private CompositeDisposable disposables;

    private ProgressBar progressSpinner;
    private FrameLayout finishedLayout;
    private LinearLayout finishedContinueButtonLayout;
    /**
     * One entry per form item, in section and item order; submit validation,
     * FormUtils.buildResponseJson and onSaveInstanceState all iterate it.
     */
    private List<FormView> formViews = new ArrayList<>();


    /**
     * The file name goes under the "file_name" argument key, and onViewCreated reads it back under
     * that key.
     */
    public static FormFragment newInstance(String jsonFileName) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putString("file_name", jsonFileName);
        fragment.setArguments(args);
        return fragment;
    }

    public static FormFragment newInstance() {
        return newInstance(DEFAULT_FILE_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.form_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One CompositeDisposable serves every view of the fragment, so a submission still in
        // flight when the view is recreated is disposed in onDestroy too.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        // The views of an earlier layout are no longer validated or submitted.
        formViews.clear();
        // If getArguments() returns null, the call below throws a NullPointerException and the
        // catch keeps this default.
        String fileName = DEFAULT_FILE_NAME;
        try {
            fileName = getArguments().getString("file_name");
        } catch (Exception e) {
            // Keep the default form file name.
        }

        final LinearLayout formItemsLayout = view.findViewById(R.id.form_items);
        final FestTextView headerTitleText = view.findViewById(R.id.form_header_title_text);
        final FestTextView headerDescriptionText = view.findViewById(R.id.form_header_description_text);
        final ImageView sponsorImage = view.findViewById(R.id.sponsor_image);
        final FestButton formButton = view.findViewById(R.id.form_button);
        final LinearLayout skipLayout = view.findViewById(R.id.skip_layout);
        final FestButton skipButton = view.findViewById(R.id.skip_button);
        final FestButton finishedContinueButton = view.findViewById(R.id.finished_continue_button);

        // Container for the terms and conditions items
        final LinearLayout termsLayout = view.findViewById(R.id.terms_and_conditions_items);

        // These listeners are wired only in onboarding, because onboardingListener is only
        // assigned in that case.
        if (isInOnboarding()) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onboardingListener.onClickNext();
                }
            });

            finishedContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onboardingListener.onClickNext();
                }
            });
        }

        progressSpinner = view.findViewById(R.id.progress_spinner);
        finishedLayout = view.findViewById(R.id.finished_layout);
        finishedContinueButtonLayout = view.findViewById(R.id.finished_continue_button_layout);

        // The spinner stays up until the loader calls back, and the finished layout starts hidden
        // until the completed check decides.
        showProgress();
        finishedLayout.setVisibility(View.GONE);

        // Runs on the thread-pool executor, so the load does not queue behind other AsyncTasks on
        // the default serial executor.
        new FormUtils.FormLoaderTask(getContext(), "forms", fileName, FormUtils.getFormParser(), new FormUtils.FormLoaderTask.OnFormLoadedListener() {
            @Override
            public void onFormLoaded(final Form form) {
                // The load can finish after the fragment is detached; returning here avoids using
                // a missing context and views.
                if (getActivity() == null) {
                    return;
                }

                hideProgress();

                if (form == null) {
                    // Form couldn't be loaded. Toast a message and return.
                    Toast.makeText(getContext(), R.string.form_not_available, Toast.LENGTH_LONG).show();
                    return;
                }

                // Keyed by the app form id that onSubmitResponse records after a successful post,
                // so a completed form is never shown again.
                if (FormUtils.hasCompletedForm(form.getAppFormId())) {
                    // User has already completed this form. Show that it is
                    // done and return.
                    showFinishedLayout();
                    return;
                }

                // Set the titlebar title with form's custom title if they're not in onboarding
                // and not inside a FestTabActivity
                if (!isInOnboarding() && !(getActivity() instanceof FestTabActivity)) {
                    setTitle(form.getViewTitle());
                }
                final Header header = form.getHeader();
                final SubmitButton submitButton = form.getSubmitButton();
                final List<TermsAndConditions> termsAndConditionsList = form.getTermsAndConditions();

                // Display the submit button.
                formButton.setVisibility(View.VISIBLE);

                // Show the skip button if the user is in the onboarding flow and the form isn't required
                if (isInOnboarding() && !form.isRequired()) {
                    skipLayout.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    skipLayout.setVisibility(View.GONE);
                    skipButton.setVisibility(View.GONE);
                }

                // Add text to the title and subtitle views.
                if (header != null) {
                    headerTitleText.setText(header.getTitle());
                    headerDescriptionText.setText(header.getDescription());

                    // The image is shown only for a non-empty image name, and it becomes clickable
                    // only if a non-empty sponsor URL is also set.
                    if (header.getSponsorImage() != null && !header.getSponsorImage().isEmpty()){
                        sponsorImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(getContext(), header.getSponsorImage(), sponsorImage);
                        if (header.getSponsorUrl() != null && !header.getSponsorUrl().isEmpty()){
                            sponsorImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Logs a sponsor analytics event before opening WebActivity
                                    // with the URL in the "webview_url" extra.
                                    Bundle params = new Bundle();
                                    params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_form));

                                    String label = getString(R.string.analytics_event_sponsor);
                                    AnalyticsManagerVersion4.trackEvent(getContext(), label, params);
                                    Intent webIntent = new Intent(getContext(), WebActivity.class);
                                    webIntent.putExtra("webview_url", header.getSponsorUrl());
                                    getContext().startActivity(webIntent);
                                }
                            });
                        }
                    }
                }

                // Add text to the submit button.
                if (submitButton != null) {
                    formButton.setText(submitButton.getText());
                    formButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle params = new Bundle();
                            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_form));

                            String label = getString(R.string.analytics_event_submit);
                            AnalyticsManagerVersion4.trackEvent(getContext(), label, params);
                            // User clicked the submit button.
                            showProgress();

                            // Every view is checked rather than stopping at the first failure, so
                            // each invalid field shows its error and appears in the dialog.
                            final List<FormView> invalidViews = new ArrayList<>();
                            for (FormView formView : formViews) {
                                if (!formView.isValid()) {
                                    invalidViews.add(formView);
                                    formView.showError();
                                }
                            }

                            if (invalidViews.size() == 0) {
                                // All of the form items contain valid values. Continue.
                                JSONObject registerBody = FormUtils.buildResponseJson(formViews);

                                try {
                                    // This is added after the item responses, so it replaces any
                                    // response stored under the key "AppFormId"; a failed put is
                                    // only printed, and the body is sent without it.
                                    registerBody.put("AppFormId", form.getAppFormId());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The submit URL is the configured server host followed by the
                                // fixed signup path.
                                String hostUrl = PreferencesFactory.getGlobalPreferences().getServerHost();
                                String submitUrl = hostUrl + "/api/Newsletter.svc/signupAppForm";
                                String body = registerBody.toString();
                                // Copied into a final local so the response consumer can mark this
                                // form completed.
                                final int appFormId = form.getAppFormId();

                                Map<String, String> headers = new HashMap<>();
                                // The JSON is sent as a plain string with a text/plain content
                                // type.
                                headers.put("Content-Type", "text/plain");

                                // The request runs on a new thread and is observed on the main
                                // thread; doFinally hides the spinner after either outcome,
                                // success goes to onSubmitResponse and errors go to onSubmitError.
                                Disposable submitDisposable = FestApiClient.getInstance().getService().postForm(submitUrl, body, headers)
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doFinally(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                FormFragment.this.hideProgressOnFinish();
                                            }
                                        })
                                        .subscribe(new Consumer<Response>() {
                                            @Override
                                            public void accept(Response response) throws Exception {
                                                FormFragment.this.onSubmitResponse(appFormId, response);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                FormFragment.this.onSubmitError(throwable);
                                            }
                                        });

                                // Disposing in onDestroy cancels a pending request, so its
                                // callbacks do not run against a destroyed fragment.
                                disposables.add(submitDisposable);

                            } else {
                                // Not all of the items contain valid values. Display an error
                                // on the views that failed, list them in a dialog, and do not submit the form.
                                hideProgress();
                                showInvalidFieldsDialog(invalidViews);
                            }

                        }
                    });
                }

                // Add a view for each terms and conditions entry
                if (termsAndConditionsList != null && termsAndConditionsList.size() > 0) {
                    // Each terms entry gets its own view, appended to termsLayout in list order.
                    for (TermsAndConditions termsAndConditions : termsAndConditionsList) {
                        TermsAndConditionsView termsAndConditionsView = new TermsAndConditionsView(getContext(), termsAndConditions);
                        termsLayout.addView(termsAndConditionsView.getView());
                    }
                }

                // Create views for each of the items in the sections that exist.
                List<LinearLayout> sectionLayouts = new ArrayList<>();
                List<Section> sectionList = form.getSectionList();
                for (Section section : sectionList) {
                    List<FormItem> itemList = section.getFormItemList();

                    // Each section becomes a horizontal row with a weight sum of 100, aligned to
                    // the bottom; item views with layout weights share it in parts of 100, so
                    // weights 30 and 70 take 30% and 70% of the width.
                    LinearLayout itemSectionLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams paramsItemSectionLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemSectionLayout.setOrientation(LinearLayout.HORIZONTAL);
                    itemSectionLayout.setWeightSum(100);
                    itemSectionLayout.setGravity(Gravity.BOTTOM);
                    itemSectionLayout.setLayoutParams(paramsItemSectionLayout);

                    for (FormItem item : itemList) {
                        // Add the item's view to the section and keep it in a list of views
                        // for validation later.
                        FormView formView = item.getType().createLayout(getContext(), item);
                        formViews.add(formView);

                        itemSectionLayout.addView(formView.getView());
                    }

                    sectionLayouts.add(itemSectionLayout);
                }

                // Add all of the items and sections to the parent layout.
                for (View itemLayout : sectionLayouts) {
                    formItemsLayout.addView(itemLayout);
                }

                // Responses are looked up by item id, matching the keys written in
                // onSaveInstanceState; an item with no saved entry is given null.
                if (savedInstanceState != null) {
                    // Fill the views with their previously saved responses
                    for (FormView formView : formViews) {
                        formView.setResponse(savedInstanceState.getString(formView.getFormItem().getItemId()));
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showProgress() {
        progressSpinner.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressSpinner.setVisibility(View.GONE);
    }

    /**
     * The continue button is shown only in onboarding, the only mode in which onViewCreated gives
     * it a listener.
     */
    private void showFinishedLayout() {
        finishedLayout.setVisibility(View.VISIBLE);

        if (isInOnboarding()) {
            finishedContinueButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the doFinally Action, whose run method is declared to throw Exception.
     */
    private void hideProgressOnFinish() throws Exception {
        hideProgress();
    }

    /**
     * On success, the form is recorded as completed, so the next load goes straight to the
     * finished layout.
     */
    private void onSubmitResponse(int appFormId, Response response) throws Exception {
        if (response.isSuccessful()) {
            FormUtils.setCompletedForm(appFormId);
            hideProgress();
            showFinishedLayout();
            return;
        }

        // For a failed status, the error body is parsed as JSON to show its ResponseMessage; a
        // missing body, unreadable text or invalid JSON falls through to the generic toast.
        try {
            JSONObject errorJson = new JSONObject(response.errorBody().string());
            // isNull is true both when the key is absent and when it holds JSON null, and both
            // cases get the generic message.
            if (!errorJson.isNull("ResponseMessage")) {
                Toast.makeText(getContext(), errorJson.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
            } else {
                // Didn't successfully respond. Toast a message.
                Toast.makeText(getContext(), R.string.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Didn't successfully respond. Toast a message.
            Toast.makeText(getContext(), R.string.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reached for network or other stream errors; the throwable itself is not shown.
     */
    private void onSubmitError(Throwable throwable) throws Exception {
        // Didn't successfully respond. Toast a message.
        Toast.makeText(getContext(), R.string.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
    }

    /**
     * Lists each invalid item's name on its own line, and does nothing once the fragment is
     * detached, since the builder needs an activity.
     */
    private void showInvalidFieldsDialog(List<FormView> invalidViews) {
        if (getActivity() == null) {
            return;
        }

        StringBuilder errorMessage = new StringBuilder();
        for (FormView view : invalidViews) {
            errorMessage.append(view.getFormItem().getName());
            errorMessage.append("\n");
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.form_invalid_response);
        alertDialogBuilder.setMessage(errorMessage.toString());
        alertDialogBuilder.show();
    }

    /**
     * Each response is saved under its item id, so if two items share an id, the later item's
     * response is the one kept.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (FormView formView : formViews) {
            outState.putString(formView.getFormItem().getItemId(), formView.getResponse());
        }
    }

    /**
     * The activity is cast only in onboarding; on failure the exception is printed and
     * onboardingListener stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (isInOnboarding()) {
            try {
                onboardingListener = castActivity(OnboardingListener.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is tracked on every resume, including returns from WebActivity.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getClass());
    }

    @Override
    public void onDestroy() {
        // Cancels any in-flight submission before the fragment is torn down.
        disposables.dispose();
        super.onDestroy();
    }
}
