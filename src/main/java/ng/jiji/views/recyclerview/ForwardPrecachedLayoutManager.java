package ng.jiji.views.recyclerview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager that lays out one more screen ahead in the scroll direction, so cells
 * (and their images) are ready before they scroll in.
 */
public class ForwardPrecachedLayoutManager extends LinearLayoutManager {

    public ForwardPrecachedLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        int screen = getOrientation() == VERTICAL ? getHeight() : getWidth();
        extraLayoutSpace[1] = Math.max(extraLayoutSpace[1], screen);
    }
}
