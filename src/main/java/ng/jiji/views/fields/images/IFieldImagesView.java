package ng.jiji.views.fields.images;

import ng.jiji.views.fields.IFieldView;

/**
 * A field showing a set of images.
 */
public interface IFieldImagesView extends IFieldView {
}
