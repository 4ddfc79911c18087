/*
 * Shows the owner's action bar for their own ad: a renew, publish or reactivate button, plus
 * close, edit and top buttons, and a promo hint about topping the ad. The constructor wires every
 * button to one click listener and the promo text's links to a link listener. fill chooses which
 * buttons show from the ad's state and counts the slots they take. showTopPromo then uses that
 * count as the promo block's weight sum, so the hint spans the same number of shares as the
 * buttons.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.TypedViewHolder;
import ng.jiji.views.labels.HtmlTextView;

public class MyAdEditPanelViewHolder extends TypedViewHolder {
    static final int LAYOUT = R.layout.block_ad_edit_buttons;

    private final LinearLayout topAdPromoBlock;
    private final HtmlTextView topAdPromoText;
    private final TextView butRenew;
    private final TextView butClose;
    private final TextView butEdit;
    private final TextView butTop;

    MyAdEditPanelViewHolder(View itemView, View.OnClickListener clickListener, TextUtils.ILinkClickListener linksListener) {
        super(itemView, LAYOUT);

        topAdPromoBlock = itemView.findViewById(R.id.top_promo_block);
        topAdPromoText = topAdPromoBlock.findViewById(R.id.top_promo_text);
        topAdPromoText.setLinksListener(linksListener);

        FrameLayout editButtons = itemView.findViewById(R.id.edit_panel);
        butRenew = editButtons.findViewById(R.id.renewad);
        butRenew.setOnClickListener(clickListener);
        butClose = editButtons.findViewById(R.id.closead);
        butClose.setOnClickListener(clickListener);
        butEdit = editButtons.findViewById(R.id.editad);
        butEdit.setOnClickListener(clickListener);
        butTop = editButtons.findViewById(R.id.topad);
        butTop.setOnClickListener(clickListener);
    }

    /**
     * weightSum counts button slots: the top slot, the first button when shown, close when
     * allowed, and edit always; for example, a draft that can be closed gives 1 + 1 + 1 + 1 = 4.
     */
    public void fill(final Ad adItem) {
        // the top button always takes a slot
        int weightSum = 1;

        // Drafts and closed ads always show the first button, as publish or reactivate; other ads
        // show it as renew only when canRenew allows.
        if (adItem.isDraft()) {
            butRenew.setEnabled(true);
            butRenew.setText(R.string.publish);
            butRenew.setVisibility(View.VISIBLE);
            weightSum++;
        } else if (adItem.isClosed()) {
            butRenew.setEnabled(true);
            butRenew.setText(R.string.reactivate);
            butRenew.setVisibility(View.VISIBLE);
            weightSum++;
        } else {
            if (adItem.canRenew()) {
                butRenew.setEnabled(true);
                butRenew.setText(R.string.renew);
                butRenew.setVisibility(View.VISIBLE);

                weightSum++;
            } else {
                butRenew.setVisibility(View.GONE);
            }
        }

        if (adItem.canClose()) {
            butClose.setVisibility(View.VISIBLE);

            weightSum++;
        } else {
            butClose.setVisibility(View.GONE);
        }

        // Edit is enabled and counted in every case, while its visibility is left as the layout
        // sets it.
        butEdit.setEnabled(true);
        weightSum++;

        // Promotion hints are suppressed when the badge slug contains booster in any letter case;
        // having no badge or no slug keeps them on.
        boolean canPromote = true;
        if (adItem.getBadge() != null && adItem.getBadge().getSlug() != null) {
            canPromote = !adItem.getBadge().getSlug().toLowerCase().contains("booster");
        }

        // Ads whose status does not suit topping hide both the top button and the hint.
        final boolean isStatusApprove = adItem.appropriateStatusForTop();
        if (isStatusApprove) {
            if (adItem.isTop()) {
                final int topsCount = adItem.getTopsCount();
                // The label shows the next top number: topsCount 2 puts 3 into the template.
                butTop.setText(butTop.getResources().getString(R.string.x_top_but_tmpl, String.valueOf(topsCount + 1)));
                if (canPromote) {
                    // The multi-tops hint appears only when the ad has exactly one top; any other
                    // count hides the block.
                    if (topsCount == 1) {
                        // The placeholder is given one weight share when the first button is
                        // visible, and none when it is gone.
                        showTopPromo(
                                topAdPromoText.getResources().getString(R.string.multi_tops_hint),
                                weightSum,
                                butRenew.getVisibility() == View.GONE ? 0 : 1,
                                butTop);
                    } else {
                        topAdPromoBlock.setVisibility(View.GONE);
                    }
                }
            } else {
                butTop.setText(R.string.top_but);
                if (canPromote) {
                    showTopPromo(
                            topAdPromoText.getResources().getString(R.string.ad_top_hint),
                            weightSum,
                            butRenew.getVisibility() == View.GONE ? 0 : 1,
                            butTop);
                }
            }
            // Applies to both branches above, so a booster badge hides the hint whatever the top
            // state.
            if (!canPromote) {
                topAdPromoBlock.setVisibility(View.GONE);
            }

            butTop.setVisibility(View.VISIBLE);
        } else {
            topAdPromoBlock.setVisibility(View.GONE);
            butTop.setVisibility(View.GONE);
        }
    }

    /**
     * itemsCount becomes the weight sum; with space 1 the offset placeholder takes one share, such
     * as 1 of 4, while with space 0 it gets a fixed 24 dp width (48 px at density 2.0) and no
     * weight.
     */
    private void showTopPromo(String hintText, int itemsCount, int space, View ref) {
        topAdPromoBlock.setWeightSum(itemsCount);
        if (space > 0) {
            final View placeholder = topAdPromoBlock.findViewById(R.id.offset);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, space);
            placeholder.setLayoutParams(lp);
        } else {
            final View placeholder = topAdPromoBlock.findViewById(R.id.offset);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    (int) (24 * topAdPromoBlock.getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT);
            placeholder.setLayoutParams(lp);
        }
        topAdPromoBlock.setVisibility(View.VISIBLE);
        topAdPromoText.setTextWithLinks(hintText);
    }
}
