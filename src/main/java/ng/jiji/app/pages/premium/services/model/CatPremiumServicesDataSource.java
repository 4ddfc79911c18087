package ng.jiji.app.pages.premium.services.model;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.JijiApp;
import ng.jiji.app.api.DeepLinkSource;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.deeplinks.DeepLink;
import ng.jiji.app.promo.PromoBannerParser;
import ng.jiji.bl_entities.premium_services.PremiumParser;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.bl_entities.premium_services.PremiumServiceType;
import ng.jiji.bl_entities.promo.PromoBanner;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The premium packages of every category, read from the premium-services-categorized response:
 * "categories" is a list of {key (or category), title, is_recommended, packages}, where packages
 * holds package objects or ids of the "packages" object. A category's TOP packages make its TOP
 * section and all others its BOOST section; a section's chart has one item per package type
 * (or id, for packages without a type). It also keeps the current category, section and invoice
 * package, which saveState writes back into the request params.
 */
public class CatPremiumServicesDataSource {

    private static final String KEY_SECTION = "current_section";
    private static final String KEY_INVOICE_PACKAGE = "invoice_package";

    /** A premium category and its packages. */
    public static class Category {
        private final String key;
        private final String title;
        private final boolean recommended;
        private final List<PremiumServiceItem> packages;

        Category(String key, String title, boolean recommended, List<PremiumServiceItem> packages) {
            this.key = key;
            this.title = title;
            this.recommended = recommended;
            this.packages = packages;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }
    }

    private final List<Category> categories = new ArrayList<>();
    private final PromoBanner promoBanner;
    private final boolean showInvoicePresentation;
    private String currentCategory;
    private PackageType section;
    private PremiumServiceItem invoicePremiumService;

    public CatPremiumServicesDataSource(JSONObject params, String category) {
        JSONObject data = params == null ? new JSONObject() : params;
        JSONObject packages = data.optJSONObject("packages");
        JSONArray array = data.optJSONArray("categories");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            if (c == null) continue;
            String key = JSON.optString(c, "key", JSON.optString(c, "category"));
            if (key == null) continue;
            List<PremiumServiceItem> items = new ArrayList<>();
            JSONArray list = c.optJSONArray("packages");
            for (int j = 0; list != null && j < list.length(); j++) {
                Object o = list.opt(j);
                JSONObject p = o instanceof JSONObject ? (JSONObject) o
                        : packages == null ? null : packages.optJSONObject(String.valueOf(o));
                if (p != null) {
                    items.add(PremiumParser.parsePremiumServiceItem(p));
                }
            }
            categories.add(new Category(key, JSON.optString(c, "title", key), c.optBoolean("is_recommended"), items));
        }
        JSONObject banner = data.optJSONObject("promo_banner");
        promoBanner = banner == null ? null : PromoBannerParser.parse(JijiApp.app(), banner);
        showInvoicePresentation = data.optBoolean("show_invoice_presentation", false);

