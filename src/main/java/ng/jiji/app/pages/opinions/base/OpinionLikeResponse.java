/*
 * Passes a JSON response object unchanged to the shared base API response type.
 */
package ng.jiji.app.pages.opinions.base;

import ng.jiji.bl_entities.response.BaseApiResponse;

import org.json.JSONObject;

public class OpinionLikeResponse extends BaseApiResponse {

    public OpinionLikeResponse(JSONObject response) {
        super(response);
    }

}
