/*
 * Checks that PBLog writes a message only at levels the tag is loggable for, except logF, which is
 * written even when only ASSERT is allowed.
 */
package com.galnevan.android.mtk;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PBLogTest {

    @Test
    public void writesOnlyLoggableLevelsButLogFAlways() {
        // At INFO, verbose and debug are dropped while info and the error are kept.
        ShadowLog.setLoggable(PBLog.TAG_API, Log.INFO);
        PBLog.logV(PBLog.TAG_API, "verbose");
        PBLog.logD(PBLog.TAG_API, "debug");
        PBLog.logI(PBLog.TAG_API, "info");
        PBLog.logE(PBLog.TAG_API, "error", new RuntimeException());
        // At ASSERT, warn is dropped but fatal still appears, giving three entries in order: info,
        // the error, then fatal.
        ShadowLog.setLoggable(PBLog.TAG_API, Log.ASSERT);
        PBLog.logW(PBLog.TAG_API, "warn");
        PBLog.logF(PBLog.TAG_API, "fatal");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(PBLog.TAG_API);
        assertEquals(3, logs.size());
        assertEquals("info", logs.get(0).msg);
        // The error entry is checked by level, not by message.
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("fatal", logs.get(2).msg);
    }
}
