/*
 * Stand-in for the LiveChat in-app chat SDK (com.livechatinc.inappchat), which is not served by any
 * registry reachable here: the floating chat menu as a plain vertical LinearLayout. Its first child
 * is its own menu button, which opens and closes the menu; the chat buttons added to it
 * (FloatingLiveChatButton) show only while it is open.
 */
package com.livechatinc.inappchat.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;

public class FloatingLiveChatMenu extends LinearLayout {

    private static final float OPAQUE_ALPHA = 0.3f;

    private boolean opened = false;
    private final Button menuButton;

    public FloatingLiveChatMenu(Context context) {
        this(context, null);
    }

    public FloatingLiveChatMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        menuButton = new Button(context);
        menuButton.setText("Chat");
        menuButton.setOnClickListener(v -> {
            if (opened) close(true); else open(true);
        });
        addView(menuButton);
    }

    public void setOnMenuButtonLongClickListener(View.OnLongClickListener listener) {
        menuButton.setOnLongClickListener(listener);
    }

    /** Called after chat buttons are added or removed. */
    public void onButtonsChanged() {
        applyOpened();
    }

    public void open(boolean animate) {
        opened = true;
        applyOpened();
    }

    public void close(boolean animate) {
        opened = false;
        applyOpened();
    }

    public boolean isOpened() {
        return opened;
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

    /** Makes the menu see-through (while the page scrolls) or solid again. */
    public void setOpaqueState(boolean seeThrough) {
        setAlpha(seeThrough ? OPAQUE_ALPHA : 1f);
    }

    /** A short fade-in of the menu, reporting to the listener. */
    public void animateDemo(Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        animation.setAnimationListener(listener);
        startAnimation(animation);
    }

    private void applyOpened() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingLiveChatButton) {
                child.setVisibility(opened ? VISIBLE : GONE);
            }
        }
    }
}
