/*
 * Builds DeviceProfileApiImpl objects from two dependencies, an IconUploadApi and a DeviceDataApi,
 * each drawn from its own provider. Each get() queries both providers and hands the results, in
 * that order, to a new DeviceProfileApiImpl, so no instance is reused here.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.DeviceDataApi;
import com.kk.trackerkt.data.server.service.IconUploadApi;
import javax.inject.Provider;

public final class DeviceProfileApiImplFactory implements Provider<DeviceProfileApiImpl> {
  private final Provider<IconUploadApi> firstProvider;

  private final Provider<DeviceDataApi> secondProvider;

  public DeviceProfileApiImplFactory(Provider<IconUploadApi> firstProvider,
      Provider<DeviceDataApi> secondProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static DeviceProfileApiImplFactory create(Provider<IconUploadApi> firstProvider,
      Provider<DeviceDataApi> secondProvider) {
    return new DeviceProfileApiImplFactory(firstProvider, secondProvider);
  }

  /**
   * The argument order matches the DeviceProfileApiImpl constructor, icon upload first and device
   * data second.
   */
  public static DeviceProfileApiImpl newInstance(IconUploadApi firstArgument,
      DeviceDataApi secondArgument) {
    return new DeviceProfileApiImpl(firstArgument, secondArgument);
  }

  @Override
  public DeviceProfileApiImpl get() {
    // Java evaluates arguments left to right, so the IconUploadApi provider is always queried
    // before the DeviceDataApi one.
    return newInstance(firstProvider.get(), secondProvider.get());
  }
}
