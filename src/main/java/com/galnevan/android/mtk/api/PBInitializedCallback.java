/*
 * Declares the three binding events a service wrapper reports; AccessoryTest shows initialized
 * arrives after the main looper runs and uninitialized on close.
 */
package com.galnevan.android.mtk.api;

/**
 * Tells the caller how binding to a service went: {@link #initialized()} once it can be used,
 * {@link #initializationFailed()} when the bind fails, {@link #uninitialized()} once the connection
 * is closed or lost.
 */
public interface PBInitializedCallback
{
    void initialized();

    void initializationFailed();

    void uninitialized();
}
