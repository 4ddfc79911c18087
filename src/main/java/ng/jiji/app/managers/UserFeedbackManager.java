/*
 * Runs a countdown-driven prompt that asks users to rate the app or send feedback. rateApp lowers
 * a counter stored under COUNTER_UNTIL_RATE and opens a question dialog once the counter runs out.
 * Answering yes leads to a rating request; answering no leads to a feedback request. Each later
 * answer writes a new counter value to the default shared preferences. The feedback branch ends in
 * a text-entry dialog whose content goes to the app API.
 */
package ng.jiji.app.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.views.form.FieldTextAreaAttr;
import ng.jiji.app.windows.SmallDialogs;

public class UserFeedbackManager {

    /**
     * Key for the remaining-steps counter. rateApp reads it with a default of 6 and treats any
     * negative value as "stop asking".
     */
    public static final String COUNTER_UNTIL_RATE = "app_launches_until_rate";

    /**
     * Builds a two-level chain of confirm dialogs. Each step is opened from inside the previous
     * dialog's click handler, so the steps always appear in sequence.
     */
    private static void rateAppOrContactUs(JijiActivity activity) {

        // Taken once, so every nested handler uses the application context for preference writes
        // and the rate link lookup.
        Context applicationContext = activity.getApplicationContext();

        SmallDialogs.simpleConfirm(activity, 0, R.string.enjoying_jiji_app, new SmallDialogs.IQuestionDialogDelegate() {
            @Override
            public int yesButtonTitle() {
                return R.string.yes;
            }
            @Override
            public int noButtonTitle() {
                return R.string.not_really;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the positive and negative buttons lead anywhere. Any other value dismisses
                // the dialog and opens nothing further.
                switch (which) {

                    case DialogInterface.BUTTON_NEGATIVE:
                        SmallDialogs.simpleConfirm(activity, 0, R.string.give_us_feedback_request, new SmallDialogs.IQuestionDialogDelegate() {
                            @Override
                            public int yesButtonTitle() {
                                return R.string.ok_sure;
                            }
                            @Override
                            public int noButtonTitle() {
                                return R.string.no_thanks;
                            }
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Runs for either answer, so declining feedback also restarts
                                    // the countdown at 100. With step 1, that means 100 more
                                    // rateApp calls before asking again.
                                    PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                                            .putInt(COUNTER_UNTIL_RATE, 100)
                                            .apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Only "OK, sure" opens the feedback form.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    leaveFeedback(activity);
                                }

                            }
                        });
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        SmallDialogs.simpleConfirm(activity, 0, R.string.how_about_rating, new SmallDialogs.IQuestionDialogDelegate() {
                            @Override
                            public int yesButtonTitle() {
                                return R.string.ok_sure;
                            }
                            @Override
                            public int noButtonTitle() {
                                return R.string.no_thanks;
                            }
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A "which" value other than the two buttons leaves the counter
                                // and the dialog untouched.
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        try {
                                            // "No thanks" restarts the countdown at 20, much
                                            // sooner than the 100 used on the feedback branch.
                                            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                                                    .putInt(COUNTER_UNTIL_RATE, 20)
                                                    .apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        try {
                                            // -1 is negative, so rateApp's early return applies to
                                            // this value and the prompt is not shown again from
                                            // this counter.
                                            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                                                    .putInt(COUNTER_UNTIL_RATE, -1)
                                                    .apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Tries the rate_link URI first. If startActivity throws,
                                        // for example because no activity handles it, the user
                                        // sees no_google_play and the web link is opened instead.
                                        // The fallback call is not itself guarded.
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(applicationContext.getString(R.string.rate_link)));
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                            activity.showInstantMessage(1000, activity.getString(R.string.no_google_play));
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(applicationContext.getString(R.string.rate_link_web)));
                                            activity.startActivity(intent);
                                        }
                                    }
                                    break;
                                }
                            }
                        });
                        break;

                }
            }
        });
    }

    /**
     * Shows a dialog with the block_leave_feedback layout. Send posts the text area's value
     * through the app API; Cancel only dismisses.
     */
    private static void leaveFeedback(final JijiActivity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.feedback_title);
        View conView = LayoutInflater.from(activity)
                .inflate(R.layout.block_leave_feedback, null, false);
        FieldTextAreaAttr attr = conView.findViewById(R.id.feedback);
        builder.setView(conView);
        builder.setPositiveButton("Send", (dialog, which) -> {
            // Dismissal is attempted only after the request returns and the activity reports no
            // handled error. If handleError throws, the callback returns without dismissing.
            JijiApp.app().getApi().sendAppFeedback(attr.getValue(), (object, status) -> {
                try {
                    if (activity.handleError(status, object))
                        return;
                } catch (Exception e) {
                    return;
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        builder.create()
                .show();
    }

    /**
     * Worked example with the default 6 and step 1: calls one to five store 5, 4, 3, 2, 1 and
     * return. The sixth call reaches 0, stores -1 and opens the dialog. Later calls read -1 and
     * exit at once. With step 2, the third call triggers the dialog.
     */
    public static void rateApp(JijiActivity activity, int step) {

        int count = activity.getSharedPreferences().getInt(COUNTER_UNTIL_RATE, 6);
        if (count < 0)
            return;

        count -= step;
        // Clamping at -1 makes the dialog fire exactly on the call that reaches zero or below.
        // Every call after that returns at the negative check.
        if (count <= 0)
            count = -1;

        // Saved before the dialog opens. apply() writes asynchronously, so the value is not yet on
        // disk when rateAppOrContactUs runs.
        activity.getSharedPreferences().edit().putInt(COUNTER_UNTIL_RATE, count).apply();

        if (count > 0)
            return;

        rateAppOrContactUs(activity);
    }

}
