/*
 * Builds DeviceControlApi objects on demand: each get() asks the held provider for a
 * DevicePowerLightApi and passes it to a new DeviceControlApi.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.DevicePowerLightApi;
import javax.inject.Provider;

public final class DeviceControlApiFactory implements Provider<DeviceControlApi> {
  private final Provider<DevicePowerLightApi> provider;

  public DeviceControlApiFactory(Provider<DevicePowerLightApi> provider) {
    this.provider = provider;
  }

  public static DeviceControlApiFactory create(Provider<DevicePowerLightApi> provider) {
    return new DeviceControlApiFactory(provider);
  }

  public static DeviceControlApi newInstance(DevicePowerLightApi deviceLightRetrofit) {
    return new DeviceControlApi(deviceLightRetrofit);
  }

  @Override
  public DeviceControlApi get() {
    // Nothing is cached here, so two calls give two distinct DeviceControlApi objects.
    return newInstance(provider.get());
  }
}
