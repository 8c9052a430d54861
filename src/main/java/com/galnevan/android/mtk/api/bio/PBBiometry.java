package com.galnevan.android.mtk.api.bio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.galnevan.android.mtk.PBLog;
import com.galnevan.android.mtk.PBResources;
import com.galnevan.android.mtk.PBServiceBinder;
import com.galnevan.android.mtk.api.PBInitializedCallback;
import com.galnevan.android.mtk.biometrics.BiometryConstants;
import com.galnevan.android.mtk.biometrics.BiometryErrorCode;
import com.galnevan.android.mtk.biometrics.IPBBiometry;
import com.galnevan.android.mtk.biometrics.IPBBiometryDatabase;
import com.galnevan.android.mtk.biometrics.IPBBiometryGUI;
import com.galnevan.android.mtk.biometrics.IPBClientAlive;
import com.galnevan.android.mtk.biometrics.PBBiometryEnrollConfig;
import com.galnevan.android.mtk.biometrics.PBBiometryFinger;
import com.galnevan.android.mtk.biometrics.PBBiometryTrust;
import com.galnevan.android.mtk.biometrics.PBBiometryTrustInternal;
import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig;

import java.util.List;

/**
 * Main entry point for accessing biometric functionality.<br>
 * 
 * When a PBBiometry object is no longer used, the following method should be called to release resources. {@link #close()}.
 * 
 */
public class PBBiometry implements BiometryConstants
{
    private PBInitializedCallback callback;
    private Context context;
    private boolean isBound = false;
    /** Set once the service has connected. The binding is then held, through any disconnect, until close(). */
    private boolean hasConnected = false;
    /**
     * Null until onServiceConnected and again after a disconnect. Every method reaches it only
     * after checkInitializedOrThrowException, through service().
     */
    private IPBBiometry pbBiometry = null;

    /**
     * One empty stub is passed with every blocking call, so the service receives the same binder
     * object for this client each time.
     */
    private IPBClientAlive clientAliveCallback = new IPBClientAlive.Stub() {};

    /**
     * Asynchronously binds to the biometry service.<br>
     * The PBInitializedCallback.initialized() method on the callback object provided in the constructor will be called
     * when the connection is established, and PBBiometry objects can be used.<br>
     * The PBInitializedCallback.initializationFailed() method will be called if binding to the service fails.<br>
     * The PBInitializedCallback.uninitialized() method will be called if connection with service is broken.
     * 
     * @param context
     *            Application context, current {@link android.content.Context}
     * @param callback
     *            Object implementing the {@link PBInitializedCallback} interface that will provide asynchronous callbacks for
     *            initialized and uninitialized.
     */
    public PBBiometry(Context context, PBInitializedCallback callback)
    {
        this.callback = callback;
        // Make sure we get application context, so that we don't make the object live longer then necessary
        this.context = context.getApplicationContext();
        // The callback must not be null here. The connection handlers check for null, but this
        // line does not.
        PBResources.setResources(this.context.getResources());
        if (!PBServiceBinder.bindService(this.context, "com.galnevan.android.intent.BiometryService", connection))
        {
            // service binding asynch call not ok
            callback.initializationFailed();
        }
    }

    /**
     * Releases resources used internally by this object. This method must be called when this object is not used any longer.
     * 
     * @throws PBBiometryException
     *             if not previously initialized in a successful way
     */
    public void close() throws PBBiometryException
    {
        // Throws code 4 before the service has connected and after a prior close, so unbindService
        // is never called twice for one binding. After a service disconnect the binding is still
        // held, so it is released here.
        if (!hasConnected || context == null)
        {
            throw new PBBiometryException(STATUS_NOT_INITIALIZED);
        }
        IPBBiometry biometry = pbBiometry;
        boolean wasInitialized = isInitialized();

        //try and cancel the outstanding operation
        try
        {
            // Cancelling first releases a blocking call on another thread before the binding goes
            // away. The error code is ignored and a RemoteException is only logged, so close
            // always goes on to unbind. After a disconnect there is nothing to cancel.
            BiometryErrorCode error = new BiometryErrorCode();
            if (biometry != null)
                biometry.cancel(error);
        }
        catch (RemoteException e)
        {
            PBLog.logW(PBLog.TAG_API,"Remote exception when calling cancel at close",e);
        }

        // Android does not deliver onServiceDisconnected for an explicit unbind, hence the direct
        // uninitialized() call below, unless a disconnect has already made it.
        context.unbindService(connection);
        context = null;
        setInitialized(false);

        if (wasInitialized)
            callback.uninitialized();
    }

