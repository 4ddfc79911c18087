/*
 * Holds the post-an-ad-like-this block. Taps on its post-ad button go to the given listener, and
 * setButtonText lets the caller change that button's label after creation.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

class PostSimilarAdViewHolder extends TypedViewHolder {

    static final int LAYOUT = R.layout.block_post_ad_like_this;

    private final TextView postAdButton;

    PostSimilarAdViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, LAYOUT);

        postAdButton = itemView.findViewById(R.id.post_ad_button);
        postAdButton.setOnClickListener(clickListener);
    }

    void setButtonText(CharSequence text) {
        postAdButton.setText(text);
    }
    
}
