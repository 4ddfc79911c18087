/*
 * Binds one AdvertLeadItem to a list row, filling in the avatar, a colored badge, the action label
 * and an HTML title chosen by lead type, plus an optional last-seen date. One click listener
 * passed in at construction serves both the row and its action button. Each bind stores the item
 * in both views' tags, so a listener reading the clicked view's tag gets the lead behind that row.
 */
package ng.jiji.app.pages.profile_new.leads_advert

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ng.jiji.app.R
import ng.jiji.app.pages.profile_new.leads.LeadType
import ng.jiji.imageloader.ImageLoader
import ng.jiji.utils.texts.TextUtils
import ng.jiji.views.image.AvatarImageView

class AdvertLeadViewHolder(itemView: View, listener: View.OnClickListener)
    : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * The adapter uses this same id both to inflate the row and to decide when to create this
         * holder.
         */
        val layout = R.layout.item_advert_lead
    }

    private val avatarView: AvatarImageView = itemView.findViewById(R.id.avatar)
    private val leadTypeBadge: ImageView = itemView.findViewById(R.id.lead_type)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val dateView: TextView = itemView.findViewById(R.id.date)
    private val actionButton: TextView = itemView.findViewById(R.id.action)

    /**
     * Both views share one listener and, after bind, carry the same tag, so a handler that must
     * tell a row tap from a button tap has to check the clicked view itself.
     */
    init {
        itemView.setOnClickListener(listener)
        actionButton.setOnClickListener(listener)
    }

    fun bind(lead: AdvertLeadItem, imageLoader: ImageLoader) {
        // Tags are overwritten on every bind, so a recycled holder reports the lead it currently
        // shows.
        actionButton.tag = lead
        itemView.tag = lead

        imageLoader.load(lead.user.avatarUrl)
            .placeHolder(R.drawable.profile, ImageView.ScaleType.CENTER_CROP)
            .scale(ImageView.ScaleType.CENTER_CROP)
            .errorState(true)
            .intoView(avatarView)

        // Missing parts become empty before trimming: firstName "John" with lastName null gives
        // "John " and then "John"; both null give an empty name.
        val name = "${lead.user.firstName ?: ""} ${lead.user.lastName ?: ""}".trim()

        // Lead types with no branch here leave the button text, badge and title as they already
        // were.
        when (lead.type) {
            LeadType.CALLBACK_REQUEST -> {
                actionButton.setText(R.string.call)
                leadTypeBadge.setBackgroundResource(R.drawable.circle_green)
                leadTypeBadge.setImageResource(R.drawable.ic_callbacks)

                titleView.text =
                    TextUtils.html(titleView.resources.getString(R.string.lead_action_callback_tmpl, name))
            }

            LeadType.START_CHAT -> {
                actionButton.setText(R.string.reply)
                leadTypeBadge.setBackgroundResource(R.drawable.circle_orange)
                leadTypeBadge.setImageResource(R.drawable.ic_start_chats)

                // Only null falls back to the default template, so an empty message still shows as
                // the bold name followed by a colon.
                if (lead.user.chatMessage != null) {
                    titleView.text = TextUtils.html("<b>$name</b>: ${lead.user.chatMessage}")
                } else {
                    titleView.text =
                        TextUtils.html(
                            titleView.resources.getString(
                                R.string.lead_action_default_chat_tmpl,
                                name
                            )
                        )
                }
            }

            LeadType.PHONE_VIEW -> {
                actionButton.setText(R.string.chat)
                leadTypeBadge.setBackgroundResource(R.drawable.circle_light_green)
                leadTypeBadge.setImageResource(R.drawable.ic_phone_views)

                titleView.text = TextUtils.html(
                    titleView.resources.getString(R.string.lead_action_phone_view_tmpl, name)
                )
            }

            LeadType.SAVE_AD_TO_FAV -> {
                actionButton.setText(R.string.chat)
                leadTypeBadge.setBackgroundResource(R.drawable.circle_light_orange)
                leadTypeBadge.setImageResource(R.drawable.ic_saved_ads)

                titleView.text = TextUtils.html(
                    titleView.resources.getString(R.string.lead_action_favorites_tmpl, name)
                )
            }

            else -> {
            }
        }

        // Visibility is set in both branches, so a recycled row never keeps a date that the new
        // lead lacks.
        if (lead.user.lastSeen != null) {
            dateView.text = lead.user.lastSeen
            dateView.visibility = View.VISIBLE
        } else {
            dateView.visibility = View.GONE
        }
    }
}
