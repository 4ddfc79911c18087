/*
 * Lets a page view run chat in a dialog by building the chat page request and taking view clicks.
 */
package ng.jiji.app.pages.chat.dialog;

import android.view.View;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.base.view.IBasePageView;

/**
 * Chat by using dialog
 */
public interface IChatDialogDelegate extends IBasePageView {

    PageRequest createChatRequest();

    void onClick(View v);
}
