/*
 * Declares what the main container's presenter must handle. This covers startup and restored-state
 * presentation, deep links and incoming intents, tab clicks and back navigation. It also covers
 * HTTP and authorization errors, one-tap sign-in and the end of the first launch.
 */
package ng.jiji.app.windows.main;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.identity.SignInCredential;

import ng.jiji.app.UserAction;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.navigation.IRouter;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;

public interface IMainContainerPresenter {

    IRouter getRouter();

    PageRequest handleDeepLink(String link, DeepLinkSource source);

    void handleAppStarted();

    void handleTabClick(int tabIndex);

    void handleUnauthorized(UserAction action, PageRequest pr);

    boolean handleHttpError(Status status, JSONObject info);

    void handleIntent(Intent intent);

    boolean isOneTapLoginRequired();

    void signInWithOneTapCreentials(SignInCredential oneTapCredential);

    void presentRestoredState(Bundle savedInstanceState, PageRequest pr);

    void presentInitialState(Intent intent);

    boolean tryNavigateBack();

    void firstLaunchFinished();
}
