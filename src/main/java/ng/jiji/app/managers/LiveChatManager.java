/*
 * Manages a floating support-chat menu whose buttons come from the support-chat list in the remote
 * config. Each entry's type selects an Intercom messenger button or one of two deeplink buttons.
 * show() rebuilds the buttons only when the list's hash changes, then shows the menu with a demo
 * animation followed by a hint. A long press on the menu button offers to hide it. That choice is
 * saved as a preference that show() respects until enableShowAndExpandMenu() clears it. Everything
 * is gated by the app_live_chat_intercom flag, and init() must run with the Application before the
 * Intercom client is used.
 */
package ng.jiji.app.managers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupMenu;

import com.livechatinc.inappchat.button.FloatingLiveChatButton;
import com.livechatinc.inappchat.button.FloatingLiveChatMenu;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import ng.jiji.app.IExternalDeeplinkOpener;
import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.URL;
import ng.jiji.app.config.Flags;
import ng.jiji.app.presentation.AppHint;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.utils.json.JSON;
import ng.jiji.views.animations.AnimUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveChatManager implements View.OnClickListener, View.OnLongClickListener {

    private static final String DEFAULT_INTERCOM_APP_KEY = "YOUR_INTERCOM_API_KEY";
    private static final String DEFAULT_INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";
    private static final String DEFAULT_WHATSUP_DEEPLINK = "whatsapp://send?phone=+10000000000";
    private static final String DEFAULT_WHATSUP_APPNAME = "WhatsApp";
    private static final String DEFAULT_FACEBOOK_DEEPLINK = "http://m.me/example";
    private static final String DEFAULT_FACEBOOK_APPNAME = "Facebook Messenger";
    /**
     * Package ids passed to the deeplink opener together with the facebook_button link.
     */
    private static final String[] FACEBOOK_APP_IDS = new String[] {
            "com.facebook.orca",   // Facebook Messenger for Android
            "com.facebook.katana", // Facebook for Android
            "com.example.facebook",
            "com.facebook.android"
    };
    /**
     * Intercom buttons are created only on API 21 (LOLLIPOP) and above.
     */
    private static final int INTERCOM_MIN_SDK = Build.VERSION_CODES.LOLLIPOP;
    /**
     * Only ever written as true; when the key is absent, chat is enabled.
     */
    private static final String PREF_LIVE_CHAT_DISABLED = "live_chat_disabled";

    private final Context appContext;
    private final IExternalDeeplinkOpener deeplinkOpener;
    private final FloatingLiveChatMenu liveChatMenu;

    /**
     * Hash of the chat list last used to build buttons; the buttons are rebuilt only when the
     * current list's hashCode differs from it.
     */
    private int chatsHash = 0;
    /**
     * Result of the last createChatButtons call; show() displays the menu only when this is true.
     */
    private boolean hasButtons = false;

    public LiveChatManager(Context appContext, IExternalDeeplinkOpener deeplinkOpener, FloatingLiveChatMenu liveChatMenu) {
        this.appContext = appContext;
        this.deeplinkOpener = deeplinkOpener;
        this.liveChatMenu = liveChatMenu;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.whatsup_button) {
            // Each deeplink button carries its config entry as the settings tag, set in
            // createChatButtons. The link and title fall back to the defaults above when the entry
            // lacks them.
            JSONObject prefs = (JSONObject) v.getTag(R.id.settings_tag);
            deeplinkOpener.openExternalDeeplink(
                    JSON.optString(prefs, Param.LINK, DEFAULT_WHATSUP_DEEPLINK),
                    JSON.optString(prefs, Param.TITLE, DEFAULT_WHATSUP_APPNAME),
                    null);
        } else if (id == R.id.facebook_button) {
            JSONObject prefs = (JSONObject) v.getTag(R.id.settings_tag);
            deeplinkOpener.openExternalDeeplink(
                    JSON.optString(prefs, Param.LINK, DEFAULT_FACEBOOK_DEEPLINK),
                    JSON.optString(prefs, Param.TITLE, DEFAULT_FACEBOOK_APPNAME),
                    FACEBOOK_APP_IDS);
        } else if (id == R.id.intercom_button) {
            openSupportLiveChat();
        }
    }

    /**
     * Registers the current profile with Intercom as an identified user, or as an unidentified
     * user when there is no profile. The registration includes the id, name, phone and a support
     * URL, plus the email only when it is confirmed. The messenger is then posted to the current
     * thread's looper, so it opens after registration has returned.
     */
    private void openSupportLiveChat() {
        Intercom intercom = Intercom.client();

        Profile profile = JijiApp.app().getProfileManager().getProfile();
        if(profile != null){
            Registration registration = Registration.create().withUserId(String.valueOf(profile.getUserId()));
            if(profile.getEmail() != null && profile.isEmailConfirmed())
                registration.withEmail(profile.getEmail());
            UserAttributes userAttributes = new UserAttributes.Builder()
                    .withName(profile.getFullUserName())
                    .withPhone(profile.getPhone())
                    .withCustomAttribute("url", URL.USER_SUPPORT_URL(profile.getUserId()))
                    .build();
            registration.withUserAttributes(userAttributes);
            intercom.registerIdentifiedUser(registration);
        }else {
            intercom.registerUnidentifiedUser();
        }
        new Handler().post(intercom::displayMessenger);
    }

    /**
     * Enabling removes the key instead of writing false, which matches the default read in
     * isUserEnabled.
     */
    private void setUserEnabled(boolean set) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = prefs.edit();
        if (set) {
            editor.remove(PREF_LIVE_CHAT_DISABLED);
        } else {
            editor.putBoolean(PREF_LIVE_CHAT_DISABLED, true);
        }
        editor.apply();
    }

    public boolean isUserEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        return !prefs.getBoolean(PREF_LIVE_CHAT_DISABLED, false);
    }

    public boolean isSupported() {
        return Flags.isActive("app_live_chat_intercom");
    }

    public void hide() {
        if (liveChatMenu.getVisibility() == View.GONE)
            return;
        liveChatMenu.setVisibility(View.GONE);
    }

    public void enableShowAndExpandMenu() {
        setUserEnabled(true);
        show();
        liveChatMenu.open(true);
    }

    /**
     * If the menu is already visible, this only collapses it (when chat is still allowed) and
     * returns. Otherwise it checks the flag and the user preference, rebuilds the buttons if the
     * list changed, and shows the menu only when at least one button exists.
     */
    public void show() {
        if (liveChatMenu.getVisibility() == View.VISIBLE) {
            if (isSupported() && isUserEnabled()) {
                liveChatMenu.close(true);
            }
            return;
        }
        if (!isSupported())
            return;
        if (!isUserEnabled())
            return;

        JSONArray chats = JijiApp.app().getConfigProvider().getPrefs().getSupportChats();
        // Rebuilds only on a changed hash, so repeated show() calls reuse the buttons already in
        // place.
        if (chats.hashCode() != chatsHash) {
            hasButtons = createChatButtons(chats);
            chatsHash = chats.hashCode();
        }
        if (hasButtons) {
            liveChatMenu.setOnMenuButtonLongClickListener(this);
            liveChatMenu.show();
            // After the demo animation, shows the support hint anchored on the menu's last child,
            // or on the menu itself when it has no children. This happens only if the host is not
            // finishing and the menu is still visible.
            liveChatMenu.animateDemo(new AnimUtils.Adapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    Context c = liveChatMenu.getContext();
                    if (c instanceof NavigateCallbacks) {
                        NavigateCallbacks callbacks = (NavigateCallbacks) c;
                        if (!callbacks.isFinishing() && liveChatMenu.getVisibility() == View.VISIBLE) {
                            View anchor = liveChatMenu.getChildCount() > 0
                                    ? liveChatMenu.getChildAt(liveChatMenu.getChildCount() - 1)
                                    : liveChatMenu;
                            callbacks.hintsPresenter().showHintIfNeeded(AppHint.PROFILE_SUPPORT, anchor);
                        }
                    }
                }
            });
            // Leaves the menu collapsed, without animation, after showing it.
            liveChatMenu.close(false);
        }
    }

    /**
     * Must be called with the Application before openSupportLiveChat calls Intercom.client().
     */
    public static void init(Application application) {
        Intercom.initialize(application, DEFAULT_INTERCOM_APP_KEY, DEFAULT_INTERCOM_APP_ID);
    }

    /**
     * Removes earlier chat buttons, iterating backwards so indexes stay valid while removing, but
     * keeps any other children. It then inflates one button per recognised type. Non-object
     * entries, unknown types and intercom below API 21 are skipped. Returns whether any button was
     * added; for example, a list with one whatsapp entry and one unknown entry gives one button
     * and true.
     */
    private boolean createChatButtons(JSONArray array) {
        for (int i = liveChatMenu.getChildCount() -1; i >=0; i--) {
            View v = liveChatMenu.getChildAt(i);
            if (v instanceof FloatingLiveChatButton) {
                liveChatMenu.removeViewAt(i);
            }
        }
        hasButtons = false;
        LayoutInflater inflater = LayoutInflater.from(appContext);
        for (int i = 0; i < array.length(); i++) {
            View button = null;
            JSONObject source = array.optJSONObject(i);
            if (source == null)
                continue;
            String type = JSON.optString(source, Param.TYPE, "");
            switch (type) {
                case "intercom":
                    if (Build.VERSION.SDK_INT >= INTERCOM_MIN_SDK) {
                        button = inflater.inflate(R.layout.block_live_chat_intercom_button, liveChatMenu, false);
                    }
                    break;
                case "whatsapp":
                    button = inflater.inflate(R.layout.block_live_chat_whatsapp_button, liveChatMenu, false);
                    break;
                case "facebook":
                    button = inflater.inflate(R.layout.block_live_chat_facebook_button, liveChatMenu, false);
                    break;
            }
            if (button != null) {
                button.setOnClickListener(this);
                // Stores the entry so onClick can read its link and title.
                button.setTag(R.id.settings_tag, source);
                liveChatMenu.addView(button);
                hasButtons = true;
            }
        }
        // Notifies the menu once after all additions, even when nothing was added.
        liveChatMenu.onButtonsChanged();
        return hasButtons;
    }

    /**
     * The open hide-chat popup, kept so that a new long press dismisses the previous one first.
     */
    private PopupMenu popupMenu;

    /**
     * Offers a single "Hide Live Chat" item and returns true so the long press is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (popupMenu != null) {
            try {
                popupMenu.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            popupMenu = null;
        }
        popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.getMenu().add(Menu.FIRST, com.livechatinc.inappchat.R.id.disable_live_chat, Menu.FIRST, "Hide Live Chat");
        popupMenu.setOnMenuItemClickListener(item -> {
            // Saves the choice, so show() keeps the menu hidden until enableShowAndExpandMenu
            // clears it.
            setUserEnabled(false);
            liveChatMenu.hide();
            return true;
        });
        popupMenu.show();
        return true;
    }

    public void onScrollStateChanged(boolean hide) {
        // Ignored while the menu is not visible.
        if (!liveChatMenu.isVisible())
            return;
        liveChatMenu.setOpaqueState(hide);
    }

    /**
     * Keys read from each support-chat config entry.
     */
    private static final class Param {
        static final String TYPE = "type";
        static final String TITLE = "title";
        static final String LINK = "link";
        static final String APP_ID = "android_app_id";
        static final String API_KEY = "android_api_key";
    }
}
