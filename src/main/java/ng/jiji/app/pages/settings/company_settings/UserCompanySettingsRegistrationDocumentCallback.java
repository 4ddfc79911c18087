/*
 * Adapts the network callback interface to the presenter: each result delivered to onResult is
 * passed unchanged to handleRegistrationNumberDocumentResult on the presenter supplied when the
 * callback is constructed.
 */
package ng.jiji.app.pages.settings.company_settings;

import ng.jiji.networking.base.INetworkRequestCallback;
import ng.jiji.networking.base.NetworkResponse;

public final class UserCompanySettingsRegistrationDocumentCallback implements INetworkRequestCallback
{
    private final UserCompanySettingsPresenter presenter;

    public UserCompanySettingsRegistrationDocumentCallback(UserCompanySettingsPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(NetworkResponse response)
    {
        presenter.handleRegistrationNumberDocumentResult(response);
    }
}
