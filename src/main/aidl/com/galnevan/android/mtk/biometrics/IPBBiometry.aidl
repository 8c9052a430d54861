package com.galnevan.android.mtk.biometrics;

import android.os.Bundle;
import com.galnevan.android.mtk.biometrics.BiometryErrorCode;
import com.galnevan.android.mtk.biometrics.IPBBiometryDatabase;
import com.galnevan.android.mtk.biometrics.IPBBiometryGUI;
import com.galnevan.android.mtk.biometrics.IPBBiometryVerifier;
import com.galnevan.android.mtk.biometrics.IPBClientAlive;
import com.galnevan.android.mtk.biometrics.PBBiometryEnrollConfig;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryTrustInternal;
import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig;

/** The biometry service, bound by the action com.galnevan.android.intent.BiometryService. */
interface IPBBiometry {
    void enrollFinger(IPBClientAlive client, in PBBiometryFinger finger, IPBBiometryDatabase database,
            IPBBiometryGUI gui, int nbrOfRequiredSamples, in PBBiometryEnrollConfig enrollConfig,
            in Bundle guiConfig, out BiometryErrorCode error);

    PBBiometryFinger verifyFingers(IPBClientAlive client, in List<PBBiometryFinger> fingers,
            IPBBiometryDatabase database, IPBBiometryGUI gui, IPBBiometryVerifier verifier,
            in PBBiometryVerifyConfig verifyConfig, in Bundle guiConfig, out BiometryErrorCode error);

    void enrollOwnerTrust(int findidx, String trustname, in byte[] trustdata, String far,
            out BiometryErrorCode error);

    void removeOwnerTrust(int fid, out BiometryErrorCode error);

    List<PBBiometryTrustInternal> getEnrolledTrusts(out BiometryErrorCode error);

    List<PBBiometryTrustInternal> verifyOwner(IPBClientAlive client, IPBBiometryGUI gui,
            in PBBiometryVerifyConfig cfg, in Bundle guiConfig, out BiometryErrorCode error);

    List<PBBiometryTrustInternal> verifyOwnerForApprove(IPBClientAlive client, IPBBiometryGUI gui,
            in PBBiometryVerifyConfig cfg, in Bundle guiConfig, out BiometryErrorCode error);

    void captureImages(IPBClientAlive client, IPBBiometryGUI gui, in Bundle guiConfig,
            out BiometryErrorCode error);

    void captureImagesWithMinValues(IPBClientAlive client, IPBBiometryGUI gui, int minQuality,
            int fakeArea, in Bundle guiConfig, out BiometryErrorCode error);

    void cancel(out BiometryErrorCode error);
}
