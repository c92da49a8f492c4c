// Stand-in for Flutter's embedding (io.flutter, not served by any registry): the members this app
// calls. There is no Dart VM: whoever plays the Dart side sets its handler here.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

/** The engine's messenger: platform handlers by channel, and the Dart side's handler. */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private DartMessageHandler dartSide;

    /** Messages the platform sends to the Dart side. */
    public interface DartMessageHandler {
        void onMessage(String channel, Object message, BinaryReply reply);
    }

    public void setDartSide(DartMessageHandler dartSide) {
        this.dartSide = dartSide;
    }

    /**
     * Messages go as objects, not ByteBuffers as in Flutter. With no Dart side set, they are
     * dropped and the callback never runs, where Flutter replies with null.
     */
    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        if (dartSide != null) {
            dartSide.onMessage(channel, message, callback == null ? reply -> { } : callback);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The platform handlers by channel, as the plug-ins set them. */
    public Map<String, BinaryMessageHandler> getMessageHandlers() {
        return handlers;
    }

    /** Delivers a message from the Dart side; false when no handler is set for the channel. */
    public boolean dispatchFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMessage(message, reply);
        return true;
    }
}
