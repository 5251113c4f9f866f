/*
 * Handles the push SDK's broadcasts by switching on the intent action. Custom messages are the
 * only ones that change data. They are parsed from JSON, counted per message type in the local
 * database, and the raw JSON is then rebroadcast locally so open screens can refresh. Tapping a
 * notification opens MainActivity on a fixed tab; the other actions are only logged. A separate
 * path, manageMessage, sends the same local broadcast and posts a system notification when the
 * message asks for an alert and the app is in the background, which isAppIsInBackground decides
 * from the running processes.
 */
package com.dorromex.qiyeforandroid.main.jpush

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.FLAG
import com.dorromex.qiyeforandroid.main.MESSAGE_FILTER
import com.dorromex.qiyeforandroid.main.NOTIFICATION
import com.dorromex.qiyeforandroid.main.PUSH_MESSAGE
import com.dorromex.qiyeforandroid.main.SOURCE_DISCUSS
import com.dorromex.qiyeforandroid.main.SOURCE_FOLLOW
import com.dorromex.qiyeforandroid.main.SOURCE_LEAVE
import com.dorromex.qiyeforandroid.main.SOURCE_PRAISE
import com.dorromex.qiyeforandroid.main.SYS
import com.dorromex.qiyeforandroid.main.AppContext
import com.dorromex.qiyeforandroid.main.activity.MainActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.MessageBase
import com.dorromex.qiyeforandroid.main.modle.MessageType
import com.dorromex.qiyeforandroid.main.modle.SystemMessage

import org.json.JSONException
import org.json.JSONObject

/**
 * 自定义接收器
 */
class MyReceiver : BroadcastReceiver() {
    /**
     * This value is passed as the first argument of every Logger call in this class.
     */
    private val TAG = "JIGUANG-Example"
    /**
     * Each action string is compared with when; actions not listed fall to the else branch, which
     * only logs. Any exception thrown during dispatch, including JSON errors raised inside
     * onReceiveMsg, is caught below and ends handling of that broadcast.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val bundle = intent?.extras
            // A non-null bundle means intent was non-null, so the intent!! below cannot fail.
            if (null == bundle) return
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent!!.action + ", extras: " + printBundle(bundle))
            when (intent.action) {
                "cn.jpush.android.intent.REGISTRATION" -> {
                    val regId = bundle.getString("cn.jpush.android.REGISTRATION_ID")
                    Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId)
                }
                "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
                    // The message is handled before it is logged, so a parse failure in
                    // onReceiveMsg skips the log line as well.
                    onReceiveMsg(bundle.getString("cn.jpush.android.MESSAGE"))
                    Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"))
                }
                "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                    Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知")
                    val notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID")
                    Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId)
                }
                "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                    Logger.d(TAG, "[MyReceiver] 用户点击打开了通知")
                    //打开自定义的Activity
                    val openIntent = Intent(context, MainActivity::class.java)
                    // MainActivity reads this extra to choose which tab to show; the value here is
                    // always 2.
                    openIntent.putExtra(MainActivity.SELECT_TAB, 2)
                    // This flag is required because the activity is started from a receiver
                    // context rather than from an Activity.
                    openIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context?.startActivity(openIntent)
                }
                "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" -> Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"))
                "cn.jpush.android.intent.CONNECTION" -> {
                    // If the extra is absent, the state reads as false.
                    val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                    Logger.w(TAG, "[MyReceiver]" + intent.action + " connected state change to " + connected)
                }
                else -> Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.action)
            }
        } catch (e: Exception) {

        }

    }

    /**
     * The message is read twice: once as a raw JSONObject for the type string, and once through
     * Gson as a MessageBase for the title, description, date and target. For the five counted
     * types, the stored row for that type is updated first, and a row is inserted only if the
     * update reports fewer than one affected row. Every message is then broadcast locally, counted
     * or not.
     */
    private fun onReceiveMsg(message: String?) {
        val dao = AppDataBase.getInstance().messageTypeDao()
        val msgType = JSONObject(message).getString("msgType")
        // A TypeToken is needed because the generic argument of MessageBase is erased at runtime.
        val base = Gson().fromJson<MessageBase<Any>>(message, object : TypeToken<MessageBase<Any>>() {}.type)
        val msgID = base.msgType
        if (msgType == SYS) {
            // Only system messages are stored in full, from their "body" field parsed as a
            // SystemMessage.
            DataUtils.saveSystemMessage(Gson().fromJson(JSONObject(message).getString("body"), SystemMessage::class.java))
        }
        // Any other type string skips the database and goes straight to the broadcast.
        if (msgType == SOURCE_PRAISE || msgType == SOURCE_DISCUSS || msgType == SOURCE_LEAVE || msgType == SOURCE_FOLLOW || msgType == SYS) {
            // The update receives the type, an increment of 1, and the latest title, description
            // and date. If it returns 0, the next step inserts a new MessageType whose unRead
            // starts at 1.
            val result = dao.updateAndAddCount(msgID, 1, base.title, base.description, base.createDate)
            if (result < 1) {
                val msgTypeBean = MessageType(msgID, base.msgType, base.title, base.targetId,
                        unRead = 1, time = base.createDate, description = base.description)
                AppDataBase.getInstance().messageTypeDao().insert(msgTypeBean)
            }
        }
        //检测到消息后向主线程发送广播刷新界面
        val manager = LocalBroadcastManager.getInstance(AppContext.getContext())
        // The raw JSON is forwarded unchanged, so each receiver parses it again itself.
        val intent = Intent().putExtra(PUSH_MESSAGE, message)
        intent.action = MESSAGE_FILTER
        manager.sendBroadcast(intent)
    }

