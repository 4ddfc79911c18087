/*
 * Builds required field parameters for delivery forms by delegating to CustomAttributesProvider
 * and attaching a required validator to each field it returns.
 */
package ng.jiji.app.pages.profile_new.delivery;

import ng.jiji.app.fields.CustomAttributesProvider;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.ValidatorNew;
import ng.jiji.utils.collections.Lists;

class CustomDeliveryFields {

    /**
     * A text field with the required validator as its only check.
     */
    public static IFieldParams input(String attrName, String attrTitle) {
        return CustomAttributesProvider.strField(
                attrName,
                attrTitle,
                CustomAttributesProvider.createRequiredValidator()
        );
    }

    /**
     * The title fills two arguments, and the validator sits in a one-element list because this
     * builder takes its validators as a list.
     */
    public static IFieldParams phone(String attrName, String attrTitle) {
        return CustomAttributesProvider.createPhoneAttribute(
                attrName,
                attrTitle,
                attrTitle,
                Lists.newArrayList(new ValidatorNew[]{
                        CustomAttributesProvider.createRequiredValidator()
                })
        );
    }
}
