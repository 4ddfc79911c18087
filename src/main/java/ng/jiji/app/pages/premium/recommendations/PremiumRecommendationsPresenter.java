package ng.jiji.app.pages.premium.recommendations;

import android.Manifest;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.adapters.premium.PremiumServiceGroup;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.app.pages.premium.PremiumServiceInteraction;
import ng.jiji.app.pages.premium.services.BasePackagesPresenter;
import ng.jiji.bl_entities.premium_services.PremiumParser;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.utils.files.FileDestination;
import ng.jiji.utils.files.FileUtils;
import ng.jiji.utils.permissions.IPermissionListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The premium packages recommended for an origin (posting, renewing, a TOP, ...) and an advert:
 * read from the recommended_paid_services response ("packages", an object or a list of
 * packages, with optional "extra" texts and "blocking"), grouped one row per package type.
 */
public class PremiumRecommendationsPresenter extends BasePackagesPresenter<PremiumRecommendationsPresenter.IView> {

    public interface IView extends IBasePageView, RemainingPackagesPresenter.IView {

        void setupViewForOrigin(PickerOrigin origin, JSONObject extra, boolean blocking);

        void showPackages(List<PremiumServiceGroup> all);

        void showSelectedPackage(PremiumServiceItem selectedPackage);

        void showInvoicePackage(PremiumServiceItem selectedPackage);

        void showLoadingState(boolean loading);

        void showPackagePicker(List<PremiumServiceItem> packages);

        void openDownloadedPdfFile(String file);

        boolean ensurePermissionsGranted(String[] permissions, int requestCode, IPermissionListener callbacks);
    }

    private final RemainingPackagesPresenter remainingsPresenter;
    private PickerOrigin origin = PickerOrigin.PREMIUM_PACKAGES;
    private int advertId;
    private JSONObject extra;
    private boolean blocking;
    private final List<PremiumServiceGroup> groups = new ArrayList<>();
    private PremiumServiceItem currentPackage;
    private PremiumServiceItem invoicePackage;

    public PremiumRecommendationsPresenter(IView view, RemainingPackagesPresenter remainingsPresenter) {
        super(view);
        this.remainingsPresenter = remainingsPresenter;
    }

    /**
     * The origin and advert come from the page arguments, the packages from the loaded params.
     */
    public void setInitialData(JSONObject params, Bundle arguments, Bundle savedInstanceState) {
        if (arguments != null) {
            try {
                origin = PickerOrigin.valueOf(arguments.getString("origin"));
            } catch (Exception ignored) {
                origin = PickerOrigin.PREMIUM_PACKAGES;
            }
            advertId = arguments.getInt("advert_id", 0);
        }
        if (params != null) {
            extra = params.optJSONObject("extra");
            blocking = params.optBoolean("blocking", false);
            parsePackages(params);
        }
    }

    public void present() {
        view.setupViewForOrigin(origin, extra, blocking);
        if (groups.isEmpty()) {
            loadRemotePackages();
        } else {
            showPackages();
        }
    }

    public void loadRemotePackages() {
        view.showLoadingState(true);
        JijiApp.app().getApi().recommendedPaidServices(advertId, origin.toString().toLowerCase(), (response, status) -> {
            if (isFinishing()) return;
            view.showLoadingState(false);
            if (view.handleError(status, response) || response == null) return;
            parsePackages(response);
            showPackages();
        });
    }

    public PickerOrigin getOrigin() {
        return origin;
    }

    public int getAdvertId() {
        return advertId;
    }

    public PremiumServiceItem getCurrentPackage() {
        return currentPackage;
    }

    public void setCurrentPackage(PremiumServiceItem item) {
        currentPackage = item;
        for (PremiumServiceGroup group : groups) {
            if (group.getPackages().contains(item)) {
                group.setSelectedPackage(item);
            }
        }
        view.showSelectedPackage(item);
        remainingsPresenter.setCurrentPackage(item);
        setCurrentInvoicePackage(item);
    }

