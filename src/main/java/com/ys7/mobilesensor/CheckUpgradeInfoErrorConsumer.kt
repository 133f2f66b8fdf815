/*
 * RxJava error consumer whose only effect is printing the throwable's stack trace.
 */
package com.ys7.mobilesensor

import io.reactivex.functions.Consumer

/**
 * 请求升级信息出错处理
 */
internal object CheckUpgradeInfoErrorConsumer : Consumer<Throwable>{
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
