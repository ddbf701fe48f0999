// Stand-in for Flutter's embedding (io.flutter.embedding.engine.systemchannels.NavigationChannel). Flutter is an
// engine and no Dart code exists: the initial route is kept and, as in Flutter, sent to Dart as "setInitialRoute"
// on the "flutter/navigation" channel (so it shows in DartExecutor.getSentToDart()).
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class NavigationChannel {

    private final MethodChannel channel;
    private String initialRoute = "/";

    public NavigationChannel(DartExecutor dartExecutor) {
        channel = new MethodChannel(dartExecutor, "flutter/navigation");
    }

    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
        channel.invokeMethod("setInitialRoute", initialRoute);
    }

    public String getInitialRoute() {
        return initialRoute;
    }
}
