package com.galnevan.android.mtk.manager;

import com.galnevan.android.mtk.manager.ManagerErrorCode;
import com.galnevan.android.mtk.manager.PBDeviceType;

/** The manager service, bound by the action com.galnevan.android.intent.ManagerService. */
interface IPBManager {
    List<PBDeviceType> listConnectedDevices(out ManagerErrorCode error);
}
