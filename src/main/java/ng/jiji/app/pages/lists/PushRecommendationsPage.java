package ng.jiji.app.pages.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.adapters.CategorizedAdvertAdapter;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyAdvertListPage;
import ng.jiji.app.config.Prefs;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.app.storage.dbs.DBHelper;
import ng.jiji.bl_entities.list_item.IListItem;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.adapters.BaseHeaderFooterAdapter;
import ng.jiji.views.cells.SimpleTextHolder;

import org.json.JSONArray;

/**
 * Shows recommendations stored locally for the ad with id request.getId(). Everything is loaded at
 * once, with no paging.
 */
public class PushRecommendationsPage extends BaseLazyAdvertListPage {

    private SimpleTextHolder subtitle;

    public PushRecommendationsPage(){
        layout = R.layout.fragment_push_recommendations;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindSubviews(view);
        present();
    }

    private void present() {
        hideLoadingError();

        // May be null when nothing is stored or reading fails.
        List<IListItem> items = loadPushRecommendedAds(request.getId());
        adapter().setItems(items);

        // With nothing to show, this page is replaced by infinite recommendations for the saved
        // region. Back navigation therefore skips the empty page.
        if (adapter().itemsCount() == 0) {
            getRouter().openWithAnim(RequestBuilder.makeInfiniteRecommendations(
                Prefs.getRegion(getApplicationContext())
            ), NavigationParams.REPLACE());
        } else {
            subtitle.setText(TextUtils.html(getString(R.string.count_recommendations)));
            restoreScrollPosition();
        }
    }

    @Override
    protected void setupHeaders() {
        super.setupHeaders();

        // present() writes to subtitle, so this header must exist before present() runs.
        adapter.addHeader(
            subtitle = new SimpleTextHolder(LayoutInflater.from(getContext())
                .inflate(R.layout.item_dynamic_header, list, false),
                R.layout.item_dynamic_header)
        );
    }

    /**
     * Returns null, not an empty list, when no recommendations are stored or an exception occurs.
     */
    private List<IListItem> loadPushRecommendedAds(int adId) {
        try {
            DBHelper db = new DBHelper(getApplicationContext());
            JSONArray adverts = db.getRecommended(adId);

            if (adverts != null && adverts.length() > 0) {
                List<IListItem> adItems = new ArrayList<>();
                Parsers.forAdList().parseList(adverts, adItems);

                db.close();
                return adItems;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected BaseHeaderFooterAdapter<RecyclerView.ViewHolder> createAdapter() {
        return new CategorizedAdvertAdapter(getContext(), this);
    }

    @Override
    public void bindSubviews(View view)
    {
        super.bindSubviews(view);
        initList();
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        adapter().setAdPool(
            JijiApp.app().getSponsoredAdsManager().defaultPoolForRecommendations());
    }

    @Override
    public Map<String, Object> getPageParameters() {
        // region_id is reported only when positive; otherwise no parameters are sent.
        if (request.getRegionId() > 0) {
            return Collections.singletonMap("region_id", request.getRegionId());
        }
        return null;
    }

    @Override
    public AdItemReferral getAdvertReferral() {
        return AdItemReferral.DYNAMIC;
    }


    /**
     * All items come from the database in one go, so there is nothing more to fetch.
     */
    @Override
    public void onScrolledToEnd() {
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        // Retrying rereads the local database.
        present();
    }


    @Override
    public String getPageName() {
        return "RecommendedAds";
    }

    @Override
    public String getTitle() {
        return "Recommended ads";
    }
}
