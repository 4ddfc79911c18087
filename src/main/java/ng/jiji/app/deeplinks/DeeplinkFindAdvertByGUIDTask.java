/*
 * Opens an advert named by a GUID from a deeplink. It loads the advert while showing progress,
 * then hides progress and lets the view handle any error. If the response has a positive id, it
 * opens the advert page with the loaded JSON already attached. The view is held weakly across the
 * request, so a closed screen simply drops the result.
 */
package ng.jiji.app.deeplinks;

import java.lang.ref.WeakReference;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.windows.main.IMainContainerView;

public class DeeplinkFindAdvertByGUIDTask {

    static void openAdvertByGUID(IMainContainerView view, String guid) {

        // show progress
        view.progressShow(R.string.loading);

        // keep weak referense
        WeakReference<IMainContainerView> viewRef = new WeakReference<>(view);

        // load advert
        JijiApp.app().getApi().advert(
                guid,
                "direct",
                "0",
                null,
                JijiApp.app().getSessionManager().getUTMs(),
                JijiApp.app().getGlobalViewsTracker().getViewedAdvertsCount(), (result, status) -> {

                    // hide progress
                    IMainContainerView view1 = viewRef.get();

                    try {
                        // Progress is hidden only on a live view; any exception here is printed
                        // and ignored.
                        if (view1 != null && !view1.isFinishing())
                            view1.progressHide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // if view was finished (and dismissed) during network request - just leave
                    if (view1 == null || view1.handleError(status, result)) return;
                    if (result == null) {
                        return;
                    }

                    // A missing or non-numeric id gives -1, and zero is also rejected, so only
                    // positive ids navigate.
                    int id = result.optInt("id", -1);
                    if (id > 0) {
                        PageRequest request = RequestBuilder.makeAdvert(id,
                                new AdItemListInfo(AdItemReferral.DIRECT, 0));
                        // The response is passed as the page data and marked ready instead of
                        // letting the request carry only the id.
                        request.setData(result);
                        request.setDataReady(true);
                        // navigate forward
                        view1.getRouter().open( request );
                    }

                });
    }

}
