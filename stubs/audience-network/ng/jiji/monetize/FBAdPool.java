// Stand-in for the pool of Facebook Audience Network native ads (an ad service, not rebuilt):
// with no ad network to reach it never holds an ad, and its cells stay empty frames.
package ng.jiji.monetize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class FBAdPool extends BaseAdPool {

    public FBAdPool(Context context, JSONObject config) {
        super(context, config);
    }

    @Override
    protected void download() {
        // no ad network here: nothing is loaded
    }

    @Override
    protected boolean isAdReady() {
        return false;
    }

    @Override
    public View cellWithAd(View convertView, ViewGroup parent, LayoutInflater inflater) {
        return convertView != null ? convertView : inflater.inflate(R.layout.item_empty_frame, parent, false);
    }
}
