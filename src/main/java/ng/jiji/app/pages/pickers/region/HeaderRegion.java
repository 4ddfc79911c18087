/*
 * Supplies the two shared section-header rows, POPULAR and OTHER, as Region objects with id and
 * parent id -1, differing only in the popular flag.
 */
package ng.jiji.app.pages.pickers.region;

import ng.jiji.regions.entities.Region;

class HeaderRegion extends Region {

    final static HeaderRegion POPULAR = new HeaderRegion(true);
    final static HeaderRegion OTHER = new HeaderRegion(false);

    private HeaderRegion(boolean popular) {
        super(-1, -1, null, null, false, popular, null);
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }
}
