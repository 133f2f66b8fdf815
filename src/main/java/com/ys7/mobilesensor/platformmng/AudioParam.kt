package com.ys7.mobilesensor.platformmng

/**
 * The defaults are single-channel, 16-bit audio at 16000 Hz and 64000 bps.
 */
class AudioParam
{
    var channel_num : Int = 1              // 通道数, 1:单通道  2:双通道
    var encode_type : Int = 7                 // 音频编码类型
    var bits_per_sample : Int = 16        // 音频采样位宽
    var bit_rate : Int = 64000                 // 音频比特率单位 bps
    var sample_rate : Int = 16000       // 音频采样率
}
