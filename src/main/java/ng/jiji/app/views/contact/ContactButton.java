/*
 * Renders one contact action for an ad as a frame holding an icon and a label, styled by the
 * button's type. Every constructor inflates the child views first; if XML attributes give a button
 * type, styling runs at once, otherwise callers pass an AdButton and click listener to the public
 * setup. Styling maps the type through private lookups to text colour, icon, background drawable
 * and the ids of both label and frame. setButton only swaps the stored AdButton and reports
 * whether the type changed, leaving any restyling to the caller, while the remaining setters
 * adjust the label directly.
 */
package ng.jiji.app.views.contact;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.ad.contact_buttons.AdButtonType;

/**
 * Special view for contact buttons. Should be used in {@link ContactButtonBar} to let it position them inside.
 */
public class ContactButton extends FrameLayout {

    // used to paint background depending on type
    private static final int BACKGROUND_GREEN = R.drawable.green_rounded_ripple;
    private static final int BACKGROUND_BORDERED_GREEN = R.drawable.green_bordered_ripple;
    private static final int BACKGROUND_BLUE = R.drawable.green_bordered_ripple;

    // used to choose icon depending on type
    private static final int ICON_PHONE_WHITE = R.drawable.ic_call_w;
    private static final int ICON_MESSAGE_WHITE = R.drawable.message_white;
    private static final int ICON_APPLY = R.drawable.ic_apply;
    private static final int ICON_MESSAGE_GREEN = R.drawable.ic_msg;

    // used to update view id depending on type
    private static final int PHONE_TEXT_ID = R.id.phone_number;
    private static final int MESSAGE_TEXT_ID = R.id.advert_msg_btn;

    // used to update button layout id depending on type
    private static final int PHONE_LAYOUT_ID = R.id.advert_call;
    private static final int MESSAGE_LAYOUT_ID = R.id.advert_msg;

    private ImageView icon;
    private TextView text;
    /**
     * Last button applied through setup or setButton; stays null until one of them runs.
     */
    private AdButton adButton;

    public ContactButton(Context context) {
        super(context);
        init(context, null);
    }

