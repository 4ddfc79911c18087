/*
 * Full-screen forced-update page. On phones it locks portrait orientation. It shows the
 * unsupported-version details from config prefs as HTML, if there are any, and its update button
 * opens the rate_link URL. If that launch fails, it shows an alert instead.
 */
package ng.jiji.app.windows;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.utils.texts.TextUtils;

public class UpdateAppActivity extends Activity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The orientation is requested before super.onCreate. A failed resource lookup is
            // printed, and the orientation is then left unlocked.
            if (getResources().getBoolean(R.bool.is_phone_not_tablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_force_update_app);
        findViewById(R.id.update_now).setOnClickListener(this);

        String versInfo = JijiApp.app().getConfigProvider()
                .getPrefs()
                .getAppUnsupportedVersionDetails();
        // Empty details leave the layout's default text in place.
        if (!versInfo.isEmpty()) {
            TextView unsupportedText = findViewById(R.id.unsupported_version_text);
            unsupportedText.setText(TextUtils.html(versInfo));
        }
    }


    @Override
    public void onClick(View v) {
        // Only update_now is wired to this listener, so other ids never reach it.
        if (v.getId() == R.id.update_now) {
            updateNow();
        }
    }

    private void updateNow() {
        try {
            String url = getString(R.string.rate_link);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            // startActivity throws when no activity can open the URL. That case lands here and
            // shows the no_google_play alert.
            BaseDialogFragment.alert(this, getString(R.string.no_google_play), 0);
        }
    }

}
