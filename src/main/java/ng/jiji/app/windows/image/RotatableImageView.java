/*
 * Adds quarter-turn rotation to a gesture-zoomable image view: animateRotate steps the stored
 * angle by 90 degrees and animates the controller state to it about the view centre, and
 * normalizedAngle folds that angle into 0 to 359.
 */
package ng.jiji.app.windows.image;

import android.content.Context;
import android.util.AttributeSet;

import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureImageView;

public class RotatableImageView extends GestureImageView {

	/**
	 * Cumulative degrees; animateRotate lets it grow past 360 or below 0 until normalizedAngle
	 * folds it.
	 */
	public int angle = 0;

	public RotatableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RotatableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotatableImageView(Context context) {
		super(context);
	}

	public void setMatrixRotation(float a) {
		getController().getState().rotateTo(a, getWidth() / 2, getHeight() / 2);
		getController().updateState();
	}

	public void animateRotate(boolean right) {
		// Right turns subtract 90, so two right turns from 0 give -180.
		angle += (right ? -90 : 90);
		State newState = getController().getState().copy();
		newState.rotateTo(angle, getWidth() / 2, getHeight() / 2);
		getController().animateStateTo(newState);
	}

	public int normalizedAngle() {
		// Java's % keeps a negative sign, so -180 is raised to 180 first.
		while(angle < 0)
			angle += 360;
		angle %= 360;
		// Any non-quarter angle, such as 45, reports 0.
		if(angle == 90 || angle == 180 || angle == 270) {
			return angle;
		} else {
			return 0;
		}
	}
}
