/*
 * Builds and binds the profile screen's section rows. layoutForItem turns each item's section into
 * its enum ordinal. createItemView gets that number back as the layout key and maps it to the
 * matching section and its holder class. bindItem then hands the item to that holder. The click
 * listener given at construction is shared by every holder created, except the splitter.
 */
package ng.jiji.app.pages.profile.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ng.jiji.app.R;
import ng.jiji.views.adapters.IItemViewBinder;

class ProfileSectionsViewFactory
		implements IItemViewBinder<ProfileSectionViewModel, ProfileSectionViewHolder> {
	
	/**
	 * Passed unchanged to every holder that createItemView makes.
	 */
	private final View.OnClickListener listener;
	
	ProfileSectionsViewFactory(View.OnClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The ordinal is used as the view type. For example, an item whose section has ordinal 3
	 * returns 3, and createItemView turns 3 back into values()[3]. Reordering the enum changes
	 * these numbers, but both sides read the same order.
	 */
	@Override
	public int layoutForItem(ProfileSectionViewModel item) {
		return item.getSection().ordinal();
	}
	
	@Override
	public ProfileSectionViewHolder createItemView(int layout, ViewGroup parent, LayoutInflater inflater) {
		// A key outside 0..values().length-1 cannot be mapped to a section, so no holder is
		// created.
		if (layout < 0 || layout >= ProfileSection.values().length) {
			return null;
		}
		
		final ProfileSection section = ProfileSection.values()[layout];
		
		switch (section) {
			case POTENTIAL_CLIENTS:
				return new ProfileLeadsSectionViewHolder(inflater.inflate(ProfileLeadsSectionViewHolder.LAYOUT, parent, false), listener);
			case MY_BALANCE:
				return new ProfilePremiumSectionViewHolder(inflater.inflate(ProfilePremiumSectionViewHolder.LAYOUT, parent, false), listener);
			case ADVERTS:
				return new ProfileAdvertsSectionViewHolder(inflater.inflate(ProfileAdvertsSectionViewHolder.LAYOUT, parent, false), listener);
			case MANAGERS_HELP:
				return new ProfileManagersHelpSectionViewHolder(inflater.inflate(ProfileManagersHelpSectionViewHolder.LAYOUT, parent, false), listener);
			case FEEDBACK:
				return new ProfileFeedbackSectionViewHolder(inflater.inflate(ProfileFeedbackSectionViewHolder.LAYOUT, parent, false), listener);
			case SPLITTER:
				return new ProfileSectionSplitterViewHolder(inflater.inflate(ProfileSectionSplitterViewHolder.LAYOUT, parent, false), listener);
			// Sections without their own case share the generic holder and its layout.
			default:
				return new ProfileSectionViewHolder(inflater.inflate(ProfileSectionViewHolder.LAYOUT, parent, false), listener);
		}
		
	}
	
	@Override
	public void bindItem(ProfileSectionViewHolder holder, ProfileSectionViewModel item, int position) {
		holder.bind(item);
	}
	
	/**
	 * Holder for the divider row. It drops the listener it is given, passing null to the base
	 * holder, and its bind ignores the item.
	 */
	private static class ProfileSectionSplitterViewHolder
			extends ProfileSectionViewHolder {
		
		static final int LAYOUT = R.layout.item_profile_section_splitter;
		
		public ProfileSectionSplitterViewHolder(View view, View.OnClickListener listener) {
			super(view, null);
		}
		
		@Override
		void bind(ProfileSectionViewModel item) {
		}
	}
}
