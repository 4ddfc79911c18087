/*
 * Shows a titleless dialog that hosts caller-supplied field views for editing one fields group,
 * with choose, remove and cancel buttons. The constructor builds the content and checks an
 * existing group at once, and withDelegate attaches the receiver of the outcome. onStart forces
 * wrap-content heights up the parent chain so the window fits its content. onClick reports the
 * outcome to the delegate and dismisses.
 */
package ng.jiji.app.pages.pickers.group;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.fields.delegates.IGroupEditorDelegate;
import ng.jiji.fields.fields.IFieldsGroup;

public class GroupPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * The group being edited; isNew decides whether remove is offered and whether validation runs
     * as soon as the dialog is built.
     */
    private IFieldsGroup group;
    /**
     * Optional: every notification in onClick checks for null, so without a delegate the buttons
     * only dismiss (choose still requires validation).
     */
    private IGroupEditorDelegate listener;

    public GroupPickerDialog(@NonNull Context context, @NonNull IFieldsGroup group, @NonNull List<? extends View> fieldViews) {
        super(context);
        this.group = group;

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_field_group);

        View removeButton = findViewById(R.id.remove);
        removeButton.setOnClickListener(this);
        // Remove is only offered for a group that is not new.
        removeButton.setVisibility(this.group.isNew() ? View.GONE : View.VISIBLE);

        findViewById(R.id.choose).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        LinearLayout fieldsPanel = (LinearLayout) findViewById(R.id.fields_panel);
        // Emptied first so the panel holds exactly the passed views, in list order.
        fieldsPanel.removeAllViews();

        // Resolved once in pixels and applied as top, left and right margins, so consecutive
        // fields are spaced by their top margins only.
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.field_h_margin);
        for (View fieldView : fieldViews) {
            LinearLayout.LayoutParams fieldLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            fieldLP.topMargin = margin;
            fieldLP.leftMargin = margin;
            fieldLP.rightMargin = margin;
            fieldView.setLayoutParams(fieldLP);
            // addView throws if a view already has a parent, so each passed view must be detached.
            fieldsPanel.addView(fieldView);
        }

        // The boolean result is ignored here, unlike in onClick where it decides whether choose
        // closes the dialog.
        if (!this.group.isNew()) {
            this.group.validateGroup();
        }
    }

    /**
     * Returns this so it can be chained after the constructor, e.g. new GroupPickerDialog(c, g,
     * views).withDelegate(d).show().
     */
    public GroupPickerDialog withDelegate(IGroupEditorDelegate listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fix the height
        View dialog = findViewById(R.id.dialog);

        // Climbs from the dialog view through each View ancestor and sets WRAP_CONTENT on every
        // ancestor that has layout params; the starting view's own params are not changed. The
        // loop stops at a null parent or a parent that is not a View, leaving dialog as the
        // topmost View.
        while (true) {
            ViewParent parent = dialog.getParent();
            if (parent == null) {
                // This is the root view, stop
                break;
            }
            try {
                if (!(parent instanceof View)) {
                    // The parent is not a view anymore, stop
                    break;
                }
                dialog = (View) parent;
            } catch (ClassCastException cc) {
                break;
            }
            ViewGroup.LayoutParams params = dialog.getLayoutParams();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        // Requested on the topmost view so the whole hierarchy is measured again with the changed
        // heights.
        dialog.requestLayout();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.choose) {
            // A failed validation leaves the dialog open and sends no callback.
            if (group.validateGroup()) {
                if (listener != null) {
                    listener.onGroupEditingFinished(group, true);
                }
                dismiss();
            }
        } else if (id == R.id.remove) {
            if (listener != null) {
                listener.onGroupRemoved(group);
            }
            dismiss();
        } else if (id == R.id.cancel) {
            if (listener != null) {
                // Cancel uses the same callback as choose, with false marking that the edit was
                // not accepted.
                listener.onGroupEditingFinished(group, false);
            }
            dismiss();
        }
    }
}
