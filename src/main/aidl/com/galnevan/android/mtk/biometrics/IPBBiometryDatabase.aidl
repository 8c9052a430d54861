package com.galnevan.android.mtk.biometrics;

import com.galnevan.android.mtk.biometrics.BiometryErrorCode;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate;

/** The caller's template database, reached back by the service. */
interface IPBBiometryDatabase {
    boolean insertTemplate(in PBBiometryTemplate template, in PBBiometryFinger finger, out BiometryErrorCode error);

    PBBiometryTemplate getTemplate(in PBBiometryFinger finger, out BiometryErrorCode error);

    boolean deleteTemplate(in PBBiometryFinger finger, out BiometryErrorCode error);

    boolean isTemplateEnrolled(in PBBiometryFinger finger, out BiometryErrorCode error);

    List<PBBiometryFinger> getEnrolledFingers(out BiometryErrorCode error);
}
