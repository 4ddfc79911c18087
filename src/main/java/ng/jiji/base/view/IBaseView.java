/*
 * View contract that screens share: their contexts, a check for whether they are finishing, and
 * short messages built from resource ids or strings with format arguments. API error handling
 * comes from IApiErrorHandler.
 */
package ng.jiji.base.view;

import android.content.Context;

import ng.jiji.utils.interfaces.IApiErrorHandler;

@SuppressWarnings("WeakerAccess")
public interface IBaseView extends IApiErrorHandler {

    Context getContext();

    Context getApplicationContext();

    boolean isFinishing();

    void showInstantMessage(int iconRes, int msgRes, Object... formatArgs);

    void showInstantMessage(int iconRes, String msg, Object... formatArgs);

}
