/*
 * Asks a new user whether they mean to buy, sell or do both. It stores the answer in the hints
 * prefs, logs an analytics tag, then opens JijiActivity and finishes itself. Leaving by back or
 * close without having chosen stores buyer-and-seller as the default. Policy and terms links in
 * the agreement text are rewritten to web pages and opened in an outside activity instead of this
 * app.
 */
package ng.jiji.app.windows;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.config.HintsPrefs;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.utils.texts.TextUtils;

public class BuyerOrSellerActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefs must be set here, before any click or back press can reach goToMainActivity, which
        // reads it.
        prefs = JijiApp.app().getHintsPrefs();

        setContentView(R.layout.dialog_buyer_or_seller);

        findViewById(R.id.buy).setOnClickListener(this);
        findViewById(R.id.sell).setOnClickListener(this);
        findViewById(R.id.buy_sell).setOnClickListener(this);
        // Close has no branch in onClick, so a tap on it goes straight to goToMainActivity and
        // only stores the default.
        findViewById(R.id.close).setOnClickListener(this);
        TextUtils.setTextViewHTMLWithLinks((TextView)
                findViewById(R.id.agree_text), getString(R.string.agree_to_policy_and_terms), url -> {
            try {
                Uri uri = Uri.parse(url);
                // Only the last path segment decides the target: a link ending in "terms" becomes
                // WEB_API + "/rules.html". A segment matching no case keeps the original uri.
                switch (uri.getLastPathSegment()) {
                    case "rules":
                    case "terms":
                        uri = Uri.parse(ApiPrefs.WEB_API + "/rules.html");
                        break;
                    case "policy":
                    case "privacy":
                        uri = Uri.parse(ApiPrefs.WEB_API + "/privacy.html");
                        break;
                }


                Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                // Lists every activity that can view the uri. The loop skips any whose class name
                // contains JijiActivity's simple name, so the link is not caught by this app's own
                // screen. It starts the first other match explicitly and stops. If no other match
                // exists, nothing opens.
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(browser, 0);


                for (ResolveInfo resInfo : list) {
                    if (resInfo.activityInfo.name.contains(JijiActivity.class.getSimpleName())) {
                        continue;
                    }

                    ActivityInfo activity = resInfo.activityInfo;
                    browser.addCategory(Intent.CATEGORY_LAUNCHER);
                    browser.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    browser.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
                    startActivity(browser);
                    break;
                }
            } catch (Exception e) {
                // Parse or launch failures are only printed, and the screen stays as it was.
                e.printStackTrace();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back behaves like close: it applies the default type if none is set, then moves on.
        goToMainActivity();
    }


    private HintsPrefs prefs;


    private void goToMainActivity() {
        // set to default
        if (prefs.getUserType() == HintsPrefs.UserAppUsageType.UNKNOWN) {
            prefs.setUserType(HintsPrefs.UserAppUsageType.BUYER_AND_SELLER);
            JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent(
                    "buyer_or_seller",
                    "close",
                    "new_device")
            );
        }
        Intent intent = new Intent(this, JijiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the main screen does not
        // return here.
        finish();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buy) {
            prefs.setUserType(HintsPrefs.UserAppUsageType.BUYER);
            JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent(
                    "buyer_or_seller",
                    "buyer",
                    "new_device")
            );
        } else if (v.getId() == R.id.sell) {
            prefs.setUserType(HintsPrefs.UserAppUsageType.SELLER);
            JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent(
                    "buyer_or_seller",
                    "seller",
                    "new_device")
            );
        } else if (v.getId() == R.id.buy_sell) {
            prefs.setUserType(HintsPrefs.UserAppUsageType.BUYER_AND_SELLER);
            JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent(
                    "buyer_or_seller",
                    "buyer_seller",
                    "new_device")
            );
        }

        goToMainActivity();
    }
}
