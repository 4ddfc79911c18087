/*
 * Stand-in for the LiveChat in-app chat SDK (com.livechatinc.inappchat), which is not served by any
 * registry reachable here: only the resource id the app uses, as the SDK's own R class.
 */
package com.livechatinc.inappchat;

public final class R {

    public static final class id {
        /** The menu item that hides the floating chat menu. */
        public static final int disable_live_chat = 0x7e010001;

        private id() {}
    }

    private R() {}
}
