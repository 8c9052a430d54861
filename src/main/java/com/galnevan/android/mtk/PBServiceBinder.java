/*
 * Binds a ServiceConnection to the service that the PackageManager resolves for an action, by
 * turning the action into an explicit intent that names that service's package and class.
 */
package com.galnevan.android.mtk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

/**
 * Binds to the service that declares an action. Android 5 and later refuse an intent with only an
 * action, so the action is first resolved to its service through the PackageManager.
 */
public class PBServiceBinder
{
    /**
     * @return false when no service declares the action or the bind is refused
     */
    public static boolean bindService(Context context, String action, ServiceConnection connection)
    {
        Intent intent = new Intent(action);
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        // A null result means nothing on the device declares the action, so the caller gets false
        // and no bind is attempted.
        if (info == null || info.serviceInfo == null)
        {
            PBLog.logW(PBLog.TAG_API, "No service declares " + action);
            return false;
        }
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        // BIND_AUTO_CREATE starts the service if needed; true only means the bind was accepted,
        // and the connection learns the outcome later.
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
