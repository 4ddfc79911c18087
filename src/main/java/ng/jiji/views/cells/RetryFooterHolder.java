package ng.jiji.views.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ng.jiji.views.R;

/**
 * Footer of lazily loaded lists: a progress while the next page loads, and a retry panel (retry
 * and diagnostics buttons) after a loading error. Clicks go to the given listener.
 */
public class RetryFooterHolder extends TypedViewHolder {

    public static final int LAYOUT = R.layout.item_retry_footer;
    public static final int LAYOUT_WHITE = R.layout.item_retry_footer_white;
    public static final int LAYOUT_TRANSPARENT = R.layout.item_retry_footer_transparent;

    private final View loading;
    private final View retryPanel;

    public static View createView(ViewGroup parent, boolean white) {
        return LayoutInflater.from(parent.getContext())
                .inflate(white ? LAYOUT_WHITE : LAYOUT, parent, false);
    }

    public RetryFooterHolder(View itemView, View.OnClickListener listener) {
        super(itemView, LAYOUT);
        loading = itemView.findViewById(R.id.loading);
        retryPanel = itemView.findViewById(R.id.retry_panel);
        itemView.findViewById(R.id.but_retry).setOnClickListener(listener);
        View diagnostics = itemView.findViewById(R.id.but_diagnostics);
        if (diagnostics != null) {
            diagnostics.setOnClickListener(listener);
        }
        showLoadingState(false);
        showRetryPanel(false);
    }

    public void showLoadingState(boolean loading) {
        this.loading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void showRetryPanel(boolean show) {
        retryPanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isRetryPanelShown() {
        return retryPanel.getVisibility() == View.VISIBLE;
    }
}
