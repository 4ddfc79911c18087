package ng.jiji.app.pages.profile.notifications;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.list.BaseLazyItemListPage;
import ng.jiji.networking.base.OnFinish;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of notifications loaded page by page after the last id shown. A tap marks the
 * notification read on the server and opens its link; one about an advert saved to favourites
 * opens the advert's followers. The backend's groups, where the layout has room for them, open
 * the notifications of one group.
 */
public abstract class BaseNotificationsPage extends BaseLazyItemListPage {

    private NotificationsAdapter notificationsAdapter;
    private boolean isLoading = false;
    private boolean hasMore = true;
    private long lastId = 0;

    /**
     * Requests the notifications after lastId (0 for the first page).
     */
    protected abstract void loadNotifications(long lastId, OnFinish onFinish);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindSubviews(view);
        JSONObject loaded = takeLoadedPage();
        if (loaded != null) {
            showResponse(loaded);
        } else {
            loadMore();
        }
    }

    /**
     * The first page when the router has already loaded it, else null.
     */
    protected JSONObject takeLoadedPage() {
        return null;
    }

    @Override
    public void bindSubviews(View view) {
        super.bindSubviews(view);
        initList();
    }

    @Override
    protected NotificationsAdapter createAdapter() {
        return notificationsAdapter = new NotificationsAdapter(getApplicationContext(), this);
    }

    /**
     * Shows a page of the server's response: its "results", and whether "has_more" asks for more.
     */
    private void showResponse(JSONObject response) {
        List<NotificationItem> items = NotificationItem.parse(response.optJSONArray("results"));
        hasMore = response.optBoolean("has_more") && !items.isEmpty();
        if (!items.isEmpty()) {
            lastId = items.get(items.size() - 1).getId();
        }
        notificationsAdapter.appendItems(items);
        showGroups(response.optJSONArray("groups"));
    }

    /**
     * A row for each group: its title and count; a tap opens the group's notifications.
     */
    private void showGroups(JSONArray groups) {
        LinearLayout container = getView() == null ? null : getView().findViewById(R.id.groups);
        if (container == null || groups == null) {
            return;
        }
        container.removeAllViews();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            TextView row = new TextView(getContext());
            row.setText(group.optString("title") + " (" + group.optInt("count") + ")");
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(v -> open(RequestBuilder.makeGroupNotifications(group.optInt("id"))));
            container.addView(row);
        }
    }

    private void loadMore() {
        if (isLoading || !hasMore) {
            return;
        }
        isLoading = true;
        showLoadingState(true);
        loadNotifications(lastId, (result, status) -> {
            isLoading = false;
            if (isFinishing()) {
                return;
            }
            showLoadingState(false);
            if (handleError(status, result) || result == null) {
                return;
            }
            showResponse(result);
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        lastId = 0;
        hasMore = true;
        notificationsAdapter.setItems(Collections.emptyList());
        loadMore();
    }

    @Override
    public void onScrolledToEnd() {
        super.onScrolledToEnd();
        loadMore();
    }

    @Override
    protected void onRetryLoadingData() {
        super.onRetryLoadingData();
        loadMore();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof NotificationItem) {
            openNotification((NotificationItem) v.getTag());
        } else {
            super.onClick(v);
        }
    }

    private void openNotification(NotificationItem item) {
        if (!item.isRead()) {
            item.setRead(true);
            notificationsAdapter.updateItem(item);
            try {
                JSONObject body = new JSONObject().put("notifications_ids", new JSONArray().put(item.getId()));
                JijiApp.app().getApi().userTrackNotifications(body, (result, status) -> { });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("favorite".equals(item.getType()) && item.getAdvertId() > 0) {
            open(RequestBuilder.makeAdvertFollowers(item.getAdvertId(), new JSONObject()));
        } else if (item.getLink() != null) {
            PageRequest request = callbacks.parseDeepLink(item.getLink(), DeepLinkSource.IN_APP_PAGE);
            if (request != null) {
                open(request);
            }
        }
    }
}
