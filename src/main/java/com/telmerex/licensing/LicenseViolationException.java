package com.telmerex.licensing;

/**
 * Thrown when a product or feature is used without a license, or the license does not fit this
 * system.
 */
public class LicenseViolationException extends LicenseException
{
    /**
     * @param message what went wrong
     */
    public LicenseViolationException(String message)
    {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause the error behind it
     */
    public LicenseViolationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
