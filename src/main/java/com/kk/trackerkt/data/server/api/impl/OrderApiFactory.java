/*
 * Builds OrderApi objects on demand: each get() asks the held provider for a PaymentApi and passes
 * it to a new OrderApi.
 */
package com.kk.trackerkt.data.server.api.impl;

import com.kk.trackerkt.data.server.service.PaymentApi;
import javax.inject.Provider;

public final class OrderApiFactory implements Provider<OrderApi> {
  private final Provider<PaymentApi> provider;

  public OrderApiFactory(Provider<PaymentApi> provider) {
    this.provider = provider;
  }

  public static OrderApiFactory create(Provider<PaymentApi> provider) {
    return new OrderApiFactory(provider);
  }

  public static OrderApi newInstance(PaymentApi paymentRetrofit) {
    return new OrderApi(paymentRetrofit);
  }

  @Override
  public OrderApi get() {
    // No caching, so each call yields a distinct OrderApi.
    return newInstance(provider.get());
  }
}
