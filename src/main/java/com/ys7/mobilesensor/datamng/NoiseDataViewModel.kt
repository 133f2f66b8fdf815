/*
 * Passes noise numbers from AudioPrc to observers. init makes this model the AudioPrc listener,
 * each onNoiseNum posts its number into LiveData, and clearing the model drops the registration.
 * init must run before any values arrive.
 */
package com.ys7.mobilesensor.datamng

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.ys7.mobilesensor.sensoracq.AudioPrc

class NoiseDataViewModel: ViewModel(), AudioPrc.AudioPrcListener {
    fun init() {
        AudioPrc.setAudioPrcListener(this)
    }

    private val noiseValue = MutableLiveData<Int>()

    fun getNoiseValue(): LiveData<Int> {
        return noiseValue
    }

    fun setNoiseValue(value: Int) {
        // postValue lets this run off the main thread. If several values arrive before the main
        // thread runs, observers see only the last one.
        noiseValue.postValue(value)
    }

    override fun onNoiseNum(noiseNum: Int) {
        setNoiseValue(noiseNum)
    }

    /**
     * A cleared model stops being the listener, unless another screen's model has taken its place.
     */
    override fun onCleared() {
        if (AudioPrc.mListener === this) {
            AudioPrc.mListener = null
        }
    }
}
