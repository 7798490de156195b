/*
 * Builds StatApi objects on demand: each get() asks the held provider for an AnalyticsApi and
 * passes it to a new StatApi.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.AnalyticsApi;
import javax.inject.Provider;

public final class StatApiFactory implements Provider<StatApi> {
  private final Provider<AnalyticsApi> provider;

  public StatApiFactory(Provider<AnalyticsApi> provider) {
    this.provider = provider;
  }

  public static StatApiFactory create(Provider<AnalyticsApi> provider) {
    return new StatApiFactory(provider);
  }

  public static StatApi newInstance(AnalyticsApi statRetrofit) {
    return new StatApi(statRetrofit);
  }

  @Override
  public StatApi get() {
    // No caching, so each call yields a distinct StatApi.
    return newInstance(provider.get());
  }
}
