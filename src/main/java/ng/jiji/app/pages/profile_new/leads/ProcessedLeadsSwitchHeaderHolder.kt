/*
 * Drives a list header with two toggle buttons for new and processed leads, both wired to the
 * caller's one click listener, plus a title shown only for an empty list. The init block sets new
 * leads active, the title hidden and no counts; callers then update each part separately through
 * the show methods.
 */
package ng.jiji.app.pages.profile_new.leads

import android.view.View
import android.widget.TextView

import ng.jiji.app.R
import ng.jiji.views.cells.TypedViewHolder

class ProcessedLeadsSwitchHeaderHolder(
        itemView: View,
        listener: View.OnClickListener) :
        TypedViewHolder(itemView, layout) {

    private val newLeadsButton: TextView = itemView.findViewById(R.id.new_leads)
    private val processedLeadsButton: TextView = itemView.findViewById(R.id.processed_leads)
    private val emptyStateTitleView: TextView = itemView.findViewById(R.id.header_text)

    init {
        newLeadsButton.setOnClickListener(listener)
        processedLeadsButton.setOnClickListener(listener)
        showFilterState(false)
        showEmptyState(false, false)
        showCounts(null, null)
    }

    fun showFilterState(isProcessedLeadsOnly: Boolean) {
        // Exactly one of the two buttons is activated at any time.
        newLeadsButton.isActivated = !isProcessedLeadsOnly
        processedLeadsButton.isActivated = isProcessedLeadsOnly
    }

    fun showEmptyState(show: Boolean, isProcessedLeads: Boolean) {
        if (show) {
            emptyStateTitleView.visibility = View.VISIBLE
            // The text is chosen only when the title is shown, to match the current filter.
            if (isProcessedLeads) emptyStateTitleView.setText(R.string.no_processed_leads)
            else emptyStateTitleView.setText(R.string.no_new_leads)
        } else {
            emptyStateTitleView.visibility = View.GONE
        }
    }

    fun showCounts(newCount: Int?, processedCount: Int?) {
        // A count of 5 becomes " · 5" inside the template, while null leaves the count out.
        val newCountStr = if (newCount == null) "" else " · $newCount"
        val processedCountStr = if (processedCount == null) "" else " · $processedCount"
        newLeadsButton.text = newLeadsButton.resources.getString(R.string.new_leads_tmpl, newCountStr)
        processedLeadsButton.text = newLeadsButton.resources
                .getString(R.string.processed_leads_tmpl, processedCountStr)
    }

    companion object {
        /**
         * The constructor passes this to the superclass as the item layout.
         */
        val layout: Int
            get() = R.layout.item_lead_processed_switch
    }
}
