/*
 * Stand-in for the EZ License runtime, which no package registry serves: only what the licensing
 * code calls, written from its callers.
 */
package com.vs.ezlicrun;

/**
 * Stand-in: the key is locked to another host.
 */
public class EzLicExceptionInvalidHostUserNet extends EzLicExceptionBase
{
    /**
     * @param message what went wrong
     */
    public EzLicExceptionInvalidHostUserNet(String message)
    {
        super(message);
    }
}