    /**
     * Only a priced package becomes the invoice package.
     */
    public void setCurrentInvoicePackage(PremiumServiceItem item) {
        if (item != null && item.hasPrice()) {
            invoicePackage = item;
            view.showInvoicePackage(item);
        }
    }

    public void showPackagePicker() {
        List<PremiumServiceItem> items = new ArrayList<>();
        for (PremiumServiceGroup group : groups) {
            for (PremiumServiceItem item : group.getPackages()) {
                if (item.hasPrice()) items.add(item);
            }
        }
        view.showPackagePicker(items);
    }

    public void trackInteraction(PremiumServiceInteraction interaction) {
        JijiApp.app().getEventsManager().log(new Event.SimpleTagEvent(
                "premium_picker", origin.toString().toLowerCase(), interaction.toString().toLowerCase()));
    }

    public void downloadInvoice() {
        final PremiumServiceItem item = invoicePackage;
        if (item == null) {
            view.showInstantMessage(1000, R.string.download_invoice_no_package_err);
            return;
        }
        if (view.ensurePermissionsGranted(
                new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                }, 1005,
                (requestCode, result) -> {
                    if (result) {
                        downloadInvoiceWithPermissions(item);
                    }
                }
        )) {
            downloadInvoiceWithPermissions(item);
        }
    }

    private void downloadInvoiceWithPermissions(PremiumServiceItem item) {
        view.callbacks().progressShow(R.string.loading);
        String category = item.getCategory();
        String filename = FileUtils.formNewFileName(String.format("%s-%s", item.getPackageId(), category));
        File file = FileUtils.createFileForDownload(view.getApplicationContext(), filename, ".pdf");
        JijiApp.app().getApi().premiumPackageInvoicePDF(category, item.getPackageId(), new FileDestination(file), (response, status) -> {
            if (isFinishing()) return;
            view.callbacks().progressHide();
            if (!view.handleError(status, response) && response != null) {
                String path = response.optString("path", null);
                if (path != null && !path.isEmpty()) {
                    view.openDownloadedPdfFile(path);
                }
            }
        });
    }

    private void showPackages() {
        view.showPackages(groups);
        PremiumServiceItem selected = null;
        for (PremiumServiceGroup group : groups) {
            for (PremiumServiceItem item : group.getPackages()) {
                if (selected == null && item.isRecommended()) selected = item;
            }
        }
        if (selected == null && !groups.isEmpty()) {
            selected = groups.get(0).getSelectedPackage();
        }
        if (selected != null) {
            setCurrentPackage(selected);
        }
    }

    /**
     * One group per package type (or id), titled by its first package.
     */
    private void parsePackages(JSONObject params) {
        List<JSONObject> list = new ArrayList<>();
        Object packages = params.opt("packages");
        if (packages instanceof JSONArray) {
            JSONArray array = (JSONArray) packages;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) list.add(array.optJSONObject(i));
            }
        } else if (packages instanceof JSONObject) {
            JSONObject object = (JSONObject) packages;
            JSONArray names = object.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                JSONObject p = object.optJSONObject(names.optString(i));
                if (p != null) list.add(p);
            }
        }
        Map<String, List<PremiumServiceItem>> byType = new LinkedHashMap<>();
        for (JSONObject p : list) {
            PremiumServiceItem item = PremiumParser.parsePremiumServiceItem(p);
            String key = item.getSubType() != null ? item.getSubType() : item.getPackageId();
            List<PremiumServiceItem> group = byType.get(key);
            if (group == null) {
                group = new ArrayList<>();
                byType.put(key, group);
            }
            group.add(item);
        }
        groups.clear();
        for (List<PremiumServiceItem> items : byType.values()) {
            PremiumServiceItem first = items.get(0);
            groups.add(new PremiumServiceGroup(first.getTitleShort() != null ? first.getTitleShort() : first.getTitle(), items));
        }
    }
}
