/*
 * Shows or hides a notice block whose taps go to the listener passed to the constructor.
 * showCustomMessage swaps in caller-chosen text, aligned top-left at the text1 size with no
 * compound drawables, and makes the block unclickable.
 */
package ng.jiji.app.pages.advert.sections;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

public class AdBuyerAttentionViewHolder extends TypedViewHolder {

    final static int LAYOUT = R.layout.block_ad_buyer_attention;

    private final View rootBlock;
    private final TextView messageView;

    AdBuyerAttentionViewHolder(View view, View.OnClickListener viewListener) {
        super(view, LAYOUT);

        this.rootBlock = view.findViewById(R.id.buyer_attention);
        this.messageView = (TextView) view.findViewById(R.id.buyer_attention1);

        rootBlock.setOnClickListener(viewListener);
    }

    public void showMessage() {
        rootBlock.setVisibility(View.VISIBLE);
    }

    public void showCustomMessage(int resId) {
        messageView.setText(resId);
        messageView.setGravity(Gravity.TOP | Gravity.LEFT);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getResources().getDimensionPixelSize(R.dimen.text1));
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Nothing in this class restores the listener, so after this call the block stays
        // unclickable through later showMessage or hideMessage calls.
        rootBlock.setOnClickListener(null);

        rootBlock.setVisibility(View.VISIBLE);
    }

    public void hideMessage() {
        rootBlock.setVisibility(View.GONE);
    }
}
