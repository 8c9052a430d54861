/*
 * STAND-IN for the host's biometry service (action com.galnevan.android.intent.BiometryService)
 * and its fingerprint sensor, which are not rebuilt. Whoever runs it places samples on a simulated
 * sensor; a sample's area is its count of pixels darker than mid-grey, its quality that count as a
 * percentage of all pixels, and its template its pixel bytes. Two templates match when their bytes
 * are equal. It reaches the caller only through the GUI, database and verifier the library hands it.
 */
package com.galnevan.android.mtk.stubs;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.galnevan.android.mtk.biometrics.BiometryConstants;
import com.galnevan.android.mtk.biometrics.BiometryErrorCode;
import com.galnevan.android.mtk.biometrics.IPBBiometry;
import com.galnevan.android.mtk.biometrics.IPBBiometryDatabase;
import com.galnevan.android.mtk.biometrics.IPBBiometryGUI;
import com.galnevan.android.mtk.biometrics.IPBBiometryVerifier;
import com.galnevan.android.mtk.biometrics.IPBClientAlive;
import com.galnevan.android.mtk.biometrics.PBBiometryEnrollConfig;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryImage;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate;
import com.galnevan.android.mtk.biometrics.PBBiometryTrustInternal;
import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig;
import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig.PBFalseAcceptRate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StandInBiometryService extends IPBBiometry.Stub implements BiometryConstants {
    /** GUI event codes, as PBBiometryGUIWrapper maps them. */
    static final int PROMPT_SWIPE_FINGER = 0x1003;
    static final int ALERT_QUALITY_TOO_BAD = 0x2005;
    static final int ALERT_AREA_TOO_SMALL = 0x2006;
    static final int ALERT_IMAGE_CAPTURED = 0x2007;
    static final int ALERT_TEMPLATE_EXTRACTED = 0x200B;
    static final int ALERT_TEMPLATE_ENROLLED = 0x200C;
    static final int ALERT_FINGER_REJECTED = 0x2011;

    private final ArrayDeque<PBBiometryImage> sensor = new ArrayDeque<>();
    private final Map<Integer, byte[]> ownerFingers = new HashMap<>();
    private final Map<Integer, PBBiometryTrustInternal> trusts = new TreeMap<>();
    private boolean operating = false;
    private boolean cancelled = false;

    /** Places a sample on the sensor: the next operation that needs one takes it. */
    public synchronized void placeSample(PBBiometryImage sample) {
        sensor.add(sample);
        notifyAll();
    }

    /** Stands in for the host's own enrol activity: the owner finger with this index gets this template. */
    public synchronized void setOwnerFinger(int index, byte[] template) {
        ownerFingers.put(index, template);
    }

    private static final class Failure extends Exception {
        final int code;

        Failure(int code) {
            this.code = code;
        }
    }

    private interface Call {
        void call(BiometryErrorCode error) throws RemoteException;
    }

    private interface Operation<T> {
        T run() throws RemoteException, Failure;
    }

    /** A non-zero code that the caller's GUI, database or verifier sets ends the operation with it. */
    private static void check(BiometryErrorCode error) throws Failure {
        if (error.getErrorCode() != 0) {
            throw new Failure(error.getErrorCode());
        }
    }

    private static void reach(Call call) throws RemoteException, Failure {
        BiometryErrorCode error = new BiometryErrorCode();
        call.call(error);
        check(error);
    }

    private static void event(IPBBiometryGUI gui, int event, PBBiometryFinger finger) throws RemoteException, Failure {
        if (gui != null) {
            reach(e -> gui.displayEvent(event, finger, e));
        }
    }

    private <T> T operate(BiometryErrorCode error, Operation<T> operation) throws RemoteException {
        synchronized (this) {
            operating = true;
            cancelled = false;
        }
        try {
            return operation.run();
        } catch (Failure failure) {
            error.setErrorCode(failure.code);
            return null;
        } finally {
            synchronized (this) {
                operating = false;
                cancelled = false;
            }
        }
    }

    /** Takes the next sample, waiting up to timeout ms (0: no limit) or until cancel. */
    private synchronized PBBiometryImage next(int timeout) throws Failure {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            if (cancelled) {
                throw new Failure(STATUS_CANCELLED);
            }
            if (!sensor.isEmpty()) {
                return sensor.poll();
            }
            long left = end - System.currentTimeMillis();
            if (timeout > 0 && left <= 0) {
                throw new Failure(STATUS_TIMED_OUT);
            }
            try {
                wait(timeout > 0 ? left : 0);
            } catch (InterruptedException e) {
                throw new Failure(STATUS_CANCELLED);
            }
        }
    }

    private static int area(PBBiometryImage sample) {
        int area = 0;
        for (byte pixel : sample.getData()) {
            if ((pixel & 0xff) < 0x80) {
                area++;
            }
        }
        return area;
    }

    private static int quality(PBBiometryImage sample) {
        int pixels = sample.getData().length;
        return pixels == 0 ? 0 : area(sample) * 100 / pixels;
    }

    /** Shows a sample and its quality; alerts and returns false when it is under either minimum. */
    private static boolean judge(IPBBiometryGUI gui, PBBiometryImage sample, int minQuality, int minArea)
            throws RemoteException, Failure {
        int quality = quality(sample);
        int area = area(sample);
        if (gui != null) {
            reach(e -> gui.displayImage(sample, e));
            reach(e -> gui.displayQuality(quality, area, minQuality, minArea, e));
        }
        if (quality < minQuality) {
            event(gui, ALERT_QUALITY_TOO_BAD, null);
            return false;
        }
        if (area < minArea) {
            event(gui, ALERT_AREA_TOO_SMALL, null);
            return false;
        }
        return true;
    }

    private PBBiometryImage goodSample(IPBBiometryGUI gui, int minQuality, int minArea, int timeout)
            throws RemoteException, Failure {
        while (true) {
            PBBiometryImage sample = next(timeout);
            if (judge(gui, sample, minQuality, minArea)) {
                event(gui, ALERT_IMAGE_CAPTURED, null);
                return sample;
            }
        }
    }

    @Override
    public void enrollFinger(IPBClientAlive client, PBBiometryFinger finger, IPBBiometryDatabase database, IPBBiometryGUI gui,
            int nbrOfRequiredSamples, PBBiometryEnrollConfig cfg, Bundle guiConfig, BiometryErrorCode error) throws RemoteException {
        operate(error, () -> {
            if (nbrOfRequiredSamples < 1) {
                throw new Failure(STATUS_INVALID_PARAMETER);
            }
            PBBiometryImage best = null;
            for (int i = 0; i < nbrOfRequiredSamples; i++) {
                event(gui, PROMPT_SWIPE_FINGER, finger);
                PBBiometryImage sample = goodSample(gui, cfg.getMinimumQuality(), cfg.getMinimumArea(), cfg.getTimeout());
                if (best == null || quality(sample) > quality(best)) {
                    best = sample;
                }
            }
            PBBiometryImage chosen = best;
            PBBiometryTemplate template = new PBBiometryTemplate(chosen.getData(), cfg.getTemplateType());
            event(gui, ALERT_TEMPLATE_EXTRACTED, finger);
            reach(e -> database.insertTemplate(template, finger, e));
            if (gui != null) {
                reach(e -> gui.displayChosenImage(chosen, e));
            }
            event(gui, ALERT_TEMPLATE_ENROLLED, finger);
            return null;
        });
    }

    @Override
    public PBBiometryFinger verifyFingers(IPBClientAlive client, List<PBBiometryFinger> fingers, IPBBiometryDatabase database,
            IPBBiometryGUI gui, IPBBiometryVerifier verifier, PBBiometryVerifyConfig cfg, Bundle guiConfig,
            BiometryErrorCode error) throws RemoteException {
        return operate(error, () -> {
            event(gui, PROMPT_SWIPE_FINGER, null);
            PBBiometryImage sample = goodSample(gui, cfg.getMinimumQuality(), cfg.getMinimumArea(), cfg.getTimeout());
            PBBiometryTemplate probe = new PBBiometryTemplate(sample.getData(), cfg.getTemplateType());
            for (PBBiometryFinger finger : fingers) {
                BiometryErrorCode status = new BiometryErrorCode();
                PBBiometryTemplate reference = database.getTemplate(finger, status);
                check(status);
                if (reference == null) {
                    continue;
                }
                boolean match;
                if (verifier != null) {
                    match = verifier.verifyTemplate(probe, reference, cfg.getFalseAcceptRate().name(), status);
                    check(status);
                } else {
                    match = Arrays.equals(probe.getData(), reference.getData());
                }
                if (match) {
                    return finger;
                }
            }
            event(gui, ALERT_FINGER_REJECTED, null);
            return null;
        });
    }

    @Override
    public synchronized void enrollOwnerTrust(int findidx, String trustname, byte[] trustdata, String far, BiometryErrorCode error) {
        if (!ownerFingers.containsKey(findidx)) {
            error.setErrorCode(STATUS_NOT_FOUND);
            return;
        }
        trusts.put(findidx, new PBBiometryTrustInternal(findidx, trustname, PBFalseAcceptRate.valueOf(far), null, trustdata, true));
    }

    @Override
    public synchronized void removeOwnerTrust(int fid, BiometryErrorCode error) {
        if (trusts.remove(fid) == null) {
            error.setErrorCode(STATUS_NOT_FOUND);
        }
    }

    @Override
    public synchronized List<PBBiometryTrustInternal> getEnrolledTrusts(BiometryErrorCode error) {
        return new ArrayList<>(trusts.values());
    }

    @Override
    public List<PBBiometryTrustInternal> verifyOwner(IPBClientAlive client, IPBBiometryGUI gui, PBBiometryVerifyConfig cfg,
            Bundle guiConfig, BiometryErrorCode error) throws RemoteException {
        return ownerTrusts(gui, cfg, error);
    }

    @Override
    public List<PBBiometryTrustInternal> verifyOwnerForApprove(IPBClientAlive client, IPBBiometryGUI gui, PBBiometryVerifyConfig cfg,
            Bundle guiConfig, BiometryErrorCode error) throws RemoteException {
        return ownerTrusts(gui, cfg, error);
    }

    /** Every trust, those of the owner finger that matches the sample verified at the config's FAR. */
    private List<PBBiometryTrustInternal> ownerTrusts(IPBBiometryGUI gui, PBBiometryVerifyConfig cfg, BiometryErrorCode error)
            throws RemoteException {
        return operate(error, () -> {
            event(gui, PROMPT_SWIPE_FINGER, null);
            byte[] sample = goodSample(gui, cfg.getMinimumQuality(), cfg.getMinimumArea(), cfg.getTimeout()).getData();
            List<PBBiometryTrustInternal> result = new ArrayList<>();
            synchronized (this) {
                for (PBBiometryTrustInternal trust : trusts.values()) {
                    boolean matched = Arrays.equals(sample, ownerFingers.get(trust.getId()));
                    result.add(new PBBiometryTrustInternal(trust.getId(), trust.getTrusteeName(), trust.getFalseAcceptRate(),
                            matched ? cfg.getFalseAcceptRate() : null, trust.getBlob(), trust.isValid()));
                }
            }
            return result;
        });
    }

    private interface Show {
        void show(PBBiometryImage sample) throws RemoteException, Failure;
    }

    /** Shows each sample as it comes until cancel, which ends the capture without error. */
    private void untilCancelled(BiometryErrorCode error, Show show) throws RemoteException {
        operate(error, () -> {
            try {
                while (true) {
                    show.show(next(0));
                }
            } catch (Failure failure) {
                if (failure.code != STATUS_CANCELLED) {
                    throw failure;
                }
            }
            return null;
        });
    }

    @Override
    public void captureImages(IPBClientAlive client, IPBBiometryGUI gui, Bundle guiConfig, BiometryErrorCode error)
            throws RemoteException {
        untilCancelled(error, sample -> {
            if (gui != null) {
                reach(e -> gui.displayImage(sample, e));
            }
        });
    }

    @Override
    public void captureImagesWithMinValues(IPBClientAlive client, IPBBiometryGUI gui, int minQuality, int fakeArea,
            Bundle guiConfig, BiometryErrorCode error) throws RemoteException {
        untilCancelled(error, sample -> {
            if (judge(gui, sample, minQuality, fakeArea) && gui != null) {
                reach(e -> gui.displayChosenImage(sample, e));
            }
        });
    }

    /** Ends the running operation, if any, with code 6. */
    @Override
    public synchronized void cancel(BiometryErrorCode error) {
        if (operating) {
            cancelled = true;
            notifyAll();
        }
    }

    /** As from another process: the library reaches it through the generated proxy and real Parcels. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // Always null, whatever the descriptor. A binder whose generated Stub attached its
        // interface returns that interface when the descriptor matches, so in-process callers
        // would otherwise get this object directly.
        return null;
    }
}
