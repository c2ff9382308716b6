/*
 * Supplies CreateSessionRequestToken for dependency injection: it holds one provider per
 * constructor argument and, on get, asks each provider in argument order for its object before
 * calling the constructor. create does the same construction from ready objects.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.push.PushController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for CreateSessionRequestToken. get() builds a new instance from the providers on every call, with no
 * caching.
 */
public final class CreateSessionRequestToken_Factory implements Factory<CreateSessionRequestToken> {
  /**
   * Providers are kept as given; a provider that itself creates objects yields fresh arguments on
   * each get.
   */
  private Provider<JobExecutor> executorProvider;

  private Provider<KaasInstance> kaasInstanceProvider;

  private Provider<PushController> pushControllerProvider;

  private Provider<SecurityController> securityControllerProvider;

  /**
   * Argument order must match the use case's constructor; no provider is called here, only on get.
   */
  public CreateSessionRequestToken_Factory(Provider<JobExecutor> executorProvider, Provider<KaasInstance> kaasInstanceProvider, Provider<PushController> pushControllerProvider, Provider<SecurityController> securityControllerProvider) {
    this.executorProvider = executorProvider;
    this.kaasInstanceProvider = kaasInstanceProvider;
    this.pushControllerProvider = pushControllerProvider;
    this.securityControllerProvider = securityControllerProvider;
  }

  /**
   * Builds CreateSessionRequestToken directly from the given objects, without using the providers.
   */
  public static CreateSessionRequestToken create(
      JobExecutor executor,
      KaasInstance kaasInstance,
      PushController pushController,
      SecurityController securityController) {
    // No provider is involved, so the caller chooses every argument.
    return new CreateSessionRequestToken(executor, kaasInstance, pushController, securityController);
  }

  @Override
  public final CreateSessionRequestToken get() {
    return new CreateSessionRequestToken(
        executorProvider.get(),
        kaasInstanceProvider.get(),
        pushControllerProvider.get(),
        securityControllerProvider.get());
  }
}
