/*
 * STAND-IN for the host's manager service (action com.galnevan.android.intent.ManagerService),
 * which is not rebuilt: it reports the devices that whoever runs it says are connected.
 */
package com.galnevan.android.mtk.stubs;

import android.os.IInterface;

import com.galnevan.android.mtk.manager.IPBManager;
import com.galnevan.android.mtk.manager.ManagerErrorCode;
import com.galnevan.android.mtk.manager.PBDeviceType;

import java.util.ArrayList;
import java.util.List;

public class StandInManagerService extends IPBManager.Stub {
    private final List<PBDeviceType> devices = new ArrayList<>();
    private int failure = 0;

    public synchronized void connect(PBDeviceType device) {
        devices.add(device);
    }

    /** Makes each later call report this error code; 0 ends it. */
    public synchronized void failWith(int errorCode) {
        failure = errorCode;
    }

    @Override
    public synchronized List<PBDeviceType> listConnectedDevices(ManagerErrorCode error) {
        if (failure != 0) {
            error.setErrorCode(failure);
            return null;
        }
        return new ArrayList<>(devices);
    }

    /** As from another process: the library reaches it through the generated proxy and real Parcels. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // Always null, whereas android.os.Binder returns the interface attached for a matching
        // descriptor, so callers never get this object directly.
        return null;
    }
}