    /**
     * Check if this object has initialized successfully and is ready to be used.
     * 
     * @return true if initialized successfully false if not
     */
    public synchronized boolean isInitialized()
    {
        return isBound;
    }
    
    /**
     * Synchronized because the binder callbacks run on the main thread while API calls may come
     * from other threads.
     */
    private synchronized void setInitialized(boolean b)
    {
        isBound = b;
    }

    /**
     * Enrolls a finger for later verification. <br>
     * This is a blocking call.
     * 
     * To enroll a finger means to do a required amount of scans, process the sample to create a biometric template. The biometric template is then
     * passed into the {@link PBBiometryDatabase#insertTemplate(PBBiometryTemplate, PBBiometryFinger)} method of the provided
     * {@link PBBiometryDatabase} passed in.
     * 
     * The enrollment is instructed by using this method and optionally the provided {@link PBBiometryGUI} which will get graphical callbacks during
     * the enrolment, i.e. to show a view.
     * 
     * To interrupt a started enrollment call the {@link #cancel()} method from another thread, on the same instance of PBBiometry.
     * 
     * @param finger
     *            The finger to enroll. <b>Must not be null</b>.
     * 
     * @param database
     *            An instance of a {@link PBBiometryDatabase} that the library will feed with the template created during enrollment and associated
     *            with the {@link PBBiometryFinger} provided. <b>Must not be null</b>.
     * 
     * @param view
     *            An optional instance of a PBBiometryGUI that gets callbacks during enrolment, i.e. to display a live view.
     * 
     * @param nbrOfRequiredSamples
     *            The required number of samples to perform in order to get a successful enrolment.
     * 
     * @param enrollConfig
     *            Additional configuration specifying things like quality threshold etc. <b>Must not be null</b>.
     * 
     * @param guiConfig
     *            A parameter object that can be sent to the GUI provided that matches the ui, use {@link Bundle#EMPTY} if no PBBiometryGUI or does not
     *            need config.
     * @throws PBBiometryException
     *             with the error code reported by the service, or if not initialized, a parameter is null or the service connection fails
     */

    public void enrollFinger(PBBiometryFinger finger, PBBiometryDatabase database, PBBiometryGUI view, int nbrOfRequiredSamples,
            PBBiometryEnrollConfig enrollConfig, Bundle guiConfig) throws PBBiometryException
    {
        // Initialization is checked first (code 4), then the required parameters (code 1).
        // guiConfig is not checked and is passed to the service as given.
        checkInitializedOrThrowException();
        checkNotNullParam(finger);
        checkNotNullParam(database);
        checkNotNullParam(enrollConfig);
        try
        {
            BiometryErrorCode error = new BiometryErrorCode();

            IPBBiometryDatabase databaseWrapper = null;
            // database was already checked, so a wrapper is always made. Each call gets a new
            // wrapper.
            if (database != null)
                databaseWrapper = new PBBiometryDatabaseWrapper(database);

            // The view is optional. A null view sends a null GUI to the service.
            IPBBiometryGUI gui = null;
            if (view != null)
                gui = new PBBiometryGUIWrapper(view);

            // Blocks until the service returns. cancel() from another thread on this instance ends
            // it early.
            service().enrollFinger(clientAliveCallback, finger, databaseWrapper, gui, nbrOfRequiredSamples, enrollConfig, guiConfig, error);
            if (error.getErrorCode() != 0)
            {
                throw new PBBiometryException(error.getErrorCode());
            }
        }
        catch (RemoteException e)
        {
            PBLog.logE(PBLog.TAG_API,"Remote exception when calling enrollFinger",e);
            // Any RemoteException is reported as code 16.
            throw new PBBiometryException(STATUS_COMMUNICATION_ERROR);
        }
    }

