/*
 * Describes one listing filter as field parameters, built either from the full constructor or from
 * JSON through the nested Converter, which also writes it back. Parsing also derives min and max
 * range bounds from the optional filter_data object. toJSON does not write those bounds, but it
 * does write filter_data, so parsing the output rebuilds them. The IFieldParams methods map filter
 * fields onto the field interface: attrName serves as title, visualType as input type and
 * filterType as data type.
 */
package ng.jiji.bl_entities.filters;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.IFilterRange;
import ng.jiji.bl_entities.fields.IValidator;
import ng.jiji.utils.interfaces.IJSONConverter;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterParams implements IFieldParams {

    private String attrParentName;
    private String attrSlug;
    private String attrType;
    private String filterName;
    private String filterPlaceholder;
    private String filterType;
    private boolean forHeader;
    private Object value;
    private String visualType;
    private int attrId;
    private String attrName;
    private int attrParentId;
    private List<FieldValue> values;
    private JSONObject filterData;
    private IFilterRange min;
    private IFilterRange max;

	/**
	 * Used only by Converter.parse, which fills the fields directly.
	 */
	private FilterParams() {}

    /**
     * min and max are not set here; they stay null until setMin and setMax are called.
     */
    public FilterParams(int attrId
            , String attrName
            , int attrParentId
            , String attrParentName
            , String attrSlug
            , String attrType
            , String filterName
            , String filterPlaceholder
            , String filterType
            , boolean forHeader
            , Object value
            , String visualType
			, List<FieldValue> values
			, JSONObject filterData) {
        this.attrId = attrId;
        this.attrName = attrName;
        this.attrParentId = attrParentId;
        this.attrParentName = attrParentName;
        this.attrSlug = attrSlug;
        this.attrType = attrType;
        this.filterName = filterName;
        this.filterPlaceholder = filterPlaceholder;
        this.filterType = filterType;
        this.forHeader = forHeader;
        this.value = value;
        this.visualType = visualType;
		this.values = values;
        this.filterData = filterData;
	}

	/**
	 * Each call builds a fresh Converter, which holds no state.
	 */
	public static FilterParams fromJSON(JSONObject json) {
		return new Converter().parse(json);
	}

	@Override
	public JSONObject toJSON() {
		return new Converter().toJSON(this);
	}

	@Override
    public boolean isReadOnly() {
        return false;
    }

    /**
     * Title comes from attrName, not filterName; getName returns filterName.
     */
    @Override
    public String getTitle() {
        return attrName;
    }

    @Override
    public String getPlaceholder() {
        return filterPlaceholder;
    }

    @Override
    public String getInputType() {
        return visualType;
    }

    @Override
    public String getDataType() {
        return filterType;
    }

    @Override
    public String getName() {
        return filterName;
    }

    @Override
    public int getId() {
        return attrId;
    }

    @Override
    public int getParentId() {
        return attrParentId;
    }

    @Override
    public List<? extends IFieldValue> getValueList() {
        return values;
    }

    public Object getValue() {
        return value;
    }

    public IFilterRange getMin() {
        return min;
    }

    public IFilterRange getMax() {
        return max;
    }

    public void setMin(IFilterRange min) {
        this.min = min;
    }

    public void setMax(IFilterRange max) {
        this.max = max;
    }

    public boolean isForHeader() {
        return forHeader;
    }

    @Override public IFieldParams cloneWithName(String name) {
        return this;
    }

    /**
     * These members return no footnotes, validators or unit, and setParamsFromAttribute does
     * nothing, so callers get null lists from a filter.
     */
    @Override public List<String> getFootnoteList() {
        return null;
    }

    @Override public List<? extends IValidator> getValidationList() {
        return null;
    }

    @Override public void setParamsFromAttribute(IFieldParams attr_params) {
    }

    @Override public String getUnit() {
        return null;
    }

    public static class Converter implements IJSONConverter<FilterParams> {

		@Override
		public FilterParams parse(JSONObject json) {
			FilterParams params = new FilterParams();

			// A missing attr_id becomes 0, while a missing attr_parent_id becomes -1.
			params.attrId = json.optInt(Param.ATTR_ID);
			params.attrName = JSON.optString(json, Param.ATTR_NAME);
			params.attrParentId = json.optInt(Param.ATTR_PARENT_ID, -1);
			params.attrParentName = JSON.optString(json, Param.ATTR_PARENT_NAME);
			params.attrSlug = JSON.optString(json, Param.ATTR_SLUG);
			params.attrType = JSON.optString(json, Param.ATTR_TYPE);
			params.filterName = JSON.optString(json, Param.FILTER_NAME);
			params.filterPlaceholder = JSON.optString(json, Param.FILTER_PLACEHOLDER);
			params.filterType = JSON.optString(json, Param.FILTER_TYPE);
			params.forHeader = json.optBoolean(Param.FOR_HEADER, false);
			params.value = json.opt(FilterParams.Converter.Param.VALUE);
			params.visualType = JSON.optString(json, FilterParams.Converter.Param.VISUAL_TYPE);
			params.filterData = json.optJSONObject(Param.FILTER_DATA);
			// Each of min and max is built only when its group is present; a group without a
			// default gets value 0 from optInt.
			if (params.filterData != null) {
				JSONObject group = params.filterData.optJSONObject(Param.FILTER_DATA_MIN);
				if (group != null) {
					params.min = new FilterRange(
							JSON.optString(group, Param.FILTER_DATA_FIELD_NAME),
							group.optInt(Param.FILTER_DATA_FIELD_DEFAULT)
					);
				}
				group = params.filterData.optJSONObject(Param.FILTER_DATA_MAX);
				if (group != null) {
					params.max = new FilterRange(
							JSON.optString(group, Param.FILTER_DATA_FIELD_NAME),
							group.optInt(Param.FILTER_DATA_FIELD_DEFAULT)
					);
				}
			}

			JSONArray values = json.optJSONArray(FilterParams.Converter.Param.VALUES);
			// Each raw element is wrapped in a FieldValue as it stands, in array order.
			if (values == null) {
				params.values = null;
			} else {
				params.values = new ArrayList<>();
				for (int i = 0; i < values.length(); ++i) {
					params.values.add(new FieldValue(values.opt(i)));
				}
			}

			return params;
		}

		@Override
		public JSONObject toJSON(FilterParams object) {
			final JSONObject json = new JSONObject();
			// Any exception from put is caught and printed, and the partly filled object is still
			// returned.
			try {
				json.put(Param.ATTR_ID, object.attrId);
				json.putOpt(Param.ATTR_NAME, object.attrName);
				json.putOpt(Param.FILTER_NAME, object.filterName);
				// Parent id is written only when positive, so a parsed -1 or a 0 is dropped; for
				// example attrParentId 0 is omitted and reads back as -1.
				if (object.attrParentId > 0) {
					json.put(Param.ATTR_PARENT_ID, object.attrParentId);
				}
				if (object.attrParentName != null) {
					json.put(Param.ATTR_PARENT_NAME, object.attrParentName);
				}
				json.putOpt(Param.ATTR_SLUG, object.attrSlug);
				json.putOpt(Param.ATTR_TYPE, object.attrType);
				json.putOpt(Param.FILTER_NAME, object.filterName);
				json.putOpt(Param.FILTER_PLACEHOLDER, object.filterPlaceholder);
				json.putOpt(Param.FILTER_TYPE, object.filterType);
				json.put(Param.FOR_HEADER, object.forHeader);
				// putOpt skips null values, so absent fields stay absent rather than becoming JSON
				// null.
				json.putOpt(Param.VALUE, object.value);
				json.putOpt(Param.VISUAL_TYPE, object.visualType);
				json.putOpt(Param.FILTER_DATA, object.filterData);

				// Values are written back through FieldValue.toJSON in list order.
				if (object.values != null) {
					JSONArray values = new JSONArray();
					for (FieldValue value : object.values) {
						values.put(value.toJSON());
					}
					json.put(Param.VALUES, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * Key names shared by parse and toJSON; renaming one changes both the JSON that is read
		 * and the JSON that is written.
		 */
		private static class Param {

			static final String	ATTR_ID = "attr_id";
			static final String	ATTR_NAME = "attr_name";
			static final String	ATTR_PARENT_ID = "attr_parent_id";
			static final String	ATTR_PARENT_NAME = "attr_parent_name";
			static final String	ATTR_SLUG = "attr_slug";
			static final String	ATTR_TYPE = "attr_type";
			static final String	FILTER_NAME = "filter_name";
			static final String	FILTER_PLACEHOLDER = "filter_placeholder";
			static final String	FILTER_TYPE = "filter_type";
			static final String	FOR_HEADER = "for_header";
			static final String	VALUE = "value";
			static final String	VISUAL_TYPE = "visual_type";
			static final String	VALUES = "values";
			static final String	FILTER_DATA = "filter_data";
			static final String	FILTER_DATA_MIN = "min";
			static final String	FILTER_DATA_MAX = "max";
			static final String	FILTER_DATA_FIELD_NAME = "fieldname";
			static final String	FILTER_DATA_FIELD_DEFAULT = "default";
		}
	}

}
