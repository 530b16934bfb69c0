/*
 * Builds a TransportRuntime from five providers. Each get call pulls one value from every
 * provider, in constructor order, and constructs a new runtime. Repeated calls therefore create
 * separate runtimes and run the initializer step again. create wraps the constructor, and
 * newInstance builds a runtime directly from dependencies already obtained.
 */
package app.transport;

import factory.Factory;
import inject.Provider;
import scheduling.Scheduler;
import time.Clock;
import upload.TransportInitializer;
import upload.Uploader;

public final class TransportRuntimeFactory implements Factory<TransportRuntime> {
    public final Provider<Clock> wallClockProvider;
    public final Provider<Clock> uptimeClockProvider;
    public final Provider<Scheduler> schedulerProvider;
    public final Provider<Uploader> uploaderProvider;
    /**
     * Supplies the initializer whose initialize() the runtime constructor calls.
     */
    public final Provider<TransportInitializer> configProvider;

    public TransportRuntimeFactory(
            Provider<Clock> wallClockProvider,
            Provider<Clock> uptimeClockProvider,
            Provider<Scheduler> schedulerProvider,
            Provider<Uploader> uploaderProvider,
            Provider<TransportInitializer> configProvider) {
        this.wallClockProvider = wallClockProvider;
        this.uptimeClockProvider = uptimeClockProvider;
        this.schedulerProvider = schedulerProvider;
        this.uploaderProvider = uploaderProvider;
        this.configProvider = configProvider;
    }

    public static TransportRuntimeFactory create(Provider<Clock> wallClockProvider, Provider<Clock> uptimeClockProvider, Provider<Scheduler> schedulerProvider, Provider<Uploader> uploaderProvider, Provider<TransportInitializer> configProvider) {
        return new TransportRuntimeFactory(
                wallClockProvider, uptimeClockProvider, schedulerProvider, uploaderProvider, configProvider);
    }

    public static TransportRuntime newInstance(
            Clock wallClock,
            Clock uptimeClock,
            Scheduler scheduler,
            Uploader uploader,
            TransportInitializer initializer) {
        return new TransportRuntime(wallClock, uptimeClock, scheduler, uploader, initializer);
    }

    @Override
    public TransportRuntime get() {
        // Nothing is cached here, so whether dependencies are shared between runtimes depends on
        // what the providers return.
        return newInstance(
                wallClockProvider.get(),
                uptimeClockProvider.get(),
                schedulerProvider.get(),
                uploaderProvider.get(),
                configProvider.get());
    }
}