    /**
     * Verifies scanned fingerprints against enrolled templates. <br>
     * This is a blocking call.
     * 
     * The verification is instructed by using this method, the provided {@link PBBiometryGUI} which will get graphical callbacks during the
     * verification, i.e. to show a view, and the instance of the provided {@link PBBiometryDatabase} from which the library will retrieve templates
     * for matching.
     * 
     * To interrupt a started verification call the {@link #cancel()} method from another thread, on the same instance of PBBiometry.
     *
     *
     * <br><br><b>Important:</b> Make sure that the fingers, that are likely to be scanned and compared to the given {@link PBBiometryDatabase},
     * are actually enrolled into the database. This can be done prior to calling the method by calling
     * {@link PBBiometryDatabase#getEnrolledFingers()} or {@link PBBiometryDatabase#isTemplateEnrolled(PBBiometryFinger)}.
     *
     * 
     * @param fingers
     *            List of PBBiometryFinger to be verified against <b>Must not be null or empty</b>, if list is empty a PBBiometryException will be thrown.
     * 
     * @param database
     *            The PBBiometryDatabase instance associated with the verification. <b>Must not be null</b>.
     * 
     * @param view
     *            An optional instance of a PBBiometryGUI that gets callbacks during verification, i.e. to display a live view.
     * 
     * @param verifier
     *            An optional specific/custom verifier, i.e. a 3:rd party verification algorithm.
     * 
     * @param verifyConfig
     *            Additional configuration for the verification. <b>Must not be null</b>.
     * 
     * @param guiConfig
     *            A parameter object that can be sent to the GUI provided that matches the UI, <b>use {@link Bundle#EMPTY} if no PBBiometryGUI or does
     *            not need config</b>.
     * 
     * @return Returns the PBBiometryFinger that was verified
     * 
     * @throws PBBiometryException
     *             with the error code reported by the service, or if not initialized, a parameter is invalid or the service connection fails
     */
    public PBBiometryFinger verifyFingers(List<PBBiometryFinger> fingers, PBBiometryDatabase database, PBBiometryGUI view, PBBiometryVerifier verifier,
            PBBiometryVerifyConfig verifyConfig, Bundle guiConfig) throws PBBiometryException
    {
        checkInitializedOrThrowException();
        checkNotNullParam(fingers);
        checkNotNullParam(database);
        checkNotNullParam(verifyConfig);

        // An empty list is rejected with code 1, the same code as a null parameter.
        if (fingers.isEmpty())
        {
            throw new PBBiometryException(STATUS_INVALID_PARAMETER);
        }

        try
        {
            BiometryErrorCode error = new BiometryErrorCode();

            IPBBiometryDatabase databaseWrapper = null;
            if (database != null)
                databaseWrapper = new PBBiometryDatabaseWrapper(database);

            IPBBiometryGUI gui = null;
            if (view != null)
                gui = new PBBiometryGUIWrapper(view);

            // The verifier is optional. Null is passed through when none is given.
            PBBiometryVerifierWrapper verifierWrapper = null;
            if (verifier != null)
                verifierWrapper = new PBBiometryVerifierWrapper(verifier);

            PBBiometryFinger ret = service().verifyFingers(clientAliveCallback, fingers, databaseWrapper, gui, verifierWrapper, verifyConfig, guiConfig,
                    error);

            if (error.getErrorCode() != 0)
            {
                throw new PBBiometryException(error.getErrorCode());
            }
            else
            {
                return ret;
            }
        }
        catch (RemoteException e)
        {
            PBLog.logE(PBLog.TAG_API,"Remote exception when calling verifyFingers",e);
            throw new PBBiometryException(STATUS_COMMUNICATION_ERROR);
        }
    }

    /**
     * Enrolls a trust on the owner level, holding the given name and data, with the given false accept rate.
     */
    public void enrollOwnerTrust(int findidx, String trustname, byte trustdata[], PBBiometryVerifyConfig.PBFalseAcceptRate far) throws PBBiometryException
    {
        // Only trustname and far are checked. trustdata may be null, and findidx goes to the
        // service without a range check. far is sent as its toString() text, so that string form
        // is what the service sees.
        checkInitializedOrThrowException();
        checkNotNullParam(trustname);
        checkNotNullParam(far);
        try
        {
            BiometryErrorCode error = new BiometryErrorCode();
            service().enrollOwnerTrust(findidx, trustname, trustdata, far.toString(), error);

            if (error.getErrorCode() != 0)
            {
                throw new PBBiometryException(error.getErrorCode());
            }
        }
        catch (RemoteException e)
        {
            PBLog.logE(PBLog.TAG_API,"Remote exception when calling enrollOwnerTrust",e);
            throw new PBBiometryException(STATUS_COMMUNICATION_ERROR);
        }
    }
    
    
    /**
     * fid goes to the service without a range check.
     */
    public void removeOwnerTrust(int fid) throws PBBiometryException
    {
        checkInitializedOrThrowException();
        try
        {
            BiometryErrorCode error = new BiometryErrorCode();
            service().removeOwnerTrust(fid,error);

            if (error.getErrorCode() != 0)
            {
                throw new PBBiometryException(error.getErrorCode());
            }
        }
        catch (RemoteException e)
        {
            PBLog.logE(PBLog.TAG_API,"Remote exception when calling removeOwnerTrust",e);
            throw new PBBiometryException(STATUS_COMMUNICATION_ERROR);
        }
    }
    
    
    public List<PBBiometryTrust> getEnrolledTrusts() throws PBBiometryException
    {
        checkInitializedOrThrowException();
        try
        {
            BiometryErrorCode error = new BiometryErrorCode();
            List<PBBiometryTrustInternal> ret = service().getEnrolledTrusts(error);
        
            if (error.getErrorCode() != 0)
            {
                throw new PBBiometryException(error.getErrorCode());
            }
            else
            {
                // The internal trust list is handed out as the public trust type.
                // The cast is unchecked and no elements are converted. A wrong element type would
                // only fail when a caller reads that element.
                return (List<PBBiometryTrust>) ((List<?>) ret);
            }
        }
        catch (RemoteException e)
        {
            PBLog.logE(PBLog.TAG_API,"Remote exception when calling getEnrolledTrusts",e);
            throw new PBBiometryException(STATUS_COMMUNICATION_ERROR);
        }
    }
    
