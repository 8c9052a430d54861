/*
 * Checks, under Robolectric so that Android's Parcel and Bitmap classes really run on the JVM,
 * that the biometry value types come back intact after being written to a Parcel and read through
 * their CREATOR. It also pins down rules those types keep on their own. Trusts are granted only
 * when valid and verified at or beyond the requested rate. Configs clamp timeouts and replace null
 * enums with defaults. Image bytes become grey pixels, and fingers without a user never compare
 * equal. Every parcel test goes through roundTrip, which uses a fresh pooled Parcel each time.
 */
package com.galnevan.android.mtk.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.galnevan.android.mtk.biometrics.PBBiometryFinger.PBFingerPosition;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate.PBBiometryTemplateType;
import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig.PBFalseAcceptRate;
import com.galnevan.android.mtk.manager.PBDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/** Job B9: the data that crosses the binder, and the rules of the configs and trusts. */
@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    /**
     * Writes the value, then rebuilds a new instance from the same bytes with the given creator,
     * as happens on the far side of a binder call; the test then compares that copy with the
     * original.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data, so without this rewind
            // createFromParcel would start reading past everything just written.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Runs even when writing or reading throws, so the pooled Parcel is always handed
            // back.
            parcel.recycle();
        }
    }

    @Test
    public void valuesComeBackEqualAfterAParcel() {
        PBBiometryFinger finger = new PBBiometryFinger(PBFingerPosition.PBFingerPositionLeftRing, new PBBiometryUser(42));
        // The finger's equals must cover both its position and its user, since both have to
        // survive the trip for this to hold.
        assertEquals(finger, roundTrip(finger, PBBiometryFinger.CREATOR));
        assertEquals(42, roundTrip(new PBBiometryUser(42), PBBiometryUser.CREATOR).getId());
        // The driver type constant and the number 7 must both survive the trip, because the
        // comparison uses PBDeviceType's own equals.
        assertEquals(new PBDeviceType(PBDeviceType.DRIVER_TYPE_SMARTCARD, 7),
                roundTrip(new PBDeviceType(PBDeviceType.DRIVER_TYPE_SMARTCARD, 7), PBDeviceType.CREATOR));

        PBBiometryTemplate template = roundTrip(new PBBiometryTemplate(new byte[] {1, 2, 3},
                PBBiometryTemplateType.PBBiometryTemplateTypeANSI), PBBiometryTemplate.CREATOR);
        // assertArrayEquals compares contents; the copy's array is a different object, so a plain
        // equals on the arrays would fail.
        assertArrayEquals(new byte[] {1, 2, 3}, template.getData());
        assertEquals(PBBiometryTemplateType.PBBiometryTemplateTypeANSI, template.getTemplateType());

        // Six bytes for a 3 by 2 image, one byte per pixel, as imageBitmapHasGreyPixels also
        // relies on.
        PBBiometryImage image = roundTrip(new PBBiometryImage(new byte[] {9, 8, 7, 6, 5, 4}, 3, 2), PBBiometryImage.CREATOR);
        assertArrayEquals(new byte[] {9, 8, 7, 6, 5, 4}, image.getData());
        assertEquals(3, image.getImageWidth());
        assertEquals(2, image.getImageHeight());

        // The constructor order, read from the getters below, is minimum quality 30, minimum area
        // 200, timeout 5000, then template type.
        PBBiometryEnrollConfig enroll = roundTrip(new PBBiometryEnrollConfig(30, 200, 5000,
                PBBiometryTemplateType.PBBiometryTemplateTypeISO), PBBiometryEnrollConfig.CREATOR);
        // Each value is distinct, so two fields written or read in swapped order would fail one of
        // these assertions.
        assertEquals(30, enroll.getMinimumQuality());
        assertEquals(200, enroll.getMinimumArea());
        assertEquals(5000, enroll.getTimeout());
        assertEquals(PBBiometryTemplateType.PBBiometryTemplateTypeISO, enroll.getTemplateType());

        // The constructor order is minimum quality, minimum area, timeout, false accept rate, the
        // brute-force flag, then template type.
        PBBiometryVerifyConfig verify = roundTrip(new PBBiometryVerifyConfig(40, 90, 3000,
                PBFalseAcceptRate.PBFalseAcceptRate500, false, PBBiometryTemplateType.PBBiometryTemplateTypeANSI),
                PBBiometryVerifyConfig.CREATOR);
        assertEquals(40, verify.getMinimumQuality());
        assertEquals(90, verify.getMinimumArea());
        assertEquals(3000, verify.getTimeout());
        assertEquals(PBFalseAcceptRate.PBFalseAcceptRate500, verify.getFalseAcceptRate());
        assertFalse(verify.isDefendAgainstBruteForce());
        assertEquals(PBBiometryTemplateType.PBBiometryTemplateTypeANSI, verify.getTemplateType());
    }

    @Test
    public void trustsKeepANullBlobAndVerifiedFarAcrossAParcel() {
        // The arguments are id 3, trustee name, requested rate 1000, verified rate 10000, a blob,
        // and the valid flag.
        PBBiometryTrustInternal trust = new PBBiometryTrustInternal(3, "bank", PBFalseAcceptRate.PBFalseAcceptRate1000,
                PBFalseAcceptRate.PBFalseAcceptRate10000, new byte[] {5, 6}, true);
        PBBiometryTrustInternal back = roundTrip(trust, PBBiometryTrustInternal.CREATOR);
        assertEquals(trust, back);
        assertEquals("bank", back.getTrusteeName());
        // Granted because the trust is valid and its verified rate 10000 is beyond the requested
        // 1000.
        assertTrue(back.isGranted());

        // A null verified rate and a null blob must be written so that they read back as null, not
        // as an empty array or a default rate.
        PBBiometryTrustInternal bare = roundTrip(new PBBiometryTrustInternal(4, "door", PBFalseAcceptRate.PBFalseAcceptRate5,
                null, null, false), PBBiometryTrustInternal.CREATOR);
        assertNull(bare.getBlob());
        assertFalse(bare.isValid());
        // Not granted on two grounds: the trust was built invalid, and no verified rate exists.
        assertFalse(bare.isGranted());
    }

    @Test
    public void trustIsGrantedOnlyWhenValidAndVerifiedAtOrBeyondItsRate() {
        // Rates beyond the request count here: 1000 and 100000 grant a request for 1000, while 500
        // and a missing verified rate do not.
        PBFalseAcceptRate requested = PBFalseAcceptRate.PBFalseAcceptRate1000;
        assertTrue(new PBBiometryTrustInternal(1, "t", requested, requested, new byte[0], true).isGranted());
        assertTrue(new PBBiometryTrustInternal(1, "t", requested, PBFalseAcceptRate.PBFalseAcceptRate100000, new byte[0], true).isGranted());
        assertFalse(new PBBiometryTrustInternal(1, "t", requested, PBFalseAcceptRate.PBFalseAcceptRate500, new byte[0], true).isGranted());
        assertFalse(new PBBiometryTrustInternal(1, "t", requested, null, new byte[0], true).isGranted());

        PBBiometryTrustInternal invalidated = new PBBiometryTrustInternal(1, "t", requested, requested, new byte[0], true);
        // Invalidating after construction revokes a grant that the matching rates alone would
        // give.
        invalidated.invalidate();
        assertFalse(invalidated.isGranted());
    }

    @Test
    public void configsClampTimeoutsAndDefaultNullTypes() {
        // A timeout of -5 is clamped up to 0, and a null template type becomes
        // DEFAULT_TEMPLATE_TYPE.
        PBBiometryEnrollConfig enroll = new PBBiometryEnrollConfig(1, 1, -5, null);
        assertEquals(0, enroll.getTimeout());
        assertEquals(PBBiometryEnrollConfig.DEFAULT_TEMPLATE_TYPE, enroll.getTemplateType());
        // The setter clamps too: 100000 becomes 0xffff, which is 65535.
        enroll.setTimeout(100000);
        assertEquals(0xffff, enroll.getTimeout());

        // Here 70000 is clamped to 65535, and both null enums fall back to the class's defaults.
        PBBiometryVerifyConfig verify = new PBBiometryVerifyConfig(1, 1, 70000, null, true, null);
        assertEquals(65535, verify.getTimeout());
        assertEquals(PBBiometryVerifyConfig.DEFAULT_FALSE_ACCEPT_RATE, verify.getFalseAcceptRate());
        assertEquals(PBBiometryVerifyConfig.DEFAULT_TEMPLATE_TYPE, verify.getTemplateType());
        // The verify config's setter clamps -1 up to 0.
        verify.setTimeout(-1);
        assertEquals(0, verify.getTimeout());

        // The no-argument constructors take their values from the DEFAULT_ constants.
        PBBiometryVerifyConfig defaults = new PBBiometryVerifyConfig();
        assertEquals(PBBiometryVerifyConfig.DEFAULT_TIMEOUT, defaults.getTimeout());
        assertEquals(PBBiometryVerifyConfig.DEFAULT_MINIMUM_QUALITY, defaults.getMinimumQuality());
        assertEquals(PBBiometryEnrollConfig.DEFAULT_MINIMUM_AREA, new PBBiometryEnrollConfig().getMinimumArea());
    }

    @Test
    public void imageBitmapHasGreyPixels() {
        // Bytes run row by row, so index y * width + x gives the four pixels: 0 at (0,0), 0x80 at
        // (1,0), 0xff at (0,1) and 0x10 at (1,1).
        Bitmap bitmap = new PBBiometryImage(new byte[] {0, (byte) 0x80, (byte) 0xff, 0x10}, 2, 2).getBitmap();
        assertEquals(2, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        // Each byte v becomes the opaque colour 0xff v v v. The byte is read unsigned: (byte) 0x80
        // is -128 in Java, yet it gives 0xff808080.
        assertEquals(0xff000000, bitmap.getPixel(0, 0));
        assertEquals(0xff808080, bitmap.getPixel(1, 0));
        assertEquals(0xffffffff, bitmap.getPixel(0, 1));
        assertEquals(0xff101010, bitmap.getPixel(1, 1));
    }

    @Test
    public void fingersWithoutAUserNeverMatch() {
        PBBiometryFinger noUser = new PBBiometryFinger(PBFingerPosition.PBFingerPositionRightThumb, null);
        // With a null user, equals is false even for the same object.
        assertFalse(noUser.equals(noUser));
        // contains still finds the finger because HashMap compares keys by reference before it
        // calls equals.
        assertTrue(new HashSet<>(Arrays.asList(noUser)).contains(noUser));
        // The same user id does not make two fingers equal when their positions differ.
        assertFalse(new PBBiometryFinger(PBFingerPosition.PBFingerPositionRightThumb, new PBBiometryUser(1))
                .equals(new PBBiometryFinger(PBFingerPosition.PBFingerPositionRightIndex, new PBBiometryUser(1))));
    }
}
