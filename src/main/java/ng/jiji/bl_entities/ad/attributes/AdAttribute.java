/*
 * Holds an ad attribute's name, value and data type string, plus a settable flag for showing it
 * separately; the public constructor always passes position 0 to the base.
 */
package ng.jiji.bl_entities.ad.attributes;

public class AdAttribute extends AdItemAttribute {

	private final String dataType;
	private boolean isDisplayedSeparately = false;

	public AdAttribute(String name, String value, String dataType){
		super(name, value, 0);
		this.dataType = dataType;
	}

	AdAttribute(AdAttribute attr) {
		super(attr);
		dataType = attr.dataType;
	}


	public void setDisplayedSeparately(boolean set){
		this.isDisplayedSeparately = set;
	}

	public String getDataType(){
		return dataType;
	}
	public boolean isDisplayedSeparately() {
		return isDisplayedSeparately;
	}
}
