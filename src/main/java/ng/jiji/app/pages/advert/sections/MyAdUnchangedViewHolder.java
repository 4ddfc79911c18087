package ng.jiji.app.pages.advert.sections;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.TypedViewHolder;

/**
 * Block for an ad marked as unchanged. The whole block and its close control share one click
 * listener, so the listener has to tell them apart by view.
 */
public class MyAdUnchangedViewHolder extends TypedViewHolder {

    static final int LAYOUT = R.layout.block_ad_unchanged;

    private final View rootBlock;
    private final TextView messageView;

    MyAdUnchangedViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, LAYOUT);

        rootBlock = itemView.findViewById(R.id.ad_unchanged);
        rootBlock.setOnClickListener(clickListener);
        rootBlock
                .findViewById(R.id.ad_unchanged_close)
                .setOnClickListener(clickListener);
        messageView = rootBlock.findViewById(R.id.ad_unchanged_info);
    }

    public void fill(String hint) {
        // A null or empty hint falls back to the stock string. Otherwise the hint is followed by a
        // line break and a bold edit prompt.
        if (hint == null || hint.isEmpty()) {
            messageView.setText(R.string.ad_unchanged_hint);
        } else {
            messageView.setText(TextUtils.html(String.format("%s<br><b>Click here to edit</b>", hint)));
        }
        rootBlock.setVisibility(View.VISIBLE);
    }

}
