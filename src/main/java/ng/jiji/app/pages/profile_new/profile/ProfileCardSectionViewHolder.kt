package ng.jiji.app.pages.profile_new.profile

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import ng.jiji.app.R

class ProfileCardSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val linearLayout: LinearLayout = itemView.findViewById(R.id.sections_ll)
    private val holders: LinkedHashMap<ProfileSection, ProfileSectionViewHolder> = LinkedHashMap()

    companion object {
        @JvmStatic
        val layout = R.layout.item_profile_card_section
    }

    /**
     * Rebuilds the card on every bind: old rows are removed and new section views created, so a
     * recycled holder never keeps stale rows.
     */
    fun bind(factory: ProfileSectionsViewFactory, sections: List<ProfileSectionViewModel>) {
        val layoutInflater = LayoutInflater.from(linearLayout.context)
        linearLayout.removeAllViews()
        for (section in sections) {
            val viewHolder = factory.createItemView(section.section.ordinal, linearLayout, layoutInflater)
            // Keeps each row's holder by section so updateSection can rebind one row without
            // rebuilding the card. A repeated section replaces the earlier entry.
            holders[section.section] = viewHolder
            viewHolder.bind(section)
            linearLayout.addView(viewHolder.itemView)
        }
    }

    fun updateSection(viewModel: ProfileSectionViewModel) {
        // A section not shown in this card is ignored.
        holders[viewModel.section]?.bind(viewModel)
    }
}
