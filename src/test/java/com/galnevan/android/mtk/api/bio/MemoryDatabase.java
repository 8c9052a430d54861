/*
 * Implements PBBiometryDatabase over an insertion-ordered map from finger to template, for the
 * tests to hand to PBBiometry as the caller's storage. Every method first checks failWith and,
 * when it is set, throws that code before touching the map, so a failing database never changes.
 */
package com.galnevan.android.mtk.api.bio;

import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A caller's own in-memory template database; failWith makes every call throw that code. */
class MemoryDatabase implements PBBiometryDatabase {
    /**
     * Keyed by finger in insertion order, so getEnrolledFingers lists fingers in the order they
     * were first stored.
     */
    final Map<PBBiometryFinger, PBBiometryTemplate> templates = new LinkedHashMap<>();
    /**
     * Zero means no failure; any other value is the error code every method throws.
     */
    int failWith = 0;

    /**
     * Called first in every method, so an injected failure happens before any read or write.
     */
    private void maybeFail() throws PBBiometryException {
        if (failWith != 0) {
            throw new PBBiometryException(failWith);
        }
    }

    /**
     * Replaces any template already stored for the finger, and reports true in every case.
     */
    public boolean insertTemplate(PBBiometryTemplate template, PBBiometryFinger finger) throws PBBiometryException {
        maybeFail();
        templates.put(finger, template);
        return true;
    }

    public PBBiometryTemplate getTemplate(PBBiometryFinger finger) throws PBBiometryException {
        maybeFail();
        return templates.get(finger);
    }

    public boolean deleteTemplate(PBBiometryFinger finger) throws PBBiometryException {
        maybeFail();
        // Reports false when the finger had no template.
        return templates.remove(finger) != null;
    }

    public boolean isTemplateEnrolled(PBBiometryFinger finger) throws PBBiometryException {
        maybeFail();
        return templates.containsKey(finger);
    }

    public List<PBBiometryFinger> getEnrolledFingers() throws PBBiometryException {
        maybeFail();
        // Returns a new list, so callers may change it without affecting the map.
        return new ArrayList<>(templates.keySet());
    }
}
