package ng.jiji.app.views.contact;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.ad.contact_buttons.AdButtonType;

/**
 * Linear layout container for {@link ContactButton} items. Adds dividers when needed and updates button appearance.
 * Should be used to group contact buttons together and unify them.
 */
public class ContactButtonBar extends LinearLayout {

    private static final int DEFAULT_BUTTON_COUNT_LIMIT = 2;

    public static enum ButtonStyle {
        ROUNDED(0),
        UNDERLINED(1),
        BORDERED_AND_ROUNDED(2),
        DISCOUNT_ROUNDED(3);

        /**
         * Maps an XML attribute value to a style. Returns null for unknown values, including the
         * -1 read when the attribute is absent; init then falls back to UNDERLINED.
         */
        static ButtonStyle valueOf(int value) {
            for (ButtonStyle buttonStyle : ButtonStyle.values()) {
                if (buttonStyle.attrValueId == value) {
                    return buttonStyle;
                }
            }
            return null;
        }

        private final int attrValueId;

        ButtonStyle(int attrValueId) {
            this.attrValueId = attrValueId;
        }

        public boolean isTextBold(int pos, AdButton button) {
            return this == BORDERED_AND_ROUNDED;
        }

        /**
         * Returns a color resource id, not a color value. The caller resolves it with
         * getColorStateList.
         */
        public int getTextColor(int pos, AdButton button) {
            switch (this) {

                // In the discount style, CHAT and SHOW_PHONE get their own colors. Every other
                // type falls through and is shown green, like the bordered style.
                case DISCOUNT_ROUNDED:
                    if (button.isType(AdButtonType.CHAT)) {
                        return R.color.text;
                    } else if (button.isType(AdButtonType.SHOW_PHONE)) {
                        return R.color.white;
                    }
                    // else fallthrough
                case BORDERED_AND_ROUNDED:
                    return R.color.green;

                default:
                    return R.color.text_disabled_sel;
            }
        }

        public int getTextSizeResource(int pos, AdButton button) {
            switch (this) {
                case DISCOUNT_ROUNDED:
                    return R.dimen.text8;
                default:
                    return R.dimen.text4;
            }
        }

        public boolean getIconTextAligned(int pos, AdButton button) {
            return false;
        }

        /**
         * Unlisted types return 0, which is View.NO_ID.
         */
        public int getTextViewId(int pos, AdButton button) {
            switch (button.getType()) {
                case CHAT: case SHOW_SIMILAR:
                    return R.id.advert_msg_btn;
                case CALL_ME_BACK: case SHOW_PHONE:
                    return R.id.phone_number;
                case APPLY:
                    return R.id.advert_view_text;
                case VIEW_JOB_DETAILS:
                    return R.id.advert_apply_text;
                case TOP_AD:
                    return R.id.topad_text;
            }
            return 0;
        }

        /**
         * The bordered and discount styles never show an icon. The other styles show one only for
         * CHAT and SHOW_PHONE.
         */
        public int getIcon(int pos, AdButton button) {
            switch (this) {
                case BORDERED_AND_ROUNDED: case DISCOUNT_ROUNDED: break;
                default:
                    if (button.isType(AdButtonType.CHAT)) {
                        return R.drawable.send_msg;
                    } else if (button.isType(AdButtonType.SHOW_PHONE)) {
                        return R.drawable.item_phone;
                    }
            }
            return 0;
        }

        public int getBackgroundResource(int pos, AdButton button) {
            switch (this) {
                case BORDERED_AND_ROUNDED:
                    // Only the first button gets the bordered background; the rest are filled.
                    return pos == 0 ? R.drawable.green_bordered_ripple : R.drawable.green_rounded_ripple;

                case DISCOUNT_ROUNDED:
                    if (button.isType(AdButtonType.CHAT)) {
                        return R.drawable.green_rounded_discount_chat;
                    } else if (button.isType(AdButtonType.SHOW_PHONE)) {
                        return R.drawable.green_rounded_discount_call;
                    }
                    return R.drawable.green_underlined_bg;
                default:
                    if (button.isType(AdButtonType.APPLY)
                            || button.isType(AdButtonType.CHAT)
                            || button.isType(AdButtonType.SHOW_SIMILAR)) {
                        return R.drawable.blue_underlined_bg;
                    } else if (button.isType(AdButtonType.TOP_AD)) {
                        return R.drawable.red_underlined_bg;
                    }

                    return R.drawable.green_underlined_bg;

            }
        }

