/*
 * Wraps the opinion-related HTTP calls: liking, seller and sent opinion lists, reply threads, form
 * fields, and creating or editing opinions and replies. Requests built here with HttpObjectRequest
 * run on the injected httpService; the others go through the app-wide API object. Each request
 * gets a parser that turns the body into a typed response. The reply-creation and reply-edit paths
 * route the result through a static handler that patches the OpinionItem before the caller's
 * callback receives the same NetworkResponse.
 */
package ng.jiji.app.pages.opinions.base;

import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.api.URL;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.bl_entities.opinion.OpinionListConverter;
import ng.jiji.bl_entities.opinion.OpinionTypesResponse;
import ng.jiji.bl_entities.opinion.OpinionsListResponse;
import ng.jiji.bl_entities.opinion.SellerOpinionsListResponse;
import ng.jiji.bl_entities.opinion.advert_cv.AdvertCVOpinionsResponse;
import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.networking.builder.HttpObjectRequest;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

@SuppressWarnings("Convert2Lambda")
public class OpinionsModel {

    /**
     * Used only by requests started with HttpObjectRequest in this class; the calls through
     * JijiApp's API do not use it.
     */
    private final IApiHttpService httpService;

    public OpinionsModel(IApiHttpService httpService) {
        this.httpService = httpService;
    }

    /**
     * Posts {"value": 1} to like or {"value": 0} to unlike. isReply chooses the reply-like URL
     * over the opinion-like URL for the same id.
     */
    public void setOpinionLiked(int opinionId, boolean isReply, boolean liked,
                                INetworkRequestCallback<OpinionLikeResponse> callback) {
        JSONObject data = JSON.obj("value", liked ? 1L : 0L);
        String url;
        if (isReply) {
            url = URL.OPINION_REPLY_LIKE(opinionId);
        } else {
            url = URL.OPINION_LIKE(opinionId);
        }

        HttpObjectRequest.withCustomParser(new IObjectParser<OpinionLikeResponse>() {
            @Override
            public OpinionLikeResponse parse(String content, List<HttpHeader> headers) throws Exception {
                return new OpinionLikeResponse(new JSONObject(content));
            }
        }).url(url).post(data).start(httpService, callback);
    }

    public void getSellerOpinions(int userId, int showType, int page, int maxCount,
                                  INetworkRequestCallback<SellerOpinionsListResponse> callback) {
        getSellerOpinions(URL.OPINIONS(userId, showType, page, maxCount), callback);
    }

    /**
     * The parser receives the current user's id when the request is built, so items written by
     * that user come back marked as their own.
     */
    public void getSellerOpinions(String url,
                                  INetworkRequestCallback<SellerOpinionsListResponse> callback) {
        HttpObjectRequest
                .withCustomParser(new SellerOpinionsListResponseParser(JijiApp.app()
                        .getProfileManager()
                        .getJijiUserId()))
                .url(url).get()
                .start(httpService, callback);

    }

    public void getOpinionsAdvertsCV(INetworkRequestCallback<AdvertCVOpinionsResponse> callback) {
        JijiApp.app().getApi().getOpinionsAdvertsCV(new IObjectParser<AdvertCVOpinionsResponse>() {
            @Override
            public AdvertCVOpinionsResponse parse(String content, List<HttpHeader> headers) throws Exception {
                return new AdvertCVOpinionsResponse(new JSONObject(content));
            }
        }, callback);
    }


    public void getSentOpinions(int page,
                                INetworkRequestCallback<OpinionsListResponse> callback) {
        getSentOpinions(URL.SENT_OPINIONS(page), callback);
    }

    /**
     * Every item parsed by SentOpinionsListConverter is flagged as the user's own.
     */
    public void getSentOpinions(String url,
                                INetworkRequestCallback<OpinionsListResponse> callback) {
        HttpObjectRequest
                .withCustomParser(new SentOpinionsListConverter())
                .url(url).get()
                .start(httpService, callback);
    }

    private static class SentOpinionsListConverter extends OpinionListConverter implements IObjectParser<OpinionsListResponse> {
        @Override
        public OpinionsListResponse parse(String content, List<HttpHeader> headers) throws Exception {
            return parse(new JSONObject(content));
        }

