/*
 * Builds DeviceLocationApi objects on demand: each get() asks the held provider for an ApiMarker
 * and passes it to a new DeviceLocationApi.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.ApiMarker;
import javax.inject.Provider;

public final class DeviceLocationApiFactory implements Provider<DeviceLocationApi> {
  private final Provider<ApiMarker> provider;

  public DeviceLocationApiFactory(Provider<ApiMarker> provider) {
    this.provider = provider;
  }

  public static DeviceLocationApiFactory create(Provider<ApiMarker> provider) {
    return new DeviceLocationApiFactory(provider);
  }

  /**
   * Serves both get() and callers that already hold an ApiMarker.
   */
  public static DeviceLocationApi newInstance(ApiMarker locationRetrofit) {
    return new DeviceLocationApi(locationRetrofit);
  }

  @Override
  public DeviceLocationApi get() {
    return newInstance(provider.get());
  }
}
