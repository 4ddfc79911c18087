package ng.jiji.app.analytics.listings;

import dagger.internal.Factory;
import javax.inject.Provider;
import ng.jiji.networking.builder.IApiHttpService;

/**
 * Creates ListingIdProvider through its injected constructor (written by hand in dagger's generated form).
 * Argument order must match that constructor.
 */
public final class ListingIdProvider_Factory implements Factory<ListingIdProvider> {
  private final Provider<IApiHttpService> apiHttpServiceProvider;

  public ListingIdProvider_Factory(
      Provider<IApiHttpService> apiHttpServiceProvider) {
    this.apiHttpServiceProvider = apiHttpServiceProvider;
  }

  @Override
  public ListingIdProvider get() {
    return newListingIdProvider(
        apiHttpServiceProvider.get());
  }

  public static ListingIdProvider_Factory create(
      Provider<IApiHttpService> apiHttpServiceProvider) {
    return new ListingIdProvider_Factory(apiHttpServiceProvider);
  }

  public static ListingIdProvider newListingIdProvider(IApiHttpService apiHttpService) {
    return new ListingIdProvider(apiHttpService);
  }
}
