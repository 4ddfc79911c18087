/*
 * Passes a login response back to its DebugDeeplinkTask, together with the two strings captured
 * when the callback was built.
 */
package ng.jiji.app.deeplinks;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.INetworkRequestCallback$_CC;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.interfaces.IBaseResponse;

public final class DebugDeeplinkTaskLoginCallback implements INetworkRequestCallback {
    public final DebugDeeplinkTask task;
    public final String firstArg;
    public final String secondArg;

    public DebugDeeplinkTaskLoginCallback(DebugDeeplinkTask task, String firstArg, String secondArg) {
        this.task = task;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onResult(NetworkResponse response) {
        // The captured strings go first, in the order they were given to the constructor, and the
        // response goes last.
        task._lambda$login$0$DebugDeeplinkTask(firstArg, secondArg, response);
    }

    @Override
    public void onResult(IBaseResponse response) {
        INetworkRequestCallback$_CC.$default$onResult(this, response);
    }
}
