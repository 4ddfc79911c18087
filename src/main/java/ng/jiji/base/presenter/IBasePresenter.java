/*
 * Callbacks a presenter receives when its view becomes active or inactive.
 */
package ng.jiji.base.presenter;

public interface IBasePresenter<ViewT> {

    void onViewActive(ViewT view);

    void onViewInactive();

}
