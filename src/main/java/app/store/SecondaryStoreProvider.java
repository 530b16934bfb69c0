/*
 * Factory that builds a new SessionRepository on each get, from the Context and SessionStore its
 * two providers return at that moment; create simply wraps the constructor.
 */
package app.store;

import android.content.Context;

import di.Factory;
import inject.Provider;

public final class SecondaryStoreProvider implements Factory<SessionRepository> {
  public final Provider<Context> contextProvider;

  public final Provider<SessionStore> storeProvider;

  public SecondaryStoreProvider(Provider<Context> contextProvider, Provider<SessionStore> storeProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
  }

  public static SecondaryStoreProvider create(Provider<Context> contextProvider, Provider<SessionStore> storeProvider) {
    return new SecondaryStoreProvider(contextProvider, storeProvider);
  }

  /**
   * The store comes in as Object and is cast, so anything other than a SessionStore fails with
   * ClassCastException.
   */
  public static SessionRepository newInstance(Context context, Object store) {
    return new SessionRepository(context, (SessionStore) store);
  }

  @Override
  public SessionRepository get() {
    return newInstance(contextProvider.get(), storeProvider.get());
  }
}
