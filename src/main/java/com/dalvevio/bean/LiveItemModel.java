/*
 * Holds the anchor id of one live room; being Serializable, it can travel in an Intent or Bundle.
 */
package com.dalvevio.bean;

import java.io.Serializable;

/**
 * 直播间
 */
public class LiveItemModel implements Serializable {
    private String anchorId;

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }
}
