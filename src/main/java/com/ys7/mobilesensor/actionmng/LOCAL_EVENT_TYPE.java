/*
 * Local event kinds, each holding an int code from 1001 up. FallDetector sends getType() of
 * LOCAL_EVENT_FALL as a Message's what.
 */
package com.ys7.mobilesensor.actionmng;

/**
 * 本地事件类型
 */
public enum LOCAL_EVENT_TYPE {
    LOCAL_EVENT_LIGHT(1001),      // 开灯
    LOCAL_EVENT_NOISE(1002),      // 噪音超过阈值
    LOCAL_EVENT_BABYCRYING(1003), // 婴儿哭声
    LOCAL_EVENT_FENCE(1004),      // 离开电子围栏
    LOCAL_EVENT_FALL(1005);       // 跌落

    private final int type;

    LOCAL_EVENT_TYPE(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
