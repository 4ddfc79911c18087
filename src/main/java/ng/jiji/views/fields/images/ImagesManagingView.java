package ng.jiji.views.fields.images;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.views.R;
import ng.jiji.views.fields.SimpleInputView;
import ng.jiji.views.fields.ValueState;

/**
 * Images field: a strip of images (imagesContainer, laid out and filled by the subclass) in a
 * drag area, with an error line under it.
 */
public class ImagesManagingView extends SimpleInputView implements IFieldImagesView {

    protected RecyclerView imagesContainer;

    public ImagesManagingView(Context context) {
        super(context);
    }

    public ImagesManagingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagesManagingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int layoutRes() {
        return R.layout.view_input_images;
    }

    @Override
    public void initSubviews(Context context) {
        super.initSubviews(context);
        imagesContainer = findViewById(R.id.images);
    }

    @Override
    public void showLabel(CharSequence label) {
    }

    @Override
    public void showFieldState(ValueState state) {
    }

    @Override
    public void clearValue() {
    }
}