        currentCategory = category;
        if (findCategory(currentCategory) == null) {
            currentCategory = categories.isEmpty() ? null : categories.get(0).getKey();
        }
        String savedSection = JSON.optString(data, KEY_SECTION);
        if (savedSection != null) {
            try {
                section = PackageType.valueOf(savedSection);
            } catch (IllegalArgumentException ignored) {
                section = null;
            }
        }
        // a saved or requested section without packages in this category falls back to the default
        if (section == null || sectionPackages(section).isEmpty()) {
            section = defaultSection();
        }
        String invoiceId = JSON.optString(data, KEY_INVOICE_PACKAGE);
        if (invoiceId != null) {
            Pair<PackageType, PremiumServiceItem> found = findPackage(invoiceId);
            invoicePremiumService = found == null ? null : found.second;
        }
    }

    public List<Category> getCategoryList() {
        return categories;
    }

    public String getCurrentCategory() {
        return currentCategory;
    }

    /**
     * A category with packages becomes current; the section and invoice package start over.
     */
    public void setCurrentCategory(String category) {
        if (findCategory(category) != null) {
            currentCategory = category;
            section = defaultSection();
            invoicePremiumService = null;
        }
    }

    public String findRecommendedCategory() {
        for (Category c : categories) {
            if (c.recommended) return c.getKey();
        }
        return null;
    }

    public PromoBanner getPromoBanner() {
        return promoBanner;
    }

    public boolean souldShowInvoicePresentation() {
        return showInvoicePresentation;
    }

    public PackageType getSection() {
        return section;
    }

    public void setSection(PackageType type) {
        if (type != null) {
            section = type;
        }
    }

    public PremiumServiceItem getInvoicePremiumService() {
        return invoicePremiumService;
    }

    public void setInvoicePremiumService(PremiumServiceItem item) {
        invoicePremiumService = item;
    }

    /**
     * The current section's chart, one item per package type in the order the packages come.
     */
    public PremiumPackageInfo sectionData() {
        Map<String, PremiumChartItem> chart = new LinkedHashMap<>();
        for (PremiumServiceItem item : sectionPackages(section)) {
            String key = chartKey(item);
            if (!chart.containsKey(key)) {
                String title = item.getTitleShort() != null ? item.getTitleShort() : item.getTitle();
                chart.put(key, new PremiumChartItem(key, title));
            }
        }
        return new PremiumPackageInfo(section, new ArrayList<>(chart.values()));
    }

    public List<PremiumServiceItem> getPremiumServicesForChartItem(PremiumChartItem chartItem) {
        List<PremiumServiceItem> result = new ArrayList<>();
        for (PremiumServiceItem item : sectionPackages(section)) {
            if (chartItem != null && chartItem.getKey().equals(chartKey(item))) {
                result.add(item);
            }
        }
        return result;
    }

    public PremiumServiceItem getActiveBoostPackage() {
        for (PremiumServiceItem item : sectionPackages(PackageType.BOOST)) {
            if (item.isActive()) return item;
        }
        return null;
    }

    public List<PremiumServiceItem> filterPackagesForBuying(List<PremiumServiceItem> items) {
        List<PremiumServiceItem> result = new ArrayList<>();
        for (PremiumServiceItem item : items) {
            if (item.isCanBuy()) result.add(item);
        }
        return result;
    }

    /**
     * The priced packages of the current category, which an invoice can be made for.
     */
    public List<PremiumServiceItem> getPackagesForInvoice() {
        List<PremiumServiceItem> result = new ArrayList<>();
        Category c = findCategory(currentCategory);
        if (c != null) {
            for (PremiumServiceItem item : c.packages) {
                if (item.hasPrice()) result.add(item);
            }
        }
        return result;
    }

    /**
     * Finds a package of the current category by its package id or id, with its section.
     */
    public Pair<PackageType, PremiumServiceItem> findPackage(String packageId) {
        Category c = findCategory(currentCategory);
        if (c != null && packageId != null) {
            for (PremiumServiceItem item : c.packages) {
                if (packageId.equals(item.getPackageId()) || packageId.equals(item.getId())) {
                    return new Pair<>(sectionOf(item), item);
                }
            }
        }
        return null;
    }

    public PageRequest parseDeeplink(String deepLink) {
        if (deepLink == null) return null;
        return DeepLink.parseDeepLink(JijiApp.app(), deepLink, DeepLinkSource.IN_APP_PAGE);
    }

    /**
     * Writes the section and the invoice package, which the constructor reads back.
     */
    public void saveState(JSONObject params) {
        try {
            params.putOpt(KEY_SECTION, section == null ? null : section.name());
            params.putOpt(KEY_INVOICE_PACKAGE, invoicePremiumService == null ? null : invoicePremiumService.getPackageId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Category findCategory(String key) {
        if (key == null) return null;
        for (Category c : categories) {
            if (key.equals(c.getKey())) return c;
        }
        return null;
    }

    private PackageType defaultSection() {
        return sectionPackages(PackageType.TOP).isEmpty() && !sectionPackages(PackageType.BOOST).isEmpty()
                ? PackageType.BOOST
                : PackageType.TOP;
    }

    private List<PremiumServiceItem> sectionPackages(PackageType type) {
        List<PremiumServiceItem> result = new ArrayList<>();
        Category c = findCategory(currentCategory);
        if (c != null) {
            for (PremiumServiceItem item : c.packages) {
                if (sectionOf(item) == type) result.add(item);
            }
        }
        return result;
    }

    private static PackageType sectionOf(PremiumServiceItem item) {
        return item.getType() == PremiumServiceType.TOP ? PackageType.TOP : PackageType.BOOST;
    }

    private static String chartKey(PremiumServiceItem item) {
        return item.getSubType() != null ? item.getSubType() : item.getPackageId();
    }
}
