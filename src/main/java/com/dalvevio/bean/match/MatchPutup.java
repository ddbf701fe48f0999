/*
 * Parsed from match/getPutUp data; putUp stays false when the key is absent.
 */
package com.dalvevio.bean.match;

/**
 * 是否已挂起等待匹配
 */
public class MatchPutup {
    private boolean putUp;

    public boolean isPutUp() {
        return putUp;
    }
}
