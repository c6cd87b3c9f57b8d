/*
 * Callbacks carried over Binder, since the interface extends IInterface. They report a beam
 * session's start, per-item progress and completion with timestamps, and errors or failures with
 * an optional BraberaErrorCode.
 */
package com.brabera.barcodeService.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface BarcodeListener extends IInterface {
    void onBeamCompleted(String itemId, long timestamp) throws RemoteException;

    void onBeamError(String message, BraberaErrorCode error) throws RemoteException;

    void onBeamFailed(String message, BraberaErrorCode error) throws RemoteException;

    void onBeamProgress(String itemId, long timestamp) throws RemoteException;

    void onBeamStarted(String sessionId) throws RemoteException;
}
