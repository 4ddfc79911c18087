/*
 * Adapter that feeds lead items into a list by delegating creation and binding to
 * LeadsHandlingViewHolder. Every item reports the same layout, so each row is built as a lead row
 * with the shared click listener. Binding looks up the item by index and hands it to the holder
 * with the base adapter's image loader.
 */
package ng.jiji.app.pages.profile_new.leads_handling

import android.content.Context
import android.view.View
import android.view.ViewGroup
import ng.jiji.app.adapters.BaseItemWithImagesAdapter
import ng.jiji.imageloader.ImageLoader

class LeadsHandlingAdapter(
    context: Context?,
    listener: View.OnClickListener
) : BaseItemWithImagesAdapter<LeadHandlingItem, LeadsHandlingViewHolder?>(context, listener) {

    override fun getItemLayout(item: LeadHandlingItem): Int {
        return LeadsHandlingViewHolder.leadHandlingLayout
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, layoutRes: Int): LeadsHandlingViewHolder? {

        // Only the lead layout is built here; any other layout id, such as one for a header or
        // footer, falls through to the base adapter.
        return if (layoutRes == LeadsHandlingViewHolder.leadHandlingLayout) {
            val view: View = inflate(layoutRes, parent)
            LeadsHandlingViewHolder(view, listener!!)
        } else {
            super.onCreateItemViewHolder(parent, layoutRes)
        }
    }

    override fun onBindItemViewHolder(holder: LeadsHandlingViewHolder?, itemIndex: Int) {
        if (holder == null) {
            return
        }

        // The cast assumes the list holds only LeadHandlingItem values, and it throws if another
        // type is present.
        val item: LeadHandlingItem = getItemAt(itemIndex) as LeadHandlingItem
        val loader: ImageLoader = getImageLoader()

        holder.bind(item, loader)
    }
}
