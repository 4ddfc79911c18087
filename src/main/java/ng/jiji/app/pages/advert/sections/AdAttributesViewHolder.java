/*
 * Fills an advert details block with rows built from lists of AdAttribute and AdIconAttribute.
 * showAttributes sends each attribute either to a two-line table (addresses, groups and long
 * strings) or to a two-column grid, then reveals whichever blocks received rows; showEmail appends
 * to the same table. showIconAttributes builds a row of sized icon tiles whose images arrive
 * through an IAttributeIconLoader callback, and showSpecificAttributes fills a separate list.
 * Table and list values have their newlines turned into <br> tags before being rendered as HTML.
 */
package ng.jiji.app.pages.advert.sections;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ng.jiji.app.R;
import ng.jiji.app.pages.advert.interfaces.IAttributeIconLoader;
import ng.jiji.bl_entities.ad.AdIconAttribute;
import ng.jiji.bl_entities.ad.attributes.AdAttribute;
import ng.jiji.bl_entities.ad.attributes.AdGeoAttribute;
import ng.jiji.bl_entities.ad.attributes.AdGroupAttribute;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.cells.TypedViewHolder;

class AdAttributesViewHolder extends TypedViewHolder {

    /**
     * Layout id passed to the superclass by the one-argument constructor.
     */
    final static int LAYOUT = R.layout.block_advert_attributes;

    private final View attributesBlock;
    private final TableLayout attributesParent;
    private final View columnAttributesBlock;
    private final GridLayout columnAttributesParent;
    private final View iconAttributesBlock;
    private final ViewGroup iconAttributesParent;

    /**
     * Protected and non-final, unlike the other view references, so subclasses can read or
     * reassign it.
     */
    protected LinearLayout specificAttrsBlock;

    /**
     * Row layouts for the vertical table: every two-line helper adds a title row followed by a
     * value row.
     */
    private final int verticalTitleLayout = R.layout.row_details_v_label;
    private final int verticalTextLayout = R.layout.row_details_v_value;

    /**
     * The inflated view must contain every id looked up here, with the widget type it is cast to,
     * or the first use of that field fails.
     */
    AdAttributesViewHolder(View view, int layout) {
        super(view, layout);

        this.attributesBlock = view.findViewById(R.id.ad_attributes_block);
        this.attributesParent = (TableLayout) view.findViewById(R.id.adExtra);
        this.columnAttributesBlock = view.findViewById(R.id.adColumnAttributesBlock);
        this.columnAttributesParent = (GridLayout) view.findViewById(R.id.adAttributes);
        this.iconAttributesBlock = view.findViewById(R.id.adIconAttributesBlock);
        this.iconAttributesParent = (ViewGroup) view.findViewById(R.id.adIconAttributes);
        this.specificAttrsBlock = (LinearLayout) view.findViewById(R.id.specific_attributes);
    }

    AdAttributesViewHolder(View view) {
        this(view, LAYOUT);
    }

    /**
     * Appends rows without clearing either parent, so calling this twice shows every attribute
     * twice. Each attribute is routed by the first check it matches: geo, group, then "str" values
     * over 36 characters go to the table, and everything else becomes a grid cell. For example, a
     * 40-character "str" value gets a title row and a value row, while a 10-character one becomes
     * a grid cell. An empty list leaves both blocks untouched.
     */
    void showAttributes(List<AdAttribute> attributes) {
        LayoutInflater inflater = LayoutInflater.from(attributesParent.getContext());
        boolean anyAttribute = false;
        boolean anyColumnAttribute = false;
        for (AdAttribute attribute : attributes) {
            if (attribute instanceof AdGeoAttribute) {
                addAdvertAttributeAddress(inflater, attributesParent, (AdGeoAttribute) attribute);
                anyAttribute = true;
                continue;
            }
            if (attribute instanceof AdGroupAttribute) {
                addAdvertAttributeGroup(inflater, attributesParent, (AdGroupAttribute) attribute);
                anyAttribute = true;
                continue;
            }
            if ("str".equals(attribute.getDataType()) && attribute.getValue().length() > 36) {
                addAdvertAttributeRowDualLined(inflater, attributesParent, attribute.getName(), attribute.getValue());
                anyAttribute = true;
                continue;
            }
            add2ColumnAttributeRow(inflater, attribute);
            anyColumnAttribute = true;
        }
        // Blocks are only ever shown here, never hidden. Making both table columns shrinkable lets
        // long names and values fit the parent width instead of widening the table. An empty group
        // still sets the flag and reveals the table.
        if (anyAttribute) {
            attributesBlock.setVisibility(View.VISIBLE);
            attributesParent.setColumnShrinkable(0, true);
            attributesParent.setColumnShrinkable(1, true);
        }
        if (anyColumnAttribute)
            columnAttributesBlock.setVisibility(View.VISIBLE);
    }

