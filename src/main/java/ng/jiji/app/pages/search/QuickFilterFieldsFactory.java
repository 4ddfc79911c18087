/*
 * Field factory for quick filters that changes only the "slider" input type, which it builds as a
 * NumbersRangeField with the params' min and max bounds. Every other input type goes to
 * DefaultFilterFieldsFactory.
 */
package ng.jiji.app.pages.search;

import ng.jiji.app.fields.DefaultFilterFieldsFactory;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFilterRange;
import ng.jiji.bl_entities.filters.FilterParams;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.NumbersRangeField;

public class QuickFilterFieldsFactory extends DefaultFilterFieldsFactory {

    @SuppressWarnings("rawtypes")
    @Override
    public BaseFormField<?> createFormField(IFieldParams params) {
        switch (params.getInputType()) {
            case "slider":
                Object minObj = null;
                Object maxObj = null;
                // Params that are not FilterParams get null bounds; for FilterParams, getMin and
                // getMax are cast to IFilterRange.
                if (params instanceof FilterParams) {
                    minObj = ((FilterParams) params).getMin();
                    maxObj = ((FilterParams) params).getMax();
                }
                return new NumbersRangeField(params, (IFilterRange) minObj, (IFilterRange) maxObj, pickerDelegate);

            default:
                return super.createFormField(params);
        }
    }

}
