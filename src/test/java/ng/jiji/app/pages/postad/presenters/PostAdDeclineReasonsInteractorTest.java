package ng.jiji.app.pages.postad.presenters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import ng.jiji.bl_entities.fields.AttributeFieldParams;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.InputStringField;
import ng.jiji.utils.json.IMap;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostAdDeclineReasonsInteractorTest {

    private static final String DECLINED =
            "{\"title\": \"iPhone 11\", \"description\": \"Like new\", \"decline_reasons\": [\"Wrong category\"]}";

    private static List<BaseFormField<?>> fields() throws Exception {
        return Arrays.asList(
                new InputStringField<>(new AttributeFieldParams(new JSONObject("{\"name\": \"title\", \"input_type\": \"title\"}"))),
                new InputStringField<>(new AttributeFieldParams(new JSONObject("{\"name\": \"description\", \"input_type\": \"textarea\"}"))));
    }

    @Test
    public void aDeclinedAdvertIsSentAgainOnlyOnceSomethingChanged() throws Exception {
        PostAdDeclineReasonsInteractor interactor = new PostAdDeclineReasonsInteractor(
                RuntimeEnvironment.getApplication(), true, new JSONObject(DECLINED));
        assertTrue(interactor.isCheckRequired());

        IMap same = JSON.wrap(new JSONObject("{\"title\": \"iPhone 11\", \"description\": \"Like new\"}"));
        assertFalse(interactor.validateDeclineReasonsSatisfied(same, fields()));

        IMap changed = JSON.wrap(new JSONObject("{\"title\": \"iPhone 11\", \"description\": \"Like new, 64 GB\"}"));
        assertTrue(interactor.validateDeclineReasonsSatisfied(changed, fields()));
    }

    @Test
    public void newAndUndeclinedAdvertsAreNotChecked() throws Exception {
        assertFalse(new PostAdDeclineReasonsInteractor(RuntimeEnvironment.getApplication(), false, null).isCheckRequired());
        PostAdDeclineReasonsInteractor active = new PostAdDeclineReasonsInteractor(
                RuntimeEnvironment.getApplication(), true, new JSONObject("{\"title\": \"iPhone 11\"}"));
        assertFalse(active.isCheckRequired());
        assertTrue(active.validateDeclineReasonsSatisfied(JSON.wrap(new JSONObject()), fields()));
    }
}
