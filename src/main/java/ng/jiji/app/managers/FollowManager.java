/*
 * Handles taps on follow buttons. The tapped view carries the target profile JSON as its tag, and
 * its activated state marks the user as already followed. A tap on an inactive button sends a
 * follow request. A tap on an active button first opens a confirmation dialog with the profile
 * avatar, and unfollows only when the user confirms. Both request callbacks re-enable the button
 * and pass unauthorized results to the delegate. On success they flip the activated state, relabel
 * the button and report +1 or -1 to the delegate.
 */
package ng.jiji.app.managers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.bl_entities.profile.ProfileConverter;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

public class FollowManager implements View.OnClickListener {

    /**
     * Page-side hooks: they supply the avatar image loader, receive changes to the following
     * count, and take over when the server reports the user as unauthorized. The delegate may be
     * null, and every use of it is null-checked.
     */
    public interface FollowPageDelegate {
        ImageLoader getImageLoader();
        void followingCountChanged(View v, int inc);
        void handleUnauthorized();
    }

    private NavigateCallbacks callbacks;
    private FollowPageDelegate onChanged;

    public FollowManager(NavigateCallbacks callbacks, FollowPageDelegate delegate) {
        this.callbacks = callbacks;
        this.onChanged = delegate;
    }

    @Override
    public void onClick(View v) {
        // Only views with id R.id.follow are handled. Their tag must be a JSONObject, or the cast
        // throws.
        if (v.getId() == R.id.follow) {
            if (v.isActivated()) {
                confirmUnfollow(v);
            } else {
                Object tag = v.getTag();
                JSONObject profile = (JSONObject) tag;
                int userId = profile.optInt("user_id", 0);
                // Profiles without a positive user_id are ignored.
                if (userId > 0) {
                    follow(userId, v);
                }
            }
        }
    }

    private void confirmUnfollow(View v) {
        JSONObject profile = (JSONObject) v.getTag();
        final int userId = profile.optInt("user_id", 0);
        String userName = ProfileConverter.parseName(profile);
        // Uses a fixed English placeholder when the profile has no non-blank name.
        if (userName == null || userName.trim().isEmpty())
            userName = "this user";
        String message = callbacks.getApplicationContext().getString(R.string.confirm_unfollow_tmpl, userName);
        // Confirming passes the same button to unfollow, so that request's callback updates its
        // state.
        View dialog = SmallDialogs.confirmUserDialog((Context) callbacks, message, R.string.confirm_unfollow_ok,
                dialog1 -> unfollow(userId, v));
        // Loading the avatar is best-effort: any exception is printed and the dialog stays open
        // without the avatar.
        try {
            String avatarUrl = JSON.optString(profile, "avatar_url");
            // Skips empty URLs and URLs containing "/static/". It also needs the delegate, which
            // supplies the image loader.
            if (avatarUrl != null && !avatarUrl.isEmpty() && !avatarUrl.contains("/static/") && onChanged != null) {
                // The last argument is 100 dp in pixels; for example, density 3.0 gives 300.
                onChanged.getImageLoader().loadImageUrl(avatarUrl,
                        (ImageView) dialog.findViewById(R.id.profile_photo),
                        ImageView.ScaleType.CENTER_CROP,
                        R.drawable.profile, ImageView.ScaleType.CENTER_CROP,
                        (int) (100 * ((Context) callbacks).getResources().getDisplayMetrics().density)
                );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void follow(int userId, View v) {
        final View btn = v;
        // The button stays disabled until the response arrives, so repeated taps cannot send
        // duplicate requests.
        btn.setEnabled(false);
        JijiApp.app().getApi().followUser(userId,
                (jsonDone, status) -> {
                    // A result arriving while the host is finishing is dropped, and the button
                    // stays disabled.
                    if (callbacks == null || callbacks.isFinishing())
                        return;
                    try {
                        btn.setEnabled(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Unauthorized is checked before the generic handleError, and the button's
                    // follow state is left unchanged.
                    if (status == Status.S_UNAUTHORIZED) {
                        if (onChanged != null) {
                            onChanged.handleUnauthorized();
                        }
                        return;
                    }
                    if (callbacks.handleError(status, jsonDone))
                        return;
                    try {
                        // A response without a status field counts as success.
                        String apiStatus = JSON.optString(jsonDone, "status", "ok");
                        if (apiStatus.equals("ok")) {
                            btn.setActivated(true);
                            // Only TextView buttons are relabelled, with a hard-coded English
                            // string.
                            if (btn instanceof TextView)
                                ((TextView) btn).setText("Following");
                            if (onChanged != null)
                                onChanged.followingCountChanged(btn, +1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
    }

    /**
     * Same flow as follow: it disables the button, returns early on the same conditions and routes
     * errors the same way. On success it clears the activated state and reports -1.
     */
    private void unfollow(int userId, View v) {
        final View btn = v;
        btn.setEnabled(false);
        JijiApp.app().getApi().unfollowUser(userId,
                (jsonDone, status) -> {
                    if (callbacks == null || callbacks.isFinishing())
                        return;
                    try {
                        btn.setEnabled(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (status == Status.S_UNAUTHORIZED) {
                        if (onChanged != null) {
                            onChanged.handleUnauthorized();
                        }
                        return;
                    }
                    if (callbacks.handleError(status, jsonDone))
                        return;
                    try {
                        String apiStatus = JSON.optString(jsonDone, "status", "ok");
                        if (apiStatus.equals("ok")) {
                            btn.setActivated(false);
                            if (btn instanceof TextView)
                                ((TextView) btn).setText("Follow");
                            if (onChanged != null)
                                onChanged.followingCountChanged(btn, -1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
    }
}
