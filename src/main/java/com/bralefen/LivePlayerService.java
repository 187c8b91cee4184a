/*
 * Foreground service that keeps the app running in the foreground while a live stream plays.
 * Callers use the static start and stop helpers, which act only on Android 8.0 and later. onCreate
 * posts a low-importance notification and calls startForeground, and onUnbind removes that
 * notification again. The class also implements IBinder and returns itself from onBind. Every
 * binder method is empty or returns null or false, so a bound client gets an object that carries
 * no calls.
 */
package com.bralefen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.LivingLog;

import java.io.FileDescriptor;

public class LivePlayerService extends Service implements IBinder {

    private String statusText = "正在直播中";
    public final static String TAG = "LiveService_tag";
    public static String USER_NAME_KEY = "UserName";
    public static String TYPE_KEY = "type";

    @Nullable
    @Override
    public String getInterfaceDescriptor() throws RemoteException {
        return null;
    }

    /**
     * Because pingBinder and isBinderAlive both report false, any caller that checks liveness
     * treats this binder as dead.
     */
    @Override
    public boolean pingBinder() {
        return false;
    }

    @Override
    public boolean isBinderAlive() {
        return false;
    }

    @Nullable
    @Override
    public IInterface queryLocalInterface(@NonNull String descriptor) {
        return null;
    }

    @Override
    public void dump(@NonNull FileDescriptor fd, @Nullable String[] args) throws RemoteException {

    }

    @Override
    public void dumpAsync(@NonNull FileDescriptor fd, @Nullable String[] args) throws RemoteException {

    }

    /**
     * No transaction is handled: data is never read, reply is never written, and false is returned
     * for every code.
     */
    @Override
    public boolean transact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public void linkToDeath(@NonNull IBinder.DeathRecipient recipient, int flags) throws RemoteException {

    }

    @Override
    public boolean unlinkToDeath(@NonNull IBinder.DeathRecipient recipient, int flags) {
        return false;
    }

    // IBinder 的隐藏方法 (框架完整版 jar 中为抽象), 与其余 IBinder 方法一样不做事
    public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                             android.os.ShellCallback shellCallback, android.os.ResultReceiver resultReceiver) throws RemoteException {

    }

    /**
     * startForegroundService requires the started service to call startForeground soon after it
     * starts, and onCreate does this through createForegroundNotification. Below Android 8.0 this
     * method starts nothing. Exceptions are logged to both logs and swallowed.
     */
    public static void startForegroundLiveService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(BaseApplication.getContext(), LivePlayerService.class);
                HLog.log(TAG, "startForegroundService");
                BaseApplication.getContext().startForegroundService(intent);
            }
        } catch (Exception e) {
            LivingLog.logError(TAG, "startForegroundService", e);
            HLog.log(TAG, "startForegroundService " + e.getMessage());
        }
    }

    /**
     * Stopping runs onDestroy. On versions below Android 8.0 nothing is stopped, which matches the
     * start helper never starting the service there.
     */
    public static void stopForegroundLiveService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(BaseApplication.getContext(), LivePlayerService.class);
                HLog.log(TAG, "stopLiveService");
                BaseApplication.getContext().stopService(intent);
            }
        } catch (Exception e) {
            LivingLog.logError(TAG, "stopLiveService", e);
            HLog.log(TAG, "stopLiveService " + e.getMessage());
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        LivingLog.writeLog(TAG, "oncreate");
        createForegroundNotification();
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    /**
     * The base Service implementation does not read the flags argument, so passing 1 in place of
     * the real flags leaves the returned start mode unchanged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LivingLog.writeLog(TAG, "onStartCommand createNotificationChannel");
        return super.onStartCommand(intent, 1, startId);
    }

    @RequiresApi(api = 26)
    @Override
    public void onDestroy() {
        super.onDestroy();
        LivingLog.writeLog(TAG, "service onDestroy");
        stopForeground(false);
    }

    /**
     * The channel is created only on Android 8.0 and later, where a notification needs one; the
     * same string serves as channel id and visible name. The notification is built with no title
     * or text, and id 2 identifies it for startForeground. Exceptions are logged and swallowed, so
     * onCreate still completes if the service cannot be promoted to the foreground.
     */
    private void createForegroundNotification() {
        try {
            String noticeChannel = "fentavex_player_service";
            String noticeChannelName = "fentavex_player_service";

            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(noticeChannel, noticeChannelName, mManager.IMPORTANCE_LOW);
                mManager.createNotificationChannel(notificationChannel);
            }

            Notification notification = new NotificationCompat.Builder(this, noticeChannel)
                    .build();
            startForeground(2, notification);
            LivingLog.writeLog(TAG, "service createNotificationChannel");
        } catch (Exception exception) {
            HLog.logError(TAG, "stopLiveService", exception);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LivingLog.writeLog(TAG, "onBind createNotificationChannel");
        return this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LivingLog.writeLog(TAG, "service onUnbind");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Unbinding also removes the notification.
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }
        return super.onUnbind(intent);
    }
}
