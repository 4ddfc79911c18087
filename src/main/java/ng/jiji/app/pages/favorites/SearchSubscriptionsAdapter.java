/*
 * Shows saved search subscriptions as cards in a RecyclerView. The adapter creates one card type
 * for every item, binds each SearchRequest into it, and hides whichever of the search, category
 * and region lines has no text. On every card, the clear button, the view button and the card
 * itself report taps to one shared click listener. Each of these views carries the SearchRequest
 * as its tag, so the listener can tell which subscription was tapped.
 */
package ng.jiji.app.pages.favorites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.pages.search.SearchRequestConverter;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.adapters.BaseItemAdapter;
import ng.jiji.views.cells.TypedViewHolder;

class SearchSubscriptionsAdapter extends BaseItemAdapter<SearchRequest,
        RecyclerView.ViewHolder> {

    SearchSubscriptionsAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, onClickListener);
    }

    @Override
    protected int getItemLayout(SearchRequest item) {
        // Every item maps to the subscription layout, and any other layout id reaching
        // onCreateItemViewHolder is handed to the base class.
        return SearchSubscriptionViewHolder.LAYOUT;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int layout) {
        return layout == SearchSubscriptionViewHolder.LAYOUT ? new
                SearchSubscriptionViewHolder(inflate(layout, parent), listener) :
                super.onCreateItemViewHolder(parent, layout);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are bound by the base class.
        if (holder instanceof SearchSubscriptionViewHolder) {
            ((SearchSubscriptionViewHolder) holder).fillSearchRequest(itemList.get(position));
        } else {
            super.onBindItemViewHolder(holder, position);
        }
    }

    /**
     * Ignores any header passed in, so this list adds none of its own.
     */
    @Override
    public void addHeader(TypedViewHolder view) {
        //do nothing
    }

    /**
     * Takes an index into itemList, not an adapter position, and it must be in range or the list
     * removal throws. getAdapterPosition converts the index before notifying, so the matching row
     * is the one removed.
     */
    public void removeItem(final int position) {
        itemList.remove(position);
        notifyItemRemoved(getAdapterPosition(position));
    }

    static class SearchSubscriptionViewHolder extends RecyclerView.ViewHolder {
        static final int LAYOUT = R.layout.item_search_subscription;

        private View searchLine;
        private View categoryLine;
        private View regionLine;
        private View clear;
        private TextView search;
        private TextView category;
        private TextView region;
        private Button viewBut;

        SearchSubscriptionViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            searchLine = itemView.findViewById(R.id.search_line);
            categoryLine = itemView.findViewById(R.id.category_line);
            regionLine = itemView.findViewById(R.id.region_line);
            clear = itemView.findViewById(R.id.clear);
            search = itemView.findViewById(R.id.search);
            category = itemView.findViewById(R.id.category);
            region = itemView.findViewById(R.id.region);
            viewBut = itemView.findViewById(R.id.view_ads);
            // All three views share the caller's listener, so it can tell them apart by view and
            // read the subscription from the tag set in fillSearchRequest.
            clear.setOnClickListener(listener);
            itemView.setOnClickListener(listener);
            viewBut.setOnClickListener(listener);
        }

        void fillSearchRequest(SearchRequest searchRequest) {

            // Null or empty text hides the whole search line instead of leaving a blank row.
            String searchString = new SearchRequestConverter().toUserReadableString(searchRequest);
            if (searchString != null && !searchString.isEmpty()) {
                search.setText(TextUtils.html(searchString));
                searchLine.setVisibility(View.VISIBLE);
            } else {
                searchLine.setVisibility(View.GONE);
            }

            String categoryStr = null;
            // Title lookups that throw are logged as non-fatal and treated as no category, so one
            // bad id hides the line rather than crashing the list.
            try {
                // An id of zero or below means there is no category filter, so no lookup is made.
                if (searchRequest.getCategoryId() > 0) {
                    categoryStr = JijiApp.app().getCategoriesProvider().getCategoryTitle(searchRequest.getCategoryId());
                }
            } catch (Exception e) {
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
            }
            if (categoryStr != null && !categoryStr.isEmpty()) {
                category.setText(TextUtils.html(categoryStr));
                categoryLine.setVisibility(View.VISIBLE);
            } else {
                categoryLine.setVisibility(View.GONE);
            }

            String regionStr = null;
            // Same rules as for the category: an id of zero or below skips the lookup, and a
            // failure is logged and hides the line.
            try {
                if (searchRequest.getRegionId() > 0) {
                    regionStr = JijiApp.app().getRegionsProvider().getRegionTitle(searchRequest.getRegionId(), null);
                }
            } catch (Exception e) {
                JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
            }
            if (regionStr != null && !regionStr.isEmpty()) {
                region.setText(TextUtils.html(regionStr));
                regionLine.setVisibility(View.VISIBLE);
            } else {
                regionLine.setVisibility(View.GONE);
            }

            // Tags are reset on every bind because holders are recycled, and a stale tag would
            // make a click act on the previously shown subscription.
            clear.setTag(searchRequest);
            itemView.setTag(searchRequest);
            viewBut.setTag(searchRequest);
        }
    }
}
