/*
 * Runs the library end to end as an app would, under Robolectric. It registers the host services,
 * plugs in a biometric sensor and a smart-card reader holding a card, then binds the accessory,
 * biometry and smart-card APIs. Binding results arrive only when the main looper is idled, so
 * every service call comes after that idle. Two fingers are enrolled into an in-memory store, each
 * after placing its own generated sample, and a third sample is verified against both. The card is
 * then reached through TerminalFactory, sent one SELECT and disconnected, and the three APIs are
 * closed last.
 */
package com.galnevan.android.mtk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.galnevan.android.mtk.api.PBAccessory;
import com.galnevan.android.mtk.api.PBInitializedCallback;
import com.galnevan.android.mtk.api.bio.PBBiometry;
import com.galnevan.android.mtk.api.bio.PBBiometryDatabase;
import com.galnevan.android.mtk.api.bio.PBBiometryGUI;
import com.galnevan.android.mtk.api.mtksmartcardio.MTKTerminals;
import com.galnevan.android.mtk.api.smartcardio.Card;
import com.galnevan.android.mtk.api.smartcardio.CardTerminal;
import com.galnevan.android.mtk.api.smartcardio.CardTerminals.State;
import com.galnevan.android.mtk.api.smartcardio.CommandAPDU;
import com.galnevan.android.mtk.api.smartcardio.ResponseAPDU;
import com.galnevan.android.mtk.api.smartcardio.TerminalFactory;
import com.galnevan.android.mtk.biometrics.PBBiometryEnrollConfig;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger.PBFingerPosition;
import com.galnevan.android.mtk.biometrics.PBBiometryImage;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate;
import com.galnevan.android.mtk.biometrics.PBBiometryUser;
import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig;
import com.galnevan.android.mtk.manager.PBDeviceType;
import com.galnevan.android.mtk.stubs.HostServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library used as an app would use it, under Robolectric. The host's part (the three services
 * and their devices) is played by the stand-ins in stubs/, fed with this example's own inputs.
 * Run it with: mvn -B test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /** The app's own template store. */
    static class InMemoryDatabase implements PBBiometryDatabase {
        /**
         * Keyed through HashMap, so lookups rely on PBBiometryFinger's equals and hashCode; the
         * store holds one template per finger.
         */
        private final Map<PBBiometryFinger, PBBiometryTemplate> templates = new HashMap<>();

        /**
         * Always returns true, even when it replaces a template already stored for the same
         * finger.
         */
        public boolean insertTemplate(PBBiometryTemplate template, PBBiometryFinger finger) {
            templates.put(finger, template);
            return true;
        }

        /**
         * Returns null for a finger never enrolled or already deleted.
         */
        public PBBiometryTemplate getTemplate(PBBiometryFinger finger) {
            return templates.get(finger);
        }

        /**
         * False when nothing was stored for the finger, so a second delete of the same finger
         * reports failure.
         */
        public boolean deleteTemplate(PBBiometryFinger finger) {
            return templates.remove(finger) != null;
        }

        public boolean isTemplateEnrolled(PBBiometryFinger finger) {
            return templates.containsKey(finger);
        }

        /**
         * A copy, so the caller can change the list without touching the store; its order follows
         * the HashMap, not the order of enrollment.
         */
        public List<PBBiometryFinger> getEnrolledFingers() {
            return new ArrayList<>(templates.keySet());
        }
    }

    /** The app's GUI: prints what the library shows it. */
    static class PrintingGui implements PBBiometryGUI {
        public void displayEvent(PBEvent event, PBBiometryFinger finger) {
            // A null finger is allowed and prints the event alone.
            System.out.println("  gui: " + event + (finger == null ? "" : " (" + finger.getPosition() + ")"));
        }

        public void displayImage(PBBiometryImage image) {
            System.out.println("  gui: image " + image.getImageWidth() + "x" + image.getImageHeight());
        }

        public void displayChosenImage(PBBiometryImage image) {
            System.out.println("  gui: chosen image " + image.getImageWidth() + "x" + image.getImageHeight());
        }

        /**
         * Only the quality is printed; the maximum and the finger counts are ignored.
         */
        public void displayQuality(int quality, int maxquality, int nfinger, int maxfinger) {
            System.out.println("  gui: quality " + quality);
        }
    }

    static class PrintingCallback implements PBInitializedCallback {
        private final String name;

        /**
         * The name prefixes every line, which tells the three services' callbacks apart in the
         * output.
         */
        PrintingCallback(String name) {
            this.name = name;
        }

        public void initialized() {
            System.out.println(name + ": initialized");
        }

        public void initializationFailed() {
            System.out.println(name + ": initialization failed");
        }

        public void uninitialized() {
            System.out.println(name + ": uninitialized");
        }
    }

    /** A 16 x 16 fingerprint sample: a grey pattern that differs with `seed`. */
    static PBBiometryImage sample(int seed) {
        byte[] pixels = new byte[16 * 16];
        // Each pixel is 0x20 when (i * seed) % 7 is below 4, else 0xE0: with seed 3, pixels 0 to 3
        // give remainders 0, 3, 6, 2 and so 0x20, 0x20, 0xE0, 0x20. A seed that is a multiple of 7
        // gives remainder 0 everywhere and a flat image.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (byte) (((i * seed) % 7 < 4) ? 0x20 : 0xE0);
        }
        return new PBBiometryImage(pixels, 16, 16);
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            // %02X on a Byte adds 256 to a negative value, so (byte) 0x90 prints as 90; trim drops
            // the final space, and an empty array gives an empty string.
            out.append(String.format("%02X ", b));
        }
        return out.toString().trim();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The host's part: its services, with the devices this example plugs in.
        HostServices host = HostServices.register(app);
        // Both devices are registered with the manager before any API binds, so the first listing
        // already reports them.
        host.manager.connect(new PBDeviceType(PBDeviceType.DRIVER_TYPE_BIOMETRIC_SENSOR, 1));
        host.manager.connect(new PBDeviceType(PBDeviceType.DRIVER_TYPE_SMARTCARD, 2));
        host.smartCard.addReader("Reader 1");
        // The card answers by the INS byte, apdu[1]: a SELECT (0xA4) gets 6F 00 90 00, ending in
        // status 9000, and any other command gets 6D 00.
        host.smartCard.insertCard("Reader 1", new byte[] {0x3B, (byte) 0x81, (byte) 0x80, 0x01, 0x52, 0x52},
                apdu -> apdu[1] == (byte) 0xA4 ? new byte[] {0x6F, 0x00, (byte) 0x90, 0x00} : new byte[] {0x6D, 0x00});

        // The app: bind the three services; the bindings arrive on the main looper.
        PBAccessory accessory = new PBAccessory(app, new PrintingCallback("accessory"));
        PBBiometry biometry = new PBBiometry(app, new PrintingCallback("biometry"));
        MTKTerminals.initialize(app, new PrintingCallback("smart card"));
        // Delivers the queued binding results, so the three callbacks print before any call; a
        // call on the accessory before this throws status 4, as AccessoryTest checks.
        shadowOf(Looper.getMainLooper()).idle();

        for (PBDeviceType device : accessory.listConnectedDevices()) {
            System.out.println("device: type " + device.getType() + ", id " + device.getId());
        }

        PBBiometryUser user = new PBBiometryUser(1);
        PBBiometryFinger thumb = new PBBiometryFinger(PBFingerPosition.PBFingerPositionRightThumb, user);
        PBBiometryFinger index = new PBBiometryFinger(PBFingerPosition.PBFingerPositionRightIndex, user);
        InMemoryDatabase database = new InMemoryDatabase();
        PrintingGui gui = new PrintingGui();
        PBBiometryEnrollConfig enrollConfig = new PBBiometryEnrollConfig(20, 100, 5000, null);
        // A sample is placed before each enroll and before the verify, giving each capture its own
        // input.
        host.biometry.placeSample(sample(3));
        biometry.enrollFinger(thumb, database, gui, 1, enrollConfig, Bundle.EMPTY);
        System.out.println("enrolled: " + thumb.getPosition());
        host.biometry.placeSample(sample(5));
        biometry.enrollFinger(index, database, gui, 1, enrollConfig, Bundle.EMPTY);
        System.out.println("enrolled: " + index.getPosition());

        // Same seed as the index finger's enrollment, so this probe is pixel for pixel the image
        // enrolled for index and differs from the thumb's seed 3.
        host.biometry.placeSample(sample(5));
        // Both fingers are offered at once; a null result is printed as no finger.
        PBBiometryFinger verified = biometry.verifyFingers(Arrays.asList(thumb, index), database, gui, null,
                new PBBiometryVerifyConfig(), Bundle.EMPTY);
        System.out.println("verified: " + (verified == null ? "no finger" : verified.getPosition()));

        // ALL lists every reader whether or not it holds a card; isCardPresent marks the one with
        // the inserted card.
        for (CardTerminal reader : TerminalFactory.getDefault().terminals().list(State.ALL)) {
            System.out.println("reader: " + reader.getName() + (reader.isCardPresent() ? " (card present)" : ""));
        }
        // get(0) needs at least one reader with a card, else it throws IndexOutOfBoundsException;
        // here Reader 1 is the only one.
        Card card = TerminalFactory.getDefault().terminals().list(State.CARD_PRESENT).get(0).connect("*");
        System.out.println("ATR: " + card.getATR() + "(" + card.getProtocol() + ")");
        // CLA 0x00, INS 0xA4, P1 0x04, P2 0x00 and five data bytes; the INS byte is what the
        // card's responder checks, so this command takes the SELECT branch.
        ResponseAPDU response = card.getBasicChannel().transmit(new CommandAPDU(0x00, 0xA4, 0x04, 0x00,
                new byte[] {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03}));
        System.out.println("SELECT response: " + hex(response.getBytes()));
        // false asks for no reset of the card; the card is disconnected before the services it
        // runs over are closed.
        card.disconnect(false);

        // Each API is closed once; AccessoryTest shows that a second close of PBAccessory throws
        // status 4.
        accessory.close();
        biometry.close();
        MTKTerminals.close();
    }
}
