package ng.jiji.app.managers.adcontacts;

/**
 * Where an opened advert stood: the list it came from and its position in that list.
 */
public class AdItemListInfo {

    private final AdItemReferral referral;
    private final int listPosition;

    public AdItemListInfo(AdItemReferral referral, int listPosition) {
        this.referral = referral;
        this.listPosition = listPosition;
    }

    /** The referral's name, as the advert request sends it. */
    public String getReferral() {
        return referral.getName();
    }

    public int getListPosition() {
        return listPosition;
    }
}
