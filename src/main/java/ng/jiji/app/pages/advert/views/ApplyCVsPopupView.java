/*
 * Shows a popup for applying to a job with a CV: a create-CV button plus one row per quick CV.
 * Each row's title, apply and edit views are tagged with the CV id. Every click goes through a
 * wrapper that first dismisses the popup and then calls the caller's listener, which can read the
 * id from the clicked view's tag. Dismissing also removes all quick-CV rows from their container,
 * so the rows last for only one showing.
 */
package ng.jiji.app.pages.advert.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.AdItem;

class ApplyCVsPopupView extends PopupWindow {

    private static final int LAYOUT = R.layout.block_choose_cv;
    private static final int QUICK_CVS_COUNT = 5;

    private View createCV;
    private ViewGroup quickCVs;


    ApplyCVsPopupView(Context context,
                      int width,
                      int height,
                      List<AdItem> quickCVsList,
                      View.OnClickListener clickListener) {
        // The content view is built in a static helper because it must be passed to the superclass
        // constructor before any instance field exists.
        super(createContentView(context), width, height, true);

        createCV = getContentView().findViewById(R.id.create_cv);
        quickCVs = getContentView().findViewById(R.id.quick_cvs);

        // Outside touches are enabled and a background drawable is set; PopupWindow needs both to
        // close on a tap outside the popup.
        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        createCVItemViews(context, quickCVsList, clickListener);
    }

    private static View createContentView(Context context) {
        View result = LayoutInflater
                .from(context)
                .inflate(LAYOUT, null, false);

        result.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        return result;
    }

    private void createCVItemViews(Context context,
                                   List<AdItem> quickCVsList,
                                   View.OnClickListener clickListener) {
        // OnClickListener with popup auto dismiss
        View.OnClickListener safeListener = new SafePopupClickListenerWrapper(clickListener, this);
        LayoutInflater inflater = LayoutInflater.from(context);

        createCV.setOnClickListener(safeListener);

        // Rows that throw while being built are skipped and not counted. After the fifth counted
        // row the create-CV button is hidden and the loop stops, so at most five rows are added.
        // With fewer than five CVs the button stays visible.
        int count = 0;
        for (AdItem cvBlock : quickCVsList) {
            try {
                String title = cvBlock.getTitle();
                long id = cvBlock.getId();

                View item = inflater.inflate(R.layout.quick_cv_item_edit, quickCVs, false);

                TextView cvTitle = item.findViewById(R.id.cv_title);
                cvTitle.setText(title);
                cvTitle.setOnClickListener(safeListener);
                // The CV id is stored as a Long tag on each clickable view, so the shared listener
                // can tell which CV was chosen.
                cvTitle.setTag(id);

                View applyCV = item.findViewById(R.id.apply_cv);
                applyCV.setOnClickListener(safeListener);
                applyCV.setTag(id);

                View editCV = item.findViewById(R.id.edit_cv);
                editCV.setOnClickListener(safeListener);
                editCV.setTag(id);

                quickCVs.addView(item);
                if (++count < QUICK_CVS_COUNT) {
                    continue;
                }

                createCV.setVisibility(View.GONE); // limit 5 cvs
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            break;
        }
    }

    /**
     * Reapplies the match-parent width and wrap-content height layout mode right before showing at
     * the given gravity and offsets.
     */
    public void show(View anchor, int gravity, int x, int y) {
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showAtLocation(anchor, gravity, x, y);
    }

    /**
     * Clearing the rows may fail; the exception is printed and the popup is still dismissed.
     */
    @Override
    public void dismiss() {
        try {
            quickCVs.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    /**
     * Dismisses the popup before passing the click on to the wrapped listener.
     */
    private static class SafePopupClickListenerWrapper implements View.OnClickListener {
        private View.OnClickListener listener;
        /**
         * Held weakly, so this listener, attached to the popup's own views, does not keep the
         * popup alive.
         */
        private WeakReference<PopupWindow> window;

        private SafePopupClickListenerWrapper(View.OnClickListener listener, PopupWindow window) {
            this.listener = listener;
            this.window = new WeakReference<>(window);
        }

        /**
         * If the popup has already been garbage collected, get returns null and the resulting
         * exception is printed. Both steps swallow their failures, so the wrapped listener still
         * runs after a failed dismiss.
         */
        @Override
        public void onClick(View v) {
            try {
                window.get().dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                listener.onClick(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
