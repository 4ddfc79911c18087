/*
 * Builds the About screen. On view creation it wires the page's tappable views to its own onClick
 * and shows a blocked-account message when the request carries a non-empty extra. It also shows
 * the update button when the configured latest version is above this build's, and prints the
 * version label. onClick routes each tap: mail to support (with a subject that also depends on
 * that extra), open the terms, privacy or safety page, open the store listing, or confirm and run
 * a full data restore. The restore runs in ClearTask, which shows a progress dialog, wipes files
 * off the main thread, then resets preferences, session state and social logins before restarting
 * the app.
 */
package ng.jiji.app.pages.info;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ng.jiji.app.JijiApp;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.config.AdPrefsNew;
import ng.jiji.app.fcm.UtilGCM;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.windows.SmallDialogs;
import ng.jiji.utils.images.FileCache;
import ng.jiji.utils.threads.Threads;
import ng.jiji.views.labels.HtmlTextView;

/**
 * Contains data about current application and its version, application
 * settings, etc.
 */
public class AboutPage extends BasePage implements View.OnClickListener {


	/**
	 * Default ctor.
	 */
	public AboutPage() {
		super();
		layout = R.layout.fragment_about;
	}


	@Override
	protected BarAppearance getBottomBarAppearance() {
		return BarAppearance.HIDDEN;
	}


	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {

		TextView txtEmailMessage = (TextView) rootView.findViewById(R.id.email_message);
		if (txtEmailMessage != null) {
			// A non-empty request extra marks the blocked-account case, and null and empty extras
			// both count as not blocked; the same test in onClick picks the email subject, so the
			// two checks must stay in step.
			if ((request.getExtra() != null) && (!request.getExtra().isEmpty())) {
				txtEmailMessage.setVisibility(View.VISIBLE);
				txtEmailMessage.setText(R.string.user_blocked_message);
			} else {
				txtEmailMessage.setVisibility(View.GONE);
			}
		}

		// Each view is wired in its own try block, so a view missing from the layout (findViewById
		// returns null, and the call then throws) is logged and skips only that view's setup.
		try {
			rootView.findViewById(R.id.logo).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			rootView.findViewById(R.id.back).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			HtmlTextView lblContactUs = (HtmlTextView) rootView.findViewById(R.id.contact);
			// The format placeholder receives the support email from the config prefs; the same
			// address is the mailto target and chooser title in onClick.
			lblContactUs.setText(String.format(getString(R.string.contact_us_support_jiji_ng),
					JijiApp.app().getConfigProvider().getPrefs().getSupportEmail()));
			lblContactUs.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			rootView.findViewById(R.id.clear).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			rootView.findViewById(R.id.terms).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			rootView.findViewById(R.id.privacy).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			rootView.findViewById(R.id.safety_tips).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			View btnUpdate = rootView.findViewById(R.id.upd_avail);
			btnUpdate.setOnClickListener(this);

			// version code of this build
			int version = 482;
			int latest = JijiApp.app().getConfigProvider().getPrefs()
					.getLatestAvailableAppVersion();

			// Example: with a latest available version of 490 the button becomes visible; at 482
			// or below it keeps whatever visibility the layout gives it.
			if (version < latest) {
				btnUpdate.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			TextView version = (TextView) rootView.findViewById(R.id.version);
			// The label is built from a literal version string, which also appears in both email
			// subjects in onClick.
			version.setText(String.format("Version: %s", "4.5.6.0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void showRegistrationId(View view) {
		try {
			((TextView) view).setText(UtilGCM.getRegistrationId(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Any id not matched below, including the back view wired in onViewCreated, is passed on to
	 * the base page's onClick.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.logo) {
			animateLogo(v);

		} else if (id == R.id.contact) {
			// Uri.fromParts builds a mailto URI for the support address, and wrapping the intent
			// in a chooser lets the user pick the mail app.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
					JijiApp.app().getConfigProvider().getPrefs().getSupportEmail(), null));

			if ((request.getExtra() != null) && (!request.getExtra().isEmpty())) {
				intent.putExtra(Intent.EXTRA_SUBJECT,
						"Jiji app v.4.5.6.0. Blocked account");
				intent = Intent.createChooser(intent,
						String.format("Send email (%s)", JijiApp.app().getConfigProvider()
								.getPrefs().getSupportEmail()));
				startActivity(intent);
			} else {
				intent.putExtra(Intent.EXTRA_SUBJECT,
						"Jiji app v.4.5.6.0 feedback");
				intent = Intent.createChooser(intent,
						String.format("Send email (%s)", JijiApp.app().getConfigProvider()
								.getPrefs().getSupportEmail()));
				startActivity(intent);
			}

			// Device data is tracked on a new thread after the chooser starts, so the tap does not
			// wait for it; a failure to start that thread is only logged.
			try {
				Threads.runOnNewThread(() ->
						JijiApp.app().getAnalyticsManager().trackDeviceData(true));

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (id == R.id.terms) {
			open(RequestBuilder.makeEULA());

		} else if (id == R.id.privacy) {
			open(RequestBuilder.makePrivacyPolicy());

		} else if (id == R.id.safety_tips) {
			open(RequestBuilder.makeSafety());

		} else if (id == R.id.upd_avail) {
			// If no app can open the store link, startActivity throws; the catch then shows a
			// short message and opens the web version of the link instead.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.rate_link)));
				startActivity(intent);
			} catch (Exception e) {
				showInstantMessage(1000, R.string.market_not_present);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.rate_link_web)));
				startActivity(intent);
			}

		} else if (id == R.id.clear) {
			// callbacks is cast to Context for the dialog, so the navigation host must be a
			// Context; clearData runs only from the confirming button.
			SmallDialogs.confirm((Context) callbacks,
					"Restore App",
					"This will clear <b>ALL</b> cached data (may take up to 1 min). Once " +
					"restoration is finished you'll need to sign in to your account again. " +
					"Continue?",
					"Yes, restore App.",
					(dialog, which) -> {
						clearData();
					});

		} else {
			super.onClick(v);
		}
	}


	private void animateLogo(View logo) {

		// A repeat count of 5 with REVERSE plays the 20 ms animation six times in alternating
		// directions, about 120 ms in all.
		Animation marquee = AnimationUtils.loadAnimation(getContext(), R.anim.logo_anim);
		marquee.setInterpolator(new LinearInterpolator());
		marquee.setRepeatCount(5);
		marquee.setDuration(20L);
		marquee.setRepeatMode(Animation.REVERSE);
		logo.startAnimation(marquee);

		System.gc();
	}


	/**
	 * Clears all app data.
	 */
	void clearData() {
		// ClearTask holds callbacks only through a weak reference, so the running task does not
		// keep the host alive while files are wiped.
		new ClearTask(callbacks).execute();
	}


	@Override
	public String getPageName() {
		return "About";
	}


	@Override
	protected CharSequence getTitle() {
		return "";
	}


	@Override
	public int getTopBarLayout() {
		return 0;
	}


	/**
	 * Task to clear app data.
	 */
	private static class ClearTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Link to the parent view.
		 */
		private WeakReference<NavigateCallbacks> callbacksRef;
		/**
		 * Set in onPreExecute and dismissed in onPostExecute; it stays null if showing the dialog
		 * failed, and the dismiss call's exception is then caught.
		 */
		private Dialog dlg;


		ClearTask(NavigateCallbacks callbacksRef) {
			this.callbacksRef = new WeakReference<>(callbacksRef);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// show wait window
				dlg = callbacksRef.get().progressShow(R.string.restoring_app);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs on the background thread; if the callbacks were already collected, get()
				// returns null, the exception is logged and the file restore is skipped, but
				// onPostExecute still runs.
				FileCache.restoreApp(
						callbacksRef.get().getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			try {
				dlg.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (callbacksRef != null) {
				NavigateCallbacks callbacks = callbacksRef.get();
				if (callbacks != null) {
					SharedPreferences prefs = callbacks.getSharedPreferences();
					// The value under "jiji_id_v2" is read before clear() and written back
					// afterwards, so it is the one preference that survives the restore; an empty
					// value is not written back.
					String oldID = prefs.getString("jiji_id_v2", "");
					SharedPreferences.Editor editor = prefs.edit().clear();
					if (!oldID.isEmpty()) {
						editor.putString("jiji_id_v2", oldID);
					}
					// apply() commits the clear and the kept id together, asynchronously.
					editor.apply();

					// reset the profile details
					JijiApp.app().getProfileManager().clearProfile();
					// clear saved cookies
					JijiApp.app().getCookieStore().clearCookies();
					// reset cached Device-ID
					JijiApp.app().getDeviceIDProvider().clearCache();
					// clear favorites cache
					JijiApp.app().getFavoritesCache().clear();
					// clear ad preferences
					AdPrefsNew.clear(JijiApp.app());

					// The logouts and the restart have separate try blocks, so a failed logout
					// still lets the app restart.
					try {
						callbacks.getSocialNetworks().logoutFB();
						callbacks.getSocialNetworks().logoutGPlus();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						callbacks.restartApp();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
