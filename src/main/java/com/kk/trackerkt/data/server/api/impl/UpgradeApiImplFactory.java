/*
 * Builds UpgradeApiImpl objects on demand: each get() asks the held provider for a service-package
 * UpgradeApi and wraps it in a new UpgradeApiImpl.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.UpgradeApi;
import javax.inject.Provider;

public final class UpgradeApiImplFactory implements Provider<UpgradeApiImpl> {
  private final Provider<UpgradeApi> provider;

  public UpgradeApiImplFactory(Provider<UpgradeApi> provider) {
    this.provider = provider;
  }

  public static UpgradeApiImplFactory create(Provider<UpgradeApi> provider) {
    return new UpgradeApiImplFactory(provider);
  }

  public static UpgradeApiImpl newInstance(UpgradeApi upgradeRetrofit) {
    return new UpgradeApiImpl(upgradeRetrofit);
  }

  @Override
  public UpgradeApiImpl get() {
    // Nothing is cached, so repeated calls give distinct objects.
    return newInstance(provider.get());
  }
}
