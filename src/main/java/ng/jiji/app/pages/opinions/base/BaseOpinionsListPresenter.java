/*
 * Holds the state of an opinion list screen: the reply tree, the rating filter and the paging
 * cursors. It drives the view through IBaseOpinionListView, while subclasses supply fetching
 * (loadMoreOpinions) and drawing (showOpinions). Likes, replies, reply expansion and enabling
 * feedback each call OpinionsModel asynchronously and touch the view mostly only while the
 * presenter is not finishing. After a single item changes, showItem redraws just its root opinion
 * when the tree finds it, else the whole list. saveState and setInitialData carry the state across
 * page recreation through the PageRequest.
 */
package ng.jiji.app.pages.opinions.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.api.URL;
import ng.jiji.app.pages.opinions.OpinionRating;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.bl_entities.opinion.OpinionListConverter;
import ng.jiji.bl_entities.opinion.OpinionsListResponse;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.clipboard.ClipboardUtils;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseOpinionsListPresenter<View extends IBaseOpinionListView> extends BasePresenter<View> {
    /**
     * Page size and reply limit are public for other code; this class does not read them itself.
     */
    public static final int OPINIONS_PAGE_SIZE = 24;
    public static final int OPINIONS_REPLIES_LIMIT = 2;

    /**
     * Tree of root opinions and their replies that the actions below read and change; it starts
     * empty.
     */
    protected final OpinionListTree opinions = new OpinionListTree(null);

    /**
     * Rating currently shown, or null for all ratings.
     */
    protected OpinionRating filter = null;
    protected int page = 1;
    protected boolean hasMore = true;
    /**
     * Next-page URL from the server; it is saved and restored with the request and cleared on
     * reload.
     */
    protected String nextUrl = null;
    protected boolean isLoading = false;

    protected final OpinionsModel model;

    protected BaseOpinionsListPresenter(View view) {
        super(view);

        model = new OpinionsModel(JijiApp.app().getApiService());
    }

    /**
     * Items are restored only from non-empty data, so a fresh request leaves the tree empty; page,
     * hasMore and nextUrl are always copied.
     */
    protected void setInitialData(@NonNull PageRequest request) {
        if (request.getData() != null && !request.getData().isEmpty()) {
            opinions.setRootItems(new OpinionListConverter().parseList(request.getData()));
        }

        page = request.getPage();
        hasMore = request.canFetchMore();
        nextUrl = request.getExtraUrl();
    }

    protected void saveState(@NonNull PageRequest request) {
        // An empty tree leaves the request's earlier data in place instead of writing an empty
        // list.
        if (!opinions.isEmpty()) {
            request.setData(OpinionListConverter.toJSONList(opinions.getOpinions()));
        }

        request.setPage(page);
        request.setCanFetchMore(hasMore);
        request.setExtraUrl(nextUrl);
    }

    /**
     * Resets paging to page 1. With shouldShowProgress the tree is emptied and shown before the
     * first page loads; otherwise old items stay visible until the subclass replaces them.
     */
    protected void reloadOpinions(boolean shouldShowProgress) {
        page = 1;
        hasMore = true;
        nextUrl = null;

        if (shouldShowProgress) {
            opinions.setRootItems(null);
            showOpinions();
        }

        loadMoreOpinions();
    }

    public abstract void loadMoreOpinions();

    protected abstract void showOpinions();

    void editFeedback(@NonNull OpinionItem item) {
        if (item.getCanEdit()) {
            // Type 2 marks a reply, which is edited in a dialog; other types open the
            // leave-opinion page in edit mode. Items that cannot be edited are ignored.
            if (item.getType() == 2) {
                view.showEditReply(item);
            } else {
                view.callbacks().getRouter().open(RequestBuilder.makeLeaveOpinionEdit(item.getUserId(), item.getAdvertId(), item.getId()));
            }
        }
    }

    public void selectOpinionRating(@Nullable OpinionRating rating) {
        // Selecting the current rating again turns the filter off: GOOD then GOOD gives null, GOOD
        // then BAD gives BAD.
        if (filter == rating) {
            filter = null;
        } else {
            filter = rating;
        }
        showOpinions();
    }

    public void copyMyFeedbackLinkToClipboard() {
        // The link is built from the signed-in user's id.
        String link = URL.GET_CREATE_OPINION_WEB_URL(JijiApp.app().getProfileManager().getJijiUserId());
        ClipboardUtils.copyTextToClipboard(view.getApplicationContext(), "Feedback", link);
    }

    void replyOpinion(@NonNull OpinionItem item) {
        view.showCreateReply(item);
    }

    void toggleLikeOpinion(@NonNull OpinionItem item) {
        // Without a profile, unauthorized is reported and no request is sent.
        if (!JijiApp.app().getProfileManager().hasProfile()) {
            view.handleError(Status.S_UNAUTHORIZED, null);
            return;
        }

        // The target state is computed first and captured by the callback, so the item changes
        // only after the server confirms. Liking an item with 5 likes gives 6; unliking it gives
        // 4.
        final boolean isLiked = !item.getLiked();
        model.setOpinionLiked(item.getId(), item.getType() == 2, isLiked, response -> {
            if (isFinishing()) {
                return;
            }
            // Not-found while the user's feedback is disabled is treated as feedback being off, so
            // the enable dialog is offered instead of an error.
            if (response.getStatus() == Status.S_NOT_FOUND
                    && !JijiApp.app().getProfileManager().getProfile().isFeedbackEnabled()) {
                handleFeedbackDisabled();
                return;
            }
            // When handleError takes the status or there is no result, the item is left as it was;
            // it is still redrawn below.
            if (view.handleError(response.getStatus(), response.getErrorBody()) || response.getResult() == null) {
                // ignore
            } else if (response.getResult().isStatusOk()) {
                item.setLiked(isLiked);
                item.setLikesCount(item.getLikesCount() + (isLiked ? 1 : -1));
            }

            showItem(item);
        });
    }

    protected void handleFeedbackDisabled() {
        view.showFeedbackDisabledDialog();
    }

    protected void showItem(@NonNull OpinionItem item) {
        // Redrawing the root opinion refreshes the whole cell that contains a changed reply.
        final OpinionItem rootItem = opinions.findRootItem(item);
        if (rootItem != null) {
            view.showItemUpdated(rootItem);
        } else {
            showOpinions();
        }
    }

    void editReply(OpinionItem opinion, String message) {
        model.editReply(opinion, message, response -> {
            if (!response.isSuccess() || !response.getResult().isStatusOk()) {
                if (!isFinishing()) {
                    if (response.getStatus() == Status.S_NOT_FOUND
                            && !JijiApp.app().getProfileManager().getProfile().isFeedbackEnabled()) {
                        handleFeedbackDisabled();
                        return;
                    }
                    // A server error message is shown only when handleError did not already handle
                    // the status.
                    if (view.handleError(response.getStatus(), response.getErrorBody())) {
                        // ignore
                    } else if (response.getResult() != null && response.getResult().getErrorMessage() != null) {
                        view.showInstantMessage(2000, response.getResult().getErrorMessage());
                    }
                }
            } else if (!isFinishing()) {
                // On success only the opinion's cell is redrawn.
                showItem(opinion);
            }
        });
    }

    void createReply(OpinionItem opinion, String message) {
        model.replyOpinion(opinion, message, response -> {
            if (!response.isSuccess() || !response.getResult().isStatusOk()) {
                if (!isFinishing()) {
                    if (response.getStatus() == Status.S_NOT_FOUND
                            && !JijiApp.app().getProfileManager().getProfile().isFeedbackEnabled()) {
                        handleFeedbackDisabled();
                        return;
                    }
                    if (view.handleError(response.getStatus(), response.getErrorBody())) {
                        // ignore
                    } else if (response.getResult() != null && response.getResult().getErrorMessage() != null) {
                        view.showInstantMessage(2000, response.getResult().getErrorMessage());
                    }
                }
            } else {
                // The returned reply is marked as the user's own editable reply (type 2) and
                // forced visible, then inserted under its parent. The tree is updated even while
                // finishing; only the redraw is skipped.
                final OpinionItem reply = response.getResult().getReply();
                if (reply != null) {
                    reply.setType(2);
                    reply.setMy(true);
                    reply.setForceDisplay(true);
                    reply.setCanEdit(true);

                    opinions.addNewReply(reply, opinion);

                    if (!isFinishing()) {
                        showItem(reply);
                    }
                }
            }
        });
    }

    public void expandReplies(@NonNull OpinionItem item) {
        // A positive parent reply id marks a nested reply, whose parent reply's thread is loaded;
        // otherwise the item's parent opinion is looked up. Items not found in the tree are
        // ignored.
        if (item.getParentReplyId() > 0) {
            // item is reply

            OpinionItem parent = opinions.findParentReply(item);
            if (parent != null) {
                loadMoreReplies(parent);
            }
        } else {
            // probably item is opinion

            // look for this item as opinion
            OpinionItem parent = opinions.findParentOpinion(item);
            if (parent != null) {
                loadMoreReplies(parent);
            }
        }
    }

    public void openSellerOpinions(@NonNull OpinionItem item) {
        // Type 1 is a root opinion, opened with itself selected. For a reply, its root is used
        // when found: a root opinion selects its own id, else the reply's replyOpinionId is
        // selected.
        if (item.getType() == 1) {
            view.openSellerOpinions(item, item.getId());

        } else {
            // item is reply
            final OpinionItem rootItem = opinions.findRootItem(item);
            if (rootItem != null) {
                item = rootItem;
            }
            if (item.getType() == 1) {
                view.openSellerOpinions(item, item.getId());
            } else {
                view.openSellerOpinions(item, item.getReplyOpinionId());
            }
        }
    }

    public void loadMoreReplies(@NonNull OpinionItem opinion) {
        // if replies are sorted newest first, or more replies were already loaded,
        // and we have a next-page url, then we load rest of the replies using this url
        boolean shouldLoadMoreUrl = (opinions.isNewestFirst() || opinion.getLoadedMoreReplies())
                && opinion.getReplyNextUrl() != null
                && !opinion.getReplyNextUrl().isEmpty();

        // For example, the first expansion in oldest-first order refetches from the start. Because
        // that success sets loadedMoreReplies, the next expansion follows replyNextUrl. A failed
        // response leaves the opinion unchanged in either branch.
        if (shouldLoadMoreUrl) {
            model.getOpinionItemsByUrl(opinion.getReplyNextUrl(), response -> {
                if (response.isSuccess() && response.getResult() != null) {
                    // Appends to the replies already loaded, whereas the branch below replaces
                    // them.
                    opinions.appendMoreReplies(opinion, response.getResult().getOpinionsList());

                    final String nextUrl = response.getResult().getNextUrl();
                    // An empty next URL is stored as null, which makes the check above fall back
                    // to a full reload next time.
                    opinion.setReplyNextUrl(nextUrl != null && !nextUrl.isEmpty() ? nextUrl : null);
                    opinion.setLoadedMoreReplies(true);
                    opinion.setHasMoreReplies(response.getResult().isHasMore());

                    if (!isFinishing()) {
                        showItem(opinion);
                    }
                }
            });
        } else {
            // otherwise reload the replies from the beginning
            model.getOpinionReplies(opinion, opinions.isNewestFirst(), response -> {
                if (response.isSuccess() && response.getResult() != null) {
                    opinions.replaceReplies(opinion, response.getResult().getOpinionsList());

                    final String nextUrl = response.getResult().getNextUrl();
                    opinion.setReplyNextUrl(nextUrl != null && !nextUrl.isEmpty() ? nextUrl : null);
                    opinion.setLoadedMoreReplies(true);
                    opinion.setHasMoreReplies(response.getResult().isHasMore());

                    if (!isFinishing()) {
                        showItem(opinion);
                    }
                }
            });
        }
    }

    void enableProfileFeedback() {
        // The request body nests feedback_enabled inside a settings object.
        final JSONObject data = new JSONObject();
        try {
            data.put("settings", new JSONObject().put("feedback_enabled", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Progress is shown before the call and hidden first thing in the callback. Errors while
        // hiding are swallowed so the result is still handled.
        view.callbacks().progressShow(R.string.saving_settings_dlg);
        JijiApp.app().getApi().profileEdit(data, (resultJSON, status) -> {
            try {
                view.callbacks().progressHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Everything is ok
            boolean isOk = status == Status.S_OK && resultJSON != null && !JSON.optString(resultJSON, "status", "ok").equalsIgnoreCase("error");

            if (isOk) {
                JSONObject settings = resultJSON.optJSONObject("settings");
                // A settings echo with feedback_enabled explicitly false turns success into
                // failure; a missing or null value is accepted.
                if ((settings != null) && !settings.isNull("feedback_enabled") && !settings.optBoolean("feedback_enabled")) {
                    isOk = false;
                }
            }
            if (isOk) {
                // The local profile flag is set and saved only on success. That flag decides
                // whether later not-found responses show this dialog again.
                JijiApp.app().getProfileManager().getProfile().setFeedbackEnabled(true);
                JijiApp.app().getProfileManager().saveProfile();
                if (!isFinishing()) {
                    view.showInstantMessage(1000, R.string.settings_saved);
                }
            } else if (!isFinishing()) {
                try {
                    // The message is the capitalized first key of result, a colon and the first
                    // string in that key's array. Any failure to read it, including a null body or
                    // an empty result, falls back to settings_save_error.
                    JSONObject jsonErrors = resultJSON.getJSONObject("result");
                    String errorKey = jsonErrors.keys().next();
                    String msg = String.format("%s: %s", TextUtils.capitalizeString(errorKey), jsonErrors.getJSONArray(errorKey).getString(0));
                    view.showInstantMessage(1000, msg);
                } catch (Exception e) {
                    view.showInstantMessage(1000, R.string.settings_save_error);
                }
            }

        });
    }
}
