/*
 * Maps form fields onto a SearchRequest and back. Category, region and price range are matched by
 * field name and go to the request's own properties. Other fields are routed by form type: sort
 * order and time period also go to the request, and everything else goes to a nested map stream
 * over the request's filters. That nested stream stores a single choice as a plain string and
 * multiple choices as a JSON array of names, and it reads either a list or a bracketed JSON string
 * back.
 */
package ng.jiji.app.fields;

import androidx.core.util.Pair;

import com.annimon.stream.Stream;

import java.util.HashSet;
import java.util.Set;

import ng.jiji.bl_entities.fields.IFieldParams;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.bl_entities.fields.UnknownFieldValue;
import ng.jiji.bl_entities.search.SearchRequest;
import ng.jiji.fields.fields.BaseFieldSnapshotStream;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.utils.json.IMap;
import ng.jiji.utils.json.IReadableList;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;

public class SearchRequestSnapshotStream extends BaseFieldSnapshotStream<SearchRequest> {

	private final FiltersMapSnapshotStream filtersStream;

	public SearchRequestSnapshotStream(SearchRequest filters) {
		super(filters);
		// Built once over the wrapped filters map, so every default-case read and write goes
		// through this one wrapped instance.
		filtersStream = new FiltersMapSnapshotStream(JSON.wrap(filters.getFilters()));
	}

	@Override
	public void read(IFieldParams field, BaseFormField<?> output) {
		// Name matching takes precedence over the type switch below; for example, a field named
		// "price_range" never reaches filtersStream, whatever its type.
		switch (field.getName()) {
			case "category_id":
				setValue(output, readCategoryValue(field));
				break;
			case "region_id":
				setValue(output, readRegionValue(field));
				break;
			case "price_range":
				setValue(output, readPriceRange(field));
				break;
			default:
				// Sort and time period are chosen by type, not name, so any field of those types
				// maps onto the request's single sort or period property.
				switch (output.getType()) {
					case SORT_ORDER:
						setValue(output, readSortOrder());
						break;
					case TIME_PERIOD:
						setValue(output, readTimePeriod());
						break;
					default:
						filtersStream.read(field, output);
				}
				break;
		}
	}

	@Override
	public void write(IFieldParams field, BaseFormField<?> input) {
		// Each branch mirrors the read switch, so a value read out and written back lands in the
		// same place.
		switch (field.getName()) {
			case "category_id":
				writeCategoryIdValue(field, getValue(input));
				break;
			case "region_id":
				writeRegionIdValue(field, getValue(input));
				break;
			case "price_range":
				writePriceRange(field, getValue(input));
				break;
			default:
				switch (input.getType()) {
					case SORT_ORDER:
						writeSortOrder(field, getValue(input));
						break;
					case TIME_PERIOD:
						writeTimePeriod(field, getValue(input));
						break;
					default:
						filtersStream.write(field, input);
				}
				break;
		}
	}

	private String readSortOrder() {
		return snapshot.getSort();
	}

	private void writeSortOrder(IFieldParams field, String value) {
		snapshot.setSort(value);
	}

	private String readTimePeriod() {
		return snapshot.getPeriod();
	}

	private void writeTimePeriod(IFieldParams field, String value) {
		snapshot.setPeriod(value);
	}

	@Override
	protected Integer readCategoryValue(IFieldParams field) {
		return snapshot.getCategoryId();
	}

	private void writeCategoryIdValue(IFieldParams field, Integer value) {
		// A cleared category (null) is stored as 0, so a later read returns 0 rather than null.
		snapshot.setCategoryId(value == null ? 0 : value);
	}

	@Override
	protected Integer readRegionValue(IFieldParams field) {
		return snapshot.getRegionId();
	}

	private void writeRegionIdValue(IFieldParams field, Integer value) {
		// As with category, a null region is stored as 0.
		snapshot.setRegionId(value == null ? 0 : value);
	}

	private Pair<Number, Number> readPriceRange(IFieldParams field) {
		return new Pair<>(snapshot.getPriceMin(), snapshot.getPriceMax());
	}

	private void writePriceRange(IFieldParams field, Pair<Number, Number> value) {
		// Each missing bound becomes 0; for example, (null, 5000.7) stores min 0 and max 5000,
		// because longValue drops the fraction.
		snapshot.setPriceMin(value.first == null ? 0L : value.first.longValue());
		snapshot.setPriceMax(value.second == null ? 0L : value.second.longValue());
	}

	/**
	 * Stores select values under the field's name in a map and wraps every string read back in an
	 * UnknownFieldValue.
	 */
	public static class FiltersMapSnapshotStream extends MapSnapshotStream {

		public FiltersMapSnapshotStream(IMap snapshot) {
			super(snapshot);
		}

		@Override
		protected IFieldValue readSelectValue(IFieldParams field) {
			String val = snapshot.getString(field.getName());
			// An absent key reads as null, not as an empty value.
			return val == null ? null : new UnknownFieldValue(val);
		}

		@Override
		protected void writeSelectValue(IFieldParams field, IFieldValue val) {
			// A null, nameless or empty-named value removes the key instead of storing an empty
			// string, so a later readSelectValue returns null.
			if (val == null || val.getName() == null || val.getName().isEmpty()) {
				snapshot.remove(field.getName());
			} else {
				snapshot.put(field.getName(), val.getName());
			}
		}

		@Override
		protected Set<IFieldValue> readMultiSelectValue(IFieldParams field) {
			// Checks a real list first, then a string in JSON array form; any other string, or a
			// failed parse, falls through to an empty set.
			if (snapshot.has(field.getName())) {
				IReadableList list = snapshot.getList(field.getName());
				if (list != null) {
					return new HashSet<>(Stream.of(list.iterator())
							.map(o -> (String) o)
							.map(UnknownFieldValue::new)
							.toList());
				}
				String ref = snapshot.getString(field.getName());
				if (ref != null) {
					// the value may be stored as a JSON array string
					if (ref.startsWith("[") && ref.endsWith("]")) {
						// For example, the string ["a","b"] yields two values, while a bare a
						// yields an empty set.
						try {
							JSONArray jsonArray = new JSONArray(ref);
							Set<IFieldValue> set = new HashSet<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								set.add(new UnknownFieldValue(jsonArray.getString(i)));
							}
							return set;
						} catch (Exception e) {
							// Parse errors are printed and swallowed, which leaves the empty set
							// returned below.
							e.printStackTrace();
						}
					}
				}
			}
			return new HashSet<>();
		}

		@Override
		protected void writeMultiSelectValue(IFieldParams field, Set<IFieldValue> val) {
			// A null or empty set removes the key, so no empty array is ever stored.
			if (val == null || val.isEmpty()) {
				snapshot.remove(field.getName());
			} else {
				JSONArray array = new JSONArray();
				for (IFieldValue ref : val) {
					array.put(ref.getName());
				}
				snapshot.put(field.getName(), array);
			}
		}
	}
}
