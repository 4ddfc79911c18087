/*
 * Binds one lead to a list row: the ad image, the user's avatar, a bold name followed by the ad
 * title, optional last-seen text and an action button labelled by lead type. One click listener is
 * attached to both the row and the button. bind puts the lead into both views' tags so the
 * listener can get the lead from whichever view was clicked. Holders are reused, so every field is
 * reset on each bind.
 */
package ng.jiji.app.pages.profile_new.leads_handling

import android.view.View
import android.widget.ImageView
import android.widget.ImageView.ScaleType.CENTER_CROP
import android.widget.ImageView.ScaleType.CENTER_INSIDE
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ng.jiji.app.R
import ng.jiji.app.pages.profile_new.leads.LeadType
import ng.jiji.imageloader.ImageLoader
import ng.jiji.utils.texts.TextUtils
import ng.jiji.views.image.AvatarImageView

class LeadsHandlingViewHolder(itemView: View, listener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

    private val adImageView: ImageView = itemView.findViewById(R.id.image)
    private val avatarView: AvatarImageView = itemView.findViewById(R.id.avatar)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val dateView: TextView = itemView.findViewById(R.id.date)
    private val actionButton: TextView = itemView.findViewById(R.id.action)

    init {
        // The listener is attached once, when the holder is created. Later binds change only the
        // tags.
        itemView.setOnClickListener(listener)
        actionButton.setOnClickListener(listener)
    }

    fun bind(lead: LeadHandlingItem, imageLoader: ImageLoader) {
        itemView.tag = lead
        actionButton.tag = lead

        // The ad image is cropped to fill its view, while the default placeholder is centered
        // without cropping.
        imageLoader
                .load(lead.advert?.imgUrl)
                .placeHolder(R.drawable.default_no, CENTER_INSIDE)
                .scale(CENTER_CROP)
                .errorState(true)
                .intoView(adImageView)

        imageLoader
                .load(lead.user?.avatarUrl)
                .placeHolder(R.drawable.profile, CENTER_CROP)
                .scale(CENTER_CROP)
                .errorState(true)
                .intoView(avatarView)

        // Missing name parts become empty strings, and trim removes the stray space. Example:
        // first name "Ada" with no last name gives "<b>Ada,</b> " followed by the ad title.
        titleView.text = TextUtils.htmlFormat(
                "<b>"
                        .plus(((lead.user?.firstName ?: "") + ' ' + (lead.user?.lastName ?: "")).trim())
                        .plus(",</b> ")
                        .plus(lead.advert?.title ?: "")
        )

        // The date is hidden explicitly when there is no last-seen value, so a reused row does not
        // show an earlier lead's date.
        lead.user?.lastSeen?.also {
            this.dateView.apply {
                text = it
                visibility = View.VISIBLE
            }

        } ?: this.dateView.apply {
            visibility = View.GONE
        }

        when(lead.lead.type) {
            // Only callback requests get the call label, which matches processLead placing a call
            // for them. Every other type shows chat.
            LeadType.CALLBACK_REQUEST -> actionButton.setText(R.string.call)
            else -> actionButton.setText(R.string.chat)
        }

    }

    companion object {
        /**
         * Layout resource id for creating views for this holder.
         */
        val leadHandlingLayout: Int
            get() = R.layout.item_lead_process
    }
}
