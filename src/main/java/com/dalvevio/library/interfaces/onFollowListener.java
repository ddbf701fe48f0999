package com.dalvevio.library.interfaces;

public interface onFollowListener {
    /**
     * @param status 0 when the user is no longer followed, otherwise followed
     * @param index  the position handed to the follow dialog
     */
    void onFollowListener(int status, int index);
}
