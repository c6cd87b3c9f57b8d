package com.brabera.barcodeService.service.impl;

import com.brabera.barcodeService.service.BraberaErrorCode;

/**
 * Checked exception carrying a BraberaErrorCode; the message is always the class's simple name, so
 * callers read the code, not the text.
 */
public class BraberaException extends Exception
{
    private static final String LOG_TAG = BraberaException.class.getSimpleName();
    private final BraberaErrorCode errorCode;

    public BraberaException(final BraberaErrorCode errorCode)
    {
        super(LOG_TAG);
        this.errorCode = errorCode;
    }

    public final BraberaErrorCode getErrorCode()
    {
        return this.errorCode;
    }
}
