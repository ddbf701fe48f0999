// Stand-in for Flutter's embedding (io.flutter.embedding.android.FlutterActivity). Flutter is an engine and no Dart
// code exists, so this plain activity makes a FlutterEngine (whose DartExecutor lets a test act as Dart), sets the
// intent's "route" extra as the initial route, lets the subclass configure the engine (its channels) and shows a
// plain view naming the route where Flutter would draw.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        String route = getIntent().getStringExtra("route");
        if (route != null) {
            flutterEngine.getNavigationChannel().setInitialRoute(route);
        }
        configureFlutterEngine(flutterEngine);
        TextView view = new TextView(this);
        view.setText(flutterEngine.getNavigationChannel().getInitialRoute());
        setContentView(view);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public RenderMode getRenderMode() {
        return RenderMode.surface;
    }

    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;

        public NewEngineIntentBuilder(Class<? extends FlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass);
        }
    }
}
