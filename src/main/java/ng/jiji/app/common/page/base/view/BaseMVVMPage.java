package ng.jiji.app.common.page.base.view;

import android.os.Bundle;
import android.view.View;

import ng.jiji.app.R;
import ng.jiji.app.common.page.base.viewmodel.BaseViewModel;
import ng.jiji.app.windows.dialogs.BaseDialogFragment;

/**
 * Page that connects its view model's LiveData outputs to alerts, messages, progress, closing and
 * navigation. Subclasses must assign viewModel in bindViewModel.
 */
public abstract class BaseMVVMPage<T extends BaseViewModel> extends BasePage {

    protected T viewModel;

    protected abstract void bindViewModel();

    protected abstract void setupUI(View view);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupUI(view);
        // Runs after setupUI, so the observers below only fire once the views exist.
        setupData();
    }

    protected void setupData() {
        // Must assign viewModel, or the next line throws NullPointerException.
        bindViewModel();
        viewModel.setPageRequest(request);

        viewModel.getAlertData().observe(this, data -> {
            if (data != null) {
                // An alert without a title uses the text-only alert.
                if (data.getTitle() == null) {
                    BaseDialogFragment.alert(getContext(), data.getText(), data.getIcon());
                } else {
                    BaseDialogFragment.alert(getContext(), data.getTitle(), data.getText(), data.getIcon());
                }
            }
        });

        viewModel.getInstantMessageData().observe(this, data -> {
            if (data != null) {
                showInstantMessage(data.first, data.second);
            }
        });

        viewModel.getProgressData().observe(this, isVisible -> {
            if (isVisible == null) {
                return;
            }
            if (isVisible) {
                callbacks.progressShow(R.string.loading);
            } else {
                callbacks.progressHide();
            }
        });

        viewModel.getNeedToClose().observe(this, needToClose -> {
            // Only true closes the page. Null and false are ignored.
            if (needToClose != null && needToClose) {
                back();
            }
        });

        viewModel.getInstantMessageListenerData().observe(this, listener -> {
            showInstantMessageWithAction(null, 0, listener);
        });

        viewModel.getPageRequestToOpen().observe(this, request -> {
            if (request != null) {
                open(request);
            }
        });

    }

}
