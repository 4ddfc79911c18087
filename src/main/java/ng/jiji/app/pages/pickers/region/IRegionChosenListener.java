package ng.jiji.app.pages.pickers.region;

import ng.jiji.regions.entities.Region;

/**
 * Receives the region picked in RegionTreePickerActivity (null for "all regions").
 */
public interface IRegionChosenListener {

    void onRegionChosen(Region region);
}
