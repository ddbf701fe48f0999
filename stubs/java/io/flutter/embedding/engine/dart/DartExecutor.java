// Stand-in for Flutter's embedding (io.flutter.embedding.engine.dart.DartExecutor). Flutter is an engine and no
// Dart code exists, so this is the place where a test acts as Dart: callFromDart routes a call, as Dart would make
// it, to the handler native code set on that channel and returns the answer; every call native code sends to Dart
// is kept, in order, in getSentToDart().
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<Sent> sentToDart = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        sentToDart.add(new Sent(channel, call.method, call.arguments, callback));
    }

    /**
     * Makes a call as Dart would. With no handler on the channel the answer is notImplemented (Dart's
     * MissingPluginException); an exception thrown by the handler is answered as error("error", message, stack
     * trace), as Flutter does. A handler may answer later: the Reply fills in when it does.
     */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            reply.error("error", e.getMessage(), trace.toString());
        }
        return reply;
    }

    /** What native code sent to Dart, oldest first. */
    public List<Sent> getSentToDart() {
        return sentToDart;
    }

    /** One call native code sent to Dart; a test may answer it through callback when that is not null. */
    public static final class Sent {
        public final String channel;
        public final String method;
        public final Object arguments;
        public final MethodChannel.Result callback;

        Sent(String channel, String method, Object arguments, MethodChannel.Result callback) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
            this.callback = callback;
        }
    }

    /** The answer a native handler gave to a call from Dart; a call may be answered once only. */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;
        public boolean notImplemented;

        private void answer() {
            if (answered) {
                throw new IllegalStateException("Reply already submitted");
            }
            answered = true;
        }

        @Override
        public void success(Object result) {
            answer();
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer();
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        @Override
        public void notImplemented() {
            answer();
            notImplemented = true;
        }
    }
}
