/*
 * Abstract holder that exposes the event store and the runtime; closing it closes the event store.
 * Its Builder needs the application context before build.
 */
package app.transport;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

import persistence.EventStore;

public abstract class TransportRuntimeComponent implements Closeable {
   public abstract EventStore getEventStore();

   public abstract TransportRuntime getTransportRuntime();

   @Override
   public void close() throws IOException {
      this.getEventStore().close();
   }

   public interface Builder {
      Builder setApplicationContext(Context applicationContext);

      TransportRuntimeComponent build();
   }
}
