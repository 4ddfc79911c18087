/*
 * Binds user records, held as JSONObject rows in the shared PageRequest data list, to reusable
 * "item_social" rows of a ListView. The adapter never loads anything itself. It reads the
 * request's list on every call, so whoever adds rows must then call notifyDataSetChanged. Each row
 * view keeps a SocialCell holder in its tag, and fill copies the user id, follow state, name and
 * avatar into it. The follow button and the whole row both send clicks to the one FollowManager
 * passed in, which tells them apart by view id and by the holder in the row's tag.
 */
package ng.jiji.app.pages.profile_new.followers;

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
     * Holder for one row. position and userId are public so the click listener can tell which row
     * and user were tapped. Both are rewritten on every bind, so a recycled holder never keeps the
     * index of its previous row.
     */
    public static class SocialCell {
        private TextView title;
        private ImageView avatar;
        private Button follow;
        private View itemView;

        public int position;

        public int userId;

        /**
         * The button and the row share a single listener. The page's listener checks for
         * R.id.follow first and otherwise looks for this holder in the tag.
         */
        SocialCell(View view, FollowManager followHelper) {
            itemView = view;
            title = view.findViewById(R.id.adTitle);
            follow = view.findViewById(R.id.follow);
            avatar = view.findViewById(R.id.adImage);
            follow.setOnClickListener(followHelper);
            itemView.setOnClickListener(followHelper);
        }

        /**
         * getView reuses the holder only when it was built for this exact view instance; any other
         * tag causes a new holder to be built.
         */
        boolean isCell(View v) {
            return itemView != null && itemView.equals(v);
        }

        public void fill(JSONObject ad, ImageLoader imageLoader, int bestImageSize) {
            ////////////////
            //region follow button
            try {
                // A missing "user_id" becomes 0, the same value getItemId returns for such rows.
                userId = ad.optInt("user_id", 0);
                // The row's JSON is stored on the button so the page's follow callback can rewrite
                // its "is_following" flag in place, and the next bind then shows the new state.
                follow.setTag(ad);
                follow.setActivated(ad.optBoolean("is_following", false));
                follow.setText(ad.optBoolean("is_following", false) ? "Following" : "Follow");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //endregion
            ////////////////

            try {
                title.setText(TextUtils.html(ProfileConverter.parseName(ad)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // isNull is also true when the key is absent, so a missing, null or
                // "/static/"-prefixed avatar shows the bundled profile drawable. Any other URL is
                // passed through ApiPrefs.fixAvatar and loaded at bestImageSize.
                if (ad.isNull("avatar_url") || ad.getString("avatar_url").startsWith("/static/")) {
                    avatar.setImageResource(R.drawable.profile);
                    avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    imageLoader.loadImageUrl(
                            ApiPrefs.fixAvatar(ad.getString("avatar_url")),
                            avatar,
                            ImageView.ScaleType.CENTER_CROP,
                            R.drawable.profile,
                            ImageView.ScaleType.CENTER_CROP,
                            bestImageSize
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final LayoutInflater inflater;

    private ImageLoader imageLoader;
    private int bestImageSize;

    private PageRequest request;

    private FollowManager followHelper;

    SocialAdapter(Context context, PageRequest request, FollowManager followHelper) {
        this.inflater = LayoutInflater.from(context);
        this.followHelper = followHelper;
        // Images are requested at twice the row height in pixels; for example, if talks_height
        // resolves to 60px, avatars are loaded at 120px.
        bestImageSize = 2 * inflater.getContext().getResources().getDimensionPixelSize(R.dimen.talks_height);
        // There is one loader per adapter, exposed through getImageLoader for the page's
        // FollowManager delegate.
        imageLoader = new ImageLoader(inflater.getContext());
        this.request = request;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public int getCount() {
        //không fetch từ đây, fetch từ môtj chỗ duy nhất
        return request == null || request.getData() == null
                ? 0 : request.getData().size();
    }

    @Override
    public Object getItem(int position) {
        // This assumes the request and its list are non-null; ListView only asks for positions
        // below getCount, which is 0 in that case.
        return request.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        try {
            // A row that is not a JSONObject, or an index out of range, is caught here and yields
            // 0.
            return ((JSONObject)request.getData().get(position)).optInt("user_id", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A recycled row is reused when the ListView supplies one. Otherwise the row is inflated
        // against parent for its layout params but not attached.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_social, parent, false);
        }

        SocialCell cell = (SocialCell) convertView.getTag();
        if (cell == null || !cell.isCell(convertView)) {
            cell = new SocialCell(convertView, followHelper);
            convertView.setTag(cell);
        }
        cell.fill((JSONObject) request.getData().get(pos), imageLoader, bestImageSize);
        // This is set on every bind because a recycled holder still carries the previous row's
        // index.
        cell.position = pos;
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares a single view type, so any recycled view can serve any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
