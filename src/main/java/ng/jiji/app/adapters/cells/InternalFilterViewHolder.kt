/*
 * Binds an InternalFilter to a row: a title label plus one inflated, clickable chip per
 * displayable value, each tagged with its FilterValue so the shared click listener can read which
 * value was tapped.
 */
package ng.jiji.app.adapters.cells

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ng.jiji.app.R
import ng.jiji.app.pages.search.FilterValue
import ng.jiji.app.pages.search.InternalFilter
import ng.jiji.utils.numbers.NumberRankFormat
import ng.jiji.views.cells.TypedViewHolder

class InternalFilterViewHolder(itemView: View, private val listener: View.OnClickListener) : TypedViewHolder(itemView, layout) {

    companion object {
        val layout = R.layout.item_internal_filters
        private val filterLayout = R.layout.item_internal_filter
    }

    private val parent: ViewGroup = itemView.findViewById(R.id.internal_filters)
    private val label: TextView = itemView.findViewById(R.id.filter_name)

    fun showFilter(filter: InternalFilter) {
        label.text = filter.title
        // The holder is reused, so without this clear, chips from the previously bound filter
        // would remain.
        parent.removeAllViews()
        val inflater = LayoutInflater.from(parent.context)
        filter.values.forEach {
            // An explicit label wins. Otherwise the text is the exact value, a formatted min–max
            // range, or the comma-joined multi values. A null result skips the value.
            val filterString: String? = when (it) {
                is FilterValue.Exact -> it.label ?: it.value
                is FilterValue.Range -> it.label ?: NumberRankFormat.formatRange(it.minValue, it.maxValue)
                is FilterValue.Multi -> it.label ?: it.values?.joinToString()
            }
            if (filterString != null) {
                val view = inflater.inflate(filterLayout, parent, false)
                val filterView: TextView = view.findViewById(R.id.internal_filter)
                filterView.text = filterString
                filterView.setOnClickListener(listener)
                filterView.tag = it
                parent.addView(view)
            }
        }
    }
}
