package ng.jiji.app.pages.opinions.base;

import java.util.List;

import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.bl_entities.opinion.OpinionItem;

/**
 * A page listing opinions with their replies: it shows the list and single updated opinions,
 * opens the reply editors and other sellers' opinion pages, and shows the loading states.
 */
public interface IBaseOpinionListView extends IBasePageView {

    void showItems(List<OpinionItem> opinions);

    /**
     * Redraws the row of this root opinion.
     */
    void showItemUpdated(OpinionItem opinion);

    void showCreateReply(OpinionItem parent);

    void showEditReply(OpinionItem opinion);

    void scrollToOpinion(OpinionItem opinion);

    void openSellerOpinions(OpinionItem item, int selectedOpinionId);

    void showFeedbackDisabledDialog();

    void showLoadingState(boolean loading);

    void showLoadingError();
}
