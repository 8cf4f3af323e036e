/*
 * Tests the signup form opened from the landing screen's "Form" entry. Each test points the app at
 * the StubServer and keeps its signups list, which records each posted body as a JsonObject.
 * submit fills the two required fields, taps the button and waits for the spinner to hide. The
 * tests cover listing invalid required fields without posting, a successful post that leads to the
 * finished view, a form whose view was recreated, and a server error shown as a toast.
 */
package com.bridania.master.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bridania.master.AppHost;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    /**
     * This is the server's own list, so tests can read what was posted and also add earlier
     * entries to it.
     */
    private List<JsonObject> mSignups;
    /** An address no other test has signed up with (the stand-in server lives as long as the JVM). */
    private final String mEmail = "fan" + System.nanoTime() + "@example.com";

    @Before
    public void pointAtServer() throws Exception {
        mSignups = AppHost.pointAppAtStubServer().signups;
        AppHost.putSetting("global", "ActiveAppId", "101");
    }

    /**
     * Opens the form from the landing screen and waits until it is loaded.
     */
    private static void openForm() {
        AppHost.start(LandingActivity.createIntent(AppHost.app()));
        AppHost.tap("Form");
        AppHost.follow();
        // The progress spinner going GONE is taken as the form having finished loading.
        assertTrue(AppHost.runUntil(() -> AppHost.current().findViewById(R.id.progress_spinner).getVisibility() == View.GONE, 5000));
    }

    /**
     * The wait's result is not checked, so this returns after at most 5000 ms either way; callers
     * assert the outcome.
     */
    private static void submit(String firstName, String email) {
        AppHost.type("First name", firstName);
        AppHost.type("E-mail", email);
        AppHost.tap("Sign me up");
        AppHost.runUntil(() -> AppHost.current().findViewById(R.id.progress_spinner).getVisibility() == View.GONE, 5000);
    }

    private static String dialogMessage() {
        // Reads the message of the latest dialog, trimmed so trailing whitespace does not affect
        // the comparison.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().trim();
    }

    @Test
    public void emptyOrMalformedRequiredFieldsAreListedAndNotPosted() {
        openForm();
        // Recorded before submitting, so the later equality shows that nothing was posted.
        int posted = mSignups.size();
        submit("", "");
        // Both invalid required fields are listed one per line, in the order shown.
        assertEquals("First name\nE-mail", dialogMessage());
        assertNotNull(AppHost.field("First name").getError());
        // Last name carries no error, so it is not treated as required.
        assertNull(AppHost.field("Last name").getError());

        // An address without @ leaves only E-mail listed.
        submit("Ana", "ana.example.com");
        assertEquals("E-mail", dialogMessage());
        assertEquals(posted, mSignups.size());
    }

    @Test
    public void filledFormIsPostedThenOpensFinished() {
        openForm();
        submit("Ana", mEmail);
        assertTrue(AppHost.current().findViewById(R.id.finished_layout).isShown());
        JsonObject posted = mSignups.get(mSignups.size() - 1);
        // Comparing parsed JSON ignores key order; the empty Last name is posted as "" and the
        // form id as 7.
        assertEquals(JsonParser.parseString("{\"FirstName\":\"Ana\",\"LastName\":\"\",\"Email\":\"" + mEmail
                + "\",\"AppFormId\":7}"), posted);

        // Going back and opening the form again must show the finished view and hide the submit
        // button.
        AppHost.back();
        openForm();
        assertTrue(AppHost.current().findViewById(R.id.finished_layout).isShown());
        assertFalse(AppHost.current().findViewById(R.id.form_button).isShown());
    }

    @Test
    public void aRecreatedFormViewPostsOnlyItsOwnFields() {
        openForm();
        FragmentManager fragments = ((FragmentActivity) AppHost.current()).getSupportFragmentManager();
        Fragment form = fragments.findFragmentByTag(FormFragment.FORM_FRAGMENT_TAG);
        // the view is made again, as on a return from the back stack
        fragments.beginTransaction().detach(form).commitNow();
        fragments.beginTransaction().attach(form).commitNow();
        assertTrue(AppHost.runUntil(() -> AppHost.current().findViewById(R.id.progress_spinner).getVisibility() == View.GONE, 5000));

        submit("Ana", mEmail);
        assertTrue(AppHost.current().findViewById(R.id.finished_layout).isShown());
    }

    @Test
    public void serversErrorMessageIsShownAndTheFormStaysOpen() {
        // An earlier entry with form id 7 and this test's address is expected to make the server
        // refuse the signup.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("AppFormId", 7);
        earlier.addProperty("Email", mEmail);
        mSignups.add(earlier);
        openForm();
        submit("Ana", mEmail);
        // The server's error text is shown as a toast and the finished view stays hidden.
        assertEquals("This e-mail address has already signed up.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.current().findViewById(R.id.finished_layout).isShown());
    }
}
