/*
 * Builds UserProfileApi objects from two dependencies, an IconUploadApi and an AccountSettingsApi,
 * each drawn from its own provider. Each get() queries both providers and passes the results, in
 * that order, to a new UserProfileApi, so no instance is reused here.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.AccountSettingsApi;
import com.kk.trackerkt.data.server.service.IconUploadApi;
import javax.inject.Provider;

public final class UserProfileApiFactory implements Provider<UserProfileApi> {
  private final Provider<IconUploadApi> firstProvider;

  private final Provider<AccountSettingsApi> secondProvider;

  public UserProfileApiFactory(Provider<IconUploadApi> firstProvider,
      Provider<AccountSettingsApi> secondProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static UserProfileApiFactory create(Provider<IconUploadApi> firstProvider,
      Provider<AccountSettingsApi> secondProvider) {
    return new UserProfileApiFactory(firstProvider, secondProvider);
  }

  /**
   * The argument order matches the UserProfileApi constructor, icon upload first and account
   * settings second.
   */
  public static UserProfileApi newInstance(IconUploadApi firstArgument,
      AccountSettingsApi secondArgument) {
    return new UserProfileApi(firstArgument, secondArgument);
  }

  @Override
  public UserProfileApi get() {
    // Java evaluates arguments left to right, so the IconUploadApi provider is always queried
    // before the AccountSettingsApi one.
    return newInstance(firstProvider.get(), secondProvider.get());
  }
}
