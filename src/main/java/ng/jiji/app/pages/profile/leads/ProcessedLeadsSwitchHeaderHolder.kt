/*
 * A list header with two toggle buttons for new and processed leads, an empty-state title and
 * per-button counts. Both buttons share one click listener, so the caller must tell them apart by
 * the clicked view. The init block starts with new leads selected, the empty state hidden and no
 * counts shown.
 */
package ng.jiji.app.pages.profile.leads

import android.view.View
import android.widget.TextView

import ng.jiji.app.R
import ng.jiji.views.cells.TypedViewHolder

class ProcessedLeadsSwitchHeaderHolder(
    itemView: View,
    clickListener: View.OnClickListener?
) : TypedViewHolder(itemView, R.layout.item_lead_processed_switch) {

    private val newLeadsButton = itemView.findViewById<TextView>(R.id.new_leads)
    private val processedLeadsButton = itemView.findViewById<TextView>(R.id.processed_leads)
    private val emptyStateTitleView = itemView.findViewById<TextView>(R.id.header_text)

    init {
        newLeadsButton.setOnClickListener(clickListener)
        processedLeadsButton.setOnClickListener(clickListener)

        showFilterState(false)
        showEmptyState(false, false)
        showCounts(null, null)
    }

    /**
     * Exactly one of the two buttons is activated at a time.
     */
    fun showFilterState(isProcessedLeadsOnly: Boolean) {
        newLeadsButton.isActivated = !isProcessedLeadsOnly
        processedLeadsButton.isActivated = isProcessedLeadsOnly
    }

    /**
     * When show is false, isProcessedLeads is ignored and the title is hidden.
     */
    fun showEmptyState(show: Boolean, isProcessedLeads: Boolean) {
        if (show) {
            emptyStateTitleView.visibility = View.VISIBLE
            if (isProcessedLeads) {
                emptyStateTitleView.setText(R.string.no_processed_leads)
            } else {
                emptyStateTitleView.setText(R.string.no_new_leads)
            }
        } else {
            emptyStateTitleView.visibility = View.GONE
        }
    }

    /**
     * A null count becomes an empty suffix; a count of 5 becomes " · 5", which is inserted into
     * the string template.
     */
    fun showCounts(newLeadsCount: Int?, processedLeadsCount: Int?) {
        val newFormatted = newLeadsCount?.let { " · $it" } ?: ""
        val processedFormatted = processedLeadsCount?.let { " · $it" } ?: ""
        newLeadsButton.text = newLeadsButton.resources
            .getString(R.string.new_leads_tmpl, newFormatted)
        processedLeadsButton.text = newLeadsButton.resources
            .getString(R.string.processed_leads_tmpl, processedFormatted)
    }

    companion object {
        /**
         * The same layout id that is passed to TypedViewHolder in the constructor.
         */
        val layout: Int = R.layout.item_lead_processed_switch
    }

}