        public int getViewId(int pos, AdButton button) {
            switch (button.getType()) {
                case VIEW_JOB_DETAILS:
                    return R.id.advert_view;
                case APPLY:
                    return R.id.advert_apply;
                case SHOW_PHONE:
                    return R.id.advert_call;
                case CALL_ME_BACK:
                    return R.id.advert_call_back;
                case CHAT:
                    return R.id.advert_msg;
                case SHOW_SIMILAR:
                    return R.id.advert_similars;
                case TOP_AD:
                    return R.id.topad;
            }
            return 0;
        }

        public boolean isUpperCased() {
            return this == BORDERED_AND_ROUNDED;
        }

        public boolean shouldAddDividerBetweenButtons() {
            return this == UNDERLINED;
        }

        /**
         * Only BORDERED_AND_ROUNDED changes the params. Other styles keep the equal-weight params
         * built in createEmptyButtonView.
         */
        public void updateLayoutParams(int pos, LinearLayout.LayoutParams params, Resources resources) {
            switch (this) {
                case BORDERED_AND_ROUNDED: {
                    // on narrow screens the first button gets a fixed width
                    boolean isBigScreen = resources.getBoolean(R.bool.width_above_480);
                    // update width for second and third buttons and for all buttons if screen is wide
                    if (isBigScreen) {
                        params.width = 0;
                        params.weight = 1;
                    } else {
                        if (pos == 0) {
                            // The first button gets a fixed width. For example, a 48px item height
                            // minus 8px spacing gives a 40px button, and the remaining buttons
                            // share the rest of the width.
                            params.width = resources.getDimensionPixelSize(R.dimen.ad_item_height)
                                    - resources.getDimensionPixelSize(R.dimen.contact_buttons_spacing);
                            params.weight = 0;
                        } else {
                            params.width = 0;
                            params.weight = 1;
                        }
                    }
                    // left margin should be only for second and third buttons to make space between them
                    params.leftMargin = pos == 0 ? 0 : resources.getDimensionPixelSize(R.dimen.contact_buttons_spacing);
                }
            }
        }
    }


    private final List<ContactButton> buttonViews = new ArrayList<>();
    private ButtonStyle buttonStyle;
    private int maxButtonCount;
    private OnClickListener listener;
    private int buttonsTopMargin, buttonsBottomMargin;

    public ContactButtonBar(Context context) {
        super(context);
        init(context, null);
    }

