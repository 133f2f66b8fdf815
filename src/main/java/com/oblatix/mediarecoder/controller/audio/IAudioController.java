/*
 * Lifecycle and settings of an audio capture. CameraLivingView calls these names on
 * NormalAudioController: setAudioEncodeListener then start() to go live, and stop() then
 * setAudioEncodeListener(null) to stop.
 */
package com.oblatix.mediarecoder.controller.audio;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;

public interface IAudioController {
    void setAudioConfiguration(AudioConfiguration audioConfiguration);

    void setAudioEncodeListener(OnAudioEncodeListener listener);

    void start();

    void stop();

    void pause();

    void resume();

    void mute(boolean mute);

    int getSessionId();
}
