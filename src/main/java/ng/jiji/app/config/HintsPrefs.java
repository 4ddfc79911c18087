/*
 * Decides whether an in-app hint may be shown. It combines per-session counters held in memory
 * with a "shown" flag kept per hint in the "hints" prefs file. Device profile and user type are
 * loaded from prefs when the object is built and written back by their setters. Callers are
 * expected to call newSession at session start, newPage on each page, and setHintShown after
 * showing a hint, because shouldShowHint depends on the counters these update.
 */
package ng.jiji.app.config;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.app.JijiApp;
import ng.jiji.app.presentation.AppHint;
import ng.jiji.app.utils.Utils;

@Singleton
public class HintsPrefs extends BasePrefs {

	public boolean isOneTapLoginPerformed = false;

	public enum JijiDeviceProfile {
		OLD_DEVICE, NEW_DEVICE, UNKNOWN
	}

	public enum UserAppUsageType {
		BUYER,
		SELLER,
		BUYER_AND_SELLER,
		UNKNOWN;
	}

	/**
	 * Hints held back for the rest of the session because their paired hint was allowed first.
	 * newSession empties it.
	 */
	private final Set<AppHint> skipSessionHints = new HashSet<>();
	private int sessionShownHints = 0;

	/**
	 * With a value of 1, at least one newPage call must come after setHintShown before the next
	 * untriggered hint.
	 */
	private static final int PAGES_BETWEEN_HINTS = 1;
	private static final int SESSION_MAX_HINTS = 3;

	private int pagesFromPreviousHint = 0;

	private int topOnRenewPromoShowCount = 0;

	private boolean hintsTemporaryDisabled = false;

	/**
	 * Field initializers run after the super constructor, so the prefs are already open when these
	 * read them.
	 */
	private JijiDeviceProfile deviceProfile = getEnum("device_type", JijiDeviceProfile.values(), JijiDeviceProfile.UNKNOWN);
	private UserAppUsageType userType = getEnum("user_type", UserAppUsageType.values(), UserAppUsageType.UNKNOWN);


	@Inject
	HintsPrefs(Context cxt) {
		super(cxt, "hints");
	}

	/**
	 * Unlimited hints are always allowed while hints are enabled; other hints are limited
	 * per session, by user type and by pages since the previous hint, and are shown only once.
	 * @param hint Hint that app suggest to show
	 * @return True if hint is allowed to show. False otherwise.
	 */
	public boolean shouldShowHint(AppHint hint) {
		if (hintsTemporaryDisabled) return false;
		// Unlimited hints skip every later check, including old device, the session cap and the
		// shown flag.
		if (hint.isUnlimited()) return true;
		if (deviceProfile == JijiDeviceProfile.OLD_DEVICE) return false;
		if (sessionShownHints >= SESSION_MAX_HINTS) return false;
		if (!hint.isTriggered()) {
			// SELLER falls through to default, which only breaks. BUYER_AND_SELLER and UNKNOWN
			// accept every hint.
			switch (userType) {
				case BUYER: if (!hint.isForBuyer()) return false;
					break;
				case SELLER: if (!hint.isForSeller()) return false;
				default: break;
			}
		}
		if (!hint.isTriggered() && pagesFromPreviousHint < PAGES_BETWEEN_HINTS) return false;
		// For agents the session cap is filled, so later calls in the session return false
		// earlier, at the cap check.
		if (JijiApp.app().getProfileManager().isAgent()) {
			sessionShownHints = SESSION_MAX_HINTS;
			return false;
		}
		boolean hasAlreadyShownHint = getBoolean(hint.toString(), false);
		// Allowing one hint of a pair blocks its partner for the session. Example: allowing
		// LIST_SHOW_PHONE adds ADVERT_SHOW_PHONE to the skip set. The session count only grows in
		// setHintShown.
		if (!hasAlreadyShownHint) {
			if (skipSessionHints.contains(hint)) return false;

			switch (hint) {
				case LIST_SHOW_PHONE:
					skipSessionHints.add(AppHint.ADVERT_SHOW_PHONE);
					break;
				case ADVERT_SHOW_PHONE:
					skipSessionHints.add(AppHint.LIST_SHOW_PHONE);
					break;
				case HOME_SEARCH:
					skipSessionHints.add(AppHint.LIST_SEARCH);
					break;
				case LIST_SEARCH:
					skipSessionHints.add(AppHint.HOME_SEARCH);
					break;
				default:
					break;
			}
		}
		return !hasAlreadyShownHint;
	}

	/**
	 * Persists the shown flag, so shouldShowHint refuses this hint from then on unless it is
	 * unlimited.
	 */
	public void setHintShown(AppHint hint) {
		edit().putBoolean(hint.toString(), true).apply();
		sessionShownHints++;
		pagesFromPreviousHint = 0;
	}

	public void setDeviceProfile(JijiDeviceProfile deviceProfile) {
		this.deviceProfile = deviceProfile;
		setEnum("device_type", deviceProfile);
	}

	public void setUserType(UserAppUsageType userType) {
		this.userType = userType;
		setEnum("user_type", userType);
	}

	public void enableHints(boolean enableHints) {
		Utils.log("hints enabled: " + enableHints);
		hintsTemporaryDisabled = !enableHints;
	}

	/**
	 * Returns true for the first 5 calls in a session and false after that, until newSession
	 * resets the count.
	 */
	public boolean shouldShowTopPromoOnRenew() {
		if (topOnRenewPromoShowCount < 5) {
			topOnRenewPromoShowCount++;
			return true;
		}
		return false;
	}

	public void newSession() {
		sessionShownHints = 0;
		topOnRenewPromoShowCount = 0;
		skipSessionHints.clear();
		isOneTapLoginPerformed = false;
	}

	public void newPage() {
		pagesFromPreviousHint++;
	}

	public JijiDeviceProfile getDeviceProfile() {
		return deviceProfile;
	}

	public UserAppUsageType getUserType() {
		return userType;
	}

	public boolean userBuyerOrUnknown() {
		return userType == UserAppUsageType.BUYER || userType == UserAppUsageType.UNKNOWN;
	}

}
