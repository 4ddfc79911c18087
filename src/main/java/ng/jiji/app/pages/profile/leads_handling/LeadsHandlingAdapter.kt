/*
 * Turns LeadHandlingItem rows into list views using a single item layout. Each new holder gets the
 * adapter's click listener, and each bind also gets the shared image loader.
 */
package ng.jiji.app.pages.profile.leads_handling

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import ng.jiji.app.adapters.BaseItemWithImagesAdapter

class LeadsHandlingAdapter(
    context: Context?,
    listener: View.OnClickListener
) : BaseItemWithImagesAdapter<LeadHandlingItem, LeadsHandlingViewHolder>(
    context, listener
) {

    override fun getItemLayout(item: LeadHandlingItem): Int =
        LeadsHandlingViewHolder.leadHandlingLayout

    /**
     * Only the lead layout gets a LeadsHandlingViewHolder; any other layout id is passed on to the
     * base adapter.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, @LayoutRes layoutRes: Int): LeadsHandlingViewHolder = when (layoutRes) {
        LeadsHandlingViewHolder.leadHandlingLayout -> LeadsHandlingViewHolder(
            inflate(layoutRes, parent),
            listener
        )

        else -> super.onCreateItemViewHolder(parent, layoutRes)
    }

    override fun onBindItemViewHolder(holder: LeadsHandlingViewHolder?, itemIndex: Int) {
        // A null holder is skipped without binding.
        holder?.bind(getItemAt(itemIndex), imageLoader)
    }
}
