package com.galnevan.android.mtk.biometrics;

import com.galnevan.android.mtk.biometrics.BiometryErrorCode;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate;

/** The caller's own matcher, reached back by the service. falseAcceptRate is a PBFalseAcceptRate name. */
interface IPBBiometryVerifier {
    boolean verifyTemplate(in PBBiometryTemplate probe, in PBBiometryTemplate reference,
            String falseAcceptRate, out BiometryErrorCode errorCode);

    boolean verifyTemplateSmartcard(in PBBiometryTemplate probe, in PBBiometryFinger finger,
            String falseAcceptRate, out BiometryErrorCode errorCode);
}
