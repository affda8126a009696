package com.telmerex.licensing;

/**
 * Base of all licensing errors. It is unchecked, so that callers of the validator need not
 * declare it.
 */
public class LicenseException extends RuntimeException
{
    /**
     * @param message what went wrong
     */
    public LicenseException(String message)
    {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause the error behind it
     */
    public LicenseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
