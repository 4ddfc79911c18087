/*
 * Binds a list of user JSON objects, held in a PageRequest's data, to rows that show a name, an
 * avatar and a follow button. The adapter reads the request's data list directly on every call, so
 * rows reflect whatever the presenter has appended once notifyDataSetChanged runs. Each row's
 * holder is stored as the row view's tag. One FollowManager receives clicks from both the follow
 * button and the whole row, and tells them apart by view id and tag.
 */
package ng.jiji.app.pages.profile.followers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.managers.FollowManager;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.bl_entities.profile.ProfileConverter;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONObject;

class SocialAdapter extends BaseAdapter {

    /**
     * Holder for one row. The page reads userId and position back from it when a row is clicked,
     * to open that user's profile and save the scroll position.
     */
    public static class SocialCell {

        private ImageView avatar;
        private TextView title;
        private Button follow;

        private View itemView;
        public int userId;
        public int position;


        SocialCell(View itemView, FollowManager followHelper) {
            this.itemView = itemView;

            title = itemView.findViewById(R.id.adTitle);
            follow = itemView.findViewById(R.id.follow);
            avatar = itemView.findViewById(R.id.adImage);

            follow.setOnClickListener(followHelper);
            this.itemView.setOnClickListener(followHelper);
        }

        /**
         * Guards reuse: a recycled view whose tag holds a holder built for a different view gets a
         * fresh holder.
         */
        boolean isCell(View view) {
            return itemView != null && itemView.equals(view);
        }

        public void fill(JSONObject ad, ImageLoader imageLoader, int imageSize) {
            try {
                userId = ad.optInt("user_id", 0);

                // The row's JSON object rides on the follow button as its tag, so the follow
                // handler can set its "is_following" flag in place and the next bind shows the new
                // state.
                follow.setTag(ad);
                follow.setActivated(ad.optBoolean("is_following", false));
                follow.setText(ad.optBoolean("is_following", false) ? "Following": "Follow");
            }
            catch(Exception ex) { ex.printStackTrace(); }

            // Each of the three steps has its own try, so a bad name field still lets the avatar
            // load, and the reverse.
            try {
                title.setText(TextUtils.html(ProfileConverter.parseName(ad)));
            }
            catch(Exception ex) { ex.printStackTrace(); }

            try {
                // Null avatar URLs and ones starting with "/static/" fall back to the bundled
                // profile drawable instead of a network load.
                if( !ad.isNull("avatar_url") && !ad.getString("avatar_url").startsWith("/static/")) {

                    imageLoader.loadImageUrl(
                            ApiPrefs.fixAvatar(ad.getString("avatar_url")),
                            avatar,
                            ImageView.ScaleType.CENTER_CROP,
                            R.drawable.profile,
                            ImageView.ScaleType.CENTER_CROP,
                            imageSize
                    );
                }
                else {
                    avatar.setImageResource(R.drawable.profile);
                    avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
            catch(Exception ex) { ex.printStackTrace(); }
        }
    }

    private final LayoutInflater inflater;
    private FollowManager followHelper;
    private PageRequest request;
    private int bestImageSize;
    private ImageLoader imageLoader;

    SocialAdapter(Context context, PageRequest views, FollowManager followHelper) {
        super();
        inflater = LayoutInflater.from(context);
        this.followHelper = followHelper;
        // Decode size for avatars is twice the row height dimension, passed to every loadImageUrl
        // call.
        this.bestImageSize = inflater.getContext().getResources()
                .getDimensionPixelSize(R.dimen.talks_height) * 2;
        imageLoader = new ImageLoader(inflater.getContext());
        request = views;
    }

    public ImageLoader getImageLoader() { return imageLoader; }

    @Override
    public int getCount() {
        // Zero when there is no request or no data list yet, so the list shows empty instead of
        // failing.
        return request != null && request.getData() != null ? request.getData().size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return request.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's user id serves as its item id; a non-JSON item or a bad index yields 0.
        try {
            return ((JSONObject)request.getData().get(position)).optInt("user_id", 0);
        }
        catch (Exception ex) { ex.printStackTrace(); return 0; }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView != null ? convertView: inflater.inflate(R.layout.item_social, parent, false);
        SocialCell cell = (SocialCell)view.getTag();
        // A null tag means the view was just inflated.
        if( cell == null || !cell.isCell(view) ) {
            cell = new SocialCell(view, followHelper);
            view.setTag(cell);
        }

        cell.fill((JSONObject)request.getData().get(position), imageLoader, bestImageSize);
        // Set on every bind so that click handling reads the index of the item currently shown by
        // this recycled view.
        cell.position = position;
        return view;
    }
}
