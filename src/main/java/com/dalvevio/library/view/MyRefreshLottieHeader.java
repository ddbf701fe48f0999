/*
 * Builds a refresh header that holds one centred Lottie view, 40 dp square, in a header at least
 * 60 dp tall. The refresh layout calls onStartAnimator when refreshing begins, which plays the
 * animation in a loop. It calls onFinish when refreshing ends, which stops the animation and
 * rewinds it to the first frame.
 */
package com.dalvevio.library.view;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.dalvevio.library.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-to-refresh header that plays a Lottie animation while the list refreshes.
 */
public class MyRefreshLottieHeader extends SimpleComponent implements RefreshHeader {

    private final LottieAnimationView animationView;

    public MyRefreshLottieHeader(Context context) {
        super(context, null, 0);
        setGravity(Gravity.CENTER);
        // Density turns dp into pixels: at density 3, 40 dp becomes 120 px and the 60 dp minimum
        // height becomes 180 px.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight((int) (60 * context.getResources().getDisplayMetrics().density));
        animationView = new LottieAnimationView(context);
        // The composition is loaded synchronously on the calling thread; when loading fails the
        // value is null and the view is left without a composition.
        LottieComposition composition = LottieCompositionFactory.fromRawResSync(context, R.raw.refresh_loading).getValue();
        if (composition != null) {
            animationView.setComposition(composition);
        }
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_IN_PARENT);
        addView(animationView, lp);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        animationView.playAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        animationView.cancelAnimation();
        // Rewinding means the next refresh starts again from the first frame.
        animationView.setProgress(0f);
        // The returned value is the delay in milliseconds before the layout closes the header; 0
        // closes it at once.
        return 0;
    }
}
