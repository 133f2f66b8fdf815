/*
 * Holds encoder settings whose defaults are returned from PreviewMng.onGetVideoParam.
 */
package com.ys7.mobilesensor.platformmng

class VideoParam {
    var encode_type: Int = 0
    var stream_type: Int = 3
    var resolution: Int = 19
    var bit_rate_type: Int = 1
    var max_bit_rate: Int = 524288
    var encode_complexity: Int = 1
    var frame_rate: Int = 10
    var iframe_interval: Int = 40
    var image_quality: Int = 2
}