    void showIconAttributes(int categoryId, List<AdIconAttribute> iconAttributes, IAttributeIconLoader iconLoader) {
        // A non-positive category id, a null list or an empty list each hide the whole icon block.
        if (categoryId <= 0 || iconAttributes == null || iconAttributes.isEmpty()) {
            iconAttributesBlock.setVisibility(View.GONE);
        } else {
            // category attributes
            iconAttributesBlock.setVisibility(View.VISIBLE);
            // Clearing first makes repeated calls replace the tiles instead of adding to them.
            iconAttributesParent.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(iconAttributesBlock.getContext());
            int iconSize = iconAttributesBlock.getResources().getDimensionPixelSize(R.dimen.attribute_icon_size);
            float screenDensity = iconAttributesBlock.getResources().getDisplayMetrics().density;
            // Usable width is the screen width minus 20dp of margin.
            int screenWidth = iconAttributesBlock.getResources().getDisplayMetrics().widthPixels - (int) (20f * screenDensity);
            int tileWidth;
            // When the usable width is at least 500dp, tiles are a fixed 100dp; otherwise the
            // width is split into fifths for five or more icons and into quarters for fewer. With
            // density 3 and 1080px, the usable width is 1080 − 60 = 1020px, which is below 1500px.
            // Seven icons then get 204px tiles, and three icons get 255px tiles.
            if (screenWidth >= (500f * screenDensity))
                tileWidth = (int) (100f * screenDensity); // 5 items
            else if (iconAttributes.size() >= 5)
                tileWidth = (screenWidth) / 5;            // 5 items
            else
                tileWidth = (screenWidth) / 4;
            for (AdIconAttribute iconAttribute : iconAttributes) {
                View container = inflater.inflate(R.layout.item_icon_attribute, iconAttributesParent, false);
                container.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                ((TextView) container.findViewById(R.id.label)).setText(iconAttribute.getValue());
                ImageView icon = (ImageView) container.findViewById(R.id.icon);
                icon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // Icons are requested by category and attribute name at attribute_icon_size in
                // both dimensions. If the response fails or holds a null drawable, the ImageView
                // keeps what the tile layout gave it.
                iconLoader.loadAttributeIcon(categoryId, iconAttribute.getName(), response -> {
                    if (response.isSuccess() && response.getResult() != null)
                        icon.setImageDrawable(response.getResult());
                }, iconSize, iconSize);
                iconAttributesParent.addView(container);
            }
        }
    }

