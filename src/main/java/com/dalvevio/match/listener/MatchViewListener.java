package com.dalvevio.match.listener;

/**
 * 匹配页面切换事件
 */
public interface MatchViewListener {

    // 选择匹配类型,1-语音匹配,2-缘分
    void matchType(int type);

    // 通话结束,回到选择类型页面
    void matchFinished();

    // 举报对方
    void report(long userid);
}
