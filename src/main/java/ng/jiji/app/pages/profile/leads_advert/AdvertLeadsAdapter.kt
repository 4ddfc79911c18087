/*
 * Shows lead items as AdvertLeadViewHolder rows, on top of BaseItemWithImagesAdapter. Every item
 * reports the same layout, so creating a row builds an AdvertLeadViewHolder with the shared
 * listener. Binding passes the item and the inherited imageLoader to that holder.
 */
package ng.jiji.app.pages.profile.leads_advert

import android.content.Context
import android.view.View
import android.view.ViewGroup

import ng.jiji.app.adapters.BaseItemWithImagesAdapter

class AdvertLeadsAdapter(
    context: Context?,
    listener: View.OnClickListener
) : BaseItemWithImagesAdapter<AdvertLeadItem, AdvertLeadViewHolder>(context, listener) {

    override fun getItemLayout(item: AdvertLeadItem): Int = AdvertLeadViewHolder.layout

    override fun onCreateItemViewHolder(
        parent: ViewGroup?,
        layoutRes: Int
    ): AdvertLeadViewHolder {
        return when (layoutRes) {
            AdvertLeadViewHolder.layout -> {
                AdvertLeadViewHolder(
                    inflate(layoutRes, parent),
                    listener
                )
            }
            else -> {
                // Any other layout id is left to the base class.
                super.onCreateItemViewHolder(parent, layoutRes)
            }
        }
    }

    override fun onBindItemViewHolder(holder: AdvertLeadViewHolder?, itemIndex: Int) {
        holder?.bind(
            getItemAt(itemIndex) as AdvertLeadItem,
            imageLoader
        )
    }

}
