/*
 * Shows the categories of the active app and saves the one the user picks. When the view is made,
 * a query from the view model runs on an IO thread, and its result fills a RecyclerView on the
 * main thread. Tapping a row opens a dialog, and confirming it does four things in order: it
 * clears every earlier selection in the user database, stores the new one with its parent, logs an
 * analytics event and opens the onboarding screen. The disposables field and the single dialog
 * made for each view are the state these steps share.
 */
package com.bridania.master.categories;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Categories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestCardDialog;
import com.bridania.master.view.FestTextView;
import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CategoryListFragment extends Fragment {

    private CompositeDisposable disposables;

    /**
     * Takes no arguments, so it gives the same fragment as the public constructor.
     */
    public static CategoryListFragment newInstance() {
        return new CategoryListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.category_list_landing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here and disposed when the view is made again or in onDestroy, so a query
        // started by an earlier view ends with it.
        if (disposables != null) {
            disposables.dispose();
        }
        disposables = new CompositeDisposable();

        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);

        RecyclerView categoryRecycler = view.findViewById(R.id.category_list_recycler);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        FestTextView bodyText = view.findViewById(R.id.toolbar_body_text);

        // Instantiation of dialog shown when a choice is selected
        FestCardDialog dialog = new FestCardDialog(getContext());
        // One dialog serves every tap on this view; its layout is set once here, and each
        // selection only rewrites its text and its button listeners.
        dialog.setContentView(R.layout.category_list_selected_modal);
        // A dialog still shown goes with the view, so its window does not leak when the activity is
        // recreated.
        getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dialog.dismiss();
            }
        });

        // Scoped to this fragment, so every view the fragment makes gets the same view model back.
        CategoryListViewModel viewModel = ViewModelProviders.of(this).get(CategoryListViewModel.class);
        // The app database is picked by the app id held in the active preferences, so the list
        // comes from that app's database.
        Database appDb = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        // The query runs on an IO thread, and results come back on the main thread because
        // showCategories changes views; each emission rebuilds the list.
        disposables.add(viewModel.getCategoryList(appDb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categories -> {
                    showCategories(progressBar, categoryRecycler, dialog, categories);
                }));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded; the body text shows only
                // then and leaves the layout at any other offset.
                if (verticalOffset == 0) {
                    bodyText.setVisibility(View.VISIBLE);
                } else {
                    bodyText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called once for each list the query emits; each call hides the progress bar and installs a
     * new layout manager, animator and adapter, so the rows always match the latest list.
     */
    private void showCategories(ProgressBar progressBar, RecyclerView categoryRecycler, FestCardDialog dialog, List<Categories> categories) throws Exception {
        progressBar.setVisibility(View.GONE);

        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());

        categoryRecycler.setAdapter(new CategoryListRecyclerAdapter(categories, new CategoryListRecyclerAdapter.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(Categories selectedCategory) {
                // The listeners below are set again on every tap, so confirm always saves the
                // category tapped last, not an earlier one.
                dialog.show();
                FestTextView categoryChoiceText = dialog.findViewById(R.id.category_choice_text);
                categoryChoiceText.setText(selectedCategory.getCategoryName());
                FestButton cancelButton = dialog.findViewById(R.id.category_cancel_button);
                FestButton confirmButton = dialog.findViewById(R.id.category_confirm_button);
                cancelButton.setOnClickListener((view) -> {
                    dialog.dismiss();
                });

                confirmButton.setOnClickListener(view -> saveSelection(selectedCategory, view));
            }

            // Clearing comes before saving, so it cannot undo the new rows. A category with parent
            // id 0 saves one row. One with id 12 and parent 4 saves rows 12 and 4, both flagged
            // dirty and selected.
            private void saveSelection(Categories selectedCategory, View view) {
                // Disable all selected categories as only one should be selected at a time
                ModelQueries.deselectAllCategories(DatabaseFactory.getUserDatabase());

                // Save the selected category and toggle the selected state to true
                SelectedCategory selectedChoice = new SelectedCategory(selectedCategory.getId());
                selectedChoice.setIsDirty(true);
                selectedChoice.setIsSelected(true);
                selectedChoice.save(DatabaseFactory.getUserDatabase());

                //Checks if the selected category has a parent category.  If it does, save that category selection as well
                if(selectedCategory.getCategoryParentId() != 0){
                    SelectedCategory parentSelectedCategory = new SelectedCategory(selectedCategory.getCategoryParentId());
                    parentSelectedCategory.setIsDirty(true);
                    parentSelectedCategory.setIsSelected(true);
                    parentSelectedCategory.save(DatabaseFactory.getUserDatabase());
                }

                // The event carries two parameters: a fixed category value from resources, and the
                // chosen category's name as the track name.
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_schedule_tracks));
                analyticsBundle.putString(getString(R.string.analytics_param_key_trackname), selectedCategory.getCategoryName());

                String eventKey = getString(R.string.analytics_event_choosetrack);
                AnalyticsManagerVersion4.trackEvent(getContext(), eventKey, analyticsBundle);


                // The dialog is dismissed before leaving; this fragment stays on the back stack
                // under the onboarding screen.
                dialog.dismiss();
                Intent goToWelcomeActivity = new Intent(getContext(), OnboardingActivity.class);
                startActivity(goToWelcomeActivity);
            }
        }));
    }

    @Override
    public void onDestroy() {
        // Ends the subscription of the last view made, so a query still running when the fragment
        // goes away no longer delivers to its views.
        disposables.dispose();
        super.onDestroy();
    }
}
