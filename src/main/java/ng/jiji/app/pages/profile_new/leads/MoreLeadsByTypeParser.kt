/*
 * Parses a follow-up page of leads by type into a LeadsHandlingItemsResponse, exactly as
 * LeadsByTypeParser does for the first page.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.networking.http.HttpHeader
import ng.jiji.networking.parsers.IObjectParser

import org.json.JSONObject

internal object MoreLeadsByTypeParser : IObjectParser<LeadsHandlingItemsResponse> {
    override fun parse(content: String, headers: List<HttpHeader>) =
        LeadsHandlingItemsResponse(JSONObject(content))
}
