package ng.jiji.app.pages.profile_new.profile_stats;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;

/**
 * Views statistics of the user's adverts, or of one advert when the request's id names it: the
 * totals and a chart of the views per day.
 */
public class ProfileStatsPage extends BasePage {

    private TextView viewsView;
    private TextView phoneViewsView;
    private TextView favoritesView;
    private TextView messagesView;
    private ChartView chartView;

    public ProfileStatsPage() {
        layout = R.layout.fragment_profile_stats;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.profile_statistics);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewsView = view.findViewById(R.id.ad_views);
        phoneViewsView = view.findViewById(R.id.phone_views);
        favoritesView = view.findViewById(R.id.favorites);
        messagesView = view.findViewById(R.id.messages);
        chartView = view.findViewById(R.id.chart);
        load();
    }

    private void load() {
        JijiApp.app().getApi().profileViewsStats(request.getId(), new ProfileStats.Parser(), response -> {
            if (isFinishing() || handleError(response.getStatus(), response.getErrorBody())) {
                return;
            }
            ProfileStats stats = response.getResult();
            if (stats == null) {
                return;
            }
            viewsView.setText(getString(R.string.stats_views_tmpl, stats.views));
            phoneViewsView.setText(getString(R.string.stats_phone_views_tmpl, stats.phoneViews));
            favoritesView.setText(getString(R.string.stats_favorites_tmpl, stats.favorites));
            messagesView.setText(getString(R.string.stats_messages_tmpl, stats.messages));
            chartView.setFunction(stats.chart());
        });
    }
}
