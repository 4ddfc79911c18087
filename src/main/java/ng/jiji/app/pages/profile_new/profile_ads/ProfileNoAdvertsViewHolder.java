/*
 * Shows or hides a placeholder picture and message for when there are no adverts. show fills the
 * image and text before making the container visible, and hide collapses it.
 */
package ng.jiji.app.pages.profile_new.profile_ads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.views.cells.StaticViewHolder;

class ProfileNoAdvertsViewHolder extends StaticViewHolder {

    static final int LAYOUT = R.layout.block_no_my_ads;

    private TextView textView;
    private ImageView imageView;
    private View container;

    ProfileNoAdvertsViewHolder(View itemView) {
        super(itemView, LAYOUT);
        imageView = itemView.findViewById(R.id.placeholder_image);
        textView = itemView.findViewById(R.id.placeholder_text);
        container = itemView.findViewById(R.id.placeholder_container);
    }

    /**
     * image is a drawable resource id, passed straight to setImageResource.
     */
    void show(int image, CharSequence text) {
        imageView.setImageResource(image);
        textView.setText(text);
        container.setVisibility(View.VISIBLE);
    }

    void hide() {
        container.setVisibility(View.GONE);
    }
}
