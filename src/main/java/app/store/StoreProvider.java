/*
 * Factory that builds a new SessionStore on each get from a Context and two Clock instances. get
 * pulls one value from each provider in the order context, primary, secondary and passes them to
 * newInstance. No instance is cached here, so every get yields a distinct store.
 */
package app.store;

import android.content.Context;

import di.Factory;
import inject.Provider;
import time.Clock;

public final class StoreProvider implements Factory<SessionStore> {
  public final Provider<Context> contextProvider;

  public final Provider<Clock> primaryClientProvider;

  public final Provider<Clock> secondaryClientProvider;

  public StoreProvider(Provider<Context> contextProvider, Provider<Clock> primaryClientProvider, Provider<Clock> secondaryClientProvider) {
    this.contextProvider = contextProvider;
    this.primaryClientProvider = primaryClientProvider;
    this.secondaryClientProvider = secondaryClientProvider;
  }

  public static StoreProvider create(Provider<Context> contextProvider, Provider<Clock> primaryClientProvider, Provider<Clock> secondaryClientProvider) {
    return new StoreProvider(contextProvider, primaryClientProvider, secondaryClientProvider);
  }

  /**
   * Builds a store directly from ready values, without going through the providers.
   */
  public static SessionStore newInstance(Context context, Clock primaryClient, Clock secondaryClient) {
    return new SessionStore(context, primaryClient, secondaryClient);
  }

  @Override
  public SessionStore get() {
    return newInstance(contextProvider.get(), primaryClientProvider.get(), secondaryClientProvider.get());
  }
}
