/*
 * Relays location fixes from LbsPrc to a screen through LiveData. init registers this model as
 * LbsPrc's listener, each onLbsValue callback writes the fix into the backing MutableLiveData, and
 * lbsValue exposes it read-only to observers.
 */
package com.ys7.mobilesensor.datamng

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.baidu.mapapi.map.MyLocationData
import com.ys7.mobilesensor.sensoracq.LbsPrc

class LbsDataViewModel :ViewModel(), LbsPrc.LbsPrcListener {

    private var mutableLbsValue = MutableLiveData<MyLocationData>()
    val lbsValue: LiveData<MyLocationData>
        get()= mutableLbsValue


    fun init(){
        LbsPrc.setLbsPrcListener(this)
    }

    public fun setLbsValue(value: MyLocationData){
        // LiveData's value setter must run on the main thread, so callers and onLbsValue depend on
        // being called there.
        mutableLbsValue.value = value
    }


    override fun onLbsValue(lbsValue: MyLocationData) {
        setLbsValue(lbsValue)
    }

    /**
     * A cleared model stops being the listener, unless another screen's model has taken its place.
     */
    override fun onCleared() {
        if (LbsPrc.mListener === this) {
            LbsPrc.mListener = null
        }
    }
}
