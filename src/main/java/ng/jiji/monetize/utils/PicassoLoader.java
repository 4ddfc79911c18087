/*
 * Loads remote images into ImageViews through one Picasso instance per loader, built over a new
 * OkHttp client; the constructor sets that instance up before loadImageUrl can use it.
 */
package ng.jiji.monetize.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

public class PicassoLoader {

    private Picasso picasso;

    public PicassoLoader(Context context){
        this.initPicasso(context);
    }

    private void initPicasso(Context context) {
        OkHttpClient mClient = new OkHttpClient();
        picasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader(mClient)).build();
    }

    public void loadImageUrl(String imageUrl, ImageView view){
        // A null or empty URL is skipped, so the view keeps whatever it already shows, and the
        // callback below discards both load outcomes.
        if (imageUrl != null && !imageUrl.isEmpty()){
            picasso.load(imageUrl).into(view, new Callback() {
                @Override
                public void onSuccess() {}
                @Override
                public void onError(Exception e) {}
            });
        }
    }
}