    /**
     * Only cfg is required. The view and guiConfig are optional and passed through.
     */
    public List<PBBiometryTrust> verifyOwner(PBBiometryGUI view, PBBiometryVerifyConfig cfg , Bundle guiConfig) throws PBBiometryException
    {
        checkInitializedOrThrowException();
        checkNotNullParam(cfg);
        try
        {
            BiometryErrorCode error = new BiometryErrorCode();

            IPBBiometryGUI gui = null;
            if (view != null)
                gui = new PBBiometryGUIWrapper(view);

            List<PBBiometryTrustInternal> ret = service().verifyOwner(clientAliveCallback,gui, cfg, guiConfig, error);

            if (error.getErrorCode() != 0)
            {
                throw new PBBiometryException(error.getErrorCode());
            }
            else
            {
                return (List<PBBiometryTrust>) ((List<?>) ret);
            }
        }
        catch (RemoteException e)
        {
            PBLog.logE(PBLog.TAG_API,"Remote exception when calling verifyOwner",e);
            throw new PBBiometryException(STATUS_COMMUNICATION_ERROR);
        }
    }


    /**
     * Same flow as verifyOwner except for the service method called. Keep the two in step.
     */
    public List<PBBiometryTrust> verifyOwnerForApprove(PBBiometryGUI view, PBBiometryVerifyConfig cfg , Bundle guiConfig) throws PBBiometryException
    {
        checkInitializedOrThrowException();
        checkNotNullParam(cfg);
        try
        {
            BiometryErrorCode error = new BiometryErrorCode();

            IPBBiometryGUI gui = null;
            if (view != null)
                gui = new PBBiometryGUIWrapper(view);

            List<PBBiometryTrustInternal> ret = service().verifyOwnerForApprove(clientAliveCallback,gui, cfg, guiConfig, error);

            if (error.getErrorCode() != 0)
            {
                throw new PBBiometryException(error.getErrorCode());
            }
            else
            {
                return (List<PBBiometryTrust>) ((List<?>) ret);
            }
        }
        catch (RemoteException e)
        {
            PBLog.logE(PBLog.TAG_API,"Remote exception when calling verifyOwnerForApprove",e);
            throw new PBBiometryException(STATUS_COMMUNICATION_ERROR);
        }
    }


    /**
     * Captures repeated images of fingerprint until {@link #cancel()} is called. This is good for giving feedback to a user about the best position
     * for capturing good fingerprint images.<br>
     * 
     * @param view
     *            An optional instance of a PBBiometryGUI that gets callbacks while capturing, i.e. to display a live view.
     * @param guiConfig
     *            A parameter object that can be sent to the GUI provided that matches the ui, use {@link Bundle#EMPTY} if no PBBiometryGUI or does not
     *            need config.
     * @throws PBBiometryException
     *             with the error code reported by the service, or if not initialized or the service connection fails
     */
    public void captureImages(PBBiometryGUI view, Bundle guiConfig) throws PBBiometryException
    {
        // Blocks, capturing repeatedly until cancel() is called from another thread.
        checkInitializedOrThrowException();
        try
        {
            BiometryErrorCode error = new BiometryErrorCode();

            IPBBiometryGUI gui = null;
            if (view != null)
                gui = new PBBiometryGUIWrapper(view);

            service().captureImages(clientAliveCallback,gui, guiConfig, error);

            if (error.getErrorCode() != 0)
            {
                throw new PBBiometryException(error.getErrorCode());
            }
        }
        catch (RemoteException e)
        {
            PBLog.logE(PBLog.TAG_API,"Remote exception when calling captureImages",e);
            throw new PBBiometryException(STATUS_COMMUNICATION_ERROR);
        }
    }
    
