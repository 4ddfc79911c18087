/*
 * Stand-in for the LiveChat in-app chat SDK (com.livechatinc.inappchat), which is not served by any
 * registry reachable here: one button of the floating chat menu, a plain Button.
 */
package com.livechatinc.inappchat.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingLiveChatButton extends Button {

    public FloatingLiveChatButton(Context context) {
        super(context);
    }

    public FloatingLiveChatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
