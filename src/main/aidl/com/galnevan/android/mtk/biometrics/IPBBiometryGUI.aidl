package com.galnevan.android.mtk.biometrics;

import com.galnevan.android.mtk.biometrics.BiometryErrorCode;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryImage;

/** The caller's GUI, reached back by the service. */
interface IPBBiometryGUI {
    void displayEvent(int event, in PBBiometryFinger finger, out BiometryErrorCode errorCode);

    void displayImage(in PBBiometryImage image, out BiometryErrorCode errorCode);

    void displayChosenImage(in PBBiometryImage image, out BiometryErrorCode errorCode);

    void displayQuality(int imageQuality, int area, int imageQualityThreshold, int areaThreshold,
            out BiometryErrorCode errorCode);
}
