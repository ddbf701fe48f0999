package com.dalvevio.widget.notification;

/**
 * 匹配通话通知; MatchHelper only declares a field of this type.
 */
public class MatchNotification {
}
