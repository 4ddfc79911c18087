package ng.jiji.views.loaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's spinning loading indicator.
 */
public class LoadingCircle extends ProgressBar {

    public LoadingCircle(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public LoadingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
