/*
 * Builds CommandApiImpl objects on demand: each get() asks the held provider for a
 * DeviceCommandApi and wraps it in a new CommandApiImpl.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.DeviceCommandApi;
import javax.inject.Provider;

public final class CommandApiImplFactory implements Provider<CommandApiImpl> {
  private final Provider<DeviceCommandApi> provider;

  public CommandApiImplFactory(Provider<DeviceCommandApi> provider) {
    this.provider = provider;
  }

  public static CommandApiImplFactory create(Provider<DeviceCommandApi> provider) {
    return new CommandApiImplFactory(provider);
  }

  /**
   * Serves both get() and callers that already hold a DeviceCommandApi.
   */
  public static CommandApiImpl newInstance(DeviceCommandApi commandRetrofit) {
    return new CommandApiImpl(commandRetrofit);
  }

  @Override
  public CommandApiImpl get() {
    return newInstance(provider.get());
  }
}
