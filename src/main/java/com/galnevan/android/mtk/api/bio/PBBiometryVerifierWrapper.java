/*
 * Adapts a local PBBiometryVerifier to the IPBBiometryVerifier Binder stub. Both methods convert
 * the false-accept-rate string to a PBFalseAcceptRate constant with valueOf and then delegate. On
 * a PBBiometryException they store the error in the BiometryErrorCode out-parameter and return
 * false, so a false result alone does not tell a non-match from a failure.
 */
package com.galnevan.android.mtk.api.bio;

import android.os.RemoteException;

import com.galnevan.android.mtk.biometrics.BiometryErrorCode;
import com.galnevan.android.mtk.biometrics.IPBBiometryVerifier;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate;
import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig;

public class PBBiometryVerifierWrapper extends IPBBiometryVerifier.Stub {

	private final PBBiometryVerifier verifier;
	
	public PBBiometryVerifierWrapper(PBBiometryVerifier verifier) {
		this.verifier = verifier;
	}
	
	@Override
	public boolean verifyTemplate(PBBiometryTemplate probe, PBBiometryTemplate reference, String falseAcceptRate,
			BiometryErrorCode errorCode) throws RemoteException {
		
		try {
			// valueOf needs the exact constant name; an unknown name raises
			// IllegalArgumentException, which is not caught here.
			return verifier.verifyTemplate(probe, reference,
					PBBiometryVerifyConfig.PBFalseAcceptRate.valueOf(falseAcceptRate));
		} catch (PBBiometryException e) {
			errorCode.setErrorCode(e.getBiometryError());
			return false;
		}
	}

	@Override
	public boolean verifyTemplateSmartcard(PBBiometryTemplate probe, PBBiometryFinger finger, String falseAcceptRate,
			BiometryErrorCode errorCode) throws RemoteException {

		try {
			return verifier.verifyTemplateSmartcard(probe, finger,
					PBBiometryVerifyConfig.PBFalseAcceptRate.valueOf(falseAcceptRate));
		} catch (PBBiometryException e) {
			errorCode.setErrorCode(e.getBiometryError());
			return false;
		}
	}

}
