/*
 * Binds the adverts profile section and shows a "+N" badge with how many adverts were added since
 * the counts were last viewed. The base class binds the common row first, then this class compares
 * the current and last-viewed counts held by the view model.
 */
package ng.jiji.app.pages.profile_new.profile;

import android.view.View;
import android.widget.TextView;

import com.annimon.stream.Stream;

import java.util.Map;

import ng.jiji.app.R;
import ng.jiji.app.pages.profile_new.profile_ads.AdsSection;

class ProfileAdvertsSectionViewHolder extends ProfileSectionViewHolder {

    static final int LAYOUT = R.layout.item_profile_section_flow_buttons_v2;

    private TextView count;

    ProfileAdvertsSectionViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView, listener);
        count = (TextView) itemView.findViewById(R.id.count);
    }

    @Override
    void bind(ProfileSectionViewModel vm) {
        super.bind(vm);
        // Hidden on every bind, so a recycled holder does not keep a badge from an earlier item.
        count.setVisibility(View.GONE);

        if (vm instanceof ProfileAdvertsSectionViewModel) {
            final ProfileAdvertsSectionViewModel advVM = (ProfileAdvertsSectionViewModel) vm;
            final Map<AdsSection, Integer> values = advVM.getCounts();
            final Map<AdsSection, Integer> oldValues = advVM.getLastViewedCounts();

            // ALL is skipped so its total is not counted again on top of the individual sections.
            final int diff = Stream.of(AdsSection.values())
                    .filterNot(sec -> sec == AdsSection.ALL)
                    .mapToInt(sec -> {
                        final Integer v = values == null ? null : values.get(sec);
                        final Integer old = oldValues == null ? null : oldValues.get(sec);
                        // Only growth adds to the badge. A section missing from either map, at
                        // zero now, or that shrank adds 0. For example, old 2 and now 5 adds 3,
                        // while old 5 and now 2 adds nothing.
                        return v != null && v != 0 && old != null && old < v ? v - old : 0;
                    })
                    .sum();

            if (diff > 0) {
                count.setVisibility(View.VISIBLE);
                count.setText("+" + diff);
            }
        }
    }
}
