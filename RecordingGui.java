package com.galnevan.android.mtk.api.bio;

import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryImage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

/** A caller's GUI that records what it is shown; failWith makes displayImage throw that code. */
class RecordingGui implements PBBiometryGUI {
    final List<PBEvent> events = new CopyOnWriteArrayList<>();
    final List<PBBiometryImage> images = new CopyOnWriteArrayList<>();
    final List<PBBiometryImage> chosen = new CopyOnWriteArrayList<>();
    final Semaphore shown = new Semaphore(0);
    int failWith = 0;

    public void displayEvent(PBEvent event, PBBiometryFinger finger) {
        events.add(event);
    }

    public void displayImage(PBBiometryImage image) throws PBBiometryException {
        if (failWith != 0) {
            throw new PBBiometryException(failWith);
        }
        images.add(image);
        shown.release();
    }

    public void displayChosenImage(PBBiometryImage image) {
        chosen.add(image);
    }

    public void displayQuality(int quality, int maxquality, int nfinger, int maxfinger) {
    }
}
