/*
 * Adds what the region presenter needs to the tree picker view: a loading indicator, the
 * my-location row state and error, and a GPS permission check.
 */
package ng.jiji.app.pages.pickers.region;

import ng.jiji.base.view.ITreePickerView;

public interface IRegionTreePickerView<Item> extends ITreePickerView<Item>{

    @Override
    boolean isFinishing();

    void showLoadingState(boolean show);

    void showMyLocationState(MyLocation.State state, Item loc);

    void showMyLocationNotFoundError();

    boolean ensureGPSPermissionsGranted();
}
