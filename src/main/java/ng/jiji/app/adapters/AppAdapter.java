/*
 * Shows a share dialog anchored at the bottom that lists, in a grid, the activities able to handle
 * a share intent, and reports the tapped one to a callback. shareAppChooser builds the dialog,
 * queries the package manager and creates the adapter. The adapter's constructor reorders the
 * activities so that packages matching a fixed preference list come first. getView then draws each
 * entry's label and icon at a fixed row height.
 */
package ng.jiji.app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ng.jiji.app.R;
import ng.jiji.utils.texts.TextUtils;

public class AppAdapter extends BaseAdapter {
	
    /**
     * Preference order for packageOrder. A package name containing an earlier entry sorts before
     * one containing a later entry, and matching is by substring.
     */
    private static final String[] sorted = new String[]{
            "facebook",
            "whatsapp",
            "hangouts",
            "gmail",
            "clipboard",
            "bluetooth",
            "messaging",
            "bbm",
            "linkedin"
    };

    private List<ResolveInfo> launchables;
    private PackageManager pm;
    private LayoutInflater inflater;

    /**
     * Sorts the given list in place. Collections.sort is stable, so apps sharing a rank, including
     * every unmatched one at 100, keep the order the package manager returned.
     */
    private AppAdapter(PackageManager pm, List<ResolveInfo> infos, LayoutInflater inflater) {
        launchables = infos;

        // apps matching the preferred package list come first, in list order
        Collections.sort(launchables, (o1, o2) -> Integer.compare(packageOrder(o1.activityInfo.packageName),
                packageOrder(o2.activityInfo.packageName)));

        this.pm = pm;
        this.inflater = inflater;
    }

    /**
     * name is shown in bold in the title as HTML. Tapping an app dismisses the dialog and then
     * calls listener.onShareWithApp; failures of dismiss or show are only printed.
     */
    public static void shareAppChooser(final Context context, Intent shareIntent, String name, final OnShareListener listener) {
        //show app chooser
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // A transparent window background lets the layout's own background show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_app_chooser);
        TextView title = (TextView)dialog.findViewById(R.id.title);
        title.setText(TextUtils.html("Share <b>" + name + "</b> via:"));

        View.OnClickListener butClose = v -> dialog.dismiss();
        dialog.findViewById(R.id.but_cancel).setOnClickListener(butClose);
        // Both cancel views in the layout close the dialog without calling the listener.
        dialog.findViewById(R.id.buttonCancel).setOnClickListener(butClose);

        PackageManager pm = context.getPackageManager();
            
        // With flags 0, every activity matching the intent is listed.
        List<ResolveInfo> lst = pm.queryIntentActivities(shareIntent, 0);
        final AppAdapter adapter = new AppAdapter(pm, lst, (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        final GridView gridView = (GridView) dialog.findViewById(R.id.list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ResolveInfo info = (ResolveInfo)adapter.getItem(position);
            listener.onShareWithApp(info);
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the index of the first preference entry contained in the package name, or 100 when
     * none matches. For example, a name containing only the second entry gets 1, and a name
     * containing several entries takes the earliest one.
     */
    private int packageOrder(String packageName) {
		for (int i = 0; i<sorted.length; i++) {
			if (packageName.contains(sorted[i]))
				return i;
		}
		return 100;
    }

    @Override
    public int getCount() {
        return launchables.size();
    }

    @Override
    public Object getItem(int ix) {
        return launchables.get(ix);
    }

    @Override
    public long getItemId(int ix) {
        // The position doubles as the id, since the list is only reordered in the constructor.
        return ix;
    }

    @Override
    public View getView(int ix, View view, ViewGroup viewGroup) {
        // 1. Given the viewGroup, we instantiate the required cell layout
        if (view == null) {
            // A recycled view is reused; a new row is inflated only when none is passed in.
            view = inflater.inflate(
                    R.layout.item_dialog_app_chooser, viewGroup, false);
        }

        //2. Given the item (Application) we fill the cell view with
        //   some data that should be visible to the user (text and icon)
        ResolveInfo app = launchables.get(ix);

        TextView textView = (TextView)view.findViewById(R.id.catText);
        textView.setText(app.loadLabel(pm));

        ImageView imageView = (ImageView)view.findViewById(R.id.catImage);
        imageView.setImageDrawable(app.loadIcon(pm));
        
        Resources res = inflater.getContext().getResources();
        float scale = res.getDisplayMetrics().density;

        // Row height is 80 dp converted to pixels, so a density of 2.0 gives 160 px.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(80 * scale)));

        return view;
    }

    public interface OnShareListener {
    	void onShareWithApp(ResolveInfo appInfo);
    }
}
