/*
 * Binds a list of CityBase entries to rows that show the city name, and passes the tapped entry to
 * the onClick callback supplied by the caller. Rows are inflated from item_city_list and reused by
 * RecyclerView, so the click listener is set again on every bind.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.CityBase

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_city_list.*

class CityAdapter(val data: List<CityBase>, val onClick: (CityBase) -> Unit) :
    RecyclerView.Adapter<CityAdapter.Holder>() {
    // LayoutContainer lets synthetic view properties such as city_name_tv be looked up through
    // containerView.
    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_city_list, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.city_name_tv.text = bean.cityName
        holder.itemView.setOnClickListener {
            onClick(bean)
        }
    }
}
