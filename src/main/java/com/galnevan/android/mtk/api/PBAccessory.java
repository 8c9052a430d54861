package com.galnevan.android.mtk.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.galnevan.android.mtk.PBLog;
import com.galnevan.android.mtk.PBResources;
import com.galnevan.android.mtk.PBServiceBinder;
import com.galnevan.android.mtk.manager.AccessoryConstants;
import com.galnevan.android.mtk.manager.IPBManager;
import com.galnevan.android.mtk.manager.ManagerErrorCode;
import com.galnevan.android.mtk.manager.PBDeviceType;

import java.util.List;

/**
 * Binds to the manager service. Calls work only after callback.initialized() has run; before that
 * they throw code 4.
 */
public class PBAccessory implements AccessoryConstants
{
    private PBInitializedCallback callback;
    private Context 		 context;
    private boolean         isBound = false;
    /** Set once the service has connected. The binding is then held, through any disconnect, until close(). */
    private boolean         hasConnected = false;
    private IPBManager      pbManager = null;

    public PBAccessory(Context context, PBInitializedCallback callback)
    {      
        this.callback = callback;
        // The application context keeps the binding from holding on to an activity.
        this.context = context.getApplicationContext();
        // The callback is used here without a null check, so it must not be null, unlike in the
        // connection handlers.
        PBResources.setResources(this.context.getResources());
        if(!PBServiceBinder.bindService(this.context,"com.galnevan.android.intent.ManagerService",connection))
            callback.initializationFailed(); 
    }
    
    public List<PBDeviceType> listConnectedDevices() throws PBAccessoryException
    {
        checkInitializedOrThrowException();
        try
        {
            ManagerErrorCode error = new ManagerErrorCode();
            // Read once: a disconnect on the main thread since the check above gives code 4.
            IPBManager manager = pbManager;
            if(manager == null)
                throw new PBAccessoryException(STATUS_NOT_INITIALIZED);
            List<PBDeviceType> devices = manager.listConnectedDevices(error);
            // A non-zero code from the service becomes the exception's code. Zero means success.
            if(error.getErrorCode() != 0)
                throw new PBAccessoryException(error.getErrorCode());
            else
                return devices;
        }
        catch(RemoteException e)
        {
            PBLog.logE(PBLog.TAG_API,"Remote exception when calling listConnectedDevices",e);
            // Every RemoteException is reported as code 16, the same code PBBiometry uses.
            throw new PBAccessoryException(STATUS_COMMUNICATION_ERROR);
        }
    }

    public void close() throws PBAccessoryException
    {
        // Code 4 before the service has connected, and for a second close before unbinding again.
        // After the service died the binding is still held, so it is released here.
        if(!hasConnected || context == null)
            throw new PBAccessoryException(STATUS_NOT_INITIALIZED);
        // Android does not deliver onServiceDisconnected for an explicit unbind, so
        // uninitialized() is called directly below, unless a disconnect has already called it.
        boolean wasInitialized = isInitialized();
        context.unbindService(connection);
        context = null;
        setInitialized(false);
        if(wasInitialized)
            callback.uninitialized();
    }

    private void checkInitializedOrThrowException() throws PBAccessoryException
    {
        if(!isInitialized())
        {
            throw new PBAccessoryException(STATUS_NOT_INITIALIZED);
        }
    }

    public synchronized boolean isInitialized() { return isBound; }
    private synchronized void setInitialized(boolean b) { isBound = b; }

    private ServiceConnection connection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The manager is set before the flag, so a caller that sees isInitialized() true also
            // finds it non-null.
            pbManager = IPBManager.Stub.asInterface(service);
            hasConnected = true;
            setInitialized(true);
            if(callback!=null)
            {
                callback.initialized();
            }
        }

        public void onServiceDisconnected(ComponentName className)
        {
            // The flag is cleared first, so new calls fail with code 4 rather than reaching a null
            // manager.
            setInitialized(false);
            pbManager = null;
            if(callback!=null)
            {
                callback.uninitialized();
            }
        }
    };
}
