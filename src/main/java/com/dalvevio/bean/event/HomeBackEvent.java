package com.dalvevio.bean.event;

/**
 * 回到主页
 */
public class HomeBackEvent {
}
