/*
 * A matching event made of a string parameter map and an enterMatch flag.
 */
package com.dalvevio.bean.event;

import java.util.Map;

/**
 * 匹配事件
 */
public class MatchEvent {
    public Map<String, String> params;
    public boolean enterMatch;
}
