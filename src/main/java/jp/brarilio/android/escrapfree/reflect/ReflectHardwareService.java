/*
 * Reaches the flashlight in three reflective steps. It fetches the binder registered as "hardware"
 * from ServiceManager, turns it into a proxy with IHardwareService.Stub.asInterface, then calls
 * setFlashlightEnabled on that proxy. Callers never see an error and get no signal of success.
 */
package jp.brarilio.android.escrapfree.reflect;

import android.os.IBinder;

import jp.brarilio.android.escrapfree.EScrapLog;

/**
 * Switches the flashlight through the platform's hardware service, found by reflection. Where the
 * platform has none, it only logs.
 */
public final class ReflectHardwareService {

    private ReflectHardwareService() {
    }

    public static void setFlashlightEnabled(boolean enabled) {
        try {
            Object binder = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "hardware");
            if (binder == null) {
                EScrapLog.d("No hardware service.");
                return;
            }
            Object service = Class.forName("android.os.IHardwareService$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            // The method is looked up on the proxy's runtime class, because the interface type is
            // only reachable by reflection.
            service.getClass().getMethod("setFlashlightEnabled", boolean.class)
                    .invoke(service, enabled);
        } catch (Exception e) {
            EScrapLog.d("Hardware service flashlight is not supported.");
        }
    }
}
