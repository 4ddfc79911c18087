package ng.jiji.bl_entities.ad_list;

import ng.jiji.bl_entities.list_item.IListItem;

/**
 * Offer at the end of a search to go on with a wider one: its title, how many adverts it finds,
 * the URL of its first page, and whether the user has to confirm before it loads.
 */
public class SearchExtendInfo implements IListItem {

    private final String title;
    private final int extendAdsCount;
    private final String extendUrl;
    private boolean confirmNeededToExtend;

    public SearchExtendInfo(String title, int extendAdsCount, String extendUrl, boolean confirmNeededToExtend) {
        this.title = title;
        this.extendAdsCount = extendAdsCount;
        this.extendUrl = extendUrl;
        this.confirmNeededToExtend = confirmNeededToExtend;
    }

    public String getTitle() {
        return title;
    }

    public int getExtendAdsCount() {
        return extendAdsCount;
    }

    public String getExtendUrl() {
        return extendUrl;
    }

    public boolean isConfirmNeededToExtend() {
        return confirmNeededToExtend;
    }

    public void setExtendConfirmed() {
        confirmNeededToExtend = false;
    }
}
