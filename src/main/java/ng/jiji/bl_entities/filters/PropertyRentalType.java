/*
 * Maps real-estate category ids to a pair of rental action (rent, sale or short let) and property
 * target, and back again. The int constructor decodes an id. getCategoryId encodes the current
 * action and target, and getTitle derives its label from that encoded id. The fields are public
 * and mutable, so the encoded id follows whatever they hold at call time.
 */
package ng.jiji.bl_entities.filters;

public class PropertyRentalType {

	/**
	 * Category ids that the switches below match against; changing one changes both decoding and
	 * encoding.
	 */
	private static final int REAL_ESTATE = 9;
    private static final int HOUSES_APARTMENTS_FOR_RENT = 42;
    private static final int COMMERCIAL_PROPERTY_FOR_RENT = 278;
    private static final int LAND_AND_PLOTS_FOR_RENT = 283;
    private static final int HOUSES_APARTMENTS_FOR_SALE = 43;
    private static final int LAND_AND_PLOTS_FOR_SALE = 44;
    private static final int TEMPORARY_AND_VACATION_RENTALS = 45;
    private static final int COMMERCIAL_PROPERTY_FOR_SALE = 46;

    public enum RentalAction {
        RENT,
        SALE,
        SHORT_LET,
	}

    public enum RentalTarget {
        HOUSES_APARTMENTS,
        LANDS_PLOTS,
        COMMERCIAL_PROPERTY,
	}

    public RentalAction action;
    public RentalTarget target;

    /**
     * Short let has no target choice, though the target field still holds HOUSES_APARTMENTS for
     * it.
     */
    public boolean hasTarget() {
        return action != RentalAction.SHORT_LET;
    }

    public PropertyRentalType(int categoryId) {
        switch (categoryId) {
            case HOUSES_APARTMENTS_FOR_RENT:
                action = RentalAction.RENT;
                target = RentalTarget.HOUSES_APARTMENTS;
                break;
            case LAND_AND_PLOTS_FOR_RENT:
                action = RentalAction.RENT;
                target = RentalTarget.LANDS_PLOTS;
                break;
            case COMMERCIAL_PROPERTY_FOR_RENT:
                action = RentalAction.RENT;
                target = RentalTarget.COMMERCIAL_PROPERTY;
                break;

            case HOUSES_APARTMENTS_FOR_SALE:
                action = RentalAction.SALE;
                target = RentalTarget.HOUSES_APARTMENTS;
                break;
            case LAND_AND_PLOTS_FOR_SALE:
                action = RentalAction.SALE;
                target = RentalTarget.LANDS_PLOTS;
                break;
            case COMMERCIAL_PROPERTY_FOR_SALE:
                action = RentalAction.SALE;
                target = RentalTarget.COMMERCIAL_PROPERTY;
                break;

            case TEMPORARY_AND_VACATION_RENTALS:
                action = RentalAction.SHORT_LET;
                target = RentalTarget.HOUSES_APARTMENTS;
                break;
            // Unknown ids, including REAL_ESTATE, decode as rent of houses and apartments, so the
            // id does not survive a round trip: new PropertyRentalType(9).getCategoryId() returns
            // 42.
            default:
                action = RentalAction.RENT;
                target = RentalTarget.HOUSES_APARTMENTS;
                break;
        }
    }

    public PropertyRentalType(RentalAction action, RentalTarget target) {
        this.action = action;
        this.target = target;
    }

	public int getCategoryId() {

        // action must be non-null, and target must be too unless action is SHORT_LET, since both
        // switches dereference their enum.
        switch (action) {
			case RENT:
                switch (target) {
                    case HOUSES_APARTMENTS:
                        return HOUSES_APARTMENTS_FOR_RENT;
                    case LANDS_PLOTS:
                        return LAND_AND_PLOTS_FOR_RENT;
                    case COMMERCIAL_PROPERTY:
                        return COMMERCIAL_PROPERTY_FOR_RENT;
                }
            case SALE:
                switch (target) {
                    case HOUSES_APARTMENTS:
                        return HOUSES_APARTMENTS_FOR_SALE;
                    case LANDS_PLOTS:
                        return LAND_AND_PLOTS_FOR_SALE;
                    case COMMERCIAL_PROPERTY:
                        return COMMERCIAL_PROPERTY_FOR_SALE;
                }
            // Short let ignores target: any target encodes to 45.
            case SHORT_LET:
                return TEMPORARY_AND_VACATION_RENTALS;
        }
        return REAL_ESTATE;
    }

    /**
     * Each title is keyed by the encoded id; for example SALE with LANDS_PLOTS gives 44 and then
     * "Sale, Lands & Plots".
     */
    public String getTitle() {
        switch (getCategoryId()) {
            case HOUSES_APARTMENTS_FOR_RENT:
                return "Rent, Houses & Apartments";
            case LAND_AND_PLOTS_FOR_RENT:
                return "Rent, Lands & Plots";
            case COMMERCIAL_PROPERTY_FOR_RENT:
                return "Rent, Commercial Property";

            case HOUSES_APARTMENTS_FOR_SALE:
                return "Sale, Houses & Apartments";
            case LAND_AND_PLOTS_FOR_SALE:
                return "Sale, Lands & Plots";
            case COMMERCIAL_PROPERTY_FOR_SALE:
                return "Sale, Commercial Property";

            case TEMPORARY_AND_VACATION_RENTALS:
                return "Short let";
        }
        return "";
    }

	/**
	 * Short let (45) counts as rent here, alongside the three for-rent ids; sale ids and unknown
	 * ids give false.
	 */
	public static boolean isRent(int categoryId) {
		return categoryId == HOUSES_APARTMENTS_FOR_RENT
				|| categoryId == TEMPORARY_AND_VACATION_RENTALS
				|| categoryId == LAND_AND_PLOTS_FOR_RENT
				|| categoryId == COMMERCIAL_PROPERTY_FOR_RENT;
	}
}
