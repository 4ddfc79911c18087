// Stand-in for the LiveChat in-app chat library (not served by any registry here): the one
// resource id of the library that the app uses, here the app's own id of the same name.
package com.livechatinc.inappchat;

public final class R {

    private R() {}

    public static final class id {
        private id() {}

        public static final int disable_live_chat = ng.jiji.app.R.id.disable_live_chat;
    }
}
