package com.brabera.barcodeService.service;

import android.os.IInterface;

/**
 * Service interface; BarcodeServiceStub maps its calls to transaction codes 1 to 7.
 */
public interface BarcodeService extends IInterface {
    void stopBeaming(String sessionId);

    /**
     * The boolean is sent as an int and read back as reportLocation by the stub.
     */
    void registerListener(String userId, boolean reportLocation, BarcodeListener listener);

    void sendBarcode(String sessionId, byte[] barcode, Campaign campaign, long duration);

    boolean isBeaming();

    void cancelSession(String sessionId);

    BraberaErrorCode getErrorCode(String sessionId);

    String getErrorMessage(String sessionId);
}
