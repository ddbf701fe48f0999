/*
 * Receives the three voice-match push messages, one method for each: the match succeeded, the call
 * started, and the call stopped.
 */
package com.dalvevio.match.listener;

import com.dalvevio.netty.client.bean.AudioMatchStartMessage;
import com.dalvevio.netty.client.bean.AudioMatchStopMessage;
import com.dalvevio.netty.client.bean.AudioMatchSuccessMessage;

/**
 * 语音匹配推送消息
 */
public interface MatchingListener {

    void matchSuccessMessage(AudioMatchSuccessMessage matchSuccessMessage);

    void matchStartMessage(AudioMatchStartMessage startMessage);

    void matchStopMessage(AudioMatchStopMessage stopMessage);
}
