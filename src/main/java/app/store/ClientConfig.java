/*
 * Abstract holder for a Context, a name and two Clock clients; the static create builds an
 * instance through ClientConfigImpl.
 */
package app.store;

import android.content.Context;

import time.Clock;

public abstract class ClientConfig {

    public abstract Context getContext();

    public abstract String getName();

    public abstract Clock getPrimaryClient();

    public abstract Clock getSecondaryClient();

    public static ClientConfig create(Context context, Clock primaryClient, Clock secondaryClient, String name) {
        return new ClientConfigImpl(context, primaryClient, secondaryClient, name);
    }

}
