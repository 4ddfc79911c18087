/*
 * Shows LeadAdvertInfo items with a single row layout. It creates LeadViewHolder rows and passes
 * each one the shared click listener, image loader and current highlightText.
 */
package ng.jiji.app.pages.profile.leads

import android.content.Context
import android.view.View
import android.view.ViewGroup

import ng.jiji.app.R
import ng.jiji.app.adapters.BaseItemWithImagesAdapter

public class LeadsAdapter(context: Context?, listener: View.OnClickListener?) :
  BaseItemWithImagesAdapter<LeadAdvertInfo, LeadViewHolder>(context, listener) {

  /* member region */

  public var highlightText: String? = null

  /* done region */

  /* class region */

  override fun getItemLayout(item: LeadAdvertInfo?): Int {
    return R.layout.item_lead
  }

  override fun onCreateItemViewHolder(parent: ViewGroup?, layoutRes: Int): LeadViewHolder? {
    return when (layoutRes) {
      // Any layout other than item_lead falls back to the base adapter.
      R.layout.item_lead -> LeadViewHolder(inflate(R.layout.item_lead, parent), listener)
      else -> super.onCreateItemViewHolder(parent, layoutRes)
    }
  }

  override fun onBindItemViewHolder(holder: LeadViewHolder?, itemIndex: Int) {
    // The base bind runs first; the holder's own bind is skipped when the holder is null.
    super.onBindItemViewHolder(holder, itemIndex)
    if (holder != null) {
      val info = getItemAt(itemIndex)
      // highlightText is read at bind time, so changing it affects only rows bound after the
      // change.
      holder.bind(info, imageLoader, highlightText)
    }
  }

  /* done region */

}
