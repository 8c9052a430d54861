/*
 * Adapts a caller's PBBiometryDatabase to the service-side database interface, so the service can
 * store and read templates during enrollment and verification. Each method forwards to the wrapped
 * database. When that throws PBBiometryException, it copies the code into the error holder and
 * returns false or null instead of throwing.
 */
package com.galnevan.android.mtk.api.bio;

import android.os.RemoteException;

import com.galnevan.android.mtk.PBLog;
import com.galnevan.android.mtk.biometrics.BiometryErrorCode;
import com.galnevan.android.mtk.biometrics.IPBBiometryDatabase;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryTemplate;

import java.util.List;

/**
 * Exposes a provided {@link PBBiometryDatabase} to the service. Exceptions thrown by the database are reported back through the
 * error code parameter instead.
 * 
 * @hide
 */
public class PBBiometryDatabaseWrapper extends IPBBiometryDatabase.Stub
{
    /**
     * PBBiometry wraps only a database it has already checked for null.
     */
    private final PBBiometryDatabase database;

    public PBBiometryDatabaseWrapper(PBBiometryDatabase database)
    {
        this.database = database;
    }

    public final boolean insertTemplate(PBBiometryTemplate template, PBBiometryFinger finger, BiometryErrorCode error) throws RemoteException
    {
        PBLog.logE(PBLog.TAG_LIBRARY, "PBBiometryDatabaseWrapper.insertTemplate called");
        try
        {
            return database.insertTemplate(template, finger);
        }
        catch (PBBiometryException e)
        {
            // Only PBBiometryException is caught. On success the error holder is left as it was,
            // so a failure shows only in its code, since the database may also return false for an
            // insert it skipped.
            error.setErrorCode(e.getBiometryError());
            return false;
        }
    }

    public PBBiometryTemplate getTemplate(PBBiometryFinger finger, BiometryErrorCode error) throws RemoteException
    {
        try
        {
            return database.getTemplate(finger);
        }
        catch (PBBiometryException e)
        {
            error.setErrorCode(e.getBiometryError());
            // Null is ambiguous here, because the database also returns null when no template
            // exists, so only a non-zero error code marks a failure.
            return null;
        }
    }

    public boolean deleteTemplate(PBBiometryFinger finger, BiometryErrorCode error) throws RemoteException
    {
        try
        {
            return database.deleteTemplate(finger);
        }
        catch (PBBiometryException e)
        {
            error.setErrorCode(e.getBiometryError());
            return false;
        }
    }

    public boolean isTemplateEnrolled(PBBiometryFinger finger, BiometryErrorCode error) throws RemoteException
    {
        try
        {
            return database.isTemplateEnrolled(finger);
        }
        catch (PBBiometryException e)
        {
            error.setErrorCode(e.getBiometryError());
            return false;
        }
    }

    public List<PBBiometryFinger> getEnrolledFingers(BiometryErrorCode error) throws RemoteException
    {
        try
        {
            return database.getEnrolledFingers();
        }
        catch (PBBiometryException e)
        {
            error.setErrorCode(e.getBiometryError());
            // As with getTemplate, the database may also return null or an empty list as a normal
            // answer meaning nothing is enrolled.
            return null;
        }
    }
}
