/*
 * Binds a list of ServiceEntity records to RecyclerView rows inflated from item_service. Each bind
 * tints three buttons, fills in the name, dates and level label, then sets which views are visible
 * from the status string and then from proLevel. Clicks go back to the caller through three
 * lambdas: renewOnClick receives the row's entity, while openedOnClick and empowerOnClick only
 * receive Unit. The proLevel check runs after the status switch, so for level 1 it overrides
 * whatever the status branch set.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.TimeUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.ServiceEntity

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_service.*

class ServiceListAdapter(
    private val data: List<ServiceEntity>,
    private val renewOnClick: (ServiceEntity) -> Unit,
    private val openedOnClick: (Unit) -> Unit,
    private val empowerOnClick: (Unit) -> Unit
) : RecyclerView.Adapter<ServiceListAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_service, parent, false
        )
    )

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The three button backgrounds are re-tinted on every bind. The casts require item_service
        // to give these buttons GradientDrawable backgrounds; any other drawable type throws
        // ClassCastException.
        val bean = data[position]
        (holder.update_bt.background as GradientDrawable).setColor(
            ContextCompat.getColorStateList(
                holder.renew_bt.context, R.color.blue
            )
        )
        (holder.empower_bt.background as GradientDrawable).setColor(
            ContextCompat.getColorStateList(
                holder.renew_bt.context, R.color.gray
            )
        )
        (holder.renew_bt.background as GradientDrawable).setColor(
            ContextCompat.getColorStateList(
                holder.renew_bt.context, R.color.red
            )
        )
        holder.service_name_tv.text = bean.proName
        // A null startDate or abortDate skips the assignment, so the text view keeps whatever text
        // it already had, possibly from an earlier bind of this recycled holder.
        bean.startDate?.toLong()?.let {
            holder.begin_time_tv.text = TimeUtil.longTimeToStringTime(it)
        }
        bean.abortDate?.toLong()?.let {
            holder.expire_time_tv.text = TimeUtil.longTimeToStringTime(it)
        }
        // Level 0 maps to not_available, 1 to tay_version and 2 to standard_version; any other
        // value gives an empty label.
        holder.version_level_tv.text = when {
            bean.proLevel == 0 -> holder.service_name_tv.context.getString(R.string.not_available)
            bean.proLevel == 1 -> holder.service_name_tv.context.getString(R.string.tay_version)
            bean.proLevel == 2 -> holder.service_name_tv.context.getString(R.string.standard_version)
            else -> ""
        }
        // Any status other than these three leaves visibility as the layout or an earlier bind set
        // it. NORMAL and ARREAR produce the same state: dates shown, renew button shown, update
        // button hidden, with its text still set to renew.
        when (bean.status) {
            "UNOPENED" -> {
                holder.time.visibility = View.INVISIBLE
                holder.begin_time_tv.visibility = View.INVISIBLE
                holder.expire_time.visibility = View.INVISIBLE
                holder.expire_time_tv.visibility = View.INVISIBLE
                holder.update_bt.visibility = View.VISIBLE
                holder.renew_bt.visibility = View.GONE

                holder.update_bt.text = holder.renew_bt.context.getString(R.string.available)
            }
            "NORMAL" -> {
                holder.time.visibility = View.VISIBLE
                holder.begin_time_tv.visibility = View.VISIBLE
                holder.expire_time.visibility = View.VISIBLE
                holder.expire_time_tv.visibility = View.VISIBLE
                holder.update_bt.visibility = View.GONE
                holder.renew_bt.visibility = View.VISIBLE

                holder.update_bt.text = holder.renew_bt.context.getString(R.string.renew)
            }
            "ARREAR" -> {
                holder.time.visibility = View.VISIBLE
                holder.begin_time_tv.visibility = View.VISIBLE
                holder.expire_time.visibility = View.VISIBLE
                holder.expire_time_tv.visibility = View.VISIBLE
                holder.update_bt.visibility = View.GONE
                holder.renew_bt.visibility = View.VISIBLE

                holder.update_bt.text = holder.renew_bt.context.getString(R.string.renew)
            }
        }
        when {
            // Level 1 overrides the status result: the dates and the update button are shown, the
            // renew button is hidden, and the update button is relabeled. For example, an UNOPENED
            // level 1 row ends up with visible dates.
            bean.proLevel == 1 -> {
                holder.time.visibility = View.VISIBLE
                holder.begin_time_tv.visibility = View.VISIBLE
                holder.expire_time.visibility = View.VISIBLE
                holder.expire_time_tv.visibility = View.VISIBLE
                holder.update_bt.visibility = View.VISIBLE
                holder.renew_bt.visibility = View.GONE

                holder.update_bt.text = holder.renew_bt.context.getString(R.string.update)
            }

        }
        // A null isAuth leaves the empower button as it was. True hides it with INVISIBLE, so it
        // still takes up its space in the row.
        bean.isAuth?.let {
            if (it) {
                holder.empower_bt.visibility = View.INVISIBLE
            } else {
                holder.empower_bt.visibility = View.VISIBLE
            }
        }
        // Listeners are replaced on every bind, so each one captures the bean currently in this
        // holder, not the one from an earlier position.
        holder.empower_bt.setOnClickListener {
            empowerOnClick.invoke(Unit)
        }
        holder.renew_bt.setOnClickListener {
            renewOnClick(bean)
        }
        // The update button sends level 1 rows to renewOnClick with the entity and every other
        // level to openedOnClick.
        holder.update_bt.setOnClickListener {
            if (bean.proLevel == 1) {
                renewOnClick(bean)
            } else {
                openedOnClick.invoke(Unit)
            }
        }
    }

    // containerView satisfies LayoutContainer, which lets the synthetic properties such as
    // holder.update_bt look up and cache views inside this row.
    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer
}
