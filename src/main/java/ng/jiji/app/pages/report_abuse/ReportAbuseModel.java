package ng.jiji.app.pages.report_abuse;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.managers.Parsers;
import ng.jiji.bl_entities.ad.Ad;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the report page reads from its request: the first data item holds the mode
 * (ReportAbusePage.MODE), the reported advert's or user's id (REPORT_ID) and the categories; a
 * second item, when present, is the reported advert's JSON. The params hold the answer of the
 * abuse types request ({"results": [{"id", "name"}, ...]}).
 */
class ReportAbuseModel {

    private final int mode;
    private final int reportId;
    private final Ad reportAd;
    private final List<AbuseType> abuseTypes = new ArrayList<>();

    ReportAbuseModel(PageRequest request) {
        List<JSONObject> data = request.getData();
        JSONObject info = data != null && !data.isEmpty() ? data.get(0) : null;
        mode = info == null ? 0 : info.optInt(ReportAbusePage.MODE, 0);
        reportId = info == null ? 0 : info.optInt(ReportAbusePage.REPORT_ID, 0);

        Ad ad = null;
        if (data != null && data.size() > 1 && data.get(1) != null) {
            try {
                ad = Parsers.forAd().parse(data.get(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        reportAd = ad;

        JSONObject params = request.getParams();
        JSONArray types = params == null ? null : params.optJSONArray("results");
        if (types != null) {
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.optJSONObject(i);
                if (type != null) {
                    abuseTypes.add(new AbuseType(type.optInt("id", 0), type.optString("name", null)));
                }
            }
        }
    }

    int getMode() {
        return mode;
    }

    int getReportId() {
        return reportId;
    }

    /**
     * Null when the report is not about an advert, or its JSON was not given.
     */
    Ad getReportAd() {
        return reportAd;
    }

    /**
     * The reasons that can be picked: those with an id and a name.
     */
    List<AbuseType> getFilteredAbuseTypes() {
        List<AbuseType> result = new ArrayList<>();
        for (AbuseType type : abuseTypes) {
            if (type.getId() > 0 && type.getTitle() != null && !type.getTitle().isEmpty()) {
                result.add(type);
            }
        }
        return result;
    }
}
