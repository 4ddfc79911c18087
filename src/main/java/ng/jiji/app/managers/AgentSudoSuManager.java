/*
 * Switches the signed-in session into another account by id (sudoSu) and back to the agent
 * (sudoExit), then reloads the profile. Both requests share one handling path: a response with
 * status "ok" goes on to ProfileManager.checkSession, which hides progress and reports the
 * refreshed profile; otherwise progress is hidden, a message is shown and the callback receives a
 * null profile. The IMainContainerView is cast to Context for the confirmation dialog.
 */
package ng.jiji.app.managers;

import android.content.Context;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.app.windows.main.IMainContainerView;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;

public class AgentSudoSuManager {

    public interface IAgentSudoCallback {
        void onAgentSudoResult(Status status, Profile profile);
    }

    private IMainContainerView callbacks;

    public AgentSudoSuManager(IMainContainerView callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The account name is the profile's first name; "Company" is kept if any step of that lookup
     * throws.
     */
    public void confirmSudoExit(final IAgentSudoCallback callback) {
        String companyName = "Company";
        try { companyName = JijiApp.app().getProfileManager().getProfile().getFirstName(); }
        catch (Exception ignored) { }
        SmallDialogs.confirm((Context) callbacks, "Sudo Exit", "Would you like to sign out from " + companyName + " account?", "Yes, Sign out",
                (dialog, which) -> sudoExit(callback));
    }

    public void sudoExit(final IAgentSudoCallback callback) {
        callbacks.progressShow(R.string.restroring_agent);
        JijiApp.app().getApiCrm().agentSudoExit((response, status) -> {
            if (callbacks == null) return;
            // Success needs S_OK, a non-null response and a "status" of "ok"; anything else takes
            // the error path.
            if (status == Status.S_OK && response != null && "ok".equals(JSON.optString(response, "status"))) {
                getProfileAndSetupUI(callback);
            } else {
                // UI work is skipped while the view is finishing, but the callback below is still
                // told the result.
                if (!callbacks.isFinishing()) try {
                    callbacks.progressHide();
                    String message = response == null ? null : JSON.optString(response, "result");
                    // When there is no response, the message falls back to the connection error
                    // string.
                    if (message == null) message = callbacks.getApplicationContext().getString(R.string.connection_error);
                    callbacks.getInstantMessageManager().showInstantMessage(1000, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) callback.onAgentSudoResult(status, null);
            }
        });
    }

    public void sudoSu(int sudoSuId, final IAgentSudoCallback callback) {
        callbacks.progressShow(R.string.sudo_su_loading);
        JijiApp.app().getApiCrm().agentSudoSu(sudoSuId, (response, status) -> {
            if (callbacks == null) return;
            if (status == Status.S_OK && response != null && "ok".equals(JSON.optString(response, "status"))) {
                getProfileAndSetupUI(callback);
            } else {
                if (!callbacks.isFinishing()) try {
                    callbacks.progressHide();
                    String message = response == null ? null : JSON.optString(response, "result");
                    if (message == null) message = callbacks.getApplicationContext().getString(R.string.connection_error);
                    callbacks.getInstantMessageManager().showInstantMessage(1000, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) callback.onAgentSudoResult(status, null);
            }
        });
    }

    /**
     * Exceptions thrown while starting checkSession are printed and swallowed, and callback is
     * then not called.
     */
    private void getProfileAndSetupUI(final IAgentSudoCallback callback) {
        try {
            JijiApp.app().getProfileManager().checkSession(callbacks, (profile, status) -> {
                if (callbacks == null) return;
                try {
                    if (!callbacks.isFinishing()) callbacks.progressHide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) callback.onAgentSudoResult(status, JijiApp.app().getProfileManager().getProfile());
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
