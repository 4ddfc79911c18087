/*
 * Shows an advert's formatted description in a text view as HTML with clickable links. Before
 * that, phone numbers matched by a configured regular expression are replaced with a template that
 * depends on whether the user is banned or inactive. Any exception is logged as a non-fatal event
 * and leaves the view blank.
 */
package ng.jiji.app.pages.advert.sections;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.TypedViewHolder;

public class AdDescriptionViewHolder extends TypedViewHolder {
    static final int LAYOUT = R.layout.block_ad_details;

    private final TextView advertDetails;

    AdDescriptionViewHolder(@NonNull View itemView) {
        this(itemView, LAYOUT);
    }

    AdDescriptionViewHolder(@NonNull View itemView, int layout) {
        super(itemView, layout);
        advertDetails = itemView.findViewById(R.id.text_content);
    }

    public void fill(@NonNull Ad advert,
                     @NonNull TextUtils.ILinkClickListener linkListener, boolean userBannedOrInactive) {
        try {
            String text = advert.getDescriptionFormatted();
            if (text != null && !text.isEmpty()) {
                // A null or empty pattern skips the replacement, so the description is shown
                // unchanged.
                String phoneSearchRegexp = JijiApp.app().getConfigProvider().getPrefs().getPhoneNumberSearchRegexp();
                if (phoneSearchRegexp != null) {
                    if (!phoneSearchRegexp.isEmpty()) {
                        // replaceAll reads the template as a replacement string, so group
                        // references such as $1 in it are expanded.
                        text = text.replaceAll(
                                phoneSearchRegexp,
                                JijiApp.app().getConfigProvider().getPrefs().getPhoneNumberReplaceTemplate(userBannedOrInactive)
                        );
                    }
                }

                advertDetails.clearComposingText();
                advertDetails.setText(TextUtils.htmlWithLinks(text, linkListener));
                // Taps on the link spans reach the listener only with this movement method set.
                advertDetails.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // The text is cleared explicitly so a reused holder does not keep an earlier
                // advert's description.
                advertDetails.setText("");
            }
        } catch (Exception e) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));

            advertDetails.setText("");
        }
    }
}
