/*
 * Serves as the Dispatcher for sends: each SendRequest becomes a JobInfo stamped with wall and
 * uptime clock readings. That JobInfo goes to the Scheduler together with the request's context at
 * its delivery priority. One process-wide component is built by initialize and read by
 * getInstance, which throws until then. Construction runs the supplied initializer at once.
 */
package app.transport;

import android.content.Context;

import api.SendCallback;
import api.Transport;
import java.util.Collections;
import java.util.Set;
import scheduling.Scheduler;
import time.Clock;
import upload.TransportInitializer;
import upload.Uploader;

public class TransportRuntime implements Dispatcher {

    /**
     * Volatile so that the double-checked creation in initialize publishes a fully built component
     * to every thread.
     */
    public static volatile TransportRuntimeComponent instance = null;

    public final Clock wallClock;
    public final Clock uptimeClock;
    public final Scheduler scheduler;
    public final Uploader uploader;

    public TransportRuntime(
            Clock wallClock,
            Clock uptimeClock,
            Scheduler scheduler,
            Uploader uploader,
            TransportInitializer initializer) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.scheduler = scheduler;
        this.uploader = uploader;
        initializer.initialize();
    }

    public static TransportRuntime getInstance() {
        // Read once into a local so the null check and the use see the same value.
        TransportRuntimeComponent currentInstance = instance;
        if (currentInstance == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return currentInstance.getTransportRuntime();
    }

    /**
     * An EncodedEvent exposes its own encodings as a read-only view; any other event supports only
     * the proto encoding.
     */
    public static Set<api.Encoding> getSupportedEncodings(Event event) {
        if (event instanceof EncodedEvent) {
            return Collections.unmodifiableSet(((EncodedEvent) event).getEncodings());
        }
        return Collections.singleton(api.Encoding.of("proto"));
    }

    public static void initialize(Context applicationContext) {
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance == null) {
                    instance =
                            ComponentBuilder.builder().setApplicationContext(applicationContext).build();
                }
            }
        }
    }

    @Override
    public void send(SendRequest request, SendCallback callback) {
        this.scheduler.schedule(
                request.getContext().withPriority(request.getEventContext().getDeliveryPriority()),
                createJobInfo(request),
                callback);
    }

    public final JobInfo createJobInfo(SendRequest request) {
        JobInfo.Builder builder =
                JobInfo.builder()
                        .setWallMillis(wallClock.getTime())
                        .setUptimeMillis(uptimeClock.getTime())
                        .setTransportName(request.getTransportName())
                        .setPayload(new EventPayload(request.getPayloadBytes(), request.getPayloadMetadata()))
                        .setPriority(request.getEventContext().getPriority());

        // The client id is copied only when both the client info and its id are present.
        if (request.getEventContext().getClientInfo() != null
                && request.getEventContext().getClientInfo().getClientId() != null) {
            builder.setClientId(request.getEventContext().getClientInfo().getClientId());
        }

        request.getEventContext().getLabel();

        return builder.build();
    }

    public Uploader getUploader() {
        return this.uploader;
    }

    /**
     * The new transport's context carries the event's name and extras, and the transport sends
     * through this runtime.
     */
    public Transport createTransport(Event event) {
        return new TransportImpl(
                getSupportedEncodings(event),
                EventContext.builder().setName(event.getName()).setExtras(event.getExtras()).build(),
                this);
    }
}
