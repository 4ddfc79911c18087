package ng.jiji.bl_entities.response;

import org.json.JSONObject;

/**
 * The answer to an action request (move a booster, upload a document, process leads, ...): the
 * plain status envelope.
 */
public class BaseActionApiResponse extends BaseApiResponse {

    public BaseActionApiResponse() {
    }

    public BaseActionApiResponse(JSONObject json) {
        super(json);
    }
}
