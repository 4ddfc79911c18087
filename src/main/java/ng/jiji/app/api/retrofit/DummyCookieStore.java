package ng.jiji.app.api.retrofit;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * A cookie store that keeps nothing: the app sends its cookies itself (ICookieStore), so the
 * platform's URL stack must not add or remember any.
 */
public class DummyCookieStore implements CookieStore {

    @Override
    public void add(URI uri, HttpCookie cookie) {
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return Collections.emptyList();
    }

    @Override
    public List<HttpCookie> getCookies() {
        return Collections.emptyList();
    }

    @Override
    public List<URI> getURIs() {
        return Collections.emptyList();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return false;
    }

    @Override
    public boolean removeAll() {
        return true;
    }
}
