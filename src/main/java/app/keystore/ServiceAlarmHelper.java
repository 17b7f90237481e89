/*
 * Schedules a one-shot alarm that restarts the given service one minute after a base time, as a
 * foreground service when a notification is supplied. start and restart both delegate to the same
 * private scheduling routine. That routine builds the restart intent, wraps it in a PendingIntent,
 * reads the base time by reflection and hands both to the alarm service.
 */
package app.keystore;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lombok.SneakyThrows;

public class ServiceAlarmHelper<T extends Service> {

    /**
     * Request code given to PendingIntent; it is 99 unless the constructor supplies another, so
     * separate helpers can keep distinct pending intents.
     */
    private int requestCode = 99;

    private static final int INTERVAL_MS = 60 * 1000;

    public ServiceAlarmHelper() {
    }

    public ServiceAlarmHelper(int requestCode) {
        this.requestCode = requestCode;
    }

    @SneakyThrows
    private void scheduleAlarm(T service, Notification notification) {
        Intent restartService = new Intent(service.getApplicationContext(), service.getClass());
        restartService.setPackage(service.getPackageName());
        restartService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The notification travels in the restart intent only when supplied; a null notification
        // also selects a plain getService pending intent below.
        if (notification != null) {
            restartService.putExtra(StringDecoder.decodePair("",
                    (char) (CharShiftProvider.shift() ^ 0xfcf45ab2),
                    (char) (CharMaskProvider.mask() ^ 0xe5c60b8)), notification);
        }

        int flags;

        // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
        // there; older versions get FLAG_ONE_SHOT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_ONE_SHOT;
        }

        PendingIntent restartServicePendingIntent = notification != null
                ? PendingIntent.getForegroundService(service, requestCode, restartService, flags)
                : PendingIntent.getService(service, requestCode, restartService, flags);
        AlarmManager alarmService = (AlarmManager) service.getSystemService(StringDecoder.decodeTriple("",
                (char) (CharShiftProvider.shift() ^ 0xfcf45ab8),
                (char) (CharMaskProvider.mask() ^ 0xe5c6034),
                (char) (CharOffsetProvider.offset() ^ 0xb86ed7a8)));
        long nextAlarmInMilliseconds;

        // Base time is read through reflection
        Class<?> clazz = Class.forName(StringDecoder.decodeTriple("",
                (char) (CharShiftProvider.shift() ^ 0xfcf45a2a),
                (char) (CharShiftProvider.shift() ^ 0xfcf45a33),
                (char) (CharMaskProvider.mask() ^ 0xe5c60ba)));
        Method method = clazz.getMethod(StringDecoder.decodePair("",
                (char) (CharOffsetProvider.offset() ^ 0xb86ed763),
                (char) (CharSeedProvider.seed() ^ 0x58d0506c)));

        Object result;
        // Reflection wraps errors thrown by the invoked static method; the cause is rethrown, and
        // SneakyThrows lets checked exceptions leave without a throws clause.
        try {
            result = method.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        nextAlarmInMilliseconds = (long) result;

        // The trigger is read on the elapsed-realtime clock and wakes the device; for a base value
        // of 5,000,000 ms the alarm fires at 5,060,000 ms.
        alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                nextAlarmInMilliseconds + INTERVAL_MS, restartServicePendingIntent);

    }

    public void start(T service, Notification notification) {
        scheduleAlarm(service, notification);
    }

    public void restart(T service, Notification notification) {
        scheduleAlarm(service, notification);
    }
}
