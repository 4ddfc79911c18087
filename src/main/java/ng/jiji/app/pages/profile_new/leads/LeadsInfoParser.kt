/*
 * Reads the body as a JSON object into a LeadsInfoResponse; headers are not used.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.networking.http.HttpHeader
import ng.jiji.networking.parsers.IObjectParser

import org.json.JSONObject

internal object LeadsInfoParser : IObjectParser<LeadsInfoResponse> {
    override fun parse(content: String, headers: List<HttpHeader>) =
        LeadsInfoResponse(JSONObject(content))
}
