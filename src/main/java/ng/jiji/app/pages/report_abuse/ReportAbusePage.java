/*
 * Android page for reporting abuse. When its view is created it builds a ReportAbusePresenter with
 * itself as the view, hands it the page request, binds widgets and then calls present. Taps on the
 * reason row and on the send button go to the presenter. The presenter answers through the
 * IReportAbuseView methods, which fill in the reason text and the ad preview and show alert
 * dialogs. A success alert navigates back when dismissed, while an error alert only closes so the
 * user stays on the form.
 */
package ng.jiji.app.pages.report_abuse;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.views.bars.BarAppearance;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.collections.Sets;
import ng.jiji.views.dialogs.singleselect.SingleSelectDialog;
import ng.jiji.views.fields.checkablelist.factory.LightListItemViewFactory;

public class ReportAbusePage extends BasePage implements IReportAbuseView, View.OnClickListener {

    /**
     * These keys and the two mode values below are public constants; nothing in this class reads
     * them itself.
     */
    public static final String MODE = "MODE";
    public static final String REPORT_ID = "REPORT_ID";
    public static final String TOP_CATEGORY_ID = "TOP_CATEGORY_ID";
    public static final String SUB_CATEGORY_ID = "SUB_CATEGORY_ID";

    public static final int ABUSE_ADVERT = 1;
    public static final int ABUSE_USER = 2;

    private TextView reportReason;
    private EditText reportText;

    private View adPanel;
    private ImageView adImage;
    private TextView adTitle;

    private ImageLoader imageLoader;

    private ReportAbusePresenter presenter;

    public ReportAbusePage() {
        this.layout = R.layout.fragment_abuse;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter exists and has the request before bindViews, so the click listeners always
        // reach a non-null presenter. present comes last, so any view callback it triggers finds
        // the widgets already bound.
        presenter = new ReportAbusePresenter(this);
        presenter.setInitialData(request);
        bindViews(view);
        presenter.present();
    }

    private void bindViews(View view) {
        reportReason = view.findViewById(R.id.reportReason);
        reportReason.setOnClickListener(v -> presenter.openReportReasonPicker());

        reportText = view.findViewById(R.id.reportText);
        view.findViewById(R.id.reportSend).setOnClickListener(this);

        adPanel = view.findViewById(R.id.advertPanel);
        adImage = view.findViewById(R.id.advertImage);
        adTitle = view.findViewById(R.id.advertTitle);
    }

    @Override
    public void showReportReasonPicker(List<AbuseType> values, AbuseType selected) {
        new SingleSelectDialog<AbuseType>(getActivityContext())
                .withListener(v -> {
                    if (presenter != null) presenter.setAbuseType(v);
                })
                .withItemViewFactory(new LightListItemViewFactory<AbuseType>(getActivityContext()) {
                    @Override
                    public CharSequence getTitle(AbuseType item) {
                        return item.getTitle();
                    }
                })
                .withTitle("Select report reason")
                .withValues(values, selected)
                .show();
    }

    @Override
    public void showAd(Ad ad) {
        // A null ad hides the whole preview panel instead of showing empty fields.
        if (ad == null) {
            adPanel.setVisibility(View.GONE);
        } else {
            adPanel.setVisibility(View.VISIBLE);

            adTitle.setText(ad.getTitle());

            List<String> imageUrls = ad.getImageUrls();
            // Only the first image is loaded; with no images the ImageView keeps its layout
            // default. The last argument turns 150 density-independent units into pixels, for
            // example 300 at density 2.0.
            if (!imageUrls.isEmpty()) {
                getImageLoader().loadImageUrl(imageUrls.get(0), adImage, ImageView.ScaleType.CENTER_CROP, R.drawable.default_no, ImageView.ScaleType.CENTER_INSIDE, (int)(getResources().getDisplayMetrics().density * 150));
            }
        }
    }

    private ImageLoader getImageLoader() {
        // The loader is created lazily on first use and then reused for later ads.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getApplicationContext(), 1, false);
        }
        return imageLoader;
    }

    @Override
    public void showAbuseType(AbuseType reason) {
        // A null reason clears the label rather than showing stale text.
        reportReason.setText(reason == null ? null : reason.getTitle());
    }

    @Override
    public int getTopBarLayout() {
        return R.layout.menu_negative;
    }

    @Override
    protected Set<Integer> getTopBarButtons() {
        return Sets.newHashSet(R.id.title);
    }

    @Override
    public void onClick(View v) {
        // A failure to hide the keyboard is logged and ignored so the send still goes ahead.
        try {
            callbacks.hideSoftKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (v.getId() == R.id.reportSend) {
            presenter.sendReport(getComment());
        }

        // The base page also receives every click, including the send button.
        super.onClick(v);
    }

    private String getComment() {
        // Any exception while reading the field yields an empty comment, so the send is not
        // aborted here.
        try {
            return reportText.getText().toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void showSuccess(String message) {
        // Pressing the success alert's button leaves the page through back().
        displayAlert(message, (dialog, which) -> back());
    }

    @Override
    public void showError(String error) {
        displayAlert(error, (dialog, which) -> {});
    }

    private void displayAlert(String message, DialogInterface.OnClickListener onClickListener) {
        BaseDialogFragment.alert(getContext(), "Report Abuse",
                message, R.drawable.jiji, onClickListener);
    }

    @Override
    protected BarAppearance getBottomBarAppearance() {
        return BarAppearance.HIDDEN;
    }

    @Override
    public String getPageName() {
        return "ReportAbuse";
    }

    @Override
    protected CharSequence getTitle() {
        return "Report abuse";
    }
}