    /**
     * Same as the other capture images method but with minimum quality and area values passed on to the service
     * @param view
     * @param minQuality The minimum acceptable quality
     * @param fakeArea
     * @param guiConfig
     * @throws PBBiometryException
     */
    public void captureImages(PBBiometryGUI view, int minQuality, int fakeArea, Bundle guiConfig) throws PBBiometryException
    {
        checkInitializedOrThrowException();
        try
        {
            BiometryErrorCode error = new BiometryErrorCode();

            IPBBiometryGUI gui = null;
            if (view != null)
                gui = new PBBiometryGUIWrapper(view);

            // minQuality and fakeArea go to the service unchecked.
            service().captureImagesWithMinValues(clientAliveCallback,gui, minQuality, fakeArea, guiConfig, error);

            if (error.getErrorCode() != 0)
            {
                throw new PBBiometryException(error.getErrorCode());
            }
        }
        catch (RemoteException e)
        {
            PBLog.logE(PBLog.TAG_API,"Remote exception when calling captureImages",e);
            throw new PBBiometryException(STATUS_COMMUNICATION_ERROR);
        }
    }

     /* Starts the activity for managing the fingerprints enrolled on the owner level.
     * @param ctx Android application context
     * */
    public static void manageDeviceOwnerFingers(Context ctx)
    {
        // Static and needs no binding, so it can be called before initialization.
        Intent i = new Intent("com.galnevan.android.intent.Enroll");
        // NEW_TASK is needed when ctx is not an activity, and CLEAR_TASK takes effect only
        // together with NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(i);
    }
 
    /**
     * Cancel a running operation.
     * This method will delegate a cancel call to the PBBiometry service.
     * @throws PBBiometryException with the error code reported by the service, or if not initialized or the service connection fails
     */  
    public void cancel() throws PBBiometryException
    {
        checkInitializedOrThrowException();
        try
        {
            BiometryErrorCode error = new BiometryErrorCode();
            // Unlike the cancel inside close(), a non-zero code here is thrown to the caller.
            service().cancel(error);
            if(error.getErrorCode() != 0)
            {
                throw new PBBiometryException(error.getErrorCode());
            }
        }
        catch(RemoteException e)
        {
            PBLog.logE(PBLog.TAG_API,"Remote exception when calling cancel",e);
            throw new PBBiometryException(STATUS_COMMUNICATION_ERROR);
        }
    }

    /**
     * Code 4 is used for every call made before binding completes, after a disconnect, or after
     * close.
     */
    private void checkInitializedOrThrowException() throws PBBiometryException
    {
        if(!isInitialized()) 
        {
            throw new PBBiometryException(STATUS_NOT_INITIALIZED);
        }
    }
    
    /**
     * Reads the interface once, so a disconnect on the main thread after the initialization check
     * gives code 4 rather than a NullPointerException.
     */
    private IPBBiometry service() throws PBBiometryException
    {
        IPBBiometry biometry = pbBiometry;
        if (biometry == null)
        {
            throw new PBBiometryException(STATUS_NOT_INITIALIZED);
        }
        return biometry;
    }

    /**
     * Code 1 is used for a null required parameter.
     */
    private void checkNotNullParam(Object param) throws PBBiometryException
    {
        if(param == null)
        {
            throw new PBBiometryException(STATUS_INVALID_PARAMETER);
        }
    }
    
    private ServiceConnection connection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The interface is set before the flag, so a caller that sees isInitialized() true
            // finds pbBiometry non-null.
            pbBiometry = IPBBiometry.Stub.asInterface(service);
            hasConnected = true;
            setInitialized(true);
            if(callback!=null)
            {
                callback.initialized();
            }
        }

        public void onServiceDisconnected(ComponentName className)
        {
            // The flag is cleared before the reference is nulled, so new calls fail with code 4.
            setInitialized(false);
            pbBiometry = null;
            if(callback!=null)
            {
                callback.uninitialized();
            }
        }
    };
}
