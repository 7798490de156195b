/*
 * Builds PolicyApi objects from this package, each wrapping a PolicyApi from the service package
 * that is drawn from the provider on every get() call.
 */
package com.kk.trackerkt.data.server.api.impl;

import javax.inject.Provider;

public final class PolicyApiFactory implements Provider<PolicyApi> {
  /**
   * The service type is fully qualified because the plain name PolicyApi here is the class being
   * built.
   */
  private final Provider<com.kk.trackerkt.data.server.service.PolicyApi> provider;

  public PolicyApiFactory(Provider<com.kk.trackerkt.data.server.service.PolicyApi> provider) {
    this.provider = provider;
  }

  public static PolicyApiFactory create(Provider<com.kk.trackerkt.data.server.service.PolicyApi> provider) {
    return new PolicyApiFactory(provider);
  }

  public static PolicyApi newInstance(com.kk.trackerkt.data.server.service.PolicyApi policyRetrofit) {
    return new PolicyApi(policyRetrofit);
  }

  @Override
  public PolicyApi get() {
    return newInstance(provider.get());
  }
}
