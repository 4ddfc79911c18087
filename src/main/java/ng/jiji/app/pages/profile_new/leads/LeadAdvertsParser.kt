/*
 * Parses the body as a JSON object and wraps it in a LeadAdvertsResponse, ignoring the headers.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.networking.http.HttpHeader
import ng.jiji.networking.parsers.IObjectParser

import org.json.JSONObject

internal object LeadAdvertsParser : IObjectParser<LeadAdvertsResponse> {
    override fun parse(content: String, headers: List<HttpHeader>) =
        LeadAdvertsResponse(JSONObject(content))
}
