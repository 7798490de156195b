/*
 * Builds MessageApi objects from this package, each wrapping a MessageApi from the service package
 * that is drawn from the provider on every get() call.
 */
package com.kk.trackerkt.data.server.api.impl;

import javax.inject.Provider;

public final class MessageApiFactory implements Provider<MessageApi> {
  /**
   * The fully qualified name is required because the unqualified MessageApi here means the class
   * this factory produces.
   */
  private final Provider<com.kk.trackerkt.data.server.service.MessageApi> provider;

  public MessageApiFactory(Provider<com.kk.trackerkt.data.server.service.MessageApi> provider) {
    this.provider = provider;
  }

  public static MessageApiFactory create(Provider<com.kk.trackerkt.data.server.service.MessageApi> provider) {
    return new MessageApiFactory(provider);
  }

  public static MessageApi newInstance(com.kk.trackerkt.data.server.service.MessageApi notifyRetrofit) {
    return new MessageApi(notifyRetrofit);
  }

  @Override
  public MessageApi get() {
    return newInstance(provider.get());
  }
}
