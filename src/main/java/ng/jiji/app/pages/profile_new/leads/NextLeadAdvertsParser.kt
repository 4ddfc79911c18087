/*
 * Parses the next page of lead adverts into a LeadAdvertsResponse, just as LeadAdvertsParser does.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.networking.http.HttpHeader
import ng.jiji.networking.parsers.IObjectParser

import org.json.JSONObject

internal object NextLeadAdvertsParser : IObjectParser<LeadAdvertsResponse> {
    override fun parse(content: String, headers: List<HttpHeader>) =
        LeadAdvertsResponse(JSONObject(content))
}
