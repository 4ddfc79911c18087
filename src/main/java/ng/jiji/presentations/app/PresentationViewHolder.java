/*
 * Holds one pager page's root view with its title and subtitle TextViews, found once by id. The
 * holder tags itself on the root view so it can be recovered from that view, and it can bind text
 * either as CharSequences or as string resource ids.
 */
package ng.jiji.presentations.app;

import android.view.View;
import android.widget.TextView;

import ng.jiji.presentations.R;

class PresentationViewHolder {

    private final View itemView;
    private final TextView title;
    private final TextView subtitle;

    PresentationViewHolder(View itemView) {
        this.itemView = itemView;

        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);

        // Lets code holding only the page view get the holder back through getTag.
        itemView.setTag(this);
    }

    void bind(CharSequence title, CharSequence subtitle) {
        this.title.setText(title);
        this.subtitle.setText(subtitle);
    }

    /**
     * Takes string resource ids, as used by AppPresentationAdapter.
     */
    void bind(int titleRes, int subtitleRes) {
        this.title.setText(titleRes);
        this.subtitle.setText(subtitleRes);
    }


    View getItemView() {
        return itemView;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getSubtitle() {
        return subtitle;
    }
}
