/*
 * Parses search results for lead adverts into a LeadAdvertsResponse, the same way
 * LeadAdvertsParser handles the unfiltered list.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.networking.http.HttpHeader
import ng.jiji.networking.parsers.IObjectParser

import org.json.JSONObject

internal object SearchAdvertsParser : IObjectParser<LeadAdvertsResponse> {
    override fun parse(content: String, headers: List<HttpHeader>) =
        LeadAdvertsResponse(JSONObject(content))
}
