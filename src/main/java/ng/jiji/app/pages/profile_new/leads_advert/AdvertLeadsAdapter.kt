/*
 * Supplies lead rows to a list on top of the shared base adapter. Every item maps to the one lead
 * layout, and holders for it are built with the adapter's listener. Each bind hands the holder its
 * item and the base's image loader.
 */
package ng.jiji.app.pages.profile_new.leads_advert

import android.content.Context
import android.view.View
import android.view.ViewGroup

import ng.jiji.app.adapters.BaseItemWithImagesAdapter

class AdvertLeadsAdapter(context: Context?, listener: View.OnClickListener) :
    BaseItemWithImagesAdapter<AdvertLeadItem, AdvertLeadViewHolder>(context, listener) {

    override fun getItemLayout(item: AdvertLeadItem): Int = AdvertLeadViewHolder.layout

    override fun onCreateItemViewHolder(
        parent: ViewGroup?,
        layoutRes: Int
    ): AdvertLeadViewHolder? {
        return if (layoutRes == AdvertLeadViewHolder.layout) {
            AdvertLeadViewHolder(inflate(layoutRes, parent), listener)
        } else {
            // Any other layout id is passed on to the base class.
            super.onCreateItemViewHolder(parent, layoutRes)
        }
    }

    override fun onBindItemViewHolder(
        holder: AdvertLeadViewHolder?,
        itemIndex: Int
    ) {
        // A null holder is skipped without binding.
        holder?.bind(getItemAt(itemIndex), getImageLoader())
    }

}
