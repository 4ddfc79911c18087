/*
 * Shows the text of a show-contacts chat item in one TextView, which the row layout exposes under
 * the id "date".
 */
package ng.jiji.app.pages.chat.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;
import ng.jiji.bl_entities.chat.ChatShowContactsItem;

class ShowContactsViewHolder extends RecyclerView.ViewHolder
{
    static final int LAYOUT = R.layout.item_message_show_contacts;

    TextView title;

    ShowContactsViewHolder(
            View itemView
    ) {
        super(itemView);

        title = itemView.findViewById(R.id.date);
    }

    void fill(ChatShowContactsItem item) {
        title.setText(item.getText());
    }
}
