// Stand-in for Flutter's embedding (io.flutter.embedding.android.FlutterFragment). Flutter is an engine and no Dart
// code exists, so this plain fragment makes its FlutterEngine in onAttach (whose DartExecutor lets a test act as
// Dart) and shows a plain view naming the initial route where Flutter would draw.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragment extends Fragment {

    private FlutterEngine flutterEngine;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        flutterEngine = new FlutterEngine(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(flutterEngine.getNavigationChannel().getInitialRoute());
        return view;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Whether plugins get the host activity; no plugins exist here, so nothing reads it. */
    public boolean shouldAttachEngineToActivity() {
        return true;
    }

    public RenderMode getRenderMode() {
        return RenderMode.surface;
    }
}
