/*
 * Drives the stopping of apps while the screen is off. Screen off schedules the kill alarm and
 * screen on cancels it. The alarm starts a new KillAppsThread, and any other action schedules a
 * short alarm while a kill is still pending.
 */
package com.oppo.secure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * 
 * 该类处理屏幕开关和闹钟定时结束的广播.
 *        
 */
public final class ScreenStateReceiver extends BroadcastReceiver {

    private ScreenOnOffService service;
    
    public ScreenStateReceiver(ScreenOnOffService context) {
        
        this.service = context;
    }
            
    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.intent.action.KILLAPPS_ALARM")) {
            
            // The wake lock is taken before the thread starts; KillAppsThread releases it in a
            // finally block when run ends.
            ScreenOnOffService.acquireWakeLock(service);
            // 如果上次有线程，还没有运行结束，就直接结束
            if (service.killAppsThread != null) {
                // requestStop only sets a flag, so the old thread may still be running when the
                // new one starts.
                service.killAppsThread.requestStop();
            }
            // pendingFlag marks a kill round as started; screen on resets it, and the other-action
            // branch reschedules only while it is set.
            service.pendingFlag = true;
            ScreenOnOffService.clearAlarmScheduled(service, false);

            // 开一个独立线程关闭其他程序，以免阻塞本Service
            service.killAppsThread = new KillAppsThread(service, "traffic_killingapp_thread");
            service.killAppsThread.start();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            
            // 亮屏之前放弃杀应用的操作，并取消该次闹钟
            service.pendingFlag = false;
            service.cancelAlarm();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // 熄屏的时候设置计时器，900秒之后关闭第三方应用程序
            ScreenOnOffService.scheduleKillAppsAlarm(service, 6*150);
        } else {
            
            // 仍有待关闭的应用时
            if (service.pendingFlag) {
                // 延迟10秒，尽快关闭
                ScreenOnOffService.scheduleKillAppsAlarm(service, 10);
            }
        }
    }
}
