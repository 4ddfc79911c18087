/*
 * Wraps a JSON reply in the shared BaseApiResponse without reading any fields of its own. The
 * nested Parser turns the raw response body into it and throws if the body is not a JSON object.
 */
package ng.jiji.app.pages.profile_new.invite_friends;

import java.util.List;

import ng.jiji.bl_entities.response.BaseApiResponse;
import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONObject;

class ProfileInvitationResponse extends BaseApiResponse {

    ProfileInvitationResponse(JSONObject json) {
        super(json);
    }

    static class Parser implements IObjectParser<ProfileInvitationResponse> {

        @Override
        public ProfileInvitationResponse parse(String body, List<HttpHeader> headers) throws Exception {
            return new ProfileInvitationResponse(new JSONObject(body));
        }
    }
}
