/*
 * Builds a LeadsHandlingItemsResponse from the body parsed as a JSON object; the headers go
 * unused.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.networking.http.HttpHeader
import ng.jiji.networking.parsers.IObjectParser

import org.json.JSONObject

internal object LeadsByTypeParser : IObjectParser<LeadsHandlingItemsResponse> {
    override fun parse(content: String, headers: List<HttpHeader>) =
        LeadsHandlingItemsResponse(JSONObject(content))
}
