/*
 * Declares what a seller info block supports: rating from JSON stats, a feedback list with counts
 * and a posting permission, hiding both of these, refreshing one opinion's likes, listing the
 * seller's other ads, and a view to anchor a hint.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.View;

import java.util.List;

import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.imageloader.ImageLoader;

import org.json.JSONObject;

public interface IAdSellerInfoView
{
    void fillUserRatingInfo(JSONObject userStats);
    void fillUserFeedbackInfo(
            List<OpinionItem> feedbacks, ImageLoader imageLoader, int opinions, boolean canPost);
    void hideFeedbackAndRating();
    void updateOpinionLikes(OpinionItem opinionItem);
    View getFeedbackViewForHint();
    void showSellerAds(List<AdItem> ads, boolean showShowAllButton, CharSequence userName);
}
