package com.dalvevio.live.floatwindow;

/**
 * The live room's float window, hidden when the app goes to the back (destroy) and shown again when it comes
 * to the front (back2Front). Nothing in this app shows a live float window, so neither has anything to do.
 */
public class ViiFloatView {

    private static final ViiFloatView instance = new ViiFloatView();

    public static ViiFloatView getInstance() {
        return instance;
    }

    public void back2Front() {
    }

    public void destroy() {
    }
}
