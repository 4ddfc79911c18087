/*
 * Shows lead adverts in a list where every item uses the item_lead layout inside a LeadViewHolder
 * that shares the adapter's click listener. On each bind, the base adapter binds first, and then
 * the holder gets the item, the image loader and the current highlightText.
 */
package ng.jiji.app.pages.profile_new.leads

import android.content.Context
import android.view.View
import android.view.ViewGroup

import ng.jiji.app.R
import ng.jiji.app.adapters.BaseItemWithImagesAdapter

class LeadsAdapter(context: Context?, listener: View.OnClickListener?) :
    BaseItemWithImagesAdapter<LeadAdvertInfo, LeadViewHolder>(context, listener) {

    /**
     * Read at bind time, so rows already bound keep the old value until they are bound again.
     */
    var highlightText: String? = null

    override fun getItemLayout(item: LeadAdvertInfo): Int = R.layout.item_lead

    override fun onCreateItemViewHolder(parent: ViewGroup, layoutRes: Int): LeadViewHolder? {
        // Any other layout id goes to the base adapter.
        return if (layoutRes == R.layout.item_lead) {
            LeadViewHolder(inflate(R.layout.item_lead, parent), listener)
        } else super.onCreateItemViewHolder(parent, layoutRes)
    }

    override fun onBindItemViewHolder(holder: LeadViewHolder?, itemIndex: Int) {
        super.onBindItemViewHolder(holder, itemIndex)
        holder?.bind(getItemAt(itemIndex), getImageLoader(), highlightText)
    }
}
