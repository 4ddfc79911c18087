/*
 * Fills one item_lead_process row from a LeadHandlingItem: advert image, user avatar, a title made
 * of the bold user name and the advert title, an optional last-seen line, and an action label
 * chosen by lead type. The row and its action button share one click listener, and each carries
 * the bound lead in its tag so the listener can tell which lead was clicked.
 */
package ng.jiji.app.pages.profile.leads_handling

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ng.jiji.app.R
import ng.jiji.app.pages.profile.leads.LeadType
import ng.jiji.imageloader.ImageLoader
import ng.jiji.utils.texts.TextUtils
import ng.jiji.views.image.AvatarImageView

class LeadsHandlingViewHolder(
    itemView: View,
    listener: View.OnClickListener
) : RecyclerView.ViewHolder(itemView) {

    companion object {
        val leadHandlingLayout = R.layout.item_lead_process
    }

    private val adImageView: ImageView = itemView.findViewById(R.id.image)
    private val avatarView: AvatarImageView = itemView.findViewById(R.id.avatar)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val dateView: TextView = itemView.findViewById(R.id.date)
    private val actionButton: TextView = itemView.findViewById(R.id.action)

    /**
     * One listener serves both the row and the button; it can tell them apart by the clicked view.
     */
    init {
        itemView.setOnClickListener(listener)
        actionButton.setOnClickListener(listener)
    }

    fun bind(lead: LeadHandlingItem, imageLoader: ImageLoader) {
        // Tags are reset on every bind because holders are recycled for other leads.
        itemView.tag = lead
        actionButton.tag = lead

        // The placeholder is centred at its own size, while the loaded image is cropped to fill.
        imageLoader.load(lead.advert?.imgUrl)
            .placeHolder(R.drawable.default_no, ImageView.ScaleType.CENTER_INSIDE)
            .scale(ImageView.ScaleType.CENTER_CROP)
            .errorState(true)
            .intoView(adImageView)
        imageLoader.load(lead.user?.avatarUrl)
            .placeHolder(R.drawable.profile, ImageView.ScaleType.CENTER_CROP)
            .scale(ImageView.ScaleType.CENTER_CROP)
            .errorState(true)
            .intoView(avatarView)

        // The first and last names are joined by a space and trimmed, so a user with only a first
        // name gets no stray space before the comma. Missing names or a missing title become empty
        // text.
        titleView.text = TextUtils.htmlFormat(
            "<b>${((lead.user?.firstName ?: "") + ' ' + (lead.user?.lastName ?: "")).trim()},</b> ${lead.advert?.title ?: ""}"
        )
        val lastSeen = lead.user?.lastSeen
        // Visibility is set in both branches so that a recycled row does not keep the previous
        // lead's date.
        if (lastSeen != null) {
            dateView.text = lastSeen
            dateView.visibility = View.VISIBLE
        } else {
            dateView.visibility = View.GONE
        }
        // Callback requests get the call label, matching the dialling done for them in
        // processLead; every other type is labelled chat.
        when (lead.lead.type) {
            LeadType.CALLBACK_REQUEST -> actionButton.setText(R.string.call)
            else -> actionButton.setText(R.string.chat)
        }
    }

}
