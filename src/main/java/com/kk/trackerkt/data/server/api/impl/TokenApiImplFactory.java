/*
 * Builds TokenApiImpl objects on demand: each get() asks the held provider for an AccountApi and
 * wraps it in a new TokenApiImpl.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.AccountApi;
import javax.inject.Provider;

public final class TokenApiImplFactory implements Provider<TokenApiImpl> {
  private final Provider<AccountApi> provider;

  public TokenApiImplFactory(Provider<AccountApi> provider) {
    this.provider = provider;
  }

  public static TokenApiImplFactory create(Provider<AccountApi> provider) {
    return new TokenApiImplFactory(provider);
  }

  public static TokenApiImpl newInstance(AccountApi accountRetrofit) {
    return new TokenApiImpl(accountRetrofit);
  }

  @Override
  public TokenApiImpl get() {
    // Nothing is cached, so repeated calls give distinct objects.
    return newInstance(provider.get());
  }
}
