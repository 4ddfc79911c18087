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
        // Runs after setupUI, so the observers below only fire once the views exist. They live as
        // long as this view, and the alert, close and open values are cleared once handled, so a
        // recreated view neither doubles the observers nor replays those values.
        setupData();
    }

    protected void setupData() {
        // Must assign viewModel, or the next line throws NullPointerException.
        bindViewModel();
        viewModel.setPageRequest(request);

        viewModel.getAlertData().observe(getViewLifecycleOwner(), data -> {
            if (data != null) {
                // An alert without a title uses the text-only alert.
                if (data.getTitle() == null) {
                    BaseDialogFragment.alert(getContext(), data.getText(), data.getIcon());
                } else {
                    BaseDialogFragment.alert(getContext(), data.getTitle(), data.getText(), data.getIcon());
                }
                viewModel.getAlertData().setValue(null);
            }
        });

        viewModel.getInstantMessageData().observe(getViewLifecycleOwner(), data -> {
            if (data != null) {
                showInstantMessage(data.first, data.second);
            }
        });

        viewModel.getProgressData().observe(getViewLifecycleOwner(), isVisible -> {
            if (isVisible == null) {
                return;
            }
            if (isVisible) {
                callbacks.progressShow(R.string.loading);
            } else {
                callbacks.progressHide();
            }
        });

        viewModel.getNeedToClose().observe(getViewLifecycleOwner(), needToClose -> {
            // Only true closes the page. Null and false are ignored.
            if (needToClose != null && needToClose) {
                viewModel.getNeedToClose().setValue(null);
                back();
            }
        });

        viewModel.getInstantMessageListenerData().observe(getViewLifecycleOwner(), listener -> {
            showInstantMessageWithAction(null, 0, listener);
        });

        viewModel.getPageRequestToOpen().observe(getViewLifecycleOwner(), request -> {
            if (request != null) {
                viewModel.getPageRequestToOpen().setValue(null);
                open(request);
            }
        });

    }

}