    public ContactButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ContactButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // read XML attributes to setup button appearance
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContactButtonBar);
            try {
                this.buttonStyle = ButtonStyle.valueOf(typedArray.getInt(R.styleable.ContactButtonBar_button_style, -1));
                this.maxButtonCount = typedArray.getInt(R.styleable.ContactButtonBar_max_buttons, DEFAULT_BUTTON_COUNT_LIMIT);
                this.buttonsTopMargin = typedArray.getDimensionPixelSize(R.styleable.ContactButtonBar_buttons_top_margin, 0);
                this.buttonsBottomMargin = typedArray.getDimensionPixelSize(R.styleable.ContactButtonBar_buttons_bottom_margin, 0);
            } finally {
                typedArray.recycle();
            }
        } else {
            this.maxButtonCount = DEFAULT_BUTTON_COUNT_LIMIT;
            this.buttonsTopMargin = this.buttonsBottomMargin = 0;
        }
        // always horizontal orientation
        setOrientation(HORIZONTAL);

        // default style
        if (buttonStyle == null) {
            buttonStyle = ButtonStyle.UNDERLINED;
        }
    }

    /**
     * Adds view to layout. If it's a new contact button - adds divider between buttons
     * @param child View to add
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The divider is added before the button, so it lands between the previous button and the
        // new one. The divider's own addView passes through here too, but it is not a
        // ContactButton, so no further divider is added.
        if (child instanceof ContactButton) {
            addDividerIfNeeded();
        }
        super.addView(child, index, params);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof ContactButton) {
            // Buttons are tracked in the order they are added, including those inflated from XML.
            // The index in this list is the position used by setButtonList.
            buttonViews.add((ContactButton) child);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof ContactButton) {
            buttonViews.remove(child);
        }
    }

    /**
     * The listener is kept so buttons created later by createEmptyButtonView get it too.
     */
    public void setButtonOnClickListener(OnClickListener onClickListener) {
        this.listener = onClickListener;
        for (ContactButton buttonView : buttonViews) {
            buttonView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Updates button list and positions it properly
     * @param list List of {@link AdButton}
     * @return {@link ContactButton} list with ALL created buttons
     */
    public List<ContactButton> setButtonList(List<AdButton> list) {
        // how many buttons should be shown
        int numberOfButtonsToDisplay = maxButtonCount > 0 ? Math.min(maxButtonCount, list.size()) : list.size();
        int oldButtonsCount = buttonViews.size();
        int totalButtonCount = Math.max(numberOfButtonsToDisplay, oldButtonsCount);
        int pos = 0;
        for (pos = 0; pos < totalButtonCount; pos++) {
            ContactButton contactButton;
            // need to create new view if the current number of views is too low
            if (pos >= oldButtonsCount) {
                // The new view is appended to buttonViews through onViewAdded, so its index equals
                // pos.
                contactButton = createEmptyButtonView();
            }
            // hide redundant views
            else if (pos >= numberOfButtonsToDisplay) {
                // Extra views are hidden rather than removed so they can be reused by a later
                // call.
                buttonViews.get(pos).setVisibility(GONE);
                continue;
            }
            // get existing view
            else {
                contactButton = buttonViews.get(pos);
                contactButton.setVisibility(VISIBLE);
            }
            // may update button style appearance
            final AdButton button = list.get(pos);
            // The style is reapplied only when the type changed. A reused view of the same type
            // keeps its style, but its enabled state and text are always refreshed.
            if (contactButton.setButton(button)) {
                contactButton.setTextColor(getResources().getColorStateList(buttonStyle.getTextColor(pos, button)));
                contactButton.setTextPixelSize(getResources().getDimensionPixelSize(buttonStyle.getTextSizeResource(pos, button)));
                contactButton.setTextViewId(buttonStyle.getTextViewId(pos, button));
                contactButton.setIcon(buttonStyle.getIcon(pos, button), buttonStyle.getIconTextAligned(pos, button));
                contactButton.setBackgroundResource(buttonStyle.getBackgroundResource(pos, button));
                contactButton.setId(buttonStyle.getViewId(pos, button));
                contactButton.setTextBold(buttonStyle.isTextBold(pos, button));
            }
            contactButton.setEnabled(!button.getDisabled());

            // update lastly in case text or icon changed
            contactButton.setText(getButtonTextOrDefault(button));
        }
        // The result includes hidden views beyond the display count. It is a view of the internal
        // list, not a copy.
        return buttonViews.subList(0, totalButtonCount);

    }

    /**
     * Button text has a lot of cases: default based on button type, specific support for button types or newer API.
     * Can be uppercase, too.
     * @param button AdButton
     * @return Button text
     */
    private String getButtonTextOrDefault(AdButton button) {
        String resultText = null;
        // A disabled CALL_ME_BACK button always shows the waiting text, ignoring its own text.
        if (button.isType(AdButtonType.CALL_ME_BACK)
                && button.getDisabled()) {
            resultText = getResources().getString(R.string.wait_for_call);
        } else if (button.getText() == null) {
            // The default text comes from the button's own type. The result stays null if no type
            // matches.
            for (AdButtonType type : AdButtonType.values()) {
                if (button.isType(type)) {
                    resultText = type.getText();
                    break;
                }
            }
        } else {
            resultText = button.getText();
        }

        // Text is uppercased only in the bordered style, using the default locale. A null text is
        // passed through unchanged.
        return resultText == null || !buttonStyle.isUpperCased() ? resultText : resultText.toUpperCase();
    }

    private ContactButton createEmptyButtonView() {
        ContactButton contactButton = new ContactButton(getContext());
        contactButton.setOnClickListener(listener);

        // A width of 0 with weight 1 gives each button an equal share of the row, unless the style
        // overrides it below.
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.topMargin = buttonsTopMargin;
        params.bottomMargin = buttonsBottomMargin;

        // The count is taken before this view is added, so it equals the view's position in the
        // bar.
        int buttonCountSoFar = buttonViews.size();
        buttonStyle.updateLayoutParams(buttonCountSoFar, params, getResources());

        contactButton.setLayoutParams(params);
        addView(contactButton);
        return contactButton;
    }

    private void addDividerIfNeeded() {
        // A divider is added only in the underlined style and only after an existing button. This
        // avoids a leading divider and two dividers in a row.
        if (buttonStyle.shouldAddDividerBetweenButtons() && getChildCount() > 0) {
            View lastChild = getChildAt(getChildCount() - 1);
            if (lastChild instanceof ContactButton) {
                View divider = new View(getContext());
                divider.setBackgroundColor(getResources().getColor(R.color.contact_buttons_line));
                // The divider is one density unit wide, i.e. about 1dp. For example, a density of
                // 2.0 gives 2px; the int cast truncates 1.5 down to 1px.
                divider.setLayoutParams(new LayoutParams((int) getResources().getDisplayMetrics().density, ViewGroup.LayoutParams.MATCH_PARENT));
                addView(divider);
            }
        }
    }

    public ContactButton findButton(AdButtonType type) {
        for (ContactButton contactButton : buttonViews){
            // Returns the first button of that type in bar order, or null if none matches.
            if (contactButton.getAdButton().isType(type)){
                return contactButton;
            }
        }
        return null;
    }
}
