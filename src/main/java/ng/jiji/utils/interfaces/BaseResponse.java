package ng.jiji.utils.interfaces;

public class BaseResponse<T> implements IBaseResponse<T> {

    private final T result;
    private final Status status;

    public BaseResponse(T result, Status status) {
        this.result = result;
        this.status = status;
    }

    @Override
    public T getResult() {
        return result;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public boolean isSuccess() {
        return status == Status.S_OK;
    }
}
