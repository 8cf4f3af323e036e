/*
 * Tests that picking a category on the category list stores the selection in the user database and
 * opens onboarding. pick clicks the named row, checks that the confirm dialog shows that name and
 * confirms it. assertSelected compares the stored ids as a set and consumes the next started
 * activity.
 */
package com.bridania.master.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.AppHost;
import com.bridania.master.R;
import com.bridania.master.SampleData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

    private CategoryListActivity mActivity;

    /**
     * Every row with the name is clicked. If none matches, getLatestDialog returns an older
     * dialog, or none, and the check fails.
     */
    private void pick(String name) {
        RecyclerView list = mActivity.findViewById(R.id.category_list_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((android.widget.TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(name, ((android.widget.TextView) dialog.findViewById(R.id.category_choice_text)).getText().toString());
        dialog.findViewById(R.id.category_confirm_button).performClick();
    }

    private void assertSelected(Long... categoryIds) {
        // Both sides are sets, so the order of the ids does not matter.
        assertEquals(new HashSet<>(Arrays.asList(categoryIds)),
                new HashSet<>(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
        // Reading the started activity consumes it, so each pick must start onboarding again.
        assertEquals(OnboardingActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickingATrackStoresItWithItsParentAndOpensOnboarding() throws Exception {
        PreferencesFactory.getGlobalPreferences().putActiveAppId(102);
        // The active app is set before the sample data is loaded, so the list shows app 102's
        // categories.
        SampleData.load(102);
        mActivity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
        RecyclerView list = mActivity.findViewById(R.id.category_list_recycler);
        // The list binds its rows asynchronously, so the test waits until exactly two are shown.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() == 2, 5000));

        pick("Rock");
        // Picking Rock stores both 21 and its parent 20.
        assertSelected(21L, 20L);

        pick("Workshops");
        // Only 22 remains after picking Workshops, so a new pick replaces the earlier selection.
        assertSelected(22L);
    }
}
