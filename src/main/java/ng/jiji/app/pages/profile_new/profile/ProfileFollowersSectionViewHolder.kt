/*
 * Shows a followers section with a badge counting followers gained since the count was last
 * viewed.
 */
package ng.jiji.app.pages.profile_new.profile

import android.view.View
import android.widget.TextView

import ng.jiji.app.R

class ProfileFollowersSectionViewHolder(itemView: View, listener: View.OnClickListener) :
    ProfileSectionViewHolder(itemView, listener)
{

    private val count: TextView = itemView.findViewById(R.id.count)

    override fun bind(section: ProfileSectionViewModel?) {
        super.bind(section)

        // Hidden first so a recycled holder never keeps a badge from a previous bind.
        count.visibility = View.GONE

        if (section is ProfileFollowersSectionViewModel) {
            // For example, 130 followers with 120 last viewed gives 10, shown as +10; 100 or more
            // shows 99+, and zero or less leaves the badge hidden.
            val newFollowersCount = section.followersCount - section.lastViewedFollowersCount
            if (newFollowersCount > 0) {
                count.visibility = View.VISIBLE
                count.text = if (newFollowersCount >= 100) "99+" else "+$newFollowersCount"
            }
        }
    }

    companion object {
        val layout = R.layout.item_profile_section_flow_buttons_v2
    }
}
