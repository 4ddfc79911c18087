/*
 * Binds one LeadAdvertInfo into a list row. The row shows the title with an optional search
 * highlight, the price, the image and a line of icon-plus-count stats. A single click listener is
 * attached to the row view, and the bound advert is stored in the row's tag, which lets the
 * listener find the advert that was tapped.
 */
package ng.jiji.app.pages.profile_new.leads

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import ng.jiji.app.R
import ng.jiji.imageloader.ImageLoader
import ng.jiji.imageloader.RetriableImageView
import ng.jiji.utils.texts.TextUtils
import ng.jiji.views.labels.SpannableTextBuilder

class LeadViewHolder(itemView: View, listener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

	private val imageView: RetriableImageView
	private val titleView: TextView
	private val priceView: TextView
	private val statsView: TextView

	init {
		itemView.setOnClickListener(listener)

		imageView = itemView.findViewById<View>(R.id.image) as RetriableImageView
		titleView = itemView.findViewById<View>(R.id.title) as TextView
		priceView = itemView.findViewById<View>(R.id.price) as TextView
		statsView = itemView.findViewById<View>(R.id.stats) as TextView
	}

	fun bind(ad: LeadAdvertInfo, imageLoader: ImageLoader, highlightText: String?) {
		// Reset on every bind because rows are recycled; otherwise the tag would still hold the
		// previously bound advert.
		itemView.tag = ad

		priceView.text = ad.advertPrice

		// The match ignores case using the default locale, so the query "car" highlights inside
		// "Red Car"; a null or non-matching query shows the plain title.
		if (highlightText != null && ad.advertTitle.lowercase(Locale.getDefault()).contains(highlightText.lowercase(Locale.getDefault()))) {
			titleView.text = TextUtils.highlightedText(
				ad.advertTitle, highlightText, "%s<font color=#62a53a>%s</font>%s")
		} else {
			titleView.text = ad.advertTitle
		}

		imageLoader.load(ad.advertImageUrl)
			.scale(ImageView.ScaleType.CENTER_CROP)
			.width(imageView.width)
			.errorState(true)
			.placeHolder(R.drawable.default_no, ImageView.ScaleType.CENTER_INSIDE)
			.intoView(imageView)

		val stats = SpannableTextBuilder(statsView.resources)
		val iconSize = statsView.resources.getDimensionPixelSize(R.dimen.leads_icon_height)
		// Each nonzero count adds an icon and a label, with two spaces before every entry except
		// the first, and zero counts are skipped. For example, 3 chats and 2 phone views give two
		// entries in that order.
		if (ad.startChats > 0) {
			if (!stats.isEmpty()) {
				stats.text("  ")
			}
			stats.image(R.drawable.ic_start_chats, iconSize).text(R.string.leads_messages, ad.startChats.toString())
		}
		if (ad.favorites > 0) {
			if (!stats.isEmpty()) {
				stats.text("  ")
			}
			stats.image(R.drawable.ic_saved_ads, iconSize).text(R.string.leads_favorites, ad.favorites.toString())
		}
		if (ad.contactViews > 0) {
			if (!stats.isEmpty()) {
				stats.text("  ")
			}
			stats.image(R.drawable.ic_phone_views, iconSize).text(R.string.leads_phone_views, ad.contactViews.toString())
		}
		if (ad.callbackRequests > 0) {
			if (!stats.isEmpty()) {
				stats.text("  ")
			}
			stats.image(R.drawable.ic_callbacks, iconSize).text(R.string.leads_callbacks, ad.callbackRequests.toString())
		}

		// When all four counts are 0, nothing is appended and the stats text is built from an
		// empty builder.
		statsView.text = stats.build()
	}
}
