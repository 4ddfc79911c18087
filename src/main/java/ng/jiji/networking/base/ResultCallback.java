package ng.jiji.networking.base;

public interface ResultCallback<T> {

    void onResult(T result);
}
