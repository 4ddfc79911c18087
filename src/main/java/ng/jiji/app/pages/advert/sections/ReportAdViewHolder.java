/*
 * Holds the report-this-ad block, whose report and contact buttons share one click listener, so
 * that listener must tell them apart by view. showReportSent hides the report button and shows the
 * contact button and the hint.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;
import android.widget.Button;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.views.cells.TypedViewHolder;

public class ReportAdViewHolder extends TypedViewHolder {

    static final int LAYOUT = R.layout.block_report_this_ad;

    private final View reportButton;
    private final Button contactButton;
    private final View hint;

    ReportAdViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, LAYOUT);

        reportButton = itemView.findViewById(R.id.report_abuse);
        reportButton.setOnClickListener(clickListener);

        contactButton = itemView.findViewById(R.id.contact);
        contactButton.setOnClickListener(clickListener);
        // The label embeds the support email read from the app config at construction time; later
        // config changes do not reach it.
        contactButton.setText(String.format(
                "Contact us (%s)",
                JijiApp.app().getConfigProvider().getPrefs().getSupportEmail()
        ));

        hint = itemView.findViewById(R.id.buyer_attention2);
    }

    public void showReportSent() {
        // Exceptions from the visibility changes are printed and swallowed, so the caller never
        // sees a failure.
        try {
            reportButton.setVisibility(View.GONE);
            contactButton.setVisibility(View.VISIBLE);
            hint.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
