package ng.jiji.views.fields.select;

import ng.jiji.views.fields.IFieldView;

/**
 * Field view whose options are loaded; shows the loading state meanwhile.
 */
public interface ILoadableFieldView extends IFieldView {

    void showLoadingState(boolean loading);

}
