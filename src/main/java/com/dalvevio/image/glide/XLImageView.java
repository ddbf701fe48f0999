/*
 * Builds a Glide load step by step. source keeps the URL with empty RequestOptions, and the
 * ImageConfig from imageConfig collects flags that configImage writes into those options before
 * returning the same Builder. into then runs the request. The load uses the context stored by
 * init, or the view's application context when init was never called.
 */
package com.dalvevio.image.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Network images through Glide: XLImageView.source(url).imageConfig().asCircle().configImage().into(view).
 */
public class XLImageView {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Builder source(String url) {
        return new Builder(url);
    }

    public static class Builder {
        private final String url;
        private RequestOptions options = new RequestOptions();

        Builder(String url) {
            this.url = url;
        }

        public ImageConfig imageConfig() {
            return new ImageConfig(this);
        }

        public void into(ImageView imageView) {
            Context context = appContext != null ? appContext : imageView.getContext().getApplicationContext();
            Glide.with(context).load(url).apply(options).into(imageView);
        }
    }

    public static class ImageConfig {
        private final Builder builder;
        private boolean circle;

        ImageConfig(Builder builder) {
            this.builder = builder;
        }

        public ImageConfig asCircle() {
            circle = true;
            return this;
        }

        public Builder configImage() {
            if (circle) {
                // The crop is stored back on the Builder, so it only applies if configImage runs
                // before into.
                builder.options = builder.options.circleCrop();
            }
            return builder;
        }
    }
}
