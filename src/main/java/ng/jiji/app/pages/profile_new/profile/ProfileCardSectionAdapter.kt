/*
 * Adapts a list of profile cards for a recycler list: every card uses one layout, and binding
 * passes that card's sections, together with the shared section factory, to its holder.
 */
package ng.jiji.app.pages.profile_new.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup

import ng.jiji.views.adapters.BaseItemAdapter

class ProfileCardSectionAdapter(
    context: Context,
    private val factory: ProfileSectionsViewFactory,
    listener: View.OnClickListener
) : BaseItemAdapter<ProfileCardSectionViewModel, ProfileCardSectionViewHolder>(context, listener)
{
    override fun getItemLayout(item: ProfileCardSectionViewModel): Int {
        return ProfileCardSectionViewHolder.layout
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, layoutRes: Int): ProfileCardSectionViewHolder? {
        // Layouts other than the card layout fall through to the base adapter.
        if (layoutRes == ProfileCardSectionViewHolder.layout) {
            return ProfileCardSectionViewHolder(inflate(layoutRes, parent))
        }
        return super.onCreateItemViewHolder(parent, layoutRes)
    }

    override fun onBindItemViewHolder(holder: ProfileCardSectionViewHolder, itemIndex: Int) {
        // Every holder receives the same factory instance the adapter was built with.
        holder.bind(factory, getItemAt(itemIndex).sections)
    }
}
