package com.galnevan.android.mtk.api.bio;

import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryImage;

/**
 * PBBiometryGUI describes a simplified graphics user-interface that interacts with some of the methods in {@link PBBiometry}.
 * 
 * PBBiometry will use the implementations of this interface to inform the user engaged with a GUI, i.e. the engine will provide the PBBiometryGUI with
 * key-information which then can be displayed.
 * 
 */
public interface PBBiometryGUI
{
    /**
     * This method is invoked to post an event to the GUI (i.e. a view).
     * 
     * @param event
     *            The PBEvent to send to the GUI
     * @param finger
     *            If not null, the finger in question, else always null.
     * @throws PBBiometryException
     *             If displaying the event fails.
     */
    void displayEvent(PBEvent event, PBBiometryFinger finger) throws PBBiometryException;

    /**
     * This method is invoked to post an image to the GUI.
     * 
     * @param image
     *            The PBBiometryImage holding a picture of more or less pre-processed picture.
     * @throws PBBiometryException
     *             If displaying the image fails.
     */
    void displayImage(PBBiometryImage image) throws PBBiometryException;

    /**
     * This method is invoked to post the chosen/successful image to the GUI.
     * 
     * @param image
     *            The PBBiometryImage holding a picture of more or less pre-processed picture.
     * @throws PBBiometryException
     *             If displaying the image fails.
     */
    void displayChosenImage(PBBiometryImage image) throws PBBiometryException;

    /**
     * Callback to show quality on a scale from 0 to a maximum value
     * 
     * @param quality
     *            The quality of the image
     * @param maxquality
     *            The maxvalue of the quality scale
     * @param nfinger
     *            The number of attempted fingers up to this point
     * @param maxfinger
     *            The max number of attempts to use come to a decision
     *
     * @throws PBBiometryException
     *             If displaying the quality fails.
     */
    void displayQuality(int quality, int maxquality,int nfinger,int maxfinger) throws PBBiometryException;

    /**
     * Events that may occur during a biometric operation, posted to the GUI through {@link #displayEvent(PBEvent, PBBiometryFinger)}.
     */
    enum PBEvent
    {
        /**
         * Fingerprint scan required, i.e. swipe over the fingerprint reader
         */
        PBEventPromptSwipeFinger,
        /**
         * A swipe was made too fast
         */
        PBEventAlertSwipeTooFast,
        /**
         * A swipe was done with success, and an image was captured
         */
        PBEventAlertImageCaptured,
        /**
         * A template was successfully created
         */
        PBEventAlertTemplateExtracted,
        /**
         * A template was successfully enrolled
         */
        PBEventAlertTemplateEnrolled,
        /**
         * A template was recognized as a finger, but did not match
         */
        PBEventAlertFingerRejected,
        /**
         * The quality was too low
         */
        PBEventAlertQualityTooBad,
        /**
         * Finger not accepted due to area
         */
        PBEventAlertAreaTooSmall
    }
}
