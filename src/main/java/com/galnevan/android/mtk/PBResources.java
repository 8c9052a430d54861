/*
 * Keeps one process-wide Resources, set by PBAccessory or PBBiometry, from which error names are
 * looked up; all three methods lock the class, so a set and a read never interleave.
 */
package com.galnevan.android.mtk;

import android.content.res.Resources;

/**
 * Holds the app's resources, so that error names come from res/values/strings.xml once
 * PBAccessory or PBBiometry has been created.
 */
public class PBResources
{
    private static Resources resources = null;

    public static synchronized void setResources(Resources res)
    {
        resources = res;
    }

    public static synchronized boolean isInitialized()
    {
        return resources != null;
    }

    /**
     * @return the string with that id, or null when the id is not found
     */
    public static synchronized String getString(int id)
    {
        try
        {
            // Callers check isInitialized first: with no resources set, this call throws
            // NullPointerException, which the catch below does not handle.
            return resources.getString(id);
        }
        catch (Resources.NotFoundException e)
        {
            return null;
        }
    }
}
