/*
 * Builds DeviceAreaApiImpl objects on demand: each get() asks the held provider for a SafeAreaApi
 * and wraps it in a new DeviceAreaApiImpl.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.SafeAreaApi;
import javax.inject.Provider;

public final class DeviceAreaApiImplFactory implements Provider<DeviceAreaApiImpl> {
  private final Provider<SafeAreaApi> provider;

  public DeviceAreaApiImplFactory(Provider<SafeAreaApi> provider) {
    this.provider = provider;
  }

  public static DeviceAreaApiImplFactory create(Provider<SafeAreaApi> provider) {
    return new DeviceAreaApiImplFactory(provider);
  }

  /**
   * Serves both get() and callers that already hold a SafeAreaApi.
   */
  public static DeviceAreaApiImpl newInstance(SafeAreaApi safeAreaRetrofit) {
    return new DeviceAreaApiImpl(safeAreaRetrofit);
  }

  @Override
  public DeviceAreaApiImpl get() {
    return newInstance(provider.get());
  }
}
