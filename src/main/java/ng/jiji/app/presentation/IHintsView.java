package ng.jiji.app.presentation;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * The screen that shows the app's hints over its content.
 */
public interface IHintsView {

    Activity getActivity();

    Context getApplicationContext();

    FrameLayout getHintsContainer();

    boolean isFinishing();
}
