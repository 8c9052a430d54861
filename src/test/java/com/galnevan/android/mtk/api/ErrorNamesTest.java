/*
 * Checks that error display names come from the library's strings once PBAccessory or PBBiometry
 * has been created, and fall back to fixed English text when no resources are held. Each test
 * clears PBResources first, since it is static, so the result rests only on that test's own steps.
 */
package com.galnevan.android.mtk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.galnevan.android.mtk.PBResources;
import com.galnevan.android.mtk.R;
import com.galnevan.android.mtk.api.bio.PBBiometry;
import com.galnevan.android.mtk.api.bio.PBBiometryException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs A2 and B8: error names from strings.xml once the library holds the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class ErrorNamesTest {

    /**
     * Ignores every binding event; only the constructors' effect on PBResources is under test.
     */
    private static final PBInitializedCallback NO_CALLBACK = new PBInitializedCallback() {
        public void initialized() { }
        public void initializationFailed() { }
        public void uninitialized() { }
    };

    @Test
    public void accessoryNamesComeFromStringsOnceAccessoryIsCreated() {
        Application app = RuntimeEnvironment.getApplication();
        PBResources.setResources(null);
        // No host services are registered here, so the resources are set by construction alone,
        // without waiting on a binding.
        new PBAccessory(app, NO_CALLBACK);

        assertTrue(PBResources.isInitialized());
        assertEquals(app.getString(R.string.status_communication_error),
                new PBAccessoryException(PBAccessoryException.STATUS_COMMUNICATION_ERROR).getErrorDisplayName());
        // 5 is a biometry code only: the manager's names give it the unknown-status name.
        assertEquals(app.getString(R.string.status_unknown), new PBAccessoryException(5).getErrorDisplayName());
    }

    @Test
    public void biometryNamesComeFromStringsOnceBiometryIsCreated() {
        Application app = RuntimeEnvironment.getApplication();
        PBResources.setResources(null);
        new PBBiometry(app, NO_CALLBACK);

        assertTrue(PBResources.isInitialized());
        // The code 5 that the manager names unknown is not found for biometry, so each exception
        // uses its own table.
        assertEquals(app.getString(R.string.status_not_found), new PBBiometryException(5).getErrorDisplayName());
        assertEquals(app.getString(R.string.status_fatal),
                new PBBiometryException(PBBiometryException.STATUS_FATAL).getErrorDisplayName());
        // Codes outside the table, such as 999, get the unknown name.
        assertEquals(app.getString(R.string.status_unknown), new PBBiometryException(999).getErrorDisplayName());
    }

    @Test
    public void namesFallBackToEnglishWithoutResources() {
        PBResources.setResources(null);

        // Without resources the names are fixed text: 4 is Not Initialized and -1 is Unknown.
        assertEquals("Not Initialized", new PBAccessoryException(4).getErrorDisplayName());
        assertEquals("Unknown", new PBAccessoryException(-1).getErrorDisplayName());
        assertEquals("Enrollment Verification Failed", new PBBiometryException(0x0C).getErrorDisplayName());
        assertEquals("Canceled", new PBBiometryException(6).getErrorDisplayName());
        // 0x13 has no name in the biometry table, so it falls back to Unknown.
        assertEquals("Unknown", new PBBiometryException(0x13).getErrorDisplayName());
    }
}
