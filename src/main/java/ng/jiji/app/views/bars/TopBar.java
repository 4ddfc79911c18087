package ng.jiji.app.views.bars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.views.searchbar.SearchBar;
import ng.jiji.utils.collections.Sets;

/**
 * The application-wide top bar, that changes its layout, styling and behavior regularly.
 */
public class TopBar extends FrameLayout implements View.OnClickListener {

    private View.OnClickListener listener;
    private Set<Integer> buttons;

    private boolean isVisible = true;
    private int currentLayout = 0;

    public TopBar(Context context) {
        super(context); init(context);
    }
    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs); init(context);
    }
    public TopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); init(context);
    }
    public TopBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes); init(context);
    }

    private void init(Context context) {
        setVisibility(VISIBLE);
        isVisible = true;
    }

    public void setOnClickListener(View.OnClickListener l, Set<Integer> buttons) {
        if (buttons != null && !buttons.isEmpty()) {
            buttons.add(R.id.title);
            buttons.add(R.id.back);
            this.buttons = buttons;
        } else {
            this.buttons = Sets.newHashSet(R.id.title, R.id.back);
        }
        this.listener = l;
        enableClicks(true);
    }

    private void enableClicks(boolean yes) {
        if (buttons != null) {
            for (Integer id : buttons) {
                View v = findViewById(id);
                if (v != null) {
                    v.setOnClickListener(yes ? this : null);
                    v.setClickable(yes);
                }
            }
        }
        if (!yes) {
            setClickable(false);
        }
    }

    public void setLayout(Context context, int layoutId) {
        removeAllViews();
        currentLayout = layoutId;
        if (layoutId == 0) {
            show(false, false);
            return;
        }

        inflate(context, layoutId, this);
        show(true, true);
    }

    public boolean dismissPopups() {
        try {
            if (currentLayout == R.layout.menu_search_new_collapsed || currentLayout == R.layout.menu_search_new_expanded) {
                return ((SearchBar) findViewById(R.id.search_panel)).dismissAutocompletePopup(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void show(boolean show, boolean animate) {
        if (show == isVisible)
            animate = false;
        else {
            isVisible = show;
            enableClicks(show);
        }

        if (animate) {
            setVisibility(VISIBLE);
            ViewCompat.animate(this)
                    .translationY(show ? 0 : -getHeight())
                    .setDuration(show ? 300 : 150)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } else {
            if (show) {
                setVisibility(VISIBLE);
                setTranslationY(0);
            } else {
                setTranslationY(-getHeight());
                setVisibility(GONE);
            }
        }
    }

    public void setTitle(CharSequence title) {
        TextView v = findViewById(R.id.title);
        if (v != null)
            v.setText(title);
    }

    @Override
    public void onClick(View clicked) {
        if (listener != null)
            listener.onClick(clicked);
    }
}