    /**
     * Adds the email as a two-line table row after any rows already there.
     */
    void showEmail(String email) {
        LayoutInflater inflater = LayoutInflater.from(attributesParent.getContext());
        addAdvertAttributeRowDualLined(inflater, attributesParent, "Email", email);
        // Setup runs only when the block is GONE; if showAttributes already revealed the table,
        // its columns are already shrinkable.
        if (attributesBlock.getVisibility() == View.GONE) {
            attributesParent.setColumnShrinkable(0, true);
            attributesParent.setColumnShrinkable(1, true);
            attributesBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each grid cell is half of the screen width minus 34dp; with density 2 and 1080px that is
     * (1080 − 68) / 2 = 506px. Names are upper-cased with Locale.US, so the result does not depend
     * on the device language (for example, Turkish dotted i).
     */
    private void add2ColumnAttributeRow(LayoutInflater li, AdAttribute attribute) {
        int horizontalMargin = (int) (34f * iconAttributesBlock.getResources().getDisplayMetrics().density);
        int columnWidth = (iconAttributesBlock.getResources().getDisplayMetrics().widthPixels - horizontalMargin) / 2;

        View row = li.inflate(R.layout.row_2column_attributes, columnAttributesParent, false);
        row.setLayoutParams(new GridLayout.LayoutParams(new ViewGroup.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT)));

        TextView nameView = (TextView) row.findViewById(R.id.attribute_name);
        nameView.setText(attribute.getName().toUpperCase(Locale.US));

        TextView valueView = (TextView) row.findViewById(R.id.attribute_value);
        valueView.setText(attribute.getValue());

        columnAttributesParent.addView(row);
    }

    private void addAdvertAttributeRowDualLined(LayoutInflater li, TableLayout attrParent, String name, String value) {
        View v = li.inflate(verticalTitleLayout, attrParent, false);
        ((TextView) v.findViewById(R.id.details_name)).setText(TextUtils.html(name));
        attrParent.addView(v);

        // A <br> is added after every newline, and each br variant (<BR>, <br/>, <br />) is
        // normalised to <br>. For example, "a\nb<BR/>c" becomes "a\n<br>b<br>c", so line breaks
        // survive HTML parsing, which treats a bare newline as a space.
        value = value.replace("\n", "\n<br>").replaceAll("<[bB][rR]\\s*/?>", "<br>");
        v = li.inflate(verticalTextLayout, attrParent, false);
        ((TextView) v.findViewById(R.id.details_value)).setText(TextUtils.html(value));
        attrParent.addView(v);
    }

    private void addAdvertAttributeGroup(LayoutInflater li, TableLayout table, AdGroupAttribute attribute) {
        // A null or empty child list adds nothing, not even the title, though showAttributes still
        // counts it as shown.
        if (attribute.getChildValues() == null || attribute.getChildValues().isEmpty())
            return;

        View v = li.inflate(verticalTitleLayout, table, false);
        ((TextView) v.findViewById(R.id.details_name)).setText(TextUtils.html(attribute.getName()));
        table.addView(v);

        // Each map becomes one indented value row with its pairs in insertion order; for example,
        // {Size: L, Colour: red} becomes "<b>Size</b>: L<br><b>Colour</b>: red". Empty maps add no
        // row.
        for (LinkedHashMap<String, String> valuesMap : attribute.getChildValues()) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> entry : valuesMap.entrySet()) {
                if (text.length() > 0)
                    text.append("<br>");
                text.append("<b>");
                text.append(entry.getKey());
                text.append("</b>: ");
                text.append(entry.getValue());
            }
            // one row per group entry, listing all its key/value pairs
            if (text.length() > 0) {
                v = li.inflate(verticalTextLayout, table, false);
                TextView valueView = (TextView) v.findViewById(R.id.details_value);
                valueView.setPadding(
                        li.getContext().getResources().getDimensionPixelSize(R.dimen.form_fields_vspace), 0, 0, 0);
                valueView.setText(TextUtils.html(text.toString()));
                table.addView(v);
            }
        }
    }

    /**
     * Produces the same title-and-value row pair as the dual-line helper, taking its text from the
     * geo attribute.
     */
    private void addAdvertAttributeAddress(LayoutInflater li, TableLayout attrParent, AdGeoAttribute attribute) {
        View v = li.inflate(verticalTitleLayout, attrParent, false);
        ((TextView) v.findViewById(R.id.details_name)).setText(TextUtils.html(attribute.getName()));
        attrParent.addView(v);

        String value = attribute.getValue().replace("\n", "\n<br>").replaceAll("<[bB][rR]\\s*/?>", "<br>");
        v = li.inflate(verticalTextLayout, attrParent, false);
        ((TextView) v.findViewById(R.id.details_value)).setText(TextUtils.html(value));
        attrParent.addView(v);
    }


    void showSpecificAttributes(List<AdAttribute> attributes) {
        // Clearing first makes each call replace the list; the block is revealed even when the
        // list is empty.
        specificAttrsBlock.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(specificAttrsBlock.getContext());
        for (AdAttribute attribute : attributes) {
            View item = inflater.inflate(R.layout.block_ad_specific_attribute, specificAttrsBlock, false);
            TextView titleView = item.findViewById(R.id.content_title);
            TextView contentView = item.findViewById(R.id.text_content);
            titleView.setText(attribute.getName());
            // Uses Html.fromHtml directly, after the same newline and br normalisation as the
            // table rows.
            contentView.setText(Html.fromHtml(attribute.getValue()
                    .replace("\n", "\n<br>")
                    .replaceAll("<[bB][rR]\\s*/?>", "<br>")));
            specificAttrsBlock.addView(item);
        }
        specificAttrsBlock.setVisibility(View.VISIBLE);
    }
}
