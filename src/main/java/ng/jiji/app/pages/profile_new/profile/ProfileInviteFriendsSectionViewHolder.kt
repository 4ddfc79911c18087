/*
 * Renders an invite-friends section on the premium card layout, replacing the base text with a
 * titled group and a fixed all-caps description.
 */
package ng.jiji.app.pages.profile_new.profile

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import ng.jiji.app.R

class ProfileInviteFriendsSectionViewHolder(itemView: View, listener: View.OnClickListener) :
    ProfileSectionViewHolder(itemView, listener)
{

    private val group: Group = itemView.findViewById(R.id.first_group)
    private val title: TextView = itemView.findViewById(R.id.group_title)
    private val description: TextView = itemView.findViewById(R.id.group_description)

    companion object {
        val layout = R.layout.item_profile_premium_section_v2
    }

    override fun bind(section: ProfileSectionViewModel?) {
        super.bind(section)
        // Hides the base holder's text view; the section text appears as the group title instead,
        // and a null section leaves the title empty.
        text.visibility = View.GONE
        group.visibility = View.VISIBLE
        title.text = section?.text
        description.isAllCaps = true
        description.text = itemView.context.getString(R.string.profile_for_every_friend)
    }
}
