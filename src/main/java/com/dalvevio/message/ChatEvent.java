package com.dalvevio.message;

/**
 * Posted on EventBus to show or clear the private chat red dot.
 */
public class ChatEvent {
    public boolean showRedDot;
}
