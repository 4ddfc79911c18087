/*
 * Gives a map view its host's child fragment manager, a touch-intercepting view group and the
 * host's finishing state.
 */
package ng.jiji.app.pages.advert.sections;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

public interface IMapViewDelegate {
    FragmentManager getChildFragmentManager();
    ViewGroup getTouchInterceptor();
    boolean isFinishing();
}
