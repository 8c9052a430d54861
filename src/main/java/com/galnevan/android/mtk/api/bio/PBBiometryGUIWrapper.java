/*
 * Adapts a local PBBiometryGUI to the IPBBiometryGUI Binder stub so that remote callers can drive
 * it. Numeric event codes are translated to PBBiometryGUI.PBEvent values, while image and quality
 * calls pass straight through. Each method logs its call at verbose level, then delegates to the
 * wrapped gui. A PBBiometryException from the gui is never thrown back to the remote caller. Its
 * biometry error is written into the BiometryErrorCode out-parameter and the method returns
 * normally, so callers must inspect that object to detect a failure.
 */
package com.galnevan.android.mtk.api.bio;

import android.os.RemoteException;

import com.galnevan.android.mtk.PBLog;
import com.galnevan.android.mtk.biometrics.BiometryErrorCode;
import com.galnevan.android.mtk.biometrics.IPBBiometryGUI;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryImage;

public class PBBiometryGUIWrapper extends IPBBiometryGUI.Stub {

	/**
	 * Event codes are offsets from two bases, one for prompts and one for alerts. For example,
	 * PB_EVENT_ALERT_QUALITY_TOO_BAD is 0x2000 + 5 = 0x2005, and the switch in displayEvent
	 * matches incoming integers against these exact values.
	 */
	private static final int PB_EVENT_PROMPT = 0x1000;
	private static final int PB_EVENT_ALERT = 0x2000;

	private static final int PB_EVENT_PROMPT_SWIPE_FINGER = (PB_EVENT_PROMPT + 3);

	private static final int PB_EVENT_ALERT_SWIPE_TOO_FAST = (PB_EVENT_ALERT + 1);
	private static final int PB_EVENT_ALERT_QUALITY_TOO_BAD = (PB_EVENT_ALERT + 5);
	private static final int PB_EVENT_ALERT_AREA_TOO_SMALL = (PB_EVENT_ALERT + 6);
	private static final int PB_EVENT_ALERT_IMAGE_CAPTURED = (PB_EVENT_ALERT + 7);
	public static final int PB_EVENT_ALERT_TEMPLATE_EXTRACTED = (PB_EVENT_ALERT + 11);
	public static final int PB_EVENT_ALERT_TEMPLATE_ENROLLED = (PB_EVENT_ALERT + 12);
	public static final int PB_EVENT_ALERT_LATENT_FINGER = (PB_EVENT_ALERT + 15);
	public static final int PB_EVENT_ALERT_FINGER_REJECTED = (PB_EVENT_ALERT + 17);

	/**
	 * Target of every forwarded call; it is set once in the constructor and never replaced.
	 */
	private final PBBiometryGUI gui;
	
	public PBBiometryGUIWrapper(PBBiometryGUI gui) {
		this.gui = gui;
	}

	@Override
	public void displayEvent(int event, PBBiometryFinger finger, BiometryErrorCode errorCode) throws RemoteException {
		
		PBLog.logV(PBLog.TAG_LIBRARY, "PBBiometryGUIWrapper.displayEvent called: " + event);

		try {
			// An event code that matches no case below is dropped silently: the gui is not called
			// and errorCode is left untouched.
			switch (event) {
			case PB_EVENT_PROMPT_SWIPE_FINGER:
				gui.displayEvent(PBBiometryGUI.PBEvent.PBEventPromptSwipeFinger, finger);
				break;
			case PB_EVENT_ALERT_SWIPE_TOO_FAST:
				gui.displayEvent(PBBiometryGUI.PBEvent.PBEventAlertSwipeTooFast, finger);
				break;
			case PB_EVENT_ALERT_QUALITY_TOO_BAD:
				gui.displayEvent(PBBiometryGUI.PBEvent.PBEventAlertQualityTooBad, finger);
				break;
			case PB_EVENT_ALERT_AREA_TOO_SMALL:
				gui.displayEvent(PBBiometryGUI.PBEvent.PBEventAlertAreaTooSmall, finger);
				break;
			case PB_EVENT_ALERT_IMAGE_CAPTURED:
				gui.displayEvent(PBBiometryGUI.PBEvent.PBEventAlertImageCaptured, finger);
				break;
			case PB_EVENT_ALERT_TEMPLATE_EXTRACTED:
				gui.displayEvent(PBBiometryGUI.PBEvent.PBEventAlertTemplateExtracted, finger);
				break;
			case PB_EVENT_ALERT_TEMPLATE_ENROLLED:
				gui.displayEvent(PBBiometryGUI.PBEvent.PBEventAlertTemplateEnrolled, finger);
				break;
			case PB_EVENT_ALERT_FINGER_REJECTED:
				gui.displayEvent(PBBiometryGUI.PBEvent.PBEventAlertFingerRejected, finger);
				break;
			}
		} catch (PBBiometryException e) {
			// The gui's failure is stored in the shared error-code object rather than rethrown, so
			// the Binder call itself still completes.
			errorCode.setErrorCode(e.getBiometryError());
		}

	}

	@Override
	public void displayImage(PBBiometryImage image, BiometryErrorCode errorCode) throws RemoteException {
		PBLog.logV(PBLog.TAG_LIBRARY, "PBBiometryGUIWrapper.displayImage called");

		try {
			gui.displayImage(image);
		} catch (PBBiometryException e) {
			errorCode.setErrorCode(e.getBiometryError());
		}
	}

	@Override
	public void displayChosenImage(PBBiometryImage image, BiometryErrorCode errorCode) throws RemoteException {
		PBLog.logV(PBLog.TAG_LIBRARY, "PBBiometryGUIWrapper.displayChosenImage called");

		try {
			gui.displayChosenImage(image);
		} catch (PBBiometryException e) {
			errorCode.setErrorCode(e.getBiometryError());
		}

	}

	@Override
	public void displayQuality(int imageQuality, int area, int imageQualityThreshold, int areaThreshold,
			BiometryErrorCode errorCode) throws RemoteException {
		PBLog.logV(PBLog.TAG_LIBRARY, "PBBiometryGUIWrapper.displayQuality called");

		try {
			gui.displayQuality(imageQuality, area, imageQualityThreshold, areaThreshold);
		} catch (PBBiometryException e) {
			errorCode.setErrorCode(e.getBiometryError());
		}
	}

}
