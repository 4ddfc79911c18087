package ng.jiji.app.pages.profile_new.profile;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.utils.texts.Strings;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.StaticViewHolder;

/**
 * Header plus a collapsible list of alert rows. Rows and close buttons share one listener and
 * carry their ProfileAlert as tag.
 */
public class ProfileAlertsViewHolder extends StaticViewHolder {

    public static final int LAYOUT = R.layout.block_profile_alerts_v2;

    private final View.OnClickListener listener;

    private final LinearLayout alertsLayout;
    private final View alertsHeader;
    private final View viewGradient;
    private final TextView alertsTitle;
    private final TextView alertsToggle;
    private String showHide;

    private boolean isCollapsed = false;
    /**
     * Alert count from the last bind. setCollapsed uses it to pick the plain label for one alert
     * or the counted label for more.
     */
    private int count = 0;

    public ProfileAlertsViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView, LAYOUT);

        this.listener = listener;

        alertsLayout = itemView.findViewById(R.id.alerts_container);
        alertsHeader = itemView.findViewById(R.id.alerts_header);
        viewGradient = itemView.findViewById(R.id.view_gradient);
        alertsTitle = alertsHeader.findViewById(R.id.alerts_title);
        alertsToggle = alertsHeader.findViewById(R.id.alerts_toggle);

        // Toggles the current state. The toggle text is set only in setCollapsed, so the layout's
        // text stays until the first tap.
        alertsToggle.setOnClickListener(v -> setCollapsed(!isCollapsed));
    }

    public void bind(List<ProfileAlert> alerts) {
        // Rows are rebuilt on every bind, so rows and tags from an earlier list never linger.
        alertsLayout.removeAllViews();

        // Null or empty hides header, list and gradient, and resets count to 0.
        if (alerts == null || alerts.isEmpty()) {
            alertsLayout.setVisibility(View.GONE);
            alertsHeader.setVisibility(View.GONE);
            viewGradient.setVisibility(View.GONE);

            count = 0;
            return;
        }
        count = alerts.size();

        alertsLayout.setVisibility(View.VISIBLE);
        alertsHeader.setVisibility(View.VISIBLE);
        viewGradient.setVisibility(View.VISIBLE);

        final LayoutInflater inflater = LayoutInflater.from(alertsLayout.getContext());
        // Each row gets a throwaway holder. Only its view is kept, and the alert lives on in the
        // view tags.
        for (ProfileAlert alert : alerts) {
            final AlertViewHolder vh = new AlertViewHolder(
                    inflater.inflate(AlertViewHolder.LAYOUT, alertsLayout, false),
                    listener
            );
            vh.bind(alert);
            alertsLayout.addView(vh.itemView);
        }
    }

    /**
     * Shows or hides the rows, and the label offers the opposite action. One alert reads as plain
     * show/hide; three alerts pass 3 into the counted template.
     */
    public void setCollapsed(boolean isCollapsed) {

        if (isCollapsed) {
            if (count == 1)
                showHide = alertsToggle.getResources().getString(R.string.show);
            else
                showHide = alertsToggle.getResources().getString(R.string.show_count_tmpl, count);
            alertsToggle.setText(showHide);
            alertsLayout.setVisibility(View.GONE);
        } else {
            if (count == 1)
                showHide = alertsToggle.getResources().getString(R.string.hide);
            else
                showHide = alertsToggle.getResources().getString(R.string.hide_count_tmpl, count);
            alertsLayout.setVisibility(View.VISIBLE);
            alertsToggle.setText(showHide);
        }
        this.isCollapsed = isCollapsed;
    }

    /**
     * Binds one alert row. The row and its close button both carry the alert as tag, so the shared
     * listener gets the alert from the tag and the kind of click from the view id.
     */
    private static class AlertViewHolder {

        private static final int LAYOUT = R.layout.item_profile_alert;

        private final View itemView;
        private final View dotView;
        private final TextView titleView;
        private final TextView contentView;
        private final View closeView;

        private AlertViewHolder(View itemView, View.OnClickListener listener) {
            this.itemView = itemView;
            this.itemView.setOnClickListener(listener);

            dotView = itemView.findViewById(R.id.alert_dot);
            closeView = itemView.findViewById(R.id.alert_close);
            closeView.setOnClickListener(listener);
            titleView = itemView.findViewById(R.id.alert_title);
            contentView = itemView.findViewById(R.id.alert_content);
        }

        void bind(ProfileAlert alert) {
            itemView.setTag(alert);
            // Alerts that can't be closed lose the close button entirely, not just its click.
            closeView.setVisibility(alert.isCanClose() ? View.VISIBLE : View.GONE);
            closeView.setTag(alert);
            // A new drawable per bind, since the color depends on the alert type.
            dotView.setBackground(new DotDrawable(alert.getType().getColor()));

            if (!Strings.isNullOrEmpty(alert.getTitle())) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(TextUtils.html(alert.getTitle()));
                titleView.setTextColor(alert.getType().getColor());
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (!Strings.isNullOrEmpty(alert.getContent())) {
                contentView.setText(TextUtils.html(alert.getContent()));
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Filled circle in one fixed color, sized by the bounds.
     */
    private static class DotDrawable extends Drawable {

        private final Paint paint;

        DotDrawable(int color) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            // The radius is half the width and the circle is centred. With bounds taller than wide
            // the circle doesn't fill the height; with wider bounds it is cut off at top and
            // bottom.
            canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(),
                    getBounds().width() / 2f, paint);
        }

        /**
         * Alpha and color filter are ignored, so the color comes only from the constructor.
         */
        @Override
        public void setAlpha(int i) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

    }

}
