/*
 * A LinearLayout header that shows one company's logo, name and an arrow marker, and opens a
 * PopupWindow listing companies below itself when tapped. setData copies companies into the shared
 * data list, which the inner adapter reads directly. Tapping a row updates the header, passes the
 * company id to the callback, closes the popup and moves the isSelect flag to that row. The
 * callback must be registered through onClickListener before any row is tapped.
 */
package com.vallero.tiancheng_utils.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.vallero.tiancheng_utils.R
import com.vallero.tiancheng_utils.model.CompanyModel
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.load

import kotlin.jvm.JvmOverloads

import kotlinx.android.extensions.LayoutContainer

class DropDownListViewPop @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(
    context, attrs, defStyle
) {
    private lateinit var popupWindow: PopupWindow
    /**
     * Lateinit with no default, so tapping a row before onClickListener(...) has been called
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var onClickListener: (id: String) -> Unit
    /**
     * The same list instance is handed to the adapter, so setData must mutate it in place;
     * assigning a new list would leave the adapter showing stale rows.
     */
    private val data: MutableList<CompanyModel> = arrayListOf()
    private lateinit var companyIv: ImageView
    private lateinit var companyName: TextView
    private lateinit var marker: ImageView
    private lateinit var contentView: View
    init {
        initView()
    }

    @SuppressLint("InflateParams")
    private fun initView() {
        // The header layout is attached to this view, so the findViewById calls below resolve
        // against it.
        LayoutInflater.from(context).inflate(R.layout.view_drop_down_list, this, true)
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_drop_down_list, null, false)
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        contentView.findViewById<RecyclerView>(R.id.drop_down_rv).layoutManager = LinearLayoutManager(context)
        // Rows inflate the same view_drop_down_list layout as the header, which is why each row
        // hides its own marker_iv.
        contentView.findViewById<RecyclerView>(R.id.drop_down_rv).adapter = DropDownListAdapter(data)
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent))
        val dm = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm) //取得窗口属性
        // Width is in raw pixels, not dp: on a 1080-pixel-wide screen the popup is 1000 pixels
        // wide.
        popupWindow.width = dm.widthPixels - 80
        popupWindow.isOutsideTouchable = false

        companyIv = findViewById(R.id.company_pic_iv)
        marker = findViewById(R.id.marker_iv)
        companyName = findViewById(R.id.company_name_tv)

        // Tapping the header toggles the popup and flips the marker between the up and down
        // drawables to match.
        setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
                findViewById<ImageView>(R.id.marker_iv).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down))
            } else {
                findViewById<ImageView>(R.id.marker_iv).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.up))
                popupWindow.showAsDropDown(this)
                // Rows are refreshed each time the popup opens, so isSelect changes made by
                // refreshData are drawn then.
                contentView.findViewById<RecyclerView>(R.id.drop_down_rv).adapter?.notifyDataSetChanged()
            }
        }
    }

    fun onClickListener(onClickListener: (id: String) -> Unit) {
        this.onClickListener = onClickListener
    }

    /**
     * The marker is reset only when the popup is actually showing, so calling this while it is
     * closed does nothing.
     */
    fun dismissPop(){
        if (popupWindow.isShowing) {
            marker.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down))
            popupWindow.dismiss()
        }
    }

    fun setData(data: MutableList<CompanyModel>) {
        this.data.clear()
        this.data.addAll(data)
        contentView.findViewById<RecyclerView>(R.id.drop_down_rv).adapter?.notifyDataSetChanged()
        // The header shows the company whose id matches the saved companyId, otherwise the first
        // item. For ids ["a","b"], a saved "b" shows b, while "" or an unknown id shows a. With
        // empty data the header is left unchanged, and no isSelect flags are touched here.
        val id = SPUtil.get("companyId", "").toString()
        if (data.isNotEmpty()) {
            marker.visibility = View.VISIBLE
            companyName.textSize = 14f
            companyName.setTextColor(ContextCompat.getColor(context, R.color.text_color))
            val savedCompany = data.firstOrNull {
                it.id == id
            }
            savedCompany?.let {
                if (it.logo.isNotEmpty()) {
                    companyIv.visibility = View.VISIBLE
                    companyIv.load(it.logo)
                }else{
                    // INVISIBLE keeps the logo's space, so the name stays in the same position
                    // whether or not a logo exists.
                    companyIv.visibility = View.INVISIBLE
                }
                companyName.text = it.name
            } ?: run {
                if (data[0].logo.isNotEmpty()) {
                    companyIv.visibility = View.VISIBLE
                    companyIv.load(data[0].logo)
                }else{
                    companyIv.visibility = View.INVISIBLE
                }
                companyName.text = data[0].name
            }
        }
    }

    /**
     * Switches the header to plain-title mode: GONE removes the logo and marker from layout, and
     * the text becomes larger and black. A later setData with non-empty data restores the marker
     * and the 14sp text.
     */
    fun setText(text:String){
        companyIv.visibility = View.GONE
        marker.visibility = View.GONE
        companyName.text = text
        companyName.textSize = 18f
        companyName.setTextColor(ContextCompat.getColor(context, R.color.black))
    }

    /**
     * Inner class so row clicks can reach the outer header views, popupWindow and onClickListener.
     */
    inner class DropDownListAdapter(val data: List<CompanyModel>) :
        RecyclerView.Adapter<DropDownListAdapter.Holder>() {
        inner class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_drop_down_list, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            return data.size
        }


        override fun onBindViewHolder(holder: Holder, position: Int) {
            val company = data[position]
            holder.containerView.findViewById<ImageView>(R.id.marker_iv).visibility = View.GONE
            if (company.logo.isNotEmpty()) {
                holder.containerView.findViewById<ImageView>(R.id.company_pic_iv).visibility =
                    View.VISIBLE
                holder.containerView.findViewById<ImageView>(R.id.company_pic_iv).load(company.logo)
            }else{
                holder.containerView.findViewById<ImageView>(R.id.company_pic_iv).visibility =
                    View.INVISIBLE
            }
            holder.containerView.findViewById<TextView>(R.id.company_name_tv).text = company.name
            // Rows are highlighted gray from their stored isSelect flag, not from the saved
            // companyId.
            if (company.isSelect) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.util_gray))
            }else{
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.background))
            }

            // The header is updated before the callback runs, then the popup closes. refreshData
            // only rewrites the flags; rows are redrawn the next time the popup opens.
            holder.itemView.setOnClickListener {
                company.isSelect = true
                if (company.logo.isNotEmpty()){
                    companyIv.visibility = View.VISIBLE
                    companyIv.load(company.logo)
                }else{
                    companyIv.visibility = View.INVISIBLE
                }
                companyName.text = company.name
                onClickListener(company.id)
                popupWindow.dismiss()
                refreshData(position)
                findViewById<ImageView>(R.id.marker_iv).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.down))
            }
        }

        /**
         * Leaves exactly one selected item: for position 2 of four items the flags become false,
         * false, true, false.
         */
        private fun refreshData(position: Int) {
            data.forEachIndexed { index, it ->
                it.isSelect = index == position
            }
        }
    }

}
