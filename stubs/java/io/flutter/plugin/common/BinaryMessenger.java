// Stand-in for Flutter's embedding (io.flutter.plugin.common.BinaryMessenger). Flutter is an engine and no Dart
// code exists here, so this plain stand-in only carries method calls between native handlers and a Dart side that
// a test plays (see DartExecutor).
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sets (or, with null, removes) the native handler that Dart's calls on this channel reach. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from native code to Dart on this channel; callback (may be null) gets Dart's answer. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
