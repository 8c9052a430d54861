/*
 * Drives PBBiometry end to end against the biometry service that HostServices registers. Each test
 * queues sensor samples built by sample(), then runs an enroll, verify, owner-trust or capture
 * call and checks two things: what reached the caller's MemoryDatabase and RecordingGui, and which
 * error code was thrown. The @Before method binds a fresh PBBiometry and idles the main looper so
 * the connection is live before each test body runs. Tests that cancel a capture do so from a
 * second thread that waits on the GUI's image count.
 */
package com.galnevan.android.mtk.api.bio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galnevan.android.mtk.api.RecordingCallback;
import com.galnevan.android.mtk.api.bio.PBBiometryGUI.PBEvent;
import com.galnevan.android.mtk.biometrics.PBBiometryEnrollConfig;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger.PBFingerPosition;
import com.galnevan.android.mtk.biometrics.PBBiometryImage;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate.PBBiometryTemplateType;
import com.galnevan.android.mtk.biometrics.PBBiometryTrust;
import com.galnevan.android.mtk.biometrics.PBBiometryUser;
import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig;
import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig.PBFalseAcceptRate;
import com.galnevan.android.mtk.stubs.HostServices;
import com.galnevan.android.mtk.stubs.StandInBiometryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs B1 to B7: PBBiometry against the stand-in biometry service, bound through the library. */
@RunWith(RobolectricTestRunner.class)
public class BiometryTest {
    /**
     * USER has id 7, and THUMB and INDEX are two of its fingers; the tests use them as separate
     * keys in the database and as the fingers returned by verifyFingers.
     */
    private static final PBBiometryUser USER = new PBBiometryUser(7);
    private static final PBBiometryFinger THUMB = new PBBiometryFinger(PBFingerPosition.PBFingerPositionRightThumb, USER);
    private static final PBBiometryFinger INDEX = new PBBiometryFinger(PBFingerPosition.PBFingerPositionRightIndex, USER);
    /**
     * ENROLL and VERIFY share the minimums 20 and 20 and a third argument of 2000; the timeout
     * case lowers that argument to 50 to get code 7. VERIFY's PBFalseAcceptRate10000 is the rate
     * that a caller's verifier receives and that owner trusts are checked against.
     */
    private static final PBBiometryEnrollConfig ENROLL = new PBBiometryEnrollConfig(20, 20, 2000, null);
    private static final PBBiometryVerifyConfig VERIFY = new PBBiometryVerifyConfig(20, 20, 2000,
            PBFalseAcceptRate.PBFalseAcceptRate10000, true, null);

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingCallback callback = new RecordingCallback();
    /**
     * JUnit builds a new test instance per test, so the database, the GUI and their failWith
     * settings never carry over between tests.
     */
    private final MemoryDatabase database = new MemoryDatabase();
    private final RecordingGui gui = new RecordingGui();
    private StandInBiometryService sensor;
    private PBBiometry biometry;

