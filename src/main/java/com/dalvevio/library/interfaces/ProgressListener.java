package com.dalvevio.library.interfaces;

public interface ProgressListener {
    /**
     * @param radio the part done, from 0 to 1
     */
    void onProgressUpdate(float radio);
}
