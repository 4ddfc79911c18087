package ng.jiji.app.pages.postad.presenters;

import android.os.Bundle;

import androidx.core.util.Pair;

import java.util.List;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.fields.CustomAttributesProvider;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.postad.model.IPostAdModel;
import ng.jiji.app.pages.postad.views.IPostCVAdView;
import ng.jiji.app.utils.SafeDataProvider;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.IAdInfo;
import ng.jiji.categories.entities.Category;
import ng.jiji.categories.providers.ICategoriesProvider;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.CheckBoxField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.Status;
import ng.jiji.utils.json.IMap;
import ng.jiji.utils.json.IWritableMap;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * Posts a CV. When a job arrives as extra data, the CV is posted first and then used to apply for
 * that job.
 */
public class PostCVPresenter extends BasePostAdPremiumPresenter<IPostCVAdView> {

    private JSONObject job;
    private int jobId;
    private boolean shouldLeavePage;

    public PostCVPresenter(IPostCVAdView view, IPostAdModel model) {
        super(view, model);
    }

    @Override
    public void setInitialData(PageRequest request, Bundle savedInstanceState) {

        job = (JSONObject) request.getExtraData();
        jobId = job == null ? 0 : job.optInt("id", request.getRegionId());

        if (job != null) {

            if (request.getParams() == null) {
                request.setParams(new JSONObject());
            }

            try {
                // 110 is the fixed CV parent, the same id getFixedParentCategoryId returns. A
                // missing or parent-level category is replaced by the CV category mapped from the
                // job's category, which may be -1.
                if (request.getParams().optInt("category_id", 110) == 110)
                    request.getParams().put("category_id", cvForJob(job.getInt("category_id")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            try {
                // The title is only filled when it is absent, null or blank. It reads the
                // category_id set above, and if that key is missing, getInt throws into the catch.
                if (request.getParams().isNull("title") || request.getParams().getString("title").trim().isEmpty())
                    request.getParams().put("title", cvTitleFromJob(job.getString("title"), request.getParams().getInt("category_id")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The base presenter runs last, so it sees the derived category and title.
        super.setInitialData(request, savedInstanceState);

    }


    @Override
    protected List<BaseFormField<?>> createUserFields() {
        // The public-CV checkbox exists only for a begun advert. A saved value overrides the
        // default of true; without saved values the field is simply set to true.
        if (isBegunAdvert()) {
            final CheckBoxField isPublicCVField = form.createIsPublicCVField(CustomAttributesProvider.createIsPublicCV());
            if (getInitialValues() != null) {
                isPublicCVField.setDefaultValue(true);
                new MapSnapshotStream(getInitialValues()).read(isPublicCVField);
            } else
                isPublicCVField.updateValue(true);
            final List<BaseFormField<?>> fields = super.createUserFields();
            fields.add(isPublicCVField);
            return fields;
        } else {
            return super.createUserFields();
        }
    }

    @Override
    public void saveFieldValues(IWritableMap map, boolean viewFieldsOnly) {
        // The field is null unless the advert was begun, so nothing is written then.
        if (form.getIsPublicCVField() != null) {
            new MapSnapshotStream((IMap) map).write(form.getIsPublicCVField());
        }
        super.saveFieldValues(map, viewFieldsOnly);
    }

    @Override
    protected void finishPostAd() {

        super.finishPostAd();

        // The advert is closed after posting when the user left the CV non-public.
        if (isBegunAdvert() && form.getIsPublicCVField() != null && !form.getIsPublicCVField().getValue()) {
            model.closeAdvert(getAdvertId());
        }

        // With a job, the page stays open until the apply result arrives. That handler sets the
        // flag and leaves.
        if (job != null) {
            applyForJob();
            shouldLeavePage = false;
        } else {
            shouldLeavePage = true;
        }
    }

    @Override
    protected void leavePage() {
        // This is a no-op while a job application is pending.
        if (shouldLeavePage) {
            super.leavePage();
        }
    }

    private void applyForJob() {

        if (!isFinishing())
            view.callbacks().progressShow(R.string.applying_cv);

        String jobTrackingData = null;
        if (job != null) {
            // The job's listing header is passed through for tracking, or null if absent.
            jobTrackingData = JSON.optString(job, "X-Listing-ID", null);
        }

        model.applyForJob(jobId, getAdvertId(), jobTrackingData, response -> {
            onApplyForJobResult(response);
        });
    }

    public void onApplyForJobResult(NetworkResponse response) {

        // Results arriving after the screen started finishing are dropped.
        if (isFinishing()) return;

        // A failure to hide progress must not stop the result from being handled.
        try {
            view.callbacks().progressHide();
        } catch (Exception ignored) {
        }

        if (response.isSuccess()) {
            final JSONObject result = (JSONObject) response.getResult();
            try {
                // Success needs status absent or "ok" (any case), result absent or true, and no
                // error key. For example, {"status":"ok","result":false} shows the generic failure
                // message.
                final boolean ok = JSON.optString(result, "status", "ok").equalsIgnoreCase("ok")
                        && result.optBoolean("result", true)
                        && !result.has("error");

                if (ok) {
                    JijiApp.app().getGlobalViewsTracker().trackAdvertAppliedCV(
                            new AdItem(getAdvertId()), (IAdInfo) Parsers.forAdItem().parseItem(job),
                            new Pair<>(AdItemReferral.POSTAD.getName(), "0")
                    );
                    view.showInstantMessage(1000, R.string.cv_applied);
                } else if (result.has("error")) {
                    view.showInstantMessage(1000, result.getString("error"));
                } else {
                    view.showInstantMessage(1000, R.string.cv_apply_failed);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Any successful response leaves the page, even one the server rejected. A network
            // failure instead keeps the page and offers a retry that reapplies.
            shouldLeavePage = true;
            leavePage();
        } else {
            view.handleError(Status.S_ERROR, null, view1 -> applyForJob());
        }
    }

    @Override
    protected void trackAdvertPosted() {
        super.trackAdvertPosted();
    }

    public JSONObject getJobToApply() {
        return job;
    }

    /**
     * Cleans a job title into a CV title. Otherwise it falls back to the category title with "
     * CVs" turned into " CV", or "" if the lookup throws.
     */
    private static String cvTitleFromJob(String title, int catId) {
        if (catId == 139) catId = 0;
        // Example: "  Driver needed!! " becomes "Driver needed", then "Driver". Only one trailing
        // suffix is removed, checked in the order listed.
        title = title.replaceAll("\\s+", " ").trim()
                .replaceAll("^[^a-zA-Z]+", "")
                .replaceAll("[^a-zA-Z]+$", "")
                .replaceFirst("^[aA]\\s", "")
                .replaceFirst("\\s[Ww][Aa][Nn][Tt][Ee][Dd]$", "")
                .replaceFirst("\\s[Nn][Ee][Ee][Dd][Ee][Dd]$", "")
                .replaceFirst("\\s[Jj][Oo][Bb]$", "")
                .replaceFirst("\\s[Jj][Oo][Bb][Ss]$", "");

        // Only 6 to 49 characters are kept. For example, "Driver" (6) passes and "Cook" (4) falls
        // back.
        if (title.length() > 5 && title.length() < 50) {
            final String lowercaseTitle = title.toLowerCase();
            final String[] words = lowercaseTitle.split("\\s+");
            final String[] blockedJobWords = {"wanted", "need", "looking", "offer", "job", "employment", "vancanc", "vacanc", "urgent", "apply"};
            final String[] blockedParts = {".com", "http", "//", "@", "?", "#", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

            for (final String word : words) {

                // check blocked start
                for (final String blockedWord : blockedJobWords) {
                    // Any word starting with a job-ad word, such as "urgently", or containing a
                    // URL sign or a digit, makes the whole title fall back.
                    if (word.startsWith(blockedWord)) {
                        try {
                            return JijiApp.app().getCategoriesProvider().getCategoryTitle(catId).replaceAll("\\s[Cc][Vv][Ss]", " CV");
                        } catch (Exception e) {
                            return "";
                        }
                    }
                }

                // check blocked parts
                for (final String blockedPart : blockedParts) {
                    if (word.contains(blockedPart)) {
                        try {
                            return JijiApp.app().getCategoriesProvider().getCategoryTitle(catId).replaceAll("\\s[Cc][Vv][Ss]", " CV");
                        } catch (Exception e) {
                            return "";
                        }
                    }
                }

            }

            // The cleaned title keeps its original letter case.
            return title;

        } else {
            try {
                return JijiApp.app().getCategoriesProvider().getCategoryTitle(catId).replaceAll("\\s[Cc][Vv][Ss]", " CV");
            } catch (Exception e) {
                return "";
            }
        }
    }

    @Override
    protected int getFixedParentCategoryId(Category category) {
        return 110;
    }

    @Override
    boolean useAdCache() {
        return false;
    }

    /**
     * Finds the CV child of 110 whose slug is the job slug with every "jobs" replaced by "cvs".
     * Returns -1 for an unknown job category or when nothing matches.
     */
    private static int cvForJob(int id) {
        final ICategoriesProvider categoriesProvider = JijiApp.app().getCategoriesProvider();
        Category category = SafeDataProvider.provide(() -> categoriesProvider.getCategory(id), null);
        if (category == null) return -1;

        try {
            final List<Category> children = categoriesProvider.getChildCategories(110, false);
            final String slug = category.slug.replace("jobs", "cvs");
            for (Category child : children)
                if (slug.equals(child.slug))
                    return child.id;
        } catch (Exception e) {
            JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
        }

        // This is logged as non-fatal whenever the slug match fails or the child lookup throws.
        JijiApp.app().getEventsManager().log(new Event.NonFatal(new RuntimeException("No cv category for job category: " + id)));
        // fallback: fixed mapping of job categories to cv categories
        switch (id) {
            case 85:
            case 86:
            case 80:
            case 81:
            case 79:
            case 78:
            case 89:
            case 88:
            case 82:
            case 83:
            case 87:
            case 90:
            case 84:
                return id + 33;

            case 91:
                return 266;

                // +32:
            case 93:
            case 92:
            case 95:
            case 94:
            case 96:
            case 97:
                return id + 32;

            case 98:
                return 267;

                // +31:
            case 100:
            case 99:
                return id + 31;

            case 101:
                return 268;

                // +30:
            case 105:
            case 104:
            case 108:
            case 109:
            case 106:
            case 107:
            case 102:
            case 103:
                return id + 30;

            case 166:
                return 265;

            case 167:
                return 269;
            default:
                return -1;
        }
    }
}
