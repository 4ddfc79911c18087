/*
 * Records the furthest page a user reached in a feature presentation dialog. On close, it logs an
 * analytics event with the feature name and that page, then calls enableHints(false) on the app's
 * hint preferences.
 */
package ng.jiji.app.presentation;

import ng.jiji.analytics.events.Event;
import ng.jiji.analytics.events.IEventsLogger;
import ng.jiji.app.JijiApp;
import ng.jiji.presentations.AppFeature;
import ng.jiji.presentations.common.FeaturePresentationDialog;

public class FeaturePresentationListener implements FeaturePresentationDialog.IUserActionsListener {

    private final AppFeature feature;
    private final IEventsLogger eventsLogger;

    private int maxPage = 0;

    public FeaturePresentationListener(AppFeature feature, IEventsLogger eventsLogger) {
        this.feature = feature;
        this.eventsLogger = eventsLogger;
    }

    @Override
    public void onPageViewed(int page) {
        if (page > maxPage) maxPage = page;
    }

    @Override
    public void onClosed(int page) {
        // The page at close can be beyond any page reported as viewed, so the larger of the two is
        // logged, as a string.
        eventsLogger.log(new Event.AppFeaturePresentation(
                feature.getName(),
                String.valueOf(Math.max(maxPage, page))));
        JijiApp.app().getHintsPrefs().enableHints(false);
    }
}
