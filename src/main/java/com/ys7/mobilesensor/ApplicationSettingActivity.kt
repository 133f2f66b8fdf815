/*
 * Shows a fixed list of app settings in a RecyclerView. onCreate fills applicationSettingListData
 * with two SettingItemData entries and hands that list to ApplicationSettingAdapter. Each entry
 * carries an EnumItemType and keeps its texts in a string-keyed map. The adapter turns each
 * entry's type into a view type and inflates a matching row layout, and MyViewHolder looks up only
 * the TextViews that layout holds. onBindViewHolder then copies the stored texts into those views,
 * so the keys written in initSettingListData must match the ones the adapter reads.
 */
package com.ys7.mobilesensor

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

class ApplicationSettingActivity : BaseActivity(){

    private val applicationSettingListData = ArrayList<SettingItemData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_application_setting)
        // The list is filled before the adapter is built, because the adapter keeps this same list
        // and takes its item count from it.
        initSettingListData()
        findViewById<RecyclerView>(R.id.application_setting_recyclerview).apply {
            layoutManager = LinearLayoutManager(this@ApplicationSettingActivity)
            adapter = ApplicationSettingAdapter(this@ApplicationSettingActivity, applicationSettingListData)
        }
        // Tapping the back area just finishes the activity.
        findViewById<RelativeLayout>(R.id.back_relativelayout).setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Builds two rows: the first has name, status and explanation texts, and the second has only a
     * name. Rows keep insertion order, so the first one sits at position 0.
     */
    private fun initSettingListData(){
        val firstData = SettingItemData(EnumItemType.TYPE1_NAME_STATUS_EXPLAIN)
        firstData.storeItemDataByKey("mItemName", "设备查找提示音")
        firstData.storeItemDataByKey("mItemStatus", "默认")
        firstData.storeItemDataByKey("mItemExplain", "你可以通过此功能在萤石云APP上查找此设备")

        applicationSettingListData.add(firstData)
        val helperData = SettingItemData(EnumItemType.TYPE2_NAME)
        helperData.storeItemDataByKey("mItemName", "帮助")
        applicationSettingListData.add(helperData)
    }

    /**
     * Storing under an existing key replaces the old value, and reading an absent key gives null.
     */
    class SettingItemData(private val enumItemType : EnumItemType) {
        private var data = HashMap<String, Any>()
        fun obtainItemType() : EnumItemType {
            return enumItemType
        }
        fun obtainItemDataByKey(key : String) : Any?{
            return data[key]
        }
        fun storeItemDataByKey(key : String, value : Any){
            data.put(key, value)
        }
    }

    enum class EnumItemType(val type : Int) {
        TYPE1_NAME_STATUS_EXPLAIN(1),
        TYPE2_NAME(2)
    }

    class ApplicationSettingAdapter(private val mContext: Context, private val mSettingListData: ArrayList<SettingItemData>)
        : RecyclerView.Adapter<ApplicationSettingAdapter.MyViewHolder>() {
        /**
         * Returns the view type that onCreateViewHolder switches on, and the literals equal each
         * constant's type field. With the list from initSettingListData, position 0 gives 1 and
         * position 1 gives 2.
         */
        override fun getItemViewType(position: Int): Int {
            val itemData = mSettingListData[position]
            return when(itemData.obtainItemType()) {
                EnumItemType.TYPE1_NAME_STATUS_EXPLAIN -> 1
                EnumItemType.TYPE2_NAME -> 2
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return when(viewType) {
                1 -> {
                    val view = LayoutInflater.from(this.mContext).inflate(R.layout.application_setting_item1_layout, parent, false)
                    MyViewHolder(view, EnumItemType.TYPE1_NAME_STATUS_EXPLAIN)
                }
                2 -> {
                    val view = LayoutInflater.from(this.mContext).inflate(R.layout.application_setting_item2_layout, parent, false)
                    MyViewHolder(view, EnumItemType.TYPE2_NAME)
                }

                else -> {
                    val view = LayoutInflater.from(this.mContext).inflate(R.layout.base_setting_item2_layout, parent, false)
                    MyViewHolder(view, EnumItemType.TYPE2_NAME)
                }
            }
        }

        override fun getItemCount(): Int {
            return mSettingListData.size
        }

        /**
         * Each key read here must have been stored as a String, since a missing key gives null and
         * the cast then throws.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val itemData = mSettingListData[position]
            when(itemData.obtainItemType()) {
                EnumItemType.TYPE1_NAME_STATUS_EXPLAIN -> {
                    holder.mItemName.setText(itemData.obtainItemDataByKey("mItemName") as String)
                    holder.mItemStatus.setText(itemData.obtainItemDataByKey("mItemStatus") as String)
                    holder.mItemExplain.setText(itemData.obtainItemDataByKey("mItemExplain") as String)
                }
                EnumItemType.TYPE2_NAME -> {
                    holder.mItemName.setText(itemData.obtainItemDataByKey("mItemName") as String)
                }
            }
        }

        /**
         * Only TYPE1 rows assign mItemStatus and mItemExplain, so reading them on a TYPE2 holder
         * throws. That is why binding touches only mItemName for TYPE2 rows.
         */
        class MyViewHolder(view : View, viewType : EnumItemType) : RecyclerView.ViewHolder(view) {
            var mItemName : TextView
            lateinit var mItemStatus : TextView
            lateinit var mItemExplain : TextView
            init {
                when(viewType) {
                    EnumItemType.TYPE1_NAME_STATUS_EXPLAIN -> {
                        this.mItemName = view.findViewById(R.id.application_setting_item1_name_tv)
                        this.mItemStatus = view.findViewById(R.id.application_setting_item1_status_tv)
                        this.mItemExplain = view.findViewById(R.id.application_setting_item1_explain_tv)
                    }
                    EnumItemType.TYPE2_NAME -> {
                        this.mItemName = view.findViewById(R.id.application_setting_item2_name_tv)
                    }
                }
            }
        }
    }
}
