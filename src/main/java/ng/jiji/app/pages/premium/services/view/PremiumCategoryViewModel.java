package ng.jiji.app.pages.premium.services.view;

import ng.jiji.app.storage.CategoryIconsCache;

/**
 * A premium category as the pages show it: its title, its key and the icon for that key.
 */
public class PremiumCategoryViewModel {

    private final String title;
    private final String key;

    public PremiumCategoryViewModel(String title, String key) {
        this.title = title;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public int getIcon() {
        return CategoryIconsCache.premiumIconForKey(key);
    }
}
