/*
 * Host-side operations that navigation code can call without holding the host itself: showing a
 * page fragment with its navigation parameters, starting intents, resolving an authorization
 * problem for a pending request, showing and hiding a progress dialog, reporting error statuses
 * with their JSON, and getting contexts and shared preferences.
 */
package ng.jiji.app.navigation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ng.jiji.app.UserAction;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

public interface IPageNavigationManagerCallbacks {
    void setCurrentFragment(BasePage f, NavigationParams navParams);
    void startActivity(Intent intent);
    void resolveAuthErrorForRequest(UserAction request, PageRequest pr);
    Dialog progressShow(int mResId);
    void progressHide();
    Context getActivityContext();
    boolean handleError(Status err, JSONObject rez);
    Context getApplicationContext();
    SharedPreferences getSharedPreferences();
}
