package ng.jiji.presentations.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ng.jiji.presentations.R;
import ng.jiji.views.pager.LayoutsPagerAdapter;
import ng.jiji.views.pager.StaticViewPagerAdapter;
import ng.jiji.views.pager.indicators.SimpleViewPageIndicator;

/**
 * Dialog that pages through slides in a ViewPager. It reports each selected page, and it reports
 * the page that was showing when it closes, once.
 */
public class FeaturePresentationDialog extends Dialog
		implements ViewPager.OnPageChangeListener,
		View.OnClickListener,
		DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener {

	public interface IUserActionsListener {
		default void onPageViewed(int page) {}
		default void onClosed(int page) {}
	}

	/**
	 * Set after onClosed fires so the close button, cancel and dismiss don't report the close
	 * twice. A close click or a cancel is followed by onDismiss.
	 */
	private boolean isFinishing = false;
	private IUserActionsListener listener;
	private PagerAdapter adapter;
	private ViewPager pager;

	private boolean isAutoPlayEnabled = false;
	private long autoPlayTimeout = 1000;

	public FeaturePresentationDialog(Context context,
                                     PagerAdapter adapter) {
		super(context);
		setOnCancelListener(this);
		this.adapter = adapter;
	}

	public FeaturePresentationDialog(Context context, View[] views) {
		this(context, new StaticViewPagerAdapter(views));
	}

	public FeaturePresentationDialog(Context context, @LayoutRes int[] pages) {
		this(context, new LayoutsPagerAdapter(pages));
	}

	public void setListener(IUserActionsListener listener) {
		this.listener = listener;
	}

	/**
	 * Turns auto-play on and schedules the first advance after timeout ms. Each advance schedules
	 * the next until auto-play is turned off.
	 */
	public void setAutoPlayTimeout(long timeout) {
		this.isAutoPlayEnabled = true;
		this.autoPlayTimeout = timeout;
		new Handler().postDelayed(this::presentNextSlide, autoPlayTimeout);
	}

	private void presentNextSlide() {
		// Posts already queued still run after auto-play is turned off, and this check ends the
		// chain.
		if(!isAutoPlayEnabled)
			return;

		// Wraps to the first page after the last. With 4 pages, page 3 goes to (3 + 1) % 4 = 0.
		pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount(), true);
		new Handler().postDelayed(this::presentNextSlide, autoPlayTimeout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setOnDismissListener(this);

		View content = getLayoutInflater().inflate(getContentLayout(), null, false);
		bindSubviews(content);
		setContentView(content);
	}

	@LayoutRes
	protected int getContentLayout() {
		return R.layout.feature_presentation_dialog;
	}

	/**
	 * Layouts from getContentLayout must contain the close and pager ids. The page_indicator is
	 * optional.
	 */
	protected void bindSubviews(View content) {
		content.findViewById(R.id.close).setOnClickListener(this);

		pager = content.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(this);

		SimpleViewPageIndicator indicator = content.findViewById(R.id.page_indicator);
		if(indicator != null) {
			indicator.setFixedBulbSize(
					indicator.getResources().getDimensionPixelSize(R.dimen.presentation_page_indicator_bulb_size));
			indicator.setActiveBulb(R.drawable.bulb_deep_blue);
			indicator.setInactiveBulb(R.drawable.bulb_white);
			indicator.setViewPager(pager);
			indicator.notifyDataSetChanged();

			// Tapping the indicator stops auto-play. Only setAutoPlayTimeout turns it back on.
			indicator.setOnClickListener(view -> isAutoPlayEnabled = false);
		}
	}

	@Override
	public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int page) {
		if(listener != null) {
			listener.onPageViewed(page);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A user drag stops auto-play so it doesn't move the page out from under the user.
		if(state == ViewPager.SCROLL_STATE_DRAGGING)
			isAutoPlayEnabled = false;
	}

	protected int getCurrentPage() {
		return pager.getCurrentItem();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.close) {
			if(listener != null) {
				listener.onClosed(getCurrentPage());
				isFinishing = true;
			}
			dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(!isFinishing) {
			if(listener != null) {
				listener.onClosed(getCurrentPage());
				isFinishing = true;
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Ends the auto-play chain, however the dialog was closed.
		isAutoPlayEnabled = false;
		if(!isFinishing) {
			if (listener != null) {
				listener.onClosed(getCurrentPage());
				isFinishing = true;
			}
		}
	}

}
