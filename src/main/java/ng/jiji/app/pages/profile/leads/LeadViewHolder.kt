/*
 * Binds one LeadAdvertInfo into a list row: its price, a title with an optional highlighted match,
 * a loaded image and a line of icon-and-count stats. The init block looks up the four child views
 * once and attaches the click listener to the whole row. bind is then called for each item shown.
 * It stores that item in the row's tag, so one shared listener can read which item was clicked.
 */
package ng.jiji.app.pages.profile.leads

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

/**
 * ViewHolder class for items of the leads list
 */
public class LeadViewHolder(itemView: View, listener: View.OnClickListener?):
    RecyclerView.ViewHolder(itemView) {

  /* member region */

  private val imageView: RetriableImageView
  private val titleView: TextView
  private val priceView: TextView
  private val statsView: TextView

  /* done region */

  /* class region */

  fun bind(ad: LeadAdvertInfo, imageLoader: ImageLoader, highlightText: String?) {
    // Each rebind overwrites the tag, so a recycled row reports the item it currently shows.
    itemView.tag = ad

    priceView.text = ad.advertPrice

    // highlight the search string, if it's not null
    if (highlightText != null) {
      // The match ignores case, so title "Red Car" with highlight "car" takes the highlighted
      // branch. advertTitle must be non-null here, or the !! throws.
      if (ad.advertTitle!!.lowercase(Locale.getDefault()).contains(highlightText.lowercase(Locale.getDefault()))) {
        titleView.text = TextUtils.highlightedText(
          ad.advertTitle, highlightText,
          "%s<font color=#62a53a>%s</font>%s"
        )
      } else {
        titleView.text = ad.advertTitle
      }
    } else {
      titleView.text = ad.advertTitle
    }

    // The width is read from the current layout, so a view that has not yet been laid out passes
    // 0.
    imageLoader.load(ad.advertImageUrl)
      .scale(ImageView.ScaleType.CENTER_CROP)
      .width(imageView.width)
      .errorState(true)
      .placeHolder(R.drawable.default_no, ImageView.ScaleType.CENTER_INSIDE)
      .intoView(imageView)

    // format stats
    val builder = SpannableTextBuilder(statsView.resources)
    val iconSize = statsView.resources.getDimensionPixelSize(R.dimen.leads_icon_height)
    if (ad.startChats > 0) {
      // Each stat with a positive count is appended in this fixed order, with two spaces between
      // entries. Counts of zero or below are skipped, so the line stays empty when all four are
      // zero.
      if (!builder.isEmpty()) builder.text("  ")
      builder.image(R.drawable.ic_start_chats, iconSize)
        .text(R.string.leads_messages, ad.startChats.toString())
    }
    if (ad.favorites > 0) {
      if (!builder.isEmpty()) builder.text("  ")
      builder.image(R.drawable.ic_saved_ads, iconSize)
        .text(R.string.leads_favorites, ad.favorites.toString())
    }
    if (ad.contactViews > 0) {
      if (!builder.isEmpty()) builder.text("  ")
      builder.image(R.drawable.ic_phone_views, iconSize)
        .text(R.string.leads_phone_views, ad.contactViews.toString())
    }
    if (ad.callbackRequests > 0) {
      if (!builder.isEmpty()) builder.text("  ")
      builder.image(R.drawable.ic_callbacks, iconSize)
        .text(R.string.leads_callbacks, ad.callbackRequests.toString())
    }
    statsView.text = builder.build()
  }

  /* done region */

  /* private region */

  init {
    itemView.setOnClickListener(listener)
    imageView = itemView.findViewById(R.id.image)
    titleView = itemView.findViewById(R.id.title)
    priceView = itemView.findViewById(R.id.price)
    statsView = itemView.findViewById(R.id.stats)
  }

  /* done region */

}
