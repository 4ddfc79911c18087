/*
 * Static helpers that build and show small dialogs. Most inflate a layout into a title-less
 * Dialog, wire its buttons to dismiss it and sometimes call back, then show it. Those show calls
 * are wrapped so a failure is printed rather than thrown. Builder offers the same steps as chained
 * calls, and the confirm helpers use AlertDialog instead. afterPostAdPopup differs: it adds an
 * overlay view into an existing layout rather than opening a dialog.
 */
package ng.jiji.app.windows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import ng.jiji.app.JijiActivity;
import ng.jiji.app.NavigateCallbacks;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.navigation.NavigationParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.labels.HtmlTextView;

public abstract class SmallDialogs {

    /**
     * The image depends on isBoost. The heading is replaced only when headerText is non-null;
     * otherwise the layout's own text stays. The dialog is returned even if show failed.
     */
    public static Dialog remainingBalanceInfoDialog(
            Context context,
            boolean isBoost,
            CharSequence remainingText,
            CharSequence headerText) {
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View content = inflater.inflate(R.layout.dialog_remaining_balance_info, null, false);


        ImageView imageView = content.findViewById(R.id.tip_balance_image);
        imageView.setImageResource(isBoost
                ? R.drawable.tip_boost_balance
                : R.drawable.tip_top_balance);

        TextView t = content.findViewById(R.id.remaining_info);
        t.setText(remainingText);

        if (headerText != null) {
            t = content.findViewById(R.id.heading_info);
            t.setText(headerText);
        }

        // Cancel and close both just dismiss; there is no callback.
        View.OnClickListener onClick = view -> d.dismiss();
        content.findViewById(R.id.btn_cancel).setOnClickListener(onClick);
        content.findViewById(R.id.btn_close).setOnClickListener(onClick);

        d.setContentView(content);
        try {
            d.show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return d;
    }

    /**
     * All three buttons dismiss the dialog. Only update_now then opens the rate_link URL, and if
     * that launch throws, a 2000 ms instant message is shown instead.
     */
    public static void updateAppDialog(
            JijiActivity activity,
            CharSequence version,
            CharSequence features) {
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View content = inflater.inflate(R.layout.dialog_update_app, null, false);

        View.OnClickListener onClick = (View view) -> {
            try {
                d.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            if (view.getId() == R.id.update_now) {
                try {
                    String url = activity.getString(R.string.rate_link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);

                } catch (Exception e) {
                    activity.showInstantMessage(
                            2000,
                            activity.getString(R.string.no_google_play));
                }
            }
        };

        // An id absent from the layout gives null and is skipped, so layouts may omit any of these
        // buttons.
        for (int id : new int[]{
                R.id.but_cancel,
                R.id.closeButton,
                R.id.update_now}) {
            View v = content.findViewById(id);
            if (v != null) {
                v.setOnClickListener(onClick);
            }
        }

        ((TextView) content.findViewById(R.id.version)).setText(version);
        ((TextView) content.findViewById(R.id.features)).setText(features);

        d.setContentView(content);
        try {
            d.show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Returns the inflated content rather than the dialog, so the caller can still reach its
     * views. okId is a string resource for the confirm button text. onConfirm runs only for that
     * button, after dismissal; cancel only dismisses.
     */
    public static View confirmUserDialog(
            Context context,
            String message,
            int okId,
            View.OnClickListener onConfirm
    ) {
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View content = inflater.inflate(R.layout.dialog_confirm_user, null, false);

        View.OnClickListener onClick = (View view) -> {
            try {
                d.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            if (view.getId() == R.id.but_unfollow) {
                onConfirm.onClick(view);
            }
        };

        ((HtmlTextView) content.findViewById(R.id.unfollow_hint)).setText(message);
        content.findViewById(R.id.but_cancel).setOnClickListener(onClick);
        TextView ok = content.findViewById(R.id.but_unfollow);
        ok.setOnClickListener(onClick);
        ok.setText(okId);

        d.setContentView(content);
        try {
            d.show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return content;
    }

    /**
     * Unlike the other helpers, show is not wrapped here, so an exception from it reaches the
     * caller.
     */
    public static Dialog showDialogWithCustomView(Context context, View customView) {
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.setContentView(customView);
        d.show();

        return d;
    }

    /**
     * parentViewGroup must be a ViewGroup. Otherwise the cast throws, the catch prints it, and
     * nothing is shown. A tap anywhere on the overlay hides it, removes it from the parent and
     * asks callbacks.rateApp(2).
     */
    public static void afterPostAdPopup(Context context, NavigateCallbacks callbacks, View parentViewGroup) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogLayout = inflater.inflate(R.layout.dialog_ad_posted, (ViewGroup) parentViewGroup, false);
            dialogLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) parentViewGroup).addView(dialogLayout);

            dialogLayout.setOnClickListener((View view) -> {
                view.setVisibility(View.GONE);
                try {
                    ((ViewGroup) parentViewGroup).removeView(view);
                } catch (Exception ignored){
                    ignored.printStackTrace();
                }

                try {
                    // rate app request after posting an ad
                    callbacks.rateApp(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            View btnPostAd = dialogLayout.findViewById(R.id.post_ad_button);
            if (btnPostAd != null) {
                // This button has its own listener, so tapping it opens the post-ad screen,
                // replacing the current one, without running the overlay's removal code.
                btnPostAd.setOnClickListener((View view) -> callbacks.getRouter()
                        .openWithAnim(
                                RequestBuilder.makePostAd(null),
                                NavigationParams.REPLACE()));
            }

            // On API 18 and up, the overlay starts hidden and appears after 400 ms with show_anim.
            // Older versions show it at once with no animation.
            if (Build.VERSION.SDK_INT > 17) {
                dialogLayout.setVisibility(View.GONE);
                dialogLayout.postDelayed(() -> {
                    dialogLayout.setVisibility(View.VISIBLE);
                    dialogLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_anim));
                }, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows any layout as a dialog; closeButton and but_cancel, where present, only dismiss it.
     */
    public static void showAlertWithLayout(Context currentActivity, int layout) {
        final Dialog d = new Dialog(currentActivity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(currentActivity);
        final View content = inflater.inflate(layout, null, false);

        final View.OnClickListener listener = (View view) -> {
            try {
                d.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        };

        for (int id : new int[]{
                R.id.closeButton,
                R.id.but_cancel}) {
            View v = content.findViewById(id);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }

        d.setContentView(content);
        try {
            d.show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Returns null and shows nothing when context is null; otherwise returns the dialog that
     * Builder showed.
     */
    public static Dialog showAlertWithLayout(Context context, int layout, int[] buttons, View.OnClickListener listener) {
        if (context != null) {
            return new Builder(context, layout).withButtons(buttons, listener).show();
        }
        return null;
    }


    /**
     * The constructor inflates the layout without attaching it. The with and setup methods change
     * that body, and show attaches it to the dialog and displays it, so configure first and call
     * show last.
     */
    public static class Builder {
        private final Dialog dialog;
        private final View dialogBody;

        public Builder(Context context, int layout) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialogBody = LayoutInflater.from(context).inflate(layout, null, false);
        }

        public Builder withButtons(int[] ids, View.OnClickListener listener) {

            // Each wired button dismisses the dialog first, then passes the same view to the
            // caller's listener, which can tell buttons apart by id.
            final View.OnClickListener onClick = (View view) -> {
                dialog.dismiss();
                listener.onClick(view);
            };

            for (int id : ids) {
                View v = dialogBody.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(onClick);
                }
            }
            return this;
        }

        public Builder withLabel(int id, int res) {
            TextView label = dialogBody.findViewById(id);
            if (label != null) {
                label.setText(res);
            }
            return this;
        }

        public Builder withLabel(int id, CharSequence text) {
            TextView label = dialogBody.findViewById(id);
            if (label != null) {
                label.setText(text);
            }
            return this;
        }

        public <ViewType extends View> Builder setupView(int id, Class<ViewType> type, IViewSetup<ViewType> init) {
            // type.cast throws ClassCastException if the view has another class. A missing id
            // yields null, which is cast and handed to init as is.
            ViewType view = type.cast(dialogBody.findViewById(id));
            init.init(view);
            return this;
        }

        public Builder withOptionalBlock(int id, boolean shown) {
            // Unlike withLabel, there is no null check, so the id must exist in the layout.
            View block = dialogBody.findViewById(id);
            block.setVisibility(shown ? View.VISIBLE : View.GONE);
            return this;
        }

        public Dialog show() {
            dialog.setContentView(dialogBody);
            try {
                dialog.show();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return dialog;
        }
    }

    public interface IViewSetup<ViewType extends View> {
        void init(ViewType view);
    }

    /**
     * The message is rendered as HTML. OK dismisses, then calls onOk if given. Cancel only closes.
     * A null context shows nothing.
     */
    public static void confirm(Context context, String title, String message, String okStr, DialogInterface.OnClickListener onOk) {
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(TextUtils.html(message))
                    .setPositiveButton(okStr, (dialog, which) -> {
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.onClick(dialog, which);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    public static void showImageAlert(
            Context context,
            ImageLoader imageLoader,
            String imgUrl,
            CharSequence headerText,
            CharSequence footerText) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final View content = inflater.inflate(R.layout.dialog_image_alert, null, false);

        //load image
        ImageView imgView = content.findViewById(R.id.advert_image);
        // Loads the image center-cropped, with default_no centered inside as the fallback, at the
        // dialog_image_size dimension.
        imageLoader.loadImageUrl(imgUrl, imgView,
                ImageView.ScaleType.CENTER_CROP,
                R.drawable.default_no,
                ImageView.ScaleType.CENTER_INSIDE,
                context.getResources().getDimensionPixelSize(R.dimen.dialog_image_size));

        TextView textView;
        textView = content.findViewById(R.id.header_text);
        // Header and footer are hidden when null rather than keeping layout text.
        if (headerText != null) {
            textView.setText(headerText);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        textView = content.findViewById(R.id.footer_text);
        if (footerText != null) {
            textView.setText(footerText);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        Dialog dialog = showDialogWithCustomView(context, content);
        // The OK listener is attached after showDialogWithCustomView has already shown the dialog.
        content.findViewById(R.id.but_ok).setOnClickListener(view -> dialog.dismiss());
    }

    public interface OnChooseListener {

        void onChoose(IFieldValue val);
    }

    public interface IQuestionDialogDelegate extends DialogInterface.OnClickListener {

        @StringRes int yesButtonTitle();

        @StringRes int noButtonTitle();

    }

    /**
     * An id of 0 leaves the title or message out. Both buttons share the delegate as listener, so
     * it must distinguish them by the which argument.
     */
    public static void simpleConfirm(Activity context, int titleId, int messageId, IQuestionDialogDelegate delegate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        builder.setPositiveButton(delegate.yesButtonTitle(), delegate);
        builder.setNegativeButton(delegate.noButtonTitle(), delegate);
        builder.create().show();
    }
}
