/*
 * Runs a short chain of feedback dialogs. Dialog 0 asks whether the user likes the app; "like"
 * leads to dialog 1 (review or share) and "dislike" to dialog 2 (send email). Each dialog is a
 * FeedbackDialogFragment whose taps come back through onButtonClick, which performs the action,
 * reports an analytics event and then either shows the next dialog or finishes the activity. The
 * static arrays are indexed by dialog id (0 to 2) or event index, so they must stay in step with
 * the switch in onButtonClick.
 */
package com.norrenor.carsfortoddlers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrenor.carsforbabies.R;

/**
 * Implements the fragment's click callback so each dialog can route its button index back here
 * together with its own id.
 */
public class FeedbackActivity extends AppCompatActivity implements FeedbackDialogFragment.OnButtonClickListener {

    // Event labels reported for each feedback step
    private static final String[] eventNames = new String[]{"Open_Feedback", "I_Like_It", "I_Dislike_It",
            "Review_App", "Share_App", "Send_Email", "Cancel_Feedback"};
    // Titles of feedback dialogs
    private static final int[] dialogTitles = new int[]{R.string.dialog_like, R.string.dialog_thanks,
            R.string.dialog_email_us};
    // Button captions for feedback dialogs
    private static final int[][] buttonTextIds = new int[][]{
            {R.string.dialog_button_like, R.string.dialog_button_dislike},
            {R.string.dialog_button_review, R.string.dialog_button_share},
            {R.string.dialog_button_send}
    };
    // Button icons for feedback dialogs
    private static final int[][] buttonIconIds = new int[][]{
            {R.drawable.ic_button_star, R.drawable.ic_button_lifesaver},
            {R.drawable.ic_button_star, R.drawable.ic_button_share},
            {R.drawable.ic_button_email}
    };
    private Tracker tracker;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.a.a.d.a(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_feedback);
        // A non-null bundle means the activity is being recreated; the fragment manager restores
        // the open dialog, so showing it again would stack a duplicate and count the open event
        // twice.
        if (savedInstanceState == null) {
            // showing first message
            trackEvent("UI_Action", "Feedback_Button_tap", eventNames[0], -1);

            showFeedbackDialog(0, dialogTitles[0], R.string.dialog_explain, buttonTextIds[0], buttonIconIds[0]);
        }
    }

    /**
     * The dialog's content is passed as fragment arguments rather than through a constructor,
     * because arguments survive the fragment being recreated.
     */
    private void showFeedbackDialog(int dialogId, int titleId, int textId, int[] buttonTextIds, int[] buttonIconIds) {
        DialogFragment dialogFragment = new FeedbackDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("dialog_id", dialogId);
        arguments.putInt("dialog_title", titleId);
        arguments.putInt("dialog_text", textId);
        arguments.putIntArray("button_txt_ids", buttonTextIds);
        arguments.putIntArray("button_icon_ids", buttonIconIds);
        dialogFragment.setArguments(arguments);

        // Showing a fragment on an activity that is already finishing is skipped.
        if (!isFinishing()) {
            // The tag includes the dialog id, so each step in the chain is a separate fragment
            // entry.
            String tag = "FeedbackDialogFragment" + dialogId;
            dialogFragment.show(getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void onButtonClick(int dialogId, int buttonIndex) {
        // The defaults mean "no next dialog, finish" and Cancel_Feedback. Any dialog or button
        // pair not matched below keeps both. Example: dialog 1, button 0 opens the store, logs
        // Review_App, and because nextDialogId stays -1 the activity finishes.
        int nextDialogId = -1;
        int eventIndex = 6; // Cancel_Feedback

        switch (dialogId) {
            case 0:
                switch (buttonIndex) {
                    case 0:
                        nextDialogId = 1;
                        // User likes the app
                        eventIndex = 1;
                        break;
                    case 1:
                        nextDialogId = 2;
                        // User dislikes the app
                        eventIndex = 2;
                        break;
                }
                break;
            case 1:
                switch (buttonIndex) {
                    case 0:
                        openPlayStore();
                        // Review
                        eventIndex = 3;
                        break;
                    case 1:
                        shareApp();
                        // Share
                        eventIndex = 4;
                        break;
                }
                break;
            case 2:
                switch (buttonIndex) {
                    case 0:
                        // If the lookup fails, the email still goes out with an empty version name
                        // and version code 0.
                        PackageInfo packageInfo = null;
                        try {
                            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        String versionName = "";
                        int versionCode = 0;
                        if (packageInfo != null) {
                            versionName = packageInfo.versionName;
                            versionCode = packageInfo.versionCode;
                        }
                        String locale = getResources().getConfiguration().locale.toString();
                        String osVersion = Build.VERSION.RELEASE;
                        String modelName = Build.MODEL;
                        String fixedBody = getString(R.string.support_email_body);
                        // The user's message area comes first, followed by blank lines and a
                        // separator, then device and app details for support.
                        String detailBody = fixedBody + "\n\n\n\n\n--------------------------------------------\nAppID: "
                                + getPackageName() + "\nAppVersion: " + versionCode + "\nAppVersionName: "
                                + versionName + "\nOSVersion: " + osVersion + "\nLocale: " + locale
                                + "\nModel: " + modelName + "\n";
                        // The subject resource is a format pattern that receives the app name.
                        sendFeedbackEmail(getString(R.string.support_email),
                                String.format(getString(R.string.support_email_subject), getString(R.string.app_name)),
                                detailBody);
                        // Send email
                        eventIndex = 5;
                        break;
                }
                break;
        }
        // Clicked button
        trackEvent("UI_Action", "Feedback_Button_tap", eventNames[eventIndex], -1);
        // The event is logged before the next dialog appears or the activity closes, so each tap
        // is counted exactly once.
        if (nextDialogId != -1) {
            // Show the next message
            showFeedbackDialog(nextDialogId, dialogTitles[nextDialogId], R.string.dialog_explain, buttonTextIds[nextDialogId], buttonIconIds[nextDialogId]);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracker is fetched again on every resume and a screen-view hit is sent, so returning
        // to the activity counts as another view.
        tracker = Analytics.getInstance().getTracker(Analytics.TrackerId.APP);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Tries the store app first, then the web page. If neither can be opened, the tap does nothing
     * visible and the activity still finishes.
     */
    private void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Google Play not installed on device, open in web browser instead
            uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
            }
        }
    }

    /**
     * A chooser with no title lets the user pick any app that accepts plain text. If no app
     * handles it, the tap is silently dropped.
     */
    private void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_to_share)
                + " http://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        try {
            startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException ignore) {
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the choice to email apps; the address is passed as
     * the scheme-specific part.
     */
    private void sendFeedbackEmail(String emailAddress, String emailSubject, String emailBody) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.fromParts("mailto", emailAddress, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * A negative value is replaced by the whole hours since the stored first-run time. If that
     * time is missing or in the future, the negative value is sent unchanged.
     */
    private void trackEvent(String eventCategory, String eventAction, String eventLabel, long eventValue) {
        // For eventValue: if nothing passed, use number of hours passed since the first run
        if (eventValue < 0) {
            // FirstRunAt is the same key in the same package-named preferences that
            // RunTracker.getDaysSinceFirstRun writes.
            long firstRunAt, now;
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            firstRunAt = prefs.getLong("FirstRunAt", -1);
            now = System.currentTimeMillis();
            // A missing time (-1) or a clock set earlier than the stored time leaves the value at
            // -1.
            if (firstRunAt >= 0 && firstRunAt < now) {
                // Number of hours passed since the first run
                eventValue = (now - firstRunAt) / (1000 * 60 * 60);
            }
        }

        tracker = Analytics.getInstance().getTracker(Analytics.TrackerId.APP);
        tracker.send(new HitBuilders.EventBuilder().setCategory(eventCategory).setAction(eventAction).setLabel(eventLabel)
                .setValue(eventValue).build());
    }
}
