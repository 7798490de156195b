/*
 * Builds UserManagerApi objects on demand: each get() asks the held provider for an AccountApi2
 * and passes it to a new UserManagerApi.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.AccountApi2;
import javax.inject.Provider;

public final class UserManagerApiFactory implements Provider<UserManagerApi> {
  private final Provider<AccountApi2> provider;

  public UserManagerApiFactory(Provider<AccountApi2> provider) {
    this.provider = provider;
  }

  public static UserManagerApiFactory create(Provider<AccountApi2> provider) {
    return new UserManagerApiFactory(provider);
  }

  public static UserManagerApi newInstance(AccountApi2 accountRetrofit) {
    return new UserManagerApi(accountRetrofit);
  }

  @Override
  public UserManagerApi get() {
    // Nothing is cached, so repeated calls give distinct objects.
    return newInstance(provider.get());
  }
}
