// Stand-in for Flutter's embedding (io.flutter, not served by any registry): the members this app calls.
package io.flutter.plugin.common;

import java.util.Map;

/** A method call: its name and arguments as the standard codec hands them over. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    /** The value under {@code key} when the arguments are a map, else null. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Other arguments give null here, where Flutter throws unless they are null or a
        // JSONObject.
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
