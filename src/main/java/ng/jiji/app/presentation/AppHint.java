/*
 * Enumerates the app's in-app hints, each pairing a string resource with an int of bit flags that
 * the is* methods test by masking. HintsPageHelper reads isBottomBarHint to choose which bottom
 * offset applies when it checks whether a hint's target view is visible enough to show the hint.
 */
package ng.jiji.app.presentation;

import ng.jiji.app.R;

// type bit flags: 1 buyer, 2 seller, 4 secondary, 8 triggered
public enum AppHint {
	HOME_SEARCH(1, R.string.app_hint_home_screen),

	LIST_SHOW_PHONE(1, R.string.app_hint_list_show_phone),
	LIST_SAVE_SEARCH(8, R.string.app_hint_list_save_subscription),
	/**
	 * 5 is 1|4, so this hint is a secondary buyer hint: isForBuyer and isSecondary return true,
	 * while isForSeller and isTriggered return false.
	 */
	LIST_FILTERS(5, R.string.app_hint_list_filters),
	LIST_SORT_ORDER(5, R.string.app_hint_list_sort_price),
	LIST_SORT_TIME(5, R.string.app_hint_list_sort_time),
	LIST_SEARCH(5, R.string.app_hint_list_search),

	ADVERT_MAKE_OFFER(1, R.string.app_hint_advert_offer),
	ADVERT_SHOW_PHONE(1, R.string.app_hint_advert_show_phone),

	ADVERT_CALL_SELLER(8, R.string.app_hint_advert_call),
	ADVERT_APPLY(5, R.string.app_hint_advert_apply),

	ADVERT_CHAT(5, R.string.app_hint_advert_chat),
	ADVERT_READ_FEEDBACK(5, R.string.app_hint_advert_feedback),
	ADVERT_FAV(5, R.string.app_hint_advert_fav),
	ADVERT_SHARE(5, R.string.app_hint_advert_share),

	TAB_POST_AD(2, R.string.app_hint_tab_post_ad),
	TAB_MESSAGES(8, R.string.app_hint_tab_messages),
	TAB_FAV(8, R.string.app_hint_tab_fav),

	/**
	 * 6 is 2|4, which makes this hint a secondary seller hint.
	 */
	PROFILE_SUPPORT(6, R.string.app_hint_support_button),
	PROFILE_TOP_AD(2, R.string.app_hint_list_top_ad),
	PROFILE_RENEW_AD(6, R.string.app_hint_list_renew_ad),

	/**
	 * 3 is 1|2, so the chat hints with this value report true for both buyer and seller.
	 */
	CHAT_STICKERS(3, R.string.app_hint_chat_stickers),
	CHAT_CALL(3, R.string.app_hint_chat_call),
	CHAT_ATTACH(2, R.string.app_hint_chat_attach),
	CHAT_AUDIO(3, R.string.app_hint_chat_audio),

	PREMIUM_DOWNLOAD_INVOICE(2, R.string.app_hint_download_invoice),
	;

	private final int textResId;
	private final int type;

	AppHint(int type, int textResId) {
		this.type = type;
		this.textResId = textResId;
	}

	/**
	 * Decided by identity, not by a type bit.
	 */
	public boolean isUnlimited() {
		return this == PREMIUM_DOWNLOAD_INVOICE;
	}

	public boolean isForSeller() {
		return (type & 2) == 2;
	}

	public boolean isForBuyer() {
		return (type & 1) == 1;
	}

	public boolean isSecondary() {
		return (type & 4) == 4;
	}

	public boolean isTriggered() {
		return (type & 8) == 8;
	}

	public int getTextResId() {
		return textResId;
	}

	public int getType() {
		return type;
	}

	/**
	 * For these hints, HintsPageHelper passes a bottom offset of 0 to the visibility check instead
	 * of its configured minimum.
	 */
	public boolean isBottomBarHint() {
		switch (this) {
			case TAB_POST_AD:
			case TAB_MESSAGES:
			case TAB_FAV:
			case CHAT_STICKERS:
			case CHAT_ATTACH:
			case CHAT_AUDIO:
				return true;
		}
		return false;
	}
}
