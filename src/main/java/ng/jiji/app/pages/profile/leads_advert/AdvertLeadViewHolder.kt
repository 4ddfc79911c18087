/*
 * Binds one lead to a row that shows an avatar, a type badge, a title, an action button and an
 * optional last-seen date. The views are looked up once, when the holder is built, and the row and
 * its button share the one click listener passed in. bind tags both clickable views with the lead.
 * It then picks the button text, the badge colour and icon, and the title by lead type.
 */
package ng.jiji.app.pages.profile.leads_advert

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ng.jiji.app.R
import ng.jiji.app.pages.profile.leads.LeadType
import ng.jiji.imageloader.ImageLoader
import ng.jiji.utils.texts.TextUtils
import ng.jiji.views.image.AvatarImageView

class AdvertLeadViewHolder(itemView: View, listener: View.OnClickListener) :
    RecyclerView.ViewHolder(itemView) {

    private val avatarView: AvatarImageView = itemView.findViewById(R.id.avatar)
    private val leadTypeBadge: ImageView = itemView.findViewById(R.id.lead_type)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val dateView: TextView = itemView.findViewById(R.id.date)
    private val actionButton: TextView = itemView.findViewById(R.id.action)

    /**
     * The listener is set once per holder here; each later bind only changes the tags the listener
     * can read.
     */
    init {
        itemView.setOnClickListener(listener)
        actionButton.setOnClickListener(listener)
    }

    fun bind(lead: AdvertLeadItem, imageLoader: ImageLoader) {

        // The tags are reset on every bind because holders are recycled, and a tag left over from
        // before would point at the lead shown earlier.
        actionButton.tag = lead
        itemView.tag = lead

        imageLoader.load(lead.user.avatarUrl)
            .placeHolder(R.drawable.profile, ImageView.ScaleType.CENTER_CROP)
            .scale(ImageView.ScaleType.CENTER_CROP)
            .errorState(true)
            .intoView(avatarView)

        // A missing name part becomes an empty string and the trim removes the extra space: "Ada"
        // with a null lastName gives "Ada", and two nulls give an empty name.
        val name = "${lead.user.firstName ?: ""} ${lead.user.lastName ?: ""}".trim()

        // The else branch changes none of the button, badge or title views.
        when (lead.type) {
            LeadType.CALLBACK_REQUEST -> {
                actionButton.setText(R.string.call)
                leadTypeBadge.setBackgroundResource(R.drawable.circle_green)
                leadTypeBadge.setImageResource(R.drawable.ic_callbacks)

                titleView.text = TextUtils.html(
                    titleView.resources.getString(
                        R.string.lead_action_callback_tmpl,
                        name
                    )
                )
            }
            LeadType.PHONE_VIEW -> {
                actionButton.setText(R.string.chat)
                leadTypeBadge.setBackgroundResource(R.drawable.circle_light_green)
                leadTypeBadge.setImageResource(R.drawable.ic_phone_views)

                titleView.text = TextUtils.html(
                    titleView.resources.getString(
                        R.string.lead_action_phone_view_tmpl,
                        name
                    )
                )
            }
            LeadType.START_CHAT -> {
                actionButton.setText(R.string.reply)
                leadTypeBadge.setBackgroundResource(R.drawable.circle_orange)
                leadTypeBadge.setImageResource(R.drawable.ic_start_chats)

                // A chat lead that has a message shows the bold name followed by the message; with
                // no message it uses the default chat template.
                if (lead.user.chatMessage != null) {
                    titleView.text = TextUtils.html("<b>$name</b>: ${lead.user.chatMessage}")
                } else {
                    titleView.text = TextUtils.html(
                        titleView.resources.getString(
                            R.string.lead_action_default_chat_tmpl,
                            name
                        )
                    )
                }
            }
            LeadType.SAVE_AD_TO_FAV -> {
                actionButton.setText(R.string.chat)
                leadTypeBadge.setBackgroundResource(R.drawable.circle_light_orange)
                leadTypeBadge.setImageResource(R.drawable.ic_saved_ads)

                titleView.text = TextUtils.html(
                    titleView.resources.getString(
                        R.string.lead_action_favorites_tmpl,
                        name
                    )
                )
            }
            else -> {
            }
        }


        // A null lastSeen hides the date with GONE, so it takes no layout space; a non-null value
        // sets VISIBLE again, because a recycled holder may have been hidden for an earlier lead.
        val lastSeen = lead.user.lastSeen
        if (lastSeen != null) {
            dateView.text = lastSeen
            dateView.visibility = View.VISIBLE
        } else {
            dateView.visibility = View.GONE
        }
    }

    /**
     * The adapter returns this id as the item layout and matches on it when it creates holders.
     */
    companion object {
        val layout = R.layout.item_advert_lead
    }
}
