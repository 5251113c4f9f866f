/*
 * Binds Company entries to drop-down rows with a fixed marker icon, the company logo and the
 * company name, and reports the tapped company's domain to onClick. Views come from
 * view_drop_down_list and are found through the Holder's LayoutContainer.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.load
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.Company

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_drop_down_list.*

class CompanyListAdapter(val data: List<Company>, val onClick: (String) -> Unit) :
    RecyclerView.Adapter<CompanyListAdapter.Holder>() {
    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_drop_down_list, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        // The marker image is the same for each row; only the logo and name depend on the bean.
        holder.marker_iv.load(R.drawable.ic_to)
        holder.company_pic_iv.load(bean.logo)
        holder.company_name_tv.text = bean.name
        holder.itemView.setOnClickListener {
            // A null domain is passed on as an empty string, so the callback always receives a
            // non-null value.
            onClick(bean.domain ?: "")
        }
    }
}
