/*
 * Parses an HTTP body into the list of profile alerts and can turn such a list back into a JSON
 * array. The Parser reads the alerts array and builds one ProfileAlert per element, in order. It
 * then wraps the list in a response whose private constructor only this file's Parser uses.
 */
package ng.jiji.app.pages.profile_new.profile;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.networking.http.HttpHeader;
import ng.jiji.networking.parsers.IObjectParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProfileAlertsResponse {

    private List<ProfileAlert> alerts;

    private ProfileAlertsResponse(List<ProfileAlert> alerts) {
        this.alerts = alerts;
    }

    List<ProfileAlert> getAlerts() {
        return alerts;
    }

    static class Parser implements IObjectParser<ProfileAlertsResponse> {

        @Override
        public ProfileAlertsResponse parse(String body, List<HttpHeader> headers) throws Exception {
            // getJSONArray throws if the body lacks an alerts array, so the parse fails instead of
            // returning an empty list. The headers are not read.
            List<ProfileAlert> alerts = parseJSON(new JSONObject(body).getJSONArray("alerts"));
            return new ProfileAlertsResponse(alerts);
        }

        List<ProfileAlert> parseJSON(JSONArray array) throws JSONException {
            List<ProfileAlert> out = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an element that is not an object, which fails the whole
                // parse instead of skipping that element.
                out.add(new ProfileAlert(array.getJSONObject(i)));
            }
            return out;
        }

        /**
         * The inverse of parseJSON: writes each alert's toJSON output in list order.
         */
        JSONArray toJSON(List<ProfileAlert> alerts) throws JSONException {
            JSONArray out = new JSONArray();
            for (ProfileAlert alert : alerts) {
                out.put(alert.toJSON());
            }
            return out;
        }

    }

}
