package ng.jiji.app.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.pages.home.views.IHomeView;

/** The rules of the home page's saved trending list. */
@RunWith(RobolectricTestRunner.class)
public class HomePresenterTest {

    private static HomePresenter presenter() {
        Context app = RuntimeEnvironment.getApplication();
        IHomeView view = (IHomeView) Proxy.newProxyInstance(IHomeView.class.getClassLoader(),
                new Class<?>[]{IHomeView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getApplicationContext")) return app;
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
        return new HomePresenter(view, null);
    }

    @Test
    public void aSavedListOfAnotherRegionIsDroppedAndAnEmptyListIsSavedExpired() throws Exception {
        PageRequest request = RequestBuilder.makeHome();
        request.setRegionId(5);
        request.setPage(3);
        request.setData(new ArrayList<>(Collections.singletonList(new JSONObject().put("id", 1))));
        request.setDataExpired(false);

        HomePresenter presenter = presenter();
        presenter.setInitialData(request);
        assertTrue(presenter.isEmpty());
        assertEquals(1, request.getPage());
        assertNull(request.getData());
        assertEquals(0, request.getRegionId());

        request.setPage(4);
        presenter.saveToRequest(request);
        assertEquals(1, request.getPage());
        assertTrue(request.isDataExpired(Long.MAX_VALUE));
    }
}
