/*
 * Drives PBAccessory against registered host services and checks both the callback sequence and
 * the status codes callers get. Status 4, named Not Initialized in ErrorNamesTest, is what a call
 * gets whenever no binding is in place: before the looper idles, after close, and when no service
 * declares the action.
 */
package com.galnevan.android.mtk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galnevan.android.mtk.manager.PBDeviceType;
import com.galnevan.android.mtk.stubs.HostServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Job A1: bind the manager service and list the connected devices. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryTest {
    /**
     * JUnit builds a new instance for each test, so every test's callback starts with no events.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingCallback callback = new RecordingCallback();

    @Test
    public void listsTheDevicesTheManagerReports() throws Exception {
        // Registering before constructing matters, as the third test shows: with nothing
        // registered the bind fails outright.
        HostServices host = HostServices.register(app);
        List<PBDeviceType> devices = Arrays.asList(new PBDeviceType(PBDeviceType.DRIVER_TYPE_SMARTCARD, 1),
                new PBDeviceType(PBDeviceType.DRIVER_TYPE_BIOMETRIC_SENSOR, 2));
        devices.forEach(host.manager::connect);

        PBAccessory accessory = new PBAccessory(app, callback);
        // The bind was issued but its result is still queued on the main looper, so the call fails
        // with 4.
        assertEquals(4, assertThrows(PBAccessoryException.class, accessory::listConnectedDevices).getAccessoryError());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("initialized"), callback.events);
        // Devices come back in the order connected; the comparison relies on PBDeviceType's
        // equals.
        assertEquals(devices, accessory.listConnectedDevices());

        accessory.close();
        // close records uninitialized itself, with no looper idle in between.
        assertEquals(Arrays.asList("initialized", "uninitialized"), callback.events);
        assertEquals(4, assertThrows(PBAccessoryException.class, accessory::listConnectedDevices).getAccessoryError());
        // Closing a second time is an error too, again status 4.
        assertEquals(4, assertThrows(PBAccessoryException.class, accessory::close).getAccessoryError());
    }

    @Test
    public void serviceErrorCodeReachesTheCaller() {
        // The registered manager answers calls with this status, which PBAccessory raises as the
        // exception's error code.
        HostServices.register(app).manager.failWith(PBAccessoryException.STATUS_NOT_SUPPORTED);
        PBAccessory accessory = new PBAccessory(app, callback);
        shadowOf(Looper.getMainLooper()).idle();

        PBAccessoryException e = assertThrows(PBAccessoryException.class, accessory::listConnectedDevices);
        assertEquals(PBAccessoryException.STATUS_NOT_SUPPORTED, e.getAccessoryError());
    }

    @Test
    public void bindFailsWhenNoServiceDeclaresTheAction() {
        PBAccessory accessory = new PBAccessory(app, callback);
        shadowOf(Looper.getMainLooper()).idle();

        // No service declares the action, so the callback gets initializationFailed and never
        // initialized.
        assertEquals(Arrays.asList("initializationFailed"), callback.events);
        assertEquals(4, assertThrows(PBAccessoryException.class, accessory::listConnectedDevices).getAccessoryError());
    }
}
