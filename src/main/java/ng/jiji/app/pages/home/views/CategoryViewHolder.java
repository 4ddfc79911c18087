/*
 * Recycler row that shows one category's image and title. The single click listener is attached
 * once in the constructor. showCategory stores the item as the row view's tag, so the listener can
 * read which category was tapped; it must run on every bind to keep the tag current.
 */
package ng.jiji.app.pages.home.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;
import ng.jiji.bl_entities.list_item.CategoryItem;

class CategoryViewHolder extends RecyclerView.ViewHolder {

    static final int LAYOUT = R.layout.cell_categories;

    private ImageView image;
    private TextView title;

    CategoryViewHolder(View view, View.OnClickListener listener) {
        super(view);

        view.setOnClickListener(listener);

        image = view.findViewById(R.id.catImage);
        title = view.findViewById(R.id.catText);
    }

    void showCategory(CategoryItem item) {
        itemView.setTag(item);
        image.setImageResource(item.getImg());
        title.setText(item.getTitle());
    }
}
