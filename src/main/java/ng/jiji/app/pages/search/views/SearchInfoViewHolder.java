/*
 * Holds a search info row: a title text, a background that can be highlighted, and a flow of tags,
 * one for each selected top-selection item. Each tag carries its view model, so one shared click
 * listener can tell which tag was tapped.
 */
package ng.jiji.app.pages.search.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.bl_entities.filters.ITopSelectionViewModel;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.StaticViewHolder;
import ng.jiji.views.layouts.FlowLimitedLayout;

class SearchInfoViewHolder extends StaticViewHolder {

    public static final int LAYOUT = R.layout.item_search_info;
    private TextView title;
    private FlowLimitedLayout tagsLayout;

    SearchInfoViewHolder(View view) {
        super(view, LAYOUT);
        title = view.findViewById(R.id.title);
        
        tagsLayout = view.findViewById(R.id.tags);
    }

    void setText(CharSequence text) {
        // The title view may be missing from the layout, so setting text then does nothing instead
        // of failing.
        if (title != null) {
            title.setText(text);
        }
    }

    void setHighlighted(boolean isTransactionIdType) {
        itemView.setBackgroundResource(isTransactionIdType ? R.color.green_active_bg : R.color.transparent_color);
    }

    TextView getTitleView() {
        return title;
    }

    void setTags(List<ITopSelectionViewModel> topSelectionViewModels, View.OnClickListener clickListener) {
        // Clearing first means repeated calls replace the tags instead of duplicating them. A null
        // or empty list leaves the layout empty and hidden.
        tagsLayout.removeAllViews();

        if (topSelectionViewModels != null && !topSelectionViewModels.isEmpty()) {

            LayoutInflater inflater = LayoutInflater.from(tagsLayout.getContext());

            for (ITopSelectionViewModel selectionViewModel : topSelectionViewModels) {
                TextView textView = (TextView) inflater.inflate(R.layout.item_active_filter_tag, tagsLayout, false);
                // The view model is stored as the view's tag, so the shared click listener can
                // read it back from the tapped view.
                textView.setTag(selectionViewModel);
                textView.setOnClickListener(clickListener);
                textView.setText(TextUtils.html(selectionViewModel.getTitle()));

                tagsLayout.addView(textView);
            }

            tagsLayout.setVisibility(View.VISIBLE);
        } else {
            tagsLayout.setVisibility(View.GONE);
        }
    }
}
