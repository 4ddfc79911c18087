package ng.jiji.app.pages.profile.notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;
import ng.jiji.views.adapters.BaseItemAdapter;

/**
 * Rows of the notifications lists; a row's tag is its NotificationItem, and unread rows have a
 * bold title.
 */
public class NotificationsAdapter extends BaseItemAdapter<NotificationItem, NotificationsAdapter.NotificationViewHolder> {

    public NotificationsAdapter(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    @Override
    protected int getItemLayout(NotificationItem item) {
        return R.layout.item_user_notification;
    }

    @Override
    protected NotificationViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_user_notification) {
            return new NotificationViewHolder(inflate(viewType, parent), listener);
        }
        return super.onCreateItemViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(NotificationViewHolder holder, int position) {
        holder.bind(getItemAt(position));
    }

    static class NotificationViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView text;
        private final TextView date;

        NotificationViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
            date = itemView.findViewById(R.id.date);
        }

        void bind(NotificationItem item) {
            itemView.setTag(item);
            title.setText(item.getTitle());
            title.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            text.setText(item.getText());
            date.setText(item.getDate());
        }
    }
}
