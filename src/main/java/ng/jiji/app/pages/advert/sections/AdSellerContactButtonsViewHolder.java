package ng.jiji.app.pages.advert.sections;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.views.contact.ContactButton;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.ad.contact_buttons.AdButtonType;
import ng.jiji.views.cells.TypedViewHolder;

public class AdSellerContactButtonsViewHolder extends TypedViewHolder {
    static final int LAYOUT = R.layout.block_ad_contact_buttons;

    private final View.OnClickListener clickListener;

    private final ViewGroup parentView;
    private final List<ContactButton> buttonViews = new ArrayList<>();

    AdSellerContactButtonsViewHolder(
            @NonNull View itemView,
            @NonNull View.OnClickListener clickListener
    ) {
        super(itemView, LAYOUT);
        this.clickListener = clickListener;
        parentView = itemView.findViewById(R.id.contact_buttons_container);
    }

    /**
     * Acts only on the first button of that type and does nothing if there is none.
     */
    public void disableContactButton(final @NonNull AdButtonType type) {
        getContactButton(type).executeIfPresent(button -> {
            button.setEnabled(false);
            if (type == AdButtonType.CALL_ME_BACK) {
                button.setText(R.string.wait_for_call);
                button.setEnabled(false);
            }
        });
    }

    public void showPhoneNumber(@NonNull String phoneNumber) {
        getContactButton(AdButtonType.SHOW_PHONE).executeIfPresent(button -> button.setText(phoneNumber));
    }

    /**
     * Returns only the first match. An absent result means no button of that type was added.
     */
    public Optional<ContactButton> getContactButton(@NonNull AdButtonType type) {
        return Stream.of(buttonViews)
                .filter(button -> button.getAdButton().isType(type))
                .findFirst();
    }

    public Optional<ContactButton> updateContactButton(
            @NonNull AdButtonType type, Consumer<ContactButton> consumer
    ) {
        return Stream.of(buttonViews)
                .filter(button -> button.getAdButton().isType(type))
                .findFirst()
                .executeIfPresent(consumer);
    }

    /**
     * A null or empty list returns early, so the buttons already shown stay in place.
     */
    public void setContactButtons(@NonNull Context context, @Nullable List<AdButton> buttons) {
        if (buttons == null || buttons.isEmpty()) {
            return;
        }

        parentView.removeAllViews();
        buttonViews.clear();

        // Display density converts dp to pixels. For example, at density 2.0 the 16dp gap is 32px
        // and the 4dp elevation is 8px.
        final float m = context.getResources().getDisplayMetrics().density;
        boolean first = true;
        for (AdButton adButton : buttons) {
            ContactButton contactButton = new ContactButton(context);
            contactButton.setup(adButton, clickListener);
            // setElevation exists only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                contactButton.setElevation(4 * context.getResources().getDisplayMetrics().density);
            }
            // Zero width with weight 1 gives every button an equal share of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            // Only buttons after the first get the left gap, so the row has no leading margin.
            if (first) {
                first = false;
            } else {
                params.leftMargin = (int) (16 * m);
            }
            contactButton.setLayoutParams(params);
            // A disabled call-back button shows the waiting text instead of its own. Otherwise it
            // uses the button's text, or the type's default text when that is null.
            if (adButton.isType(AdButtonType.CALL_ME_BACK)) {
                if (adButton.getDisabled()) {
                    contactButton.setText(R.string.wait_for_call);
                    contactButton.setEnabled(false);
                } else {
                    contactButton.setText(adButton.getText() == null ? AdButtonType.CALL_ME_BACK.getText() : adButton.getText());
                    contactButton.setEnabled(true);
                }
            }
            contactButton.setAllCaps(true);
            buttonViews.add(contactButton);
            parentView.addView(contactButton);
        }
    }
}
