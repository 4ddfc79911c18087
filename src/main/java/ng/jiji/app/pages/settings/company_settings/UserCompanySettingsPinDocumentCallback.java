/*
 * Adapts the network callback interface to the presenter: each result delivered to onResult is
 * passed unchanged to handlePinNumberDocumentResult on the presenter given at construction.
 */
package ng.jiji.app.pages.settings.company_settings;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class UserCompanySettingsPinDocumentCallback implements INetworkRequestCallback
{
    private final UserCompanySettingsPresenter presenter;

    public UserCompanySettingsPinDocumentCallback(UserCompanySettingsPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(NetworkResponse response)
    {
        presenter.handlePinNumberDocumentResult(response);
    }
}
