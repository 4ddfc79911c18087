/*
 * Shows the login choice screen and sends each tap to Google, Facebook, e-mail login, registration
 * or the privacy policy, logging an analytics event first. Every route except the policy carries
 * the redirect request taken from the page's extra data, so the user can land there after signing
 * in. Clicks it does not handle, such as the more button, fall through to the base class, which
 * opens its popup menu.
 */
package ng.jiji.app.pages.auth;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.views.bars.BarAppearance;

public class AuthorizationListPage extends BaseAuthPage implements View.OnClickListener {

	public AuthorizationListPage() {
		layout = R.layout.fragment_authorization_list;
	}
	
	@Override
	protected String getPreferredAuthType() {
		// Reports "login" once the stored login_once flag is set and "red" otherwise; the base
		// class reads this once in onViewCreated and attaches it to every logged event.
		return Prefs.settings(callbacks.getApplicationContext()).getBoolean("login_once", false)
				? "login" : "red";
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		logEvent("login_screen");

		view.findViewById(R.id.gplus_login).setOnClickListener(this);
		view.findViewById(R.id.fb_login).setOnClickListener(this);
		view.findViewById(R.id.email_login).setOnClickListener(this);
		view.findViewById(R.id.sign_up).setOnClickListener(this);
		view.findViewById(R.id.more).setOnClickListener(this);
		view.findViewById(R.id.privacy_policy).setOnClickListener(this);

		// When the bottom bar is hidden the background image's bottom margin is cleared. The cast
		// throws if the parent's layout params are not margin params; that is caught and printed
		// so the page still opens.
		View bg_image = view.findViewById(R.id.bg_image);
		if (getBottomBarAppearance() == BarAppearance.HIDDEN) {
			try {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bg_image.getLayoutParams();
				lp.bottomMargin = 0;
				bg_image.setLayoutParams(lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// --- buttons events ---
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gplus_login) {
			logEvent("login_screen_success_google");
			callbacks.getSocialNetworks().loginGPlus(getRedirectRequest());
		} else if (id == R.id.fb_login) {
			logEvent("login_screen_success_fb");
			// Unlike Google login, which takes the redirect request directly, Facebook login gets
			// it wrapped in a router callback built from that request.
			callbacks.getSocialNetworks().loginFB(
					callbacks.getRouter().getPageRedirectApiCallback(getRedirectRequest()), false);
		} else if (id == R.id.email_login) {
			logEvent("login_screen_open_login");
			open(RequestBuilder.makeEmailAuthorization(getRedirectRequest()));
		} else if (id == R.id.sign_up) {
			logEvent("login_screen_open_reg");
			open(RequestBuilder.makeRegister(getRedirectRequest()));
		} else if (id ==R.id.privacy_policy) {
			logEvent("login_screen_policy");
			open(RequestBuilder.makePrivacyPolicy());
		} else {
			super.onClick(v);
		}
	}

	// --- Service ---

	@Override
	public int getTopBarLayout() {
		// Returns 0 in place of the base class's menu layout for this screen.
		return 0;
	}

	@Override
	public String getPageName() { return "Login"; }

	@Override
	protected CharSequence getTitle() {
		return "Login";
	}

}
