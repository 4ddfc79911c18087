package ng.jiji.app.utils;

/**
 * Runs a lookup that may throw (a DB read, ...) and falls back to a default value instead.
 */
public final class SafeDataProvider {

    public interface DataSource<T> {
        T get() throws Exception;
    }

    private SafeDataProvider() {
    }

    /** Null when the lookup fails. */
    public static <T> T provide(DataSource<T> source) {
        return provide(source, null);
    }

    public static <T> T provide(DataSource<T> source, T defaultValue) {
        try {
            return source.get();
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
