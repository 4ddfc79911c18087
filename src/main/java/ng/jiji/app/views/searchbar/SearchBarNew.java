package ng.jiji.app.views.searchbar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import ng.jiji.app.R;

/**
 * Search bar whose resizeable blocks shrink with scrolling when allow_expand is set. Fields
 * assigned in readAttrs or initDimens must have no initializer. Such initializers run after the
 * super constructor and would overwrite those values.
 */
public class SearchBarNew extends SearchBar implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    public static final float RATIO_EXPANDED = 1f;
    public static final float RATIO_COLLAPSED = 0f;

    private static final float SCALE_RATIO_THRESHOLD = 0.5f;
    private static final float ALPHA_RATIO_THRESHOLD_RANGE = 0.25f;
    private static final float ALPHA_MINIMUM_RATIO_THRESHOLD = 0.25f;

    private ImageView backgroundView;
    private View searchBarParent;

    private boolean allowExpand;
    private boolean isInScaleZone;
    private int maxHeight;
    private int minHeight;
    private float maxGap;
    private int resizeableBlock1Height;
    private int resizeableBlock2Height;
    private int resizeableTextViewHeight;
    private View resizeableBlock1;
    private View resizeableBlock2;
    private TextView resizeableTextView;

    private boolean isAnimatedBackground = false;
    private float backgroundMaxTranslation;
    /**
     * -1 matches no valid ratio, so the first setSizeRatio call always applies.
     */
    private float prevRatio = -1f;

    public SearchBarNew(Context context) {
        super(context);
    }

    public SearchBarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBarNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void readAttrs(Context context, AttributeSet attrs) {
        super.readAttrs(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchBarNew);
        allowExpand = a.getBoolean(R.styleable.SearchBarNew_allow_expand, false);
        a.recycle();
    }

    @Override
    protected @LayoutRes int getLayoutRes() {
        return R.layout.block_search_new;
    }

    @Override
    protected void init(Context ctx) {
        initDimens(ctx.getResources());
        super.init(ctx);
    }

    protected void initDimens(Resources res) {
        maxHeight = res.getDimensionPixelSize(R.dimen.search_bar_new_max_height);
        minHeight = res.getDimensionPixelSize(R.dimen.search_bar_new_min_height);
        maxGap = maxHeight - minHeight;
        resizeableBlock1Height = res.getDimensionPixelSize(R.dimen.search_bar_resizeable_block_1_height);
        resizeableBlock2Height = res.getDimensionPixelSize(R.dimen.search_bar_resizeable_block_2_height);
        resizeableTextViewHeight = res.getDimensionPixelSize(R.dimen.search_bar_resizeable_text_view_height);
    }

    @Override
    protected void bindSubviews() {
        super.bindSubviews();
        resizeableBlock1 = findViewById(R.id.resizeable_block_1);
        resizeableBlock2 = findViewById(R.id.resizeable_block_2);
        resizeableTextView = findViewById(R.id.resizeable_text_view);
        if (allowExpand) {
            resizeableBlock1.setVisibility(VISIBLE);
            resizeableBlock2.setVisibility(VISIBLE);
            resizeableTextView.setVisibility(VISIBLE);
        } else {
            resizeableBlock1.setVisibility(GONE);
            resizeableBlock2.setVisibility(GONE);
            resizeableTextView.setVisibility(GONE);
        }

        backgroundView = findViewById(R.id.bg_image);
        searchBarParent = findViewById(R.id.search_bar_bg);
    }

    public void handleScroll(int scrollChange) {
        if (!allowExpand) return;
        // With maxGap 100, scroll 0 gives 1, 50 gives 0.5 and 150 gives -0.5, clamped to 0. Only
        // the lower bound is clamped. A maxGap of 0 keeps the bar expanded.
        float ratio = maxGap > 0 ? (maxGap - scrollChange) / maxGap : RATIO_EXPANDED;
        if (ratio < RATIO_COLLAPSED) ratio = RATIO_COLLAPSED;
        setSizeRatio(ratio);
    }

    public void setSizeRatio(float ratio) {
        if (prevRatio == ratio) return;

        prevRatio = ratio;

        resizeViewHeight(resizeableBlock1, resizeableBlock1Height, ratio);
        resizeViewHeight(resizeableBlock2, resizeableBlock2Height, ratio);
        resizeViewHeight(resizeableTextView, resizeableTextViewHeight, ratio);


        // Below 0.5 the text view scales on every change. On crossing back above it, a single call
        // restores scale and alpha to 1.
        if (ratio < SCALE_RATIO_THRESHOLD) {
            isInScaleZone = true;
            scaleView(resizeableTextView, ratio);
        } else {
            // leaving the scale zone: apply the full scale once
            if (isInScaleZone) {
                isInScaleZone = false;
                scaleView(resizeableTextView, ratio);
            }
        }

        if (isAnimatedBackground) {
            backgroundView.setTranslationX(backgroundMaxTranslation * (1 - ratio));
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    private void resizeViewHeight(final View view, final int maxHeight, final float ratio) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Truncates toward zero, so ratio 0 gives height 0.
        layoutParams.height = (int) (maxHeight * ratio);
        view.setLayoutParams(layoutParams);
    }

    private void scaleView(final View view, final float ratio) {
        // Scale runs from 0 to 1 as ratio goes from 0 to 0.5. Alpha ramps from 0 at ratio 0.25 to
        // 1 at 0.5. Ratio 0.375 gives scale 0.75 and alpha 0.5.
        float scale = ratio * 2;
        float alpha = 1;

        if (scale < 0f) {
            scale = 0f;
        } else if (scale > 1f) {
            scale = 1f;
        }

        float alphaVal = (ratio - ALPHA_MINIMUM_RATIO_THRESHOLD) / ALPHA_RATIO_THRESHOLD_RANGE;
        if (alphaVal < 0f) {
            alpha = 0f;
        } else if (alphaVal > 1f) {
            alpha = 1f;
        } else {
            alpha = alphaVal;
        }

        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(alpha);
    }

    public void setBackgroundImage(int resId) {
        backgroundView.setImageResource(resId);
        backgroundView.setVisibility(VISIBLE);
        isAnimatedBackground = true;
        // Full-collapse offset is 260dp. The offset is applied in proportion to how far the bar
        // has collapsed.
        backgroundMaxTranslation = 260 * getResources().getDisplayMetrics().density;
        // Before any ratio is applied (prevRatio -1) the bar is expanded, so there is no offset.
        backgroundView.setTranslationX(backgroundMaxTranslation * (RATIO_EXPANDED - (prevRatio < 0 ? RATIO_EXPANDED : prevRatio)));

        searchBarParent.setBackgroundColor(0xff0eb623);
    }
}
