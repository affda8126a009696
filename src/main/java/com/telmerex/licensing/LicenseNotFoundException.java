package com.telmerex.licensing;

/**
 * Thrown when the license file cannot be found.
 */
public class LicenseNotFoundException extends LicenseException
{
    /**
     * @param message what went wrong
     */
    public LicenseNotFoundException(String message)
    {
        super(message);
    }
}
