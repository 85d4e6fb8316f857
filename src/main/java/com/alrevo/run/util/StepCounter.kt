/*
 * Singleton that starts and binds TodayStepService, then polls it every 500 ms on the main looper
 * and posts the counts as one sticky event. After bindStepService, the connection callback reads
 * the current step, loads yesterday's total on a pool thread and starts polling; disconnection
 * clears the interface and stops it.
 */
package com.alrevo.run.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import com.google.gson.reflect.TypeToken
import com.today.step.lib.TodayStepService
import com.today.step.lib.b_2
import com.alrevo.run.iot.model.WalkStepDataInfo
import com.alrevo.run.model.EventMsg

/**
 * Holder-based singleton: every caller shares one binding and one set of counts.
 */
class StepCounter private constructor() {
    private object InstanceHolder {
        val instance = StepCounter()
    }
    companion object {
        fun getInstance() = StepCounter.InstanceHolder.instance
    }

    private var msgWhat: Int = 0
    private var stepService: b_2? = null
    private var serviceIntent: Intent? = null

    private var currentStep: Int = 0
    private var todayStep: Int = 0
    private var yesterdayStep: Int = 0

    private val delayMillis: Long = 500L
    /**
     * Reused and overwritten on every dispatch rather than allocated anew.
     */
    private val eventMsg = EventMsg(0, 0, 0, 0, 0)

    private val handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            if (msg.what == msgWhat) {
                if (stepService != null) {
                    var step = 0
                    try {
                        step = stepService!!.a()
                        currentStep = step
                        dispatchStepEvent()
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                // Rescheduled even when the service is null or the read threw, so the loop runs
                // until disconnection removes the message.
                sendEmptyMessageDelayed(msgWhat, delayMillis)
            }
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A null result from a_2.a returns early, so no step is read and polling never starts.
            stepService = b_2.a_2.a(service) ?: return
            try {
                currentStep = stepService!!.a()
                loadStepData()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            handler.sendEmptyMessageDelayed(msgWhat, delayMillis)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            stepService = null
            handler.removeMessages(msgWhat)
        }
    }

    fun bindStepService(context: Context) {
        // Guards only after a connection arrives; calls before then start and bind again.
        if (stepService == null) {
            serviceIntent = Intent(context, TodayStepService::class.java)
            // Android O and later gets a foreground start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    private fun dispatchStepEvent() {
        eventMsg.currentStep = currentStep
        eventMsg.todayStep = todayStep
        eventMsg.yesterdayStep = yesterdayStep
        StickyEventBus.getInstance().postEvent(eventMsg)
    }

    /**
     * The remote read runs on a pool thread, and dispatch is posted back to the main looper
     * through the handler.
     */
    private fun loadStepData() {
        ThreadPoolManager.getInstance().execute(Runnable {
            var step = 0
            try {
                val stepDataList: List<WalkStepDataInfo>? = JsonUtil.fromJsonList(stepService!!.a(DateUtils.yesterdayDate), object : TypeToken<ArrayList<WalkStepDataInfo>>() {})
                // Yesterday's total is the last entry's stepNum, e.g. entries 1200 then 3400 give
                // 3400; a null or empty list gives 0.
                if (stepDataList != null && stepDataList.size > 0) {
                    val last: WalkStepDataInfo = stepDataList[stepDataList.size - 1]
                    step = last.stepNum
                }
                yesterdayStep = step
                handler.post { dispatchStepEvent() }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        })
    }
}
