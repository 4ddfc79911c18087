/*
 * Autocomplete field that lists the device's email addresses taken from SystemAccounts; every
 * constructor calls setup, which fills the adapter once.
 */
package ng.jiji.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.Set;

import ng.jiji.app.R;
import ng.jiji.app.utils.SystemAccounts;

/**
 * Shows a dropdown with emails registered on the device
 */
public class EmailsTextView extends AppCompatAutoCompleteTextView {

    /**
     * Stays null if reading the accounts throws, and enoughToFilter treats that like an empty set.
     */
    Set<String> emails;

    public EmailsTextView(Context context) {
        super(context);
        setup(context);
    }

    public EmailsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public EmailsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * Ignores how much has been typed: filtering is allowed whenever at least one email is known.
     */
    @Override
    public boolean enoughToFilter() {
        return emails != null && !emails.isEmpty();
    }

    private void setup(Context context) {
        try {
            this.emails = SystemAccounts.getSystemEmails(context);
            if (!emails.isEmpty()) {
                // Threshold 0 lets suggestions appear before anything is typed.
                setThreshold(0);
                setAdapter(new ArrayAdapter<>(context,
                        R.layout.item_subcategories_list, R.id.catText, emails.toArray(
                        new String[emails.size()])));
            } else {
                // With no emails, the dropdown background is set to the empty_px drawable.
                setDropDownBackgroundResource(R.drawable.empty_px);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