    // 打印所有的 intent extra 数据
    private fun printBundle(bundle: Bundle): String {
        // Builds one "\nkey:..., value:..." line per extra, for logging. The notification ID and
        // the connection flag are read with their typed getters, and the EXTRA value is expanded
        // as JSON.
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            if (key == "cn.jpush.android.NOTIFICATION_ID") {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
            } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
            } else if (key == "cn.jpush.android.EXTRA") {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data")
                    // An empty EXTRA adds no line; only an info log is written.
                    continue
                }

                try {
                    val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                    val keys = json.keys()

                    // Each JSON field becomes its own line under the EXTRA key. For example,
                    // {"a":"1"} gives "key:cn.jpush.android.EXTRA, value: [a - 1]".
                    while (keys.hasNext()) {
                        val myKey = keys.next().toString()
                        sb.append("\nkey:" + key + ", value: [" +
                            myKey + " - " +json.optString(myKey) + "]")
                    }
                } catch (e: JSONException) {
                    Logger.e(TAG, "Get message extra JSON error!")
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key))
            }
        }
        return sb.toString()
    }

    @SuppressLint("WrongConstant")
    private fun manageMessage(message: String) {
        val base = Gson().fromJson<MessageBase<Any>>(message, object : TypeToken<MessageBase<Any>>() {}.type)
        //检测到消息后发送本地广播刷新界面
        val manager = LocalBroadcastManager.getInstance(AppContext.getContext())
        val intent = Intent().putExtra(PUSH_MESSAGE, message)
        intent.action = MESSAGE_FILTER
        manager.sendBroadcast(intent)
        if (!base.isAlert) return
        val context = AppContext.getContext()
        val isAppIsInBackground = isAppIsInBackground(context)
        if (isAppIsInBackground) {
            val pendingIntent: PendingIntent
            val notifyManager: NotificationManager
            val openIntent = Intent(context, MainActivity::class.java)
            // The current millisecond count is cut to an Int, so the value can be negative. It is
            // used both as the notification ID and as the PendingIntent request code, so
            // notifications posted in different milliseconds do not replace one another.
            val notificationID = System.currentTimeMillis().toInt()

            val extras = Bundle()
            // The launch intent is marked with FLAG set to NOTIFICATION, so MainActivity receives
            // it as an extra when the notification is tapped.
            extras.putString(FLAG, NOTIFICATION)
            openIntent.putExtras(extras)

            // FLAG_IMMUTABLE keeps the holder of this PendingIntent from changing the wrapped
            // intent.
            pendingIntent = PendingIntent.getActivity(context, notificationID, openIntent, PendingIntent.FLAG_IMMUTABLE)
            val icoBmp = BitmapFactory.decodeResource(context.resources, R.drawable.ic_logo)
            val CHANNEL_ID = "1"// The id of the channel.
            val CHANNEL_NAME = "tiancheng" // The user-visible name of the channel.
            notifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from Android O onward. On older versions the builder's priority
            // and defaults govern how the notification appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_MAX
                val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
                mChannel.enableLights(true)
                mChannel.lightColor = context.getColor(R.color.red)
                mChannel.setShowBadge(true)
                notifyManager.createNotificationChannel(mChannel)

            }
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            builder.setContentTitle(base.title)//设置通知栏标题
                    .setContentText(base.description)
                    .setTicker(base.title) //通知首次出现在通知栏，带上升动画效果的
                    .setWhen(base.createDate)//通知产生的时间，会在通知信息里显示
                    .setSmallIcon(R.drawable.ic_logo)//设置通知小ICON
                    .setPriority(Notification.PRIORITY_MAX)
                    .setLargeIcon(icoBmp)
                    .setChannelId(CHANNEL_ID)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
            // Because the ID differs per millisecond, each call adds a new entry rather than
            // updating an earlier one.
            notifyManager.notify(notificationID, builder.build())
        }

    }


    /**
     * Starts from true and sets false only when a process with foreground importance lists this
     * app's package. With no such process, the result stays true.
     */
    private fun isAppIsInBackground(context: Context): Boolean {
        var isInBackground = true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = am.runningAppProcesses
        for (processInfo in runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (activeProcess in processInfo.pkgList) {
                    if (activeProcess == context.packageName) {
                        isInBackground = false
                    }
                }
            }
        }

        return isInBackground
    }

}
