/*
 * Remote event codes, 2001 to 2004, each exposed through value.
 */
package com.ys7.mobilesensor.actionmng

/**
 * 远程事件类型
 */
enum class REMOTE_EVENT_TYPE constructor(val value: Int) {
    REMOTE_EVENT_ONLINE  (2001),// 上线
    REMOTE_EVENT_OFFLINE (2002),// 下线
    REMOTE_EVENT_FINDME  (2003),// 找手机
    REMOTE_EVENT_SETUSERID(2004);// 设置userId
}
