/*
 * Records each binding event as its method name, in call order, so tests can compare the list
 * against an expected sequence.
 */
package com.galnevan.android.mtk.api;

import java.util.ArrayList;
import java.util.List;

/** Records what the library tells a caller about its binding. */
public class RecordingCallback implements PBInitializedCallback {
    /**
     * Public and never cleared; a fresh instance per test keeps sequences apart.
     */
    public final List<String> events = new ArrayList<>();

    public void initialized() {
        events.add("initialized");
    }

    public void initializationFailed() {
        events.add("initializationFailed");
    }

    public void uninitialized() {
        events.add("uninitialized");
    }
}
