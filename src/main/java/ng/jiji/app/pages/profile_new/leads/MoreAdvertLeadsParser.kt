/*
 * Parses a later page of advert leads into an AdvertLeadsResponse, the same way AdvertLeadsParser
 * parses the first page.
 */
package ng.jiji.app.pages.profile_new.leads

import ng.jiji.networking.http.HttpHeader
import ng.jiji.networking.parsers.IObjectParser

import org.json.JSONObject

internal object MoreAdvertLeadsParser : IObjectParser<AdvertLeadsResponse> {
    override fun parse(content: String, headers: List<HttpHeader>) =
        AdvertLeadsResponse(JSONObject(content))
}
