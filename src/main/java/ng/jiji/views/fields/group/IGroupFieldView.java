package ng.jiji.views.fields.group;

import ng.jiji.views.fields.IFieldView;

/**
 * A field made of a titled group of other fields.
 */
public interface IGroupFieldView extends IFieldView {
}
