package ng.jiji.app.adapters.cells;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.managers.BaseContactButtonsManager;
import ng.jiji.app.managers.adcontacts.AdvertListContactsManager;
import ng.jiji.app.views.contact.ContactButton;
import ng.jiji.app.views.contact.ContactButtonBar;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.ad.contact_buttons.AdButtonType;

/**
 * a basic class to show listing of ads with buttons
 */
public abstract class BaseAdWithButtonsViewHolder extends BaseAdViewHolder {

    private ContactButtonBar buttonBar;

    BaseAdWithButtonsViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);

        this.buttonBar = (ContactButtonBar)itemView.findViewById(R.id.contact_seller_list_container);
        if (this.buttonBar != null) {
            this.buttonBar.setButtonOnClickListener(listener);
        }
    }

    @Override
    public void fillAd(final AdItem value) {
        super.fillAd(value);

        fillButtonBar(value);
    }

    private void fillButtonBar(AdItem value) {
        if (buttonBar != null) {
            List<AdButton> buttons = value.getContactButtons();
            // With no buttons from the item, the category defaults are used.
            if (buttons == null || buttons.isEmpty()) {
                buttons = getDefaultButtonTypes(value.getCategoryId());
            }

            // Buttons are changed in place, which includes the item's own list when it has one.
            for (int i = buttons.size() - 1; i >= 0; --i) {
                AdButton button = buttons.get(i);
                if (button.isType(AdButtonType.SHOW_PHONE)) {
                    // The phone button is disabled when the ad has no phone.
                    button.setDisabled(value.getUserPhone() == null || value.getUserPhone().isEmpty());
                }
                else if (button.isType(AdButtonType.CHAT)) {
                    if (value.isUserAd()) {
                        // my ad - can't chat
                        buttons.set(i, BaseContactButtonsManager.getDefaultTopAdButton());
                    }
                    else {
                        // Chat is disabled when the seller id is not positive.
                        button.setDisabled(value.getAdUserId() <= 0L);
                    }
                }
                else if (button.isType(AdButtonType.CALL_ME_BACK)) {
                    // Call-me-back is disabled once a callback was requested for this ad.
                    boolean callMeBack = JijiApp.app().getGlobalViewsTracker().isRequestedAdvertCallback(value.getId());
                    button.setDisabled(callMeBack);
                }
            }

            List<ContactButton> views = buttonBar.setButtonList(buttons);

            for (ContactButton view : views) {
                view.setTag(value);

                if (view.getAdButton().isType(AdButtonType.SHOW_PHONE)) {
                    final TextView textView = view.getTextView();
                    if (value.isUserAd()) {
                        String phone = value.getUserPhone();
                        // Only the first of comma-separated phones is shown, for example "111,222"
                        // shows "111".
                        if (phone != null && phone.contains(",")) {
                            phone = phone.substring(0, phone.indexOf(','));
                        }
                        textView.setTag(AdvertListContactsManager.TAG_ITEM_PHONE, phone);
                        textView.setText(phone);
                    }
                    else {
                        // Both tags are cleared so a recycled button does not keep the previous
                        // ad's phone.
                        textView.setTag(null);
                        textView.setTag(AdvertListContactsManager.TAG_ITEM_PHONE, null);
                    }
                }
                else if (view.getAdButton().isType(AdButtonType.TOP_AD)) {
                    TextView textView = view.getTextView();
                    int count = value.getTopsCount();
                    if (count > 1) {
                        // count + 1 is added as numbers before concatenation, so a count of 2
                        // shows "3X TOP".
                        textView.setText(count + 1 + "X TOP");
                    } else {
                        textView.setText("TOP Ad");
                    }
                }
            }

            buttonBar.setVisibility(View.VISIBLE);
        }
    }

    protected List<AdButton> getDefaultButtonTypes(int categoryId) {
        return BaseContactButtonsManager.getDefaultButtonTypesForAdsList(categoryId);
    }

    public View findContactButton(AdButtonType type) {
        return buttonBar != null ? buttonBar.findButton(type) : null;
    }
}
