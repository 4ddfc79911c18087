/*
 * Maps profile rows to holders for a list adapter. layoutForItem returns the section ordinal as
 * the view type, and createItemView turns that type back into a section to choose a holder class
 * and its layout. Seven sections have their own holder, and all the others use the plain section
 * holder. The same click listener goes to every holder, and binding is left to each holder's own
 * bind.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ng.jiji.views.adapters.IItemViewBinder;

public class ProfileSectionsViewFactory
        implements IItemViewBinder<ProfileSectionViewModel, ProfileSectionViewHolder> {

    private final View.OnClickListener listener;

    public ProfileSectionsViewFactory(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int layoutForItem(ProfileSectionViewModel item) {
        // Despite the method name, this returns an enum ordinal rather than a layout id.
        // Reordering ProfileSection changes every type, and createItemView decodes the value the
        // same way.
        return item.getSection().ordinal();
    }

    @Override
    public ProfileSectionViewHolder createItemView(int type, ViewGroup viewGroup, LayoutInflater inflater) {

        // A type outside the enum's range returns null instead of a holder.
        if (type >= 0 && type < ProfileSection.values().length) {
            ProfileSection section = ProfileSection.values()[type];

            switch(section) {
                // The premium holder serves MY_BALANCE; the PREMIUM section falls through to the
                // default holder.
                case MY_BALANCE: {
                    View view = inflater.inflate(ProfilePremiumSectionViewHolder.LAYOUT, viewGroup, false);
                    return new ProfilePremiumSectionViewHolder(view, listener);
                }

                case ADVERTS: {
                    View view = inflater.inflate(ProfileAdvertsSectionViewHolder.LAYOUT, viewGroup, false);
                    return new ProfileAdvertsSectionViewHolder(view, listener);
                }

                case POTENTIAL_CLIENTS: {
                    View view = inflater.inflate(ProfileLeadsSectionViewHolder.LAYOUT, viewGroup, false);
                    return new ProfileLeadsSectionViewHolder(view, listener);
                }

                case MANAGERS_HELP: {
                    View view = inflater.inflate(ProfileManagersHelpSectionViewHolder.LAYOUT, viewGroup, false);
                    return new ProfileManagersHelpSectionViewHolder(view, listener);
                }

                case FEEDBACK: {
                    View view = inflater.inflate(ProfileFeedbackSectionViewHolder.LAYOUT, viewGroup, false);
                    return new ProfileFeedbackSectionViewHolder(view, listener);
                }

                case INVITE_FRIENDS: {
                    // The layout id is read from the holder's Kotlin companion object.
                    View view = inflater.inflate(ProfileInviteFriendsSectionViewHolder.Companion.getLayout(), viewGroup, false);
                    return new ProfileInviteFriendsSectionViewHolder(view, listener);
                }

                case FOLLOWERS: {
                    View view = inflater.inflate(ProfileFollowersSectionViewHolder.Companion.getLayout(), viewGroup, false);
                    return new ProfileFollowersSectionViewHolder(view, listener);
                }

                default: {
                    View view = inflater.inflate(ProfileSectionViewHolder.LAYOUT, viewGroup, false);
                    return new ProfileSectionViewHolder(view, listener);
                }
            }
        } else {
            return null;
        }
    }

    @Override
    public void bindItem(ProfileSectionViewHolder holder, ProfileSectionViewModel item, int position) {
        // The call is virtual, so each subclass's bind runs on top of the base binding.
        holder.bind(item);
    }
}
