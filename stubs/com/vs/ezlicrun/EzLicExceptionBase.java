/*
 * Stand-in for the EZ License runtime, which no package registry serves: only what the licensing
 * code calls, written from its callers.
 */
package com.vs.ezlicrun;

/**
 * Stand-in: any error of the license runtime.
 */
public class EzLicExceptionBase extends Exception
{
    /**
     * @param message what went wrong
     */
    public EzLicExceptionBase(String message)
    {
        super(message);
    }
}
