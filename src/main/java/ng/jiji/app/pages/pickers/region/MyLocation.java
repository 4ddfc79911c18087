/*
 * Keeps one shared region for the user's location; it starts with id -100 and counts as found only
 * after setMyLocation copies a real region's id, name, parent and slug into it. Because it is
 * static, a found location lasts beyond one picker. State lists the row's display states.
 */
package ng.jiji.app.pages.pickers.region;

import ng.jiji.regions.entities.Region;

class MyLocation extends Region {

    static final MyLocation MY_LOCATION = new MyLocation();

    private MyLocation() {
        super(-100, -100, null, "");
    }

    boolean isFound() {
        return id > 0;
    }

    static void setMyLocation(Region region) {
        MY_LOCATION.id = region.id;
        MY_LOCATION.name = region.name;
        MY_LOCATION.parentId = region.parentId;
        MY_LOCATION.slug = region.slug;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    public enum State {
        PENDING_PERMISSIONS,
        LOADING,
        FOUND,
        NOT_FOUND
    }
}
