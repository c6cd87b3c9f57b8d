package com.brabera.barcodeService.service;

import android.os.IInterface;

/**
 * Service interface; BarcodeServiceStub maps its calls to transaction codes 1 to 7.
 */
public interface BarcodeService extends IInterface {
    void startSession(String sessionId);

    /**
     * The boolean is sent as an int and read back as isGlobal by the stub.
     */
    void registerListener(String appId, boolean listener2, BarcodeListener paramLocalStub);

    void sendBarcode(String sessionId, byte[] barcode, Campaign campaign, long timestamp);

    boolean isInitialized();

    void cancelSession(String sessionId);

    BraberaErrorCode checkCredentials(String appId);

    String getProductKey(String appId);
}
