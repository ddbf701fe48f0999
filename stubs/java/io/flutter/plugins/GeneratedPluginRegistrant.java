// Stand-in for Flutter's generated io.flutter.plugins.GeneratedPluginRegistrant. Flutter generates it from the
// Dart project's plugin list; no Dart project (and so no plugin) exists here, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
