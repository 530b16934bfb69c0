package signals;

import android.adservices.signals.UpdateSignalsRequest;
import android.net.Uri;

/**
 * Static helper; the returned builder has only the URI set, ready for further configuration.
 */
public abstract class SignalsBuilders {

    /**
     * Creates a new {@link UpdateSignalsRequest.Builder} instance.
     *
     * @param uri The URI passed to the builder.
     * @return A new {@link UpdateSignalsRequest.Builder} instance.
     */
    public static UpdateSignalsRequest.Builder createBuilder(Uri uri) {
        return new UpdateSignalsRequest.Builder(uri);
    }
}
