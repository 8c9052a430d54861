/*
 * Routes messages to android.util.Log under a tag the caller chooses. Each level method first asks
 * Log.isLoggable whether that tag is enabled at that level, and writes only if it is. The
 * overloads that take a Throwable pass it on, so its stack trace is logged too. The logF pair
 * skips the check and always goes to Log.wtf.
 */
package com.galnevan.android.mtk;

import android.util.Log;

public class PBLog 
{
    private static final String TAG = "MTKA";
    
    /**
     * These public tags are what callers pass as logTag. Each stays within the 23-character limit
     * that older Android releases enforce in Log.isLoggable.
     */
    public static final String TAG_API 			= "MTKA API";
    public static final String TAG_LIBRARY 		= "MTKA Library";
    public static final String TAG_MANAGER 		= "MTKA Manager";
    public static final String TAG_JAVA_BMF     = "MTKA JBMF";
    public static final String TAG_DEV 			= "MTKA DEV REMOVE";

    
    /**
     * By default isLoggable lets only INFO and above through, so verbose and debug output appears
     * only after the tag's level is lowered through a system property.
     */
    public static void logV(String logTag, String msg)
    {
        if(Log.isLoggable(logTag, Log.VERBOSE))
        {
            Log.v(logTag,msg);
        }
    }
    
    public static void logV(String logTag,String msg,Throwable tr)
    {
        if(Log.isLoggable(logTag, Log.VERBOSE))
        {
            Log.v(logTag,msg,tr);
        }
    }
    
    public static void logD(String logTag,String msg)
    {
        if(Log.isLoggable(logTag, Log.DEBUG))
        {
            Log.d(logTag,msg);
        }
    }
    
    public static void logD(String logTag,String msg,Throwable tr)
    {
        if(Log.isLoggable(logTag, Log.DEBUG))
        {
            Log.d(logTag,msg,tr);
        }
    }

    public static void logI(String logTag,String msg)
    {
        if(Log.isLoggable(logTag, Log.INFO))
        {
            Log.i(logTag,msg);
        }
    }
    
    public static void logI(String logTag,String msg,Throwable tr)
    {
        if(Log.isLoggable(logTag, Log.INFO))
        {
            Log.i(logTag,msg,tr);
        }
    }
    
    public static void logW(String logTag,String msg)
    {
        if(Log.isLoggable(logTag, Log.WARN))
        {
            Log.w(logTag,msg);
        }
    }
    
    public static void logW(String logTag,String msg,Throwable tr)
    {
        if(Log.isLoggable(logTag, Log.WARN))
        {
            Log.w(logTag,msg,tr);
        }
    }
    
    public static void logE(String logTag,String msg)
    {
        if(Log.isLoggable(logTag, Log.ERROR))
        {
            Log.e(logTag,msg);
        }
    }
    
    public static void logE(String logTag,String msg,Throwable tr)
    {
        if(Log.isLoggable(logTag, Log.ERROR))
        {
            Log.e(logTag,msg,tr);
        }
    }

    /**
     * There is no level check here, so the failure report is always made, and system settings may
     * treat it as fatal.
     */
    public static void logF(String logTag,String msg)
    {
        Log.wtf(logTag,msg);
    }
    
    public static void logF(String logTag,String msg,Throwable tr)
    {
        Log.wtf(logTag,msg,tr);
    }
}
