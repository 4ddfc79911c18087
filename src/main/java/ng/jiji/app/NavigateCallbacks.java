/*
 * Declares what the app's screens need from their host: starting and preparing intents, keyboard
 * and window handling, progress dialogs, error and login handling, deep-link parsing, and access
 * to the router, bars, history and several managers. It extends View.OnClickListener, so any
 * implementer must also provide onClick(View).
 */
package ng.jiji.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.managers.AgentSudoSuManager;
import ng.jiji.app.managers.LiveChatManager;
import ng.jiji.app.managers.SocialNetworksManager;
import ng.jiji.app.navigation.INavigationHistory;
import ng.jiji.app.navigation.IRouter;
import ng.jiji.app.presentation.HintsPresenter;
import ng.jiji.app.views.bars.BottomTabBar;
import ng.jiji.app.views.bars.TopBar;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.fluentsnackbar.InstantMessageManager;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.views.keyboard.HideTouchOutsideManager;

import org.json.JSONObject;

public interface NavigateCallbacks extends View.OnClickListener {

    /**
     * startActivity, getApplicationContext and isFinishing have the same public signatures as
     * Activity's, so an Activity subclass meets them with the methods it inherits.
     */
    void startActivity(Intent intent);

    void setAdjustWindowMode(int value);

    Context getApplicationContext();

    boolean handleError(Status status, JSONObject response);

    /**
     * Both loginRequest and resolveAuthErrorForRequest take the UserAction together with the
     * PageRequest it belongs to.
     */
    void loginRequest(UserAction action, PageRequest request);

    HideTouchOutsideManager getKeyboardHelper();

    IRouter getRouter();

    AgentSudoSuManager getAgentSudoSuManager();

    INavigationHistory getNavigationHistory();

    TopBar topbar();

    BottomTabBar tabbar();

    HintsPresenter hintsPresenter();

    SharedPreferences getSharedPreferences();

    void prepareToOpenModalActivity(Intent intent);

    void hideSoftKeyboard();

    boolean isFinishing();

    Dialog progressShow(int message);

    void progressHide();

    void restartApp();

    void setupAppUIForProfile(Profile profile);

    void setupHideKeyboardOnTouchOutside(View view);

    void rateApp(int minimumRating);

    SocialNetworksManager getSocialNetworks();

    PageRequest parseDeepLink(String href, DeepLinkSource source);

    LiveChatManager getSupportChatPresenter();

    void resolveAuthErrorForRequest(UserAction action, PageRequest request);

    InstantMessageManager getInstantMessageManager();
}