    /** A 10 x 10 grey image with `dark` dark pixels, starting at `shift`: its quality is `dark`. */
    private static PBBiometryImage sample(int dark, int shift) {
        // Pixel i is dark when (i + 100 - shift) % 100 < dark. For sample(60, 5), index 5 gives 0
        // and is dark, index 4 gives 99 and is light, and index 64 gives 59 and is dark, so pixels
        // 5 to 64 are dark. Adding 100 keeps the left side from going negative for any shift up to
        // 100.
        byte[] pixels = new byte[100];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (byte) ((i + 100 - shift) % 100 < dark ? 0x10 : 0xF0);
        }
        return new PBBiometryImage(pixels, 10, 10);
    }

    @Before
    public void bind() {
        // register wires the host's services into the application and returns them; the biometry
        // field is the sensor service that the tests feed samples to.
        sensor = HostServices.register(app).biometry;
        biometry = new PBBiometry(app, callback);
        // Idling runs the bind's queued connection callback, so "initialized" is recorded and the
        // service is usable before any test body runs; without it, bindsAndCloses would see an
        // empty event list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int code(ThrowingRunnable call) {
        // Fails the test unless the call throws PBBiometryException, then returns that exception's
        // biometry error code.
        return assertThrows(PBBiometryException.class, call::run).getBiometryError();
    }

    /**
     * A runnable whose body may throw checked exceptions, so that calls like enrollFinger can be
     * written as lambdas and handed to assertThrows through call::run.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void bindsAndCloses() throws Exception {
        assertEquals(Arrays.asList("initialized"), callback.events);
        biometry.close();
        assertEquals(Arrays.asList("initialized", "uninitialized"), callback.events);
        // Once closed, every call, including a second close, reports code 4 rather than reaching
        // the service.
        assertEquals(4, code(() -> biometry.getEnrolledTrusts()));
        assertEquals(4, code(biometry::close));

        RecordingCallback unbound = new RecordingCallback();
        // Without the service declaration the bind cannot start: the constructor reports
        // initializationFailed at once, with no looper idling, and even cancel then reports 4.
        shadowOf(app.getPackageManager()).removeService(
                new android.content.ComponentName(HostServices.HOST_PACKAGE, HostServices.HOST_PACKAGE + ".BiometryService"));
        PBBiometry noService = new PBBiometry(app, unbound);
        assertEquals(Arrays.asList("initializationFailed"), unbound.events);
        assertEquals(4, code(noService::cancel));
    }

    @Test
    public void enrollsTheBestOfTheRequiredSamples() throws Exception {
        // Samples are consumed in the order they are placed. Quality 10 is below the minimum of 20
        // and is rejected; 50 and 60 are accepted, and that meets the two samples enrollFinger
        // asks for.
        sensor.placeSample(sample(10, 0));
        sensor.placeSample(sample(50, 0));
        sensor.placeSample(sample(60, 5));

        biometry.enrollFinger(THUMB, database, gui, 2, ENROLL, Bundle.EMPTY);

        PBBiometryTemplate template = database.templates.get(THUMB);
        // Of the two accepted samples the one of quality 60 wins: its pixels become the template
        // and it is also the only image passed to displayChosenImage, while all three samples were
        // passed to displayImage.
        assertArrayEquals(sample(60, 5).getData(), template.getData());
        assertEquals(PBBiometryEnrollConfig.DEFAULT_TEMPLATE_TYPE, template.getTemplateType());
        assertEquals(3, gui.images.size());
        assertArrayEquals(sample(60, 5).getData(), gui.chosen.get(0).getData());
        // A prompt comes only before each accepted capture: the rejected sample raises
        // QualityTooBad with no new prompt. Extraction and enrollment follow once both samples are
        // in.
        assertEquals(Arrays.asList(PBEvent.PBEventPromptSwipeFinger, PBEvent.PBEventAlertQualityTooBad,
                PBEvent.PBEventAlertImageCaptured, PBEvent.PBEventPromptSwipeFinger, PBEvent.PBEventAlertImageCaptured,
                PBEvent.PBEventAlertTemplateExtracted, PBEvent.PBEventAlertTemplateEnrolled), gui.events);
    }

    @Test
    public void enrollRejectsMissingParametersAndPassesOnTheCallersErrors() {
        // No sample is placed and the timeout is 2000, yet each call fails with 1 and not with the
        // timeout code 7, so null arguments are rejected before any capture starts.
        assertEquals(1, code(() -> biometry.enrollFinger(null, database, gui, 1, ENROLL, Bundle.EMPTY)));
        assertEquals(1, code(() -> biometry.enrollFinger(THUMB, null, gui, 1, ENROLL, Bundle.EMPTY)));
        assertEquals(1, code(() -> biometry.enrollFinger(THUMB, database, gui, 1, null, Bundle.EMPTY)));

        database.failWith = 9;
        sensor.placeSample(sample(50, 0));
        // The database's own code 9 comes back unchanged; a null GUI and a null bundle are
        // accepted.
        assertEquals(9, code(() -> biometry.enrollFinger(THUMB, database, null, 1, ENROLL, null)));

        gui.failWith = 18;
        sensor.placeSample(sample(50, 0));
        // The database is still set to fail with 9, yet the result is 18: displayImage throws on
        // the first image, before the database is ever consulted.
        assertEquals(18, code(() -> biometry.enrollFinger(THUMB, database, gui, 1, ENROLL, Bundle.EMPTY)));

        // No sample within the enroll timeout.
        PBBiometryEnrollConfig quick = new PBBiometryEnrollConfig(20, 20, 50, null);
        // The expected 7 requires that no sample is left over, so the two failed enrolls above
        // must have consumed the samples they were given; a leftover sample would let this
        // single-sample enroll succeed.
        assertEquals(7, code(() -> biometry.enrollFinger(THUMB, new MemoryDatabase(), null, 1, quick, null)));
    }

    @Test
    public void verifiesTheListedFingerWhoseTemplateMatches() throws Exception {
        // Templates hold raw sample pixels, so a placed sample matches the finger whose template
        // has the same data: sample(40, 30) equals INDEX's template.
        database.templates.put(THUMB, new PBBiometryTemplate(sample(40, 0).getData()));
        database.templates.put(INDEX, new PBBiometryTemplate(sample(40, 30).getData()));
        List<PBBiometryFinger> both = Arrays.asList(THUMB, INDEX);

        sensor.placeSample(sample(40, 30));
        assertEquals(INDEX, biometry.verifyFingers(both, database, gui, null, VERIFY, Bundle.EMPTY));

        sensor.placeSample(sample(40, 60));
        // A shift of 60 equals neither template, so no finger is returned and the last GUI event
        // is a rejection.
        assertNull(biometry.verifyFingers(both, database, gui, null, VERIFY, Bundle.EMPTY));
        assertEquals(PBEvent.PBEventAlertFingerRejected, gui.events.get(gui.events.size() - 1));

        // An empty finger list is rejected with 1 before the database or the sensor is used.
        assertEquals(1, code(() -> biometry.verifyFingers(Collections.emptyList(), database, gui, null, VERIFY, Bundle.EMPTY)));
        database.failWith = 9;
        sensor.placeSample(sample(40, 0));
        assertEquals(9, code(() -> biometry.verifyFingers(both, database, gui, null, VERIFY, Bundle.EMPTY)));
    }

    @Test
    public void verifiesThroughTheCallersVerifier() throws Exception {
        database.templates.put(THUMB, new PBBiometryTemplate(sample(40, 0).getData()));
        // A one-element array lets the anonymous verifier record the rate it was called with,
        // since a captured local cannot be reassigned.
        PBFalseAcceptRate[] asked = new PBFalseAcceptRate[1];
        PBBiometryVerifier anyMatch = new PBBiometryVerifier() {
            public boolean verifyTemplate(PBBiometryTemplate probe, PBBiometryTemplate reference, PBFalseAcceptRate far) {
                asked[0] = far;
                return true;
            }

            public boolean verifyTemplateSmartcard(PBBiometryTemplate probe, PBBiometryFinger finger, PBFalseAcceptRate far) {
                return false;
            }
        };
        sensor.placeSample(sample(40, 50));
        // sample(40, 50) differs from THUMB's template, yet the finger is returned because
        // anyMatch accepts every pair. With a verifier present, its verifyTemplate answer decides
        // the match.
        assertEquals(THUMB, biometry.verifyFingers(Arrays.asList(THUMB), database, null, anyMatch, VERIFY, null));
        // The caller's verifier receives the rate from VERIFY.
        assertEquals(PBFalseAcceptRate.PBFalseAcceptRate10000, asked[0]);

        PBBiometryVerifier rejects = new PBBiometryVerifier() {
            public boolean verifyTemplate(PBBiometryTemplate probe, PBBiometryTemplate reference, PBFalseAcceptRate far) {
                return false;
            }

            public boolean verifyTemplateSmartcard(PBBiometryTemplate probe, PBBiometryFinger finger, PBFalseAcceptRate far) {
                return false;
            }
        };
        // The sample equals the enrolled template, but the caller's verifier has the last word.
        sensor.placeSample(sample(40, 0));
        assertNull(biometry.verifyFingers(Arrays.asList(THUMB), database, gui, rejects, VERIFY, null));
        assertEquals(PBEvent.PBEventAlertFingerRejected, gui.events.get(gui.events.size() - 1));
    }

    @Test
    public void enrollsListsAndRemovesOwnerTrusts() throws Exception {
        // Finger 1 is given reference data on the sensor service, and the trust is then enrolled
        // against that finger id.
        sensor.setOwnerFinger(1, sample(40, 0).getData());
        biometry.enrollOwnerTrust(1, "bank", new byte[] {1, 2}, PBFalseAcceptRate.PBFalseAcceptRate1000);

        List<PBBiometryTrust> trusts = biometry.getEnrolledTrusts();
        assertEquals(1, trusts.size());
        assertEquals(1, trusts.get(0).getId());
        assertEquals("bank", trusts.get(0).getTrusteeName());
        assertArrayEquals(new byte[] {1, 2}, trusts.get(0).getBlob());
        // The listed trust keeps the id, name and blob it was enrolled with, and stays ungranted
        // until a verifyOwner call grants it.
        assertFalse(trusts.get(0).isGranted());

        biometry.removeOwnerTrust(1);
        assertTrue(biometry.getEnrolledTrusts().isEmpty());
        // Removing a trust that is gone reports 5, and enrolling a trust for finger 9, which has
        // no owner finger, also reports 5; a null trustee name is rejected with 1 instead.
        assertEquals(5, code(() -> biometry.removeOwnerTrust(1)));
        assertEquals(5, code(() -> biometry.enrollOwnerTrust(9, "door", null, PBFalseAcceptRate.PBFalseAcceptRate5)));
        assertEquals(1, code(() -> biometry.enrollOwnerTrust(1, null, null, PBFalseAcceptRate.PBFalseAcceptRate5)));
    }

    @Test
    public void verifyOwnerGrantsTheMatchingFingersTrustsUpToTheConfigsRate() throws Exception {
        sensor.setOwnerFinger(1, sample(40, 0).getData());
        sensor.setOwnerFinger(2, sample(40, 50).getData());
        // bank is tied to finger 1 at PBFalseAcceptRate1000, and door to finger 2 at
        // PBFalseAcceptRate5. The trust list keeps this enrollment order.
        biometry.enrollOwnerTrust(1, "bank", null, PBFalseAcceptRate.PBFalseAcceptRate1000);
        biometry.enrollOwnerTrust(2, "door", null, PBFalseAcceptRate.PBFalseAcceptRate5);

        sensor.placeSample(sample(40, 0));
        // The sample matches finger 1 under VERIFY's PBFalseAcceptRate10000. Only bank, which is
        // tied to finger 1, is granted; door stays ungranted because its finger did not match.
        List<PBBiometryTrust> trusts = biometry.verifyOwner(gui, VERIFY, Bundle.EMPTY);
        assertTrue(trusts.get(0).isGranted());
        assertFalse(trusts.get(1).isGranted());

        // Under a config at PBFalseAcceptRate100, a finger 1 match no longer grants bank (enrolled
        // at 1000), but a finger 2 match grants door (enrolled at 5). A trust is granted only when
        // its finger matches and the number in the config's rate is at least the number in the
        // trust's rate.
        PBBiometryVerifyConfig loose = new PBBiometryVerifyConfig(20, 20, 2000, PBFalseAcceptRate.PBFalseAcceptRate100, true, null);
        sensor.placeSample(sample(40, 0));
        assertFalse(biometry.verifyOwnerForApprove(null, loose, null).get(0).isGranted());
        sensor.placeSample(sample(40, 50));
        List<PBBiometryTrust> approved = biometry.verifyOwnerForApprove(null, loose, null);
        assertFalse(approved.get(0).isGranted());
        assertTrue(approved.get(1).isGranted());
        // A null verify config is rejected with 1.
        assertEquals(1, code(() -> biometry.verifyOwner(gui, null, null)));
    }

    /** Cancels from another thread once the GUI has been shown that many images. */
    private Thread cancelOnceShown(int images) {
        // tryAcquire takes one permit per displayed image and waits up to 5 seconds for them.
        // Cancel is called whether or not they arrived, and that ends the captureImages call
        // blocking the test thread.
        Thread canceller = new Thread(() -> {
            try {
                gui.shown.tryAcquire(images, 5, TimeUnit.SECONDS);
                biometry.cancel();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        canceller.start();
        return canceller;
    }

    @Test
    public void capturesImagesUntilCancelled() throws Exception {
        // Qualities 0, 30 and 60, shown one after another.
        for (int i = 0; i < 3; i++) {
            sensor.placeSample(sample(30 * i, 0));
        }
        Thread canceller = cancelOnceShown(3);
        // Without minimums no sample is rejected, so all three are displayed and no events are
        // raised; the call returns only after the canceller's cancel.
        biometry.captureImages(gui, Bundle.EMPTY);
        // Joining makes sure the canceller has finished before the GUI's lists are read.
        canceller.join();
        assertEquals(3, gui.images.size());
        assertTrue(gui.events.isEmpty());
    }

    @Test
    public void capturesWithMinimumsAlertingOnPoorSamples() throws Exception {
        sensor.placeSample(sample(10, 0));
        sensor.placeSample(sample(50, 0));
        sensor.placeSample(sample(60, 0));
        Thread canceller = cancelOnceShown(3);
        // With minimums 20 and 55, quality 10 fails the first and raises QualityTooBad, 50 passes
        // 20 but fails 55 and raises AreaTooSmall, and only 60 is chosen.
        biometry.captureImages(gui, 20, 55, Bundle.EMPTY);
        canceller.join();
        assertEquals(Arrays.asList(PBEvent.PBEventAlertQualityTooBad, PBEvent.PBEventAlertAreaTooSmall), gui.events);
        assertEquals(1, gui.chosen.size());
        assertArrayEquals(sample(60, 0).getData(), gui.chosen.get(0).getData());
    }

    @Test
    public void manageOwnerFingersStartsTheEnrolActivityInANewTask() {
        // A static call that needs no bound service; Robolectric records the activity start
        // instead of launching it.
        PBBiometry.manageDeviceOwnerFingers(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.galnevan.android.intent.Enroll", started.getAction());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }
}
