/*
 * Holds a titled list of packages and the index of the selected one, starting at the first package
 * flagged selected, else 0. setSelectedPackage stores indexOf, which is -1 for an item not in the
 * list.
 */
package ng.jiji.app.adapters.premium;

import java.util.List;

import ng.jiji.bl_entities.premium_services.PremiumServiceItem;

public class PremiumServiceGroup {
	public String getGroup() {
		return group;
	}

	public List<PremiumServiceItem> getPackages() {
		return packages;
	}

	private final String group;
	private final List<PremiumServiceItem> packages;
	private int selectedIndex = 0;

	public PremiumServiceGroup(String title, List<PremiumServiceItem> packageList) {
		group = title;
		packages = packageList;
		for (int i = 0; i < packageList.size(); ++i) {
			if (packageList.get(i).isSelected()) {
				selectedIndex = i;
				break;
			}
		}
	}

	public void setSelectedPackage(PremiumServiceItem selectedPackage) {
		this.selectedIndex = packages.indexOf(selectedPackage);
	}

	public PremiumServiceItem getSelectedPackage() {
		// Any out-of-range index, such as -1, falls back to the first package, so the list must
		// not be empty.
		if (selectedIndex < 0 || selectedIndex >= packages.size()) {
			selectedIndex = 0;
		}
		return packages.get(selectedIndex);
	}
}
