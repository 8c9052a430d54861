package com.galnevan.android.mtk.api.bio;

import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate;
import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig.PBFalseAcceptRate;

/**
 * A custom verifier, i.e. a 3:rd party matching algorithm, that {@link PBBiometry#verifyFingers} can
 * use in place of the service's own matcher.
 */
public interface PBBiometryVerifier
{
    /**
     * Matches a fresh sample's template against an enrolled one.
     *
     * @param probe the template of the sample just taken
     * @param reference the enrolled template
     * @param far the false accept rate to match at
     * @return true if the two templates match
     * @throws PBBiometryException if the matching fails
     */
    boolean verifyTemplate(PBBiometryTemplate probe, PBBiometryTemplate reference, PBFalseAcceptRate far) throws PBBiometryException;

    /**
     * Matches a fresh sample's template against the finger's template held on a smart card.
     *
     * @param probe the template of the sample just taken
     * @param finger the finger whose template the card holds
     * @param far the false accept rate to match at
     * @return true if the templates match
     * @throws PBBiometryException if the matching fails
     */
    boolean verifyTemplateSmartcard(PBBiometryTemplate probe, PBBiometryFinger finger, PBFalseAcceptRate far) throws PBBiometryException;
}
