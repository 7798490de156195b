/*
 * Builds DeviceWifiApi objects on demand: each get() asks the held provider for a WifiApi and
 * passes it to a new DeviceWifiApi.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.WifiApi;
import javax.inject.Provider;

public final class DeviceWifiApiFactory implements Provider<DeviceWifiApi> {
  private final Provider<WifiApi> provider;

  public DeviceWifiApiFactory(Provider<WifiApi> provider) {
    this.provider = provider;
  }

  public static DeviceWifiApiFactory create(Provider<WifiApi> provider) {
    return new DeviceWifiApiFactory(provider);
  }

  public static DeviceWifiApi newInstance(WifiApi wifiRetrofit) {
    return new DeviceWifiApi(wifiRetrofit);
  }

  @Override
  public DeviceWifiApi get() {
    // No caching, so each call yields a distinct object.
    return newInstance(provider.get());
  }
}
