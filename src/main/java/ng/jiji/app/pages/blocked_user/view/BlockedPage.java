package ng.jiji.app.pages.blocked_user.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.analytics.events.UserEvents;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.bl_entities.profile.BlockedInfo;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.layouts.FormLayout;

import org.json.JSONObject;

public class BlockedPage extends BasePage implements
        View.OnClickListener,
        TextUtils.ILinkClickListener {

    private TextView detailsView;
    private TextView hintView;
    private FormLayout formHeader;

    private BlockedInfo info;
    private String header;
    private String details;

    public BlockedPage() {
        layout = R.layout.fragment_blocked;
    }


    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        UserEvents.trackEvent("blocked", 0);
        // Data must be set and views found before present(), which reads both.
        setInitialData(request);
        initSubviews(rootView);
        present();
    }


    private void present() {
        // Uses a fixed title when no blocked info was passed or it has no title.
        String pageTitle = info != null && info.getTitle() != null ?
                info.getTitle() : "User verification needed";
        callbacks.topbar().setTitle(pageTitle);

        TextUtils.setTextViewHTMLWithLinks(hintView, getString(R.string.user_blocked_hint), this);

        formHeader.setLabel(header);
        try {
            // Links naming safety-tips.html, or links that don't parse as a deep link, open the
            // safety page. Any other link opens the parsed page.
            TextUtils.setTextViewHTMLWithLinks(detailsView, details, link -> {
                try {
                    if (link.contains("safety-tips.html")) {
                        open(RequestBuilder.makeSafety());
                        return;
                    }
                    PageRequest request = callbacks.parseDeepLink(link, DeepLinkSource.IN_APP_PAGE);
                    if (request != null) {
                        open(request);
                    } else {
                        open(RequestBuilder.makeSafety());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setInitialData(PageRequest request) {

        // Only the first data object is read. A null or empty data list sends both texts to their
        // fallbacks below.
        JSONObject infoJson = request.getData() == null || request.getData().isEmpty() ?
                null : request.getData().get(0);
        details =  infoJson != null ?
                JSON.optString(infoJson, "result")
                : null;
        // When details end up null, a greeting is formatted from the profile's first name, or from
        // "Dear user" when there is no profile or name.
        if (details == null) {
            Profile me = JijiApp.app().getProfileManager().getProfile();
            String firstName = me != null ? me.getFirstName() : null;
            firstName = firstName != null ? firstName : "Dear user";
            details = String.format(getString(R.string.user_blocked_message), firstName);
        }
        header = infoJson != null ?
                JSON.optString(infoJson, "title")
                : null;
        if (header == null) {
            header = "Submit documents";
        }

        // info stays null when the request has no params.
        if (request.getParams() != null) {
            info = new BlockedInfo(request.getParams());
        }
    }


    private void initSubviews(View rootView) {
        detailsView = rootView.findViewById(R.id.message);
        hintView = rootView.findViewById(R.id.hint);
        formHeader = rootView.findViewById(R.id.form_header);
        rootView.findViewById(R.id.submit).setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                getRouter().open(RequestBuilder.makeSubmitDocuments(info == null ? null : info.getReason()));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onLinkClicked(String link) {
        open(RequestBuilder.makeWebSite(link, getString(R.string.app_name)));
    }

    @Override
    protected CharSequence getTitle() {
        return "Account is blocked";
    }

    @Override
    public String getPageName() {
        return "Blocked";
    }

}