        @Override
        protected OpinionItem createOpinion(JSONObject json, int position) {
            OpinionItem item = super.createOpinion(json, position);
            item.setMy(true);
            return item;
        }
    }

    public void getOpinionItemsByUrl(String url, INetworkRequestCallback<OpinionsListResponse> callback) {
        JijiApp.app().getApi().get(url, new BaseOpinionsListResponseParser(), callback);
    }

    /**
     * For a reply (type 2), the URL takes the parent opinion id and the reply's id; for example,
     * reply 7 under opinion 3 gives FEEDBACK_REPLIES(3, 7, myOpinion). For any other item, the
     * item's id is used with 0 as the second id.
     */
    public void getOpinionReplies(OpinionItem item,
                                  boolean myOpinion,
                                  INetworkRequestCallback<OpinionsListResponse> callback) {
        String url;
        // type 2 is a reply
        if (item.getType() == 2) {
            url = URL.FEEDBACK_REPLIES(item.getReplyOpinionId(), item.getId(), myOpinion);
        } else {
            url = URL.FEEDBACK_REPLIES(item.getId(), 0L, myOpinion);
        }
        getOpinionItemsByUrl(url, callback);
    }

    private static class BaseOpinionsListResponseParser extends OpinionListConverter implements IObjectParser<OpinionsListResponse> {
        @Override
        public OpinionsListResponse parse(String content, List<HttpHeader> headers) throws Exception {
            return parse(new JSONObject(content));
        }
    }

    public void loadOpinionFields(INetworkRequestCallback<OpinionTypesResponse> callback) {
        JijiApp.app().getApi().getOpinionFormFields(new IObjectParser<OpinionTypesResponse>() {
            @Override
            public OpinionTypesResponse parse(String content, List<HttpHeader> headers) throws Exception {
                return new OpinionTypesResponse(new JSONObject(content));
            }
        }, callback);
    }

    public void createOpinion(int type, long adId, JSONObject values, OnFinish callback) {
        JijiApp.app().getApi().createOpinion(type, adId, values, callback);
    }

    public void editOpinion(long opinionId, long adId, JSONObject values, OnFinish callback) {
        JijiApp.app().getApi().editOpinion(opinionId, adId, values, callback);
    }

