package ng.jiji.app.fields;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.adapters.premium.PremiumServiceGroup;
import ng.jiji.bl_entities.fields.FieldType;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.PackagesAdFormAttribute;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.IValueHolder;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.fields.IFieldView;
import ng.jiji.views.fields.OnValueChangedListener;

/**
 * Single-choice field over premium packages; its value is the chosen package's id.
 */
public class PackagesField
        extends BaseFormField<IPackagesFieldView>
        implements IValueHolder<String>, OnValueChangedListener<PremiumServiceItem> {

    private final List<PremiumServiceItem> packages;
    private List<PremiumServiceGroup> groups;

    private PremiumServiceItem chosen = null;

    public PackagesField(PackagesAdFormAttribute attribute) {
        super(attribute);

        // An attribute without packages starts an empty list, which updateAttribute can fill.
        packages = attribute.getPackages() != null ? attribute.getPackages() : new ArrayList<>();
        if (packages != null) {
            // Must run before grouping so that the preselected package is marked in its group.
            selectInitialPackage();
            groups = groupPackages(packages, chosen);

        } else {
            groups = null;
        }
    }

    /**
     * Groups keep the order in which sub types first appear. The selection is compared by
     * identity, so only the exact chosen instance is marked.
     */
    private List<PremiumServiceGroup> groupPackages(
            List<PremiumServiceItem> packages,
            PremiumServiceItem selected
    ) {
        // groups are keyed by package sub type
        Map<Object, PremiumServiceGroup> groupMap = new HashMap<>();
        List<PremiumServiceGroup> groupList = new ArrayList<>();

        for (PremiumServiceItem item: packages) {
            PremiumServiceGroup group = groupMap.get(item.getSubType());
            if (group == null) {
                group = new PremiumServiceGroup(
                        item.getSubType(), Lists.newArrayList(item));
                groupMap.put(item.getSubType(), group);
                groupList.add(group);
            } else {
                group.getPackages().add(item);
            }

            if (item == selected) {
                group.setSelectedPackage(item);
            }
        }

        return groupList;
    }

    /**
     * Takes the first package flagged selected; if there is none, chosen is left unchanged.
     */
    private void selectInitialPackage() {
        if (packages == null) {
            return;
        }

        Stream.of(packages)
                .filter(PremiumServiceItem::isSelected)
                .findFirst()
                .executeIfPresent(this::onValueChanged);
    }

    @Override
    public void updateAttribute(IFieldParams attribute) {
        super.updateAttribute(attribute);

        packages.clear();
        List<PremiumServiceItem> packages = ((PackagesAdFormAttribute)attribute).getPackages();
        if (packages != null) {
            this.packages.addAll(packages);
        }

        // A previous choice is kept when a package with the same package id is in the new list,
        // and chosen moves to the new instance so identity checks in grouping still match.
        if (chosen == null) {
            Stream.of(this.packages)
                    .filter(PremiumServiceItem::isSelected)
                    .findFirst()
                    .executeIfPresent(this::onValueChanged);

        } else {
            Stream.of(this.packages)
                    .filter(p -> p.getPackageId().equals(chosen.getPackageId()))
                    .findFirst()
                    .executeIfPresent(this::onValueChanged)
                    .executeIfAbsent(() -> selectInitialPackage());
        }

        // Regrouped only after the choice is settled, so the new instance is marked.
        groups = groupPackages(this.packages, chosen);
    }

    @Override
    public CharSequence findFirstValidationError() {
        // A choice is required only when there are packages to choose from.
        if (chosen == null && packages != null && !packages.isEmpty()) {
            return "Please choose one of the packages";
        }

        return null;
    }

    @Override
    public void showValue() {
        if (packages == null || packages.isEmpty()) {
            withView(IFieldView::clearValue);
        } else {
            withView(view -> view.showPackages(groups, chosen));
        }
    }

    @Override
    protected CharSequence getLabel() {
        CharSequence label = super.getLabel();
        // A null label gives an empty tail after the spacer and bold heading.
        return TextUtils.htmlFormat("&nbsp;<br><b>Promote your ad</b><br><br>%s", (label == null ? "" : label.toString()));
    }

    @Override
    protected void setupView(IPackagesFieldView view) {
        super.setupView(view);
        view.setListener(this);
    }

    @Override
    public void clearValue() {
        chosen = null;
        selectInitialPackage();
        if (packages != null) {
            groups = groupPackages(this.packages, chosen);
        }
    }

    @Override
    public String getValue() {
        return chosen == null ? null : chosen.getId();
    }

    @Override
    public void setValue(String value) {
        // A null value or no packages falls back to the preselected package; an unknown id does
        // the same.
        if (value == null || packages == null) {
            selectInitialPackage();
        } else {
            Stream.of(packages)
                    .filter(p -> value.equals(p.getId()))
                    .findFirst()
                    .executeIfPresent(this::onValueChanged)
                    .executeIfAbsent(() -> selectInitialPackage());
        }

        if (packages != null) {
            groups = groupPackages(this.packages, chosen);
        }
    }

    @Override
    public String userReadableValue() {
        return "";
    }

    @Override
    public FieldType getType() {
        return FieldType.PACKAGES;
    }

    public PremiumServiceItem getChosenPackage() {
        return chosen;
    }

    /**
     * Only stores the choice; groups are not rebuilt here.
     */
    @Override
    public void onValueChanged(PremiumServiceItem value) {
        chosen = value;
    }
}
