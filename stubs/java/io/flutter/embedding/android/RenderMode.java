// Stand-in for Flutter's embedding (io.flutter.embedding.android.RenderMode): how Flutter would draw its frames.
// No Dart exists and nothing is drawn, so the value is only kept.
package io.flutter.embedding.android;

public enum RenderMode {
    surface, texture, image
}
