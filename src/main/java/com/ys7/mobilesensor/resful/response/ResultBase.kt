/*
 * Base response that carries a Meta status block with a code, a message and extra info, and
 * describe() formats the code and message as one line.
 */
package com.ys7.mobilesensor.resful.response

abstract class ResultBase {
    class Meta {
        var code = 0
        var message = ""
        var moreInfo = ""
    }

    var meta = Meta()
    fun describe(): String {
        return "result: code " + meta.code + ", message " + meta.message
    }
}
