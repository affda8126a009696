/*
 * Stand-in for the EZ License runtime, which no package registry serves: only what the licensing
 * code calls, written from its callers.
 */
package com.vs.ezlicrun;

/**
 * Stand-in: the key is malformed.
 */
public class EzLicExceptionMalformedKey extends EzLicExceptionBase
{
    /**
     * @param message what went wrong
     */
    public EzLicExceptionMalformedKey(String message)
    {
        super(message);
    }
}
