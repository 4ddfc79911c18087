package ng.jiji.utils.common;

/**
 * Holds one value that may be set from any thread.
 */
public class Holder<T> {

    private volatile T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
