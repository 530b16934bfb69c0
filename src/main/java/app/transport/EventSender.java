/*
 * Sends events through a Dispatcher by wrapping each one, together with this sender's fixed
 * context, backend name, encoding and transformer, into a SendRequest. sendWithoutCallback goes
 * through send with a callback that ignores its result.
 */
package app.transport;

public final class EventSender implements api.Sender {
   public final EventContext context;
   public final String backendName;
   public final api.Encoding encoding;
   public final api.Transformer transformer;
   public final Dispatcher dispatcher;

   public EventSender(final EventContext context, final String backendName, final api.Encoding encoding, final api.Transformer transformer, final Dispatcher dispatcher) {
      this.context = context;
      this.backendName = backendName;
      this.encoding = encoding;
      this.transformer = transformer;
      this.dispatcher = dispatcher;
   }

   @Override
   public void send(api.EventData event, api.SendCallback callback) {
      // A fresh request is built on every call; the sender's own fields never change.
      this.dispatcher.send(SendRequest.builder().setContext(this.context).setEvent(event).setBackendName(this.backendName).setTransformer(this.transformer).setEncoding(this.encoding).build(), callback);
   }

   @Override
   public void sendWithoutCallback(api.EventData event) {
      this.send(event, (api.SendCallback)(next) -> {
      });
   }

   public EventContext getContext() {
      return this.context;
   }
}
