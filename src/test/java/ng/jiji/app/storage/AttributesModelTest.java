package ng.jiji.app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.jiji.app.storage.attributes.AttributesModel;
import ng.jiji.app.storage.attributes.FiltersResponse;
import ng.jiji.app.storage.attributes.IAttributesGateway;
import ng.jiji.bl_entities.fields.FieldValue;
import ng.jiji.bl_entities.fields.IFieldValue;
import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributesModelTest {

    /** Answers attribute values with the list it holds, or with an error when that is null. */
    private static class Gateway implements IAttributesGateway {
        List<FieldValue> values;
        int calls;

        @Override
        public void categoryFilters(int categoryId, INetworkRequestCallback<FiltersResponse> callback) {
        }

        @Override
        public void categoryFiltersWithRasterIcons(int categoryId, INetworkRequestCallback<FiltersResponse> callback) {
        }

        @Override
        public void attributeValues(int categoryId, int fieldId, boolean needCurrent,
                                    INetworkRequestCallback<List<? extends FieldValue>> callback) {
            calls++;
            callback.onResult(values == null
                    ? new NetworkResponse<>(Status.S_ERROR, new JSONObject())
                    : new NetworkResponse<>(values));
        }
    }

    private static List<IFieldValue> load(AttributesModel model, int attributeId, List<Boolean> success) {
        List<IFieldValue> result = new ArrayList<>();
        model.getAttributeValues(attributeId, response -> {
            success.add(response.isSuccess());
            if (response.getResult() != null) {
                result.addAll(response.getResult());
            }
        });
        return result;
    }

    @Test
    public void servesValuesFromTheCacheOnceLoadedAndReportsAnErrorWithoutAny() {
        Gateway gateway = new Gateway();
        AttributesModel model = new AttributesModel(ApplicationProvider.getApplicationContext(), gateway);
        List<Boolean> success = new ArrayList<>();

        gateway.values = Collections.singletonList(new FieldValue(4, "Toyota"));
        assertEquals("Toyota", load(model, 12, success).get(0).getName());
        gateway.values = null;
        assertEquals("Toyota", load(model, 12, success).get(0).getName());
        assertEquals(1, gateway.calls);

        assertTrue(load(model, 13, success).isEmpty());
        assertFalse(success.get(2));
    }
}