    /**
     * For a reply reference, the request targets the parent opinion when replyOpinionId is
     * positive and sends reply_id as well. Reply 7 under opinion 3 posts {"reply_id": 7, "text":
     * ...} to CREATE_REPLY_OPINION(3). If replyOpinionId is 0, the reply's own id is the target,
     * but reply_id is still sent. If building the body throws, no request is sent and the callback
     * is not invoked.
     */
    public void replyOpinion(OpinionItem reference,
                             String response,
                             INetworkRequestCallback<EditReplyResponse> callback) {
        int replyId = reference.getId();
        JSONObject data = new JSONObject();
        try {
            if (reference.getType() == 2) {
                if (reference.getReplyOpinionId() > 0) {
                    replyId = reference.getReplyOpinionId();
                }
                data.put("reply_id", reference.getId());
            }
            data.put("text", response);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HttpObjectRequest
                .withCustomParser(new IObjectParser<EditReplyResponse>() {
                    @Override
                    public EditReplyResponse parse(String content, List<HttpHeader> headers)
                            throws Exception {
                        return new EditReplyResponse(new JSONObject(content));
                    }
                })
                .url(URL.CREATE_REPLY_OPINION(replyId)).post(data)
                .start(httpService, response1 -> handleReplyOpinionResult(reference, callback, response1));


    }

    /**
     * On a successful, status-ok response with a parsed reply, fills in the fields the UI needs,
     * then always forwards the same response to callback, whether or not it succeeded.
     */
    static void handleReplyOpinionResult(OpinionItem reference,
                                         INetworkRequestCallback callback,
                                         NetworkResponse response1) {
        // The casts rely on the parser in replyOpinion producing an EditReplyResponse.
        if (response1.isSuccess() && ((EditReplyResponse) response1.getResult()).isStatusOk()) {
            OpinionItem newReply = ((EditReplyResponse) response1.getResult()).getReply();
            if (newReply != null) {
                newReply.setType(2);
                newReply.setMy(true);
                // A reply to reply 7 under opinion 3 gets parentReplyId 7 and replyOpinionId 3; a
                // reply to opinion 3 gets only replyOpinionId 3.
                if (reference.getType() == 2) {
                    // reply to reply
                    newReply.setParentReplyId(reference.getId());
                    newReply.setReplyOpinionId(reference.getReplyOpinionId());
                } else {
                    // reply to opinion
                    newReply.setReplyOpinionId(reference.getId());
                }
                if (newReply.getStatus().isEmpty()) {
                    newReply.setStatus("active");
                }
                // Missing avatar, name or user id are taken from the current profile. An exception
                // from these lookups is printed, the remaining defaults are skipped, and the
                // callback still runs.
                try {
                    if (newReply.getAvatarUrl() == null) {
                        newReply.setAvatarUrl(JijiApp.app().getProfileManager().getProfile().getAvatarUrl());
                    }
                    if (newReply.getUserName().isEmpty()) {
                        newReply.setUserName(JijiApp.app().getProfileManager().getProfile().getFullUserName());
                    }
                    if (newReply.getUserId() == 0) {
                        newReply.setUserId(JijiApp.app().getProfileManager().getJijiUserId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        callback.onResult(response1);
    }

    /**
     * Sends {"text": text} for the reply's id. On success, handleEditReplyResult updates the same
     * item instance in place.
     */
    public void editReply(final OpinionItem item, String text,
                          INetworkRequestCallback<EditReplyResponse> callback) {
        IObjectParser<EditReplyResponse> parser = new IObjectParser<EditReplyResponse>() {
            @Override
            public EditReplyResponse parse(String content, List<HttpHeader> headers) throws Exception {
                return new EditReplyResponse(new JSONObject(content));
            }
        };
        JijiApp.app().getApi().editReplyOpinion(
                item.getId(),
                JSON.obj("text", text),
                parser,
                response -> handleEditReplyResult(item, text, callback, response));
    }

    /**
     * On success the item is changed locally instead of being reloaded: new text, the date label
     * "just now", and the edited flag. The cached line count is reset to -1 because the text
     * changed, and the item is kept typed as the user's own reply and force-displayed. The
     * callback is called in every case.
     */
    static void handleEditReplyResult(OpinionItem item, String text,
                                      INetworkRequestCallback callback,
                                      NetworkResponse response) {
        if (response.isSuccess() && ((EditReplyResponse) response.getResult()).isStatusOk()) {
            item.setComment(text);
            item.setDate("just now");
            item.setEdited(true);
            item.setCalculatedLinesCount(-1);
            item.setType(2);
            item.setMy(true);
            item.setForceDisplay(true);
        }
        callback.onResult(response);
    }

    /**
     * myId is fixed when the parser is created, so one parser instance marks ownership for one
     * user.
     */
    private static class SellerOpinionsListResponseParser extends OpinionListConverter implements IObjectParser<SellerOpinionsListResponse> {
        private final int myId;

        public SellerOpinionsListResponseParser(int myId) {
            this.myId = myId;
        }

        @Override
        public SellerOpinionsListResponse parse(String content, List<HttpHeader> headers) throws Exception {
            return parse(new JSONObject(content));
        }

        @Override
        public SellerOpinionsListResponse parse(JSONObject json) {
            SellerOpinionsListResponse result = new SellerOpinionsListResponse();
            super.parse(json, result);
            result.setMyOpinionId(json.optInt("opinion_id", 0));
            result.setStats(json.optJSONObject("stats"));
            result.setUserInfo(json.optJSONObject("user_info"));
            for (OpinionItem item : result.getOpinionsList()) {
                if (item.getUserId() == myId) {
                    item.setMy(true);
                }
            }
            return result;
        }
    }

    /**
     * errorMessage comes from result.text, and reply comes from a top-level "reply" object parsed
     * as type 2; each stays null when its JSON object is absent.
     */
    public static class EditReplyResponse extends BaseApiResponse {

        String errorMessage;
        OpinionItem reply;

        EditReplyResponse(JSONObject json) {
            super(json);
            JSONObject result = json.optJSONObject("result");
            if (result != null) {
                errorMessage = JSON.optString(result, "text");
            }
            JSONObject replyJson = json.optJSONObject("reply");
            if (replyJson != null) {
                reply = new OpinionItem(replyJson, 2);
            }
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public OpinionItem getReply() {
            return reply;
        }
    }

}