    public ContactButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ContactButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inflating into this frame must come before the lookups and any styling, because setup
     * dereferences the icon and text fields.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_contact_button, this);
        icon = (ImageView) findViewById(R.id.button_contact_icon);
        text = (TextView) findViewById(R.id.button_contact_text);

        if (attrs != null) {
            // obtain type of button if present in attributes and configure appearance
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContactButton);
            try {
                // TypedArray.getInt yields -1 when the attribute is absent; styling runs only if
                // the enum lookup then returns a non-null type.
                final AdButtonType type = AdButtonType.valueOf(typedArray.getInt(R.styleable.ContactButton_buttonType, -1));
                if (type != null) {
                    setup(new AdButton(type));
                }
            } finally {
                // Recycled in finally so the styled attributes are released even if the lookup or
                // styling throws.
                typedArray.recycle();
            }
        }
    }

    /**
     * Each call overwrites the label text, colour, icon, background and both ids, so calling it
     * again with another type fully restyles the view.
     */
    private void setup(AdButton adButton) {
        this.adButton = adButton;
        text.setText(adButton.getText());
        // update style
        text.setId(getTextId(adButton));
        text.setTextColor(getTextColor(adButton));
        final int icon = getIconRes(adButton);
        // A resource of 0 means the type has no icon, so the image is removed from layout instead
        // of showing an empty slot.
        if (icon == 0) {
            this.icon.setVisibility(View.GONE);
        } else {
            this.icon.setVisibility(View.VISIBLE);
            this.icon.setImageResource(icon);
        }
        setBackgroundResource(getBackgroundRes(adButton));
        // The frame's id also follows the type; only SHOW_PHONE receives the phone layout id.
        setId(getLayoutId(adButton));
    }

    public void setup(AdButton adButton, OnClickListener listener) {
        setup(adButton);
        setOnClickListener(listener);
    }

    /**
     * With withExpand the icon goes in the separate ImageView and any drawable beside the text is
     * cleared; without it the ImageView is hidden and the icon is drawn left of the text as a
     * compound drawable, where 0 draws none.
     */
    public void setIcon(int iconResId, boolean withExpand) {
        if (withExpand) {
            text.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            if (iconResId == 0) {
                icon.setVisibility(GONE);
            } else {
                icon.setVisibility(VISIBLE);
                icon.setImageResource(iconResId);
            }
        } else {
            icon.setVisibility(GONE);
            text.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passed to the label too so its own enabled state, and any colour list keyed on it,
        // follows the button.
        text.setEnabled(enabled);
    }

    private int getTextColor(AdButton adButton) {
        // MAKE_OFFER, CHAT, APPLY and LOGIN_TO_APPLY get green text; every other type, including
        // SHOW_PHONE, gets white.
        if (adButton.isType(AdButtonType.MAKE_OFFER) || adButton.isType(AdButtonType.CHAT) ||
                adButton.isType(AdButtonType.APPLY) || adButton.isType(AdButtonType.LOGIN_TO_APPLY)) {
            return ContextCompat.getColor(getContext(), R.color.green);
        } else {
            return ContextCompat.getColor(getContext(), R.color.white);
        }
    }

    private int getBackgroundRes(AdButton adButton) {
        if (adButton.isType(AdButtonType.APPLY) || adButton.isType(AdButtonType.LOGIN_TO_APPLY)) {
            return BACKGROUND_BLUE;
        } else if (adButton.isType(AdButtonType.MAKE_OFFER) || adButton.isType(AdButtonType.CHAT)) {
            return BACKGROUND_BORDERED_GREEN;
        } else {
            return BACKGROUND_GREEN;
        }
    }

    /**
     * MAKE_OFFER and CHAT share the same green message icon; types not listed return 0, which
     * setup treats as no icon.
     */
    private int getIconRes(AdButton adButton) {
        if (adButton.isType(AdButtonType.SHOW_PHONE)) {
            return ICON_PHONE_WHITE;
        } else if (adButton.isType(AdButtonType.APPLY) || adButton.isType(AdButtonType.LOGIN_TO_APPLY)) {
            return ICON_APPLY;
        } else if (adButton.isType(AdButtonType.MAKE_OFFER)) {
            return ICON_MESSAGE_GREEN;
        } else if (adButton.isType(AdButtonType.CHAT)) {
            return ICON_MESSAGE_GREEN;
        } else {
            return 0;
        }
    }

    /**
     * CALL_ME_BACK shares the phone text id with SHOW_PHONE, yet getLayoutId gives it the message
     * layout id, so the two ids can come from different groups.
     */
    private int getTextId(AdButton adButton) {
        if (adButton.isType(AdButtonType.SHOW_PHONE) || adButton.isType(AdButtonType.CALL_ME_BACK)) {
            return PHONE_TEXT_ID;
        } else {
            return MESSAGE_TEXT_ID;
        }
    }

    private int getLayoutId(AdButton adButton) {
        if (adButton.isType(AdButtonType.SHOW_PHONE)) {
            return PHONE_LAYOUT_ID;
        } else {
            return MESSAGE_LAYOUT_ID;
        }
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setTextColor(ColorStateList colors) {
        text.setTextColor(colors);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setTextPixelSize(float textSize) {
        // Size is taken in raw pixels, not scaled units, so the caller must supply an already
        // converted value.
        this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setText(int textId) {
        this.text.setText(textId);
    }

    public AdButton getAdButton() {
        return adButton;
    }

    public TextView getTextView() {
        return text;
    }

    public void setTextViewId(int maybeDefaultTextId) {
        text.setId(maybeDefaultTextId);
    }

    /**
     * Updates AdButton object associated with this class. Also indicates if something is changed (appearance can be really different)
     * @param button AdButton
     * @return true if some style properties should be updated
     */
    public boolean setButton(AdButton button) {
        // Both sides tolerate null so the stored button can be cleared or set for the first time.
        AdButtonType oldType = adButton == null ? null : adButton.getType();
        AdButtonType newType = button == null ? null : button.getType();
        adButton = button;
        // Example: old CHAT, new CHAT returns false; old null, new CHAT returns true; a null new
        // button always returns true, since there is no type to compare.
        return newType == null || !newType.equals(oldType);
    }

    public void setTextBold(boolean bold) {
        // A null typeface keeps the label's default family and applies only the bold or normal
        // style.
        text.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setAllCaps(boolean allCaps) {
        text.setAllCaps(allCaps);
    }
}
