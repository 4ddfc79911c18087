/*
 * Bundles one filter's name, title and position with its list of values, as an IListItem.
 */
package ng.jiji.app.pages.search

import ng.jiji.bl_entities.list_item.IListItem

data class InternalFilter(val pos: Int, val title: String,
                          val filterName: String,
                          val values: List<FilterValue>) : IListItem
