/*
 * Inflates one row per list entry and binds only its name. Each ViewHolder attaches its click
 * handler once, in init. At click time the handler reads the holder's current adapterPosition, so
 * a recycled holder reports the row it now shows.
 */
package com.ys7.mobilesensor.setting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ys7.mobilesensor.R

/**
 * The side menu list: one row per item, showing its name. A tap reports the row's name.
 */
class SettingRecyclerAdapter(private val mContext: Context, private val mList: List<SettingItemViewInfo>)
    : RecyclerView.Adapter<SettingRecyclerAdapter.ViewHolder>() {

    /**
     * Null until setItemClickListener is called; taps before then do nothing.
     */
    private var mItemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(name: String)
    }

    fun setItemClickListener(listener: ItemClickListener) {
        mItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.setting_item_layout, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.nameTv.text = mList[position].name
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTv: TextView = itemView.findViewById(R.id.setting_item_name_tv)

        init {
            // The listener is read at click time, so one set after the rows exist still receives
            // their taps.
            itemView.setOnClickListener { mItemClickListener?.onItemClick(mList[adapterPosition].name) }
        }
    }
}
