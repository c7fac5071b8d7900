/*
 * Drives the feedback flow under Robolectric, from the rate item in the main screen's action bar
 * through the dialogs that FeedbackActivity shows. Each test starts from the preferences that
 * @Before writes, so the rate item is shown. The helpers find a dialog by its fragment tag, read
 * its AppCompat title and tap a button by its caption. Paths end in an intent to the store, a
 * chooser, an email, or a finished activity.
 */
package com.norrenor.carsfortoddlers;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.norrenor.carsforbabies.R;
import com.norrenor.device.RunTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private static final String STORE_PAGE = "play.google.com/store/apps/details?id=com.norrenor.carsforbabies";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * FirstRunAt is 72 hours back, which is the ev=72 that the analytics test expects.
     */
    @Before
    public void firstRunThreeDaysAgoAndFiveRuns() {
        // RunTracker's conditions with the defaults: 2 days, 3 launches, Android 4.0 and a network
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("FirstRunAt", System.currentTimeMillis() - 72 * 3600 * 1000L)
                .putInt("RunsCount", 5)
                .commit();
    }

    /** Taps the rate item in the main screen's action bar and starts what it opens. */
    private FeedbackActivity openFeedback() {
        MainListActivity main = Robolectric.buildActivity(MainListActivity.class).setup().get();
        // Runs the work posted during start-up before the rate item is looked up.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.action_rate).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // Starting FeedbackActivity with the intent the main screen sent carries over any extras
        // it set.
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private static AlertDialog dialog(FeedbackActivity activity, int dialogId) {
        // Idling first commits the pending fragment transaction, so the dialog's fragment can be
        // found by its tag. The ids used here are 0 for the first question, 1 for the thanks
        // dialog and 2 for the email dialog.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FeedbackDialogFragment" + dialogId);
        return (AlertDialog) fragment.getDialog();
    }

    private static String title(AlertDialog dialog) {
        // FeedbackDialogFragment builds a support AlertDialog, so the title lives in the appcompat
        // alertTitle view rather than the platform's.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void tap(AlertDialog dialog, String caption) {
        ArrayList<View> buttons = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(buttons, caption, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // Lets the click's dismiss and report run, and the next dialog appear.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rateItemOpensTheFirstDialog() {
        AlertDialog first = dialog(openFeedback(), 0);

        assertEquals("Do you like the app?", title(first));
        assertTrue(first.isShowing());
    }

    @Test
    public void likeThenReviewOpensTheStoreAppElseTheWebPage() {
        // With checks on, starting an activity that nothing resolves fails, so which intent is
        // sent depends on the filters registered next.
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // At first only http VIEW intents resolve, so the review has to open the web page.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        FeedbackActivity feedback = openFeedback();
        tap(dialog(feedback, 0), "I like it");
        AlertDialog thanks = dialog(feedback, 1);
        assertEquals("Thank you!", title(thanks));
        tap(thanks, "Write a review");
        assertEquals("http://" + STORE_PAGE, shadowOf(feedback).getNextStartedActivity().getDataString());
        assertTrue(feedback.isFinishing());

        IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
        store.addCategory(Intent.CATEGORY_DEFAULT);
        store.addDataScheme("market");
        // Once the same activity also takes market intents, the review opens the store app
        // instead.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, store);
        feedback = openFeedback();
        tap(dialog(feedback, 0), "I like it");
        tap(dialog(feedback, 1), "Write a review");
        assertEquals("market://details?id=com.norrenor.carsforbabies",
                shadowOf(feedback).getNextStartedActivity().getDataString());
    }

    @Test
    public void likeThenShareOpensAChooserWithTheStoreLink() {
        FeedbackActivity feedback = openFeedback();
        tap(dialog(feedback, 0), "I like it");
        tap(dialog(feedback, 1), "Share with friends");

        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the message_to_share string, one space, and the web link to the store
        // page.
        assertEquals(app.getString(R.string.message_to_share) + " http://" + STORE_PAGE,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dislikeThenSendWritesAnEmailWithTheDeviceDetails() {
        FeedbackActivity feedback = openFeedback();
        tap(dialog(feedback, 0), "I don't like it");
        AlertDialog email = dialog(feedback, 2);
        assertEquals("Tell us how to make it better", title(email));
        tap(email, "Send us an email");

        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback on Vehicles for Toddlers", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must hold the app id and version lines in this order, each ending in a newline.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("AppID: com.norrenor.carsforbabies\nAppVersion: 1\n"));
    }

    @Test
    public void cancellingFinishesAndEachTapIsTrackedWithTheHoursSinceTheFirstRun() throws Exception {
        // Dry-run mode has to be on before the activity starts, so the Open_Feedback hit is logged
        // rather than sent.
        Hits.capture();
        FeedbackActivity feedback = openFeedback();
        // cancel() goes through onCancel, which reports -1 and makes the activity finish.
        dialog(feedback, 0).cancel();
        ShadowLooper.idleMainLooper();

        assertTrue(feedback.isFinishing());
        // The trailing comma keeps ev=72 from also matching a longer number such as 720.
        Hits.await(1, "el=Open_Feedback, ev=72,");
        Hits.await(1, "el=Cancel_Feedback, ev=72,");
    }

    @Test
    public void rateItemHidesWhenAConditionFails() {
        // Checks the conditions directly against the 72 hours and 5 runs written in @Before. Each
        // assertFalse pushes the argument named in its message past what that state or the
        // emulated device meets, for example 4 days against 72 hours.
        assertTrue(RunTracker.isEligible(app, 3, 6, "15"));
        assertFalse("too few days", RunTracker.isEligible(app, 4, 0, "4.0"));
        assertFalse("too few launches", RunTracker.isEligible(app, 0, 100, "4.0"));
        assertFalse("older Android", RunTracker.isEligible(app, 0, 0, "15.1"));

        // With no active network even the lowest thresholds fail, and the main screen then leaves
        // out the rate item.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse("no network", RunTracker.isEligible(app, 0, 0, "4.0"));
        MainListActivity main = Robolectric.buildActivity(MainListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(main.findViewById(R.id.action_rate));
    }
}
