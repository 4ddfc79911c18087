// Stand-in for the LiveChat in-app chat library (not served by any registry here): one chat
// button of the floating menu, a plain button that the menu shows while it is open.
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
