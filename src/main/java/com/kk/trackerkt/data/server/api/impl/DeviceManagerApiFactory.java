/*
 * Builds DeviceManagerApi objects on demand: each get() asks the held provider for a DeviceBindApi
 * and passes it to a new DeviceManagerApi.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.DeviceBindApi;
import javax.inject.Provider;

public final class DeviceManagerApiFactory implements Provider<DeviceManagerApi> {
  private final Provider<DeviceBindApi> provider;

  public DeviceManagerApiFactory(Provider<DeviceBindApi> provider) {
    this.provider = provider;
  }

  public static DeviceManagerApiFactory create(Provider<DeviceBindApi> provider) {
    return new DeviceManagerApiFactory(provider);
  }

  public static DeviceManagerApi newInstance(DeviceBindApi deviceBindRetrofit) {
    return new DeviceManagerApi(deviceBindRetrofit);
  }

  @Override
  public DeviceManagerApi get() {
    // Nothing is cached here, so repeated calls return distinct DeviceManagerApi objects.
    return newInstance(provider.get());
  }
}
