/*
 * Binds a list cell that tells the user they are blocked. The constructor looks up the header,
 * hint and message views once and wires the submit button to the supplied click listener. fill
 * then renders the fixed hint and the server message as HTML, sending link taps to the shared link
 * listener, and puts the blocker's name in the header label.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.TypedViewHolder;
import ng.jiji.views.layouts.FormLayout;

public class BlockedUserViewHolder extends TypedViewHolder {

    public static final int LAYOUT = R.layout.block_user_blocked_info;

    private final TextUtils.ILinkClickListener linkListener;

    private FormLayout formHeader;
    private TextView hintView;
    private TextView messageView;

    public BlockedUserViewHolder(View itemView, View.OnClickListener listener, TextUtils.ILinkClickListener linkListener) {
        super(itemView, LAYOUT);

        itemView.findViewById(R.id.submit).setOnClickListener(listener);

        formHeader = (FormLayout) itemView.findViewById(R.id.form_header);
        hintView = (TextView) itemView.findViewById(R.id.hint);
        messageView = (TextView) itemView.findViewById(R.id.message);

        this.linkListener = linkListener;
    }

    public void fill(String message, String blockerName) {
        // The hint comes from a string resource but still goes through the HTML path, so any link
        // inside it reaches linkListener just like links in the message.
        TextUtils.setTextViewHTMLWithLinks(
                hintView,
                hintView.getResources().getString(R.string.user_blocked_hint),
                linkListener
        );
        formHeader.setLabel(blockerName);
        TextUtils.setTextViewHTMLWithLinks(messageView, message, linkListener);
    }

}
