// Stand-in for the LiveChat in-app chat library (not served by any registry here): a floating
// menu, a column of chat buttons above a menu button that opens and closes it, with the members
// the app calls.
package com.livechatinc.inappchat.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class FloatingLiveChatMenu extends LinearLayout {

    private static final float TRANSLUCENT_ALPHA = 0.3f;

    private final ImageButton menuButton;
    private boolean opened;

    public FloatingLiveChatMenu(Context context) {
        this(context, null);
    }

    public FloatingLiveChatMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        menuButton = new ImageButton(context);
        menuButton.setImageResource(android.R.drawable.sym_action_chat);
        menuButton.setContentDescription("Live chat");
        menuButton.setOnClickListener(v -> {
            if (opened) {
                close(true);
            } else {
                open(true);
            }
        });
        addView(menuButton);
    }

    /** Chat buttons go above the menu button, in the order they are added. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (menuButton != null && child != menuButton && index < 0) {
            index = indexOfChild(menuButton);
        }
        super.addView(child, index, params);
    }

    public void setOnMenuButtonLongClickListener(View.OnLongClickListener listener) {
        menuButton.setOnLongClickListener(listener);
    }

    public void open(boolean animate) {
        opened = true;
        applyOpenState(animate);
    }

    public void close(boolean animate) {
        opened = false;
        applyOpenState(animate);
    }

    /** Called after chat buttons were added or removed, so that new ones follow the open state. */
    public void onButtonsChanged() {
        applyOpenState(false);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /** Makes the menu translucent (while the page scrolls) or opaque again. */
    public void setOpaqueState(boolean translucent) {
        setAlpha(translucent ? TRANSLUCENT_ALPHA : 1f);
    }

    /** Pulses the menu button once to draw attention to it; the listener hears its end. */
    public void animateDemo(Animation.AnimationListener listener) {
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(300);
        pulse.setRepeatCount(1);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setAnimationListener(listener);
        menuButton.startAnimation(pulse);
    }

    private void applyOpenState(boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingLiveChatButton) {
                child.setVisibility(opened ? VISIBLE : GONE);
                if (animate && opened) {
                    child.setAlpha(0f);
                    child.animate().alpha(1f).setDuration(200).start();
                }
            }
        }
    }
}
