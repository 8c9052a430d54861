/*
 * STAND-IN for the host app, which is not rebuilt: it registers a stand-in for each of the three
 * services that the library binds, the way the platform would find them under Robolectric.
 */
package com.galnevan.android.mtk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part: each action is declared by a service of the host package (ShadowPackageManager)
 * whose bind delivers the stand-in's binder (ShadowApplication). Unbinding does not call
 * onServiceDisconnected, as on a device.
 */
public final class HostServices {
    public static final String HOST_PACKAGE = "com.galnevan.android.host";
    public static final String MANAGER_ACTION = "com.galnevan.android.intent.ManagerService";
    public static final String BIOMETRY_ACTION = "com.galnevan.android.intent.BiometryService";
    public static final String SMART_CARD_ACTION = "com.galnevan.android.intent.SmartCardService";

    public final StandInManagerService manager = new StandInManagerService();
    public final StandInBiometryService biometry = new StandInBiometryService();
    public final StandInSmartCardService smartCard = new StandInSmartCardService();

    /** Registers the three stand-ins with the application and returns them. */
    public static HostServices register(Application app) {
        HostServices host = new HostServices();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        declare(app, MANAGER_ACTION, "ManagerService", host.manager);
        declare(app, BIOMETRY_ACTION, "BiometryService", host.biometry);
        declare(app, SMART_CARD_ACTION, "SmartCardService", host.smartCard);
        return host;
    }

    private static void declare(Application app, String action, String serviceName, IBinder binder) {
        ComponentName component = new ComponentName(HOST_PACKAGE, HOST_PACKAGE + "." + serviceName);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(component);
        packageManager.addIntentFilterForService(component, new IntentFilter(action));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(component), component, binder);
    }
}
