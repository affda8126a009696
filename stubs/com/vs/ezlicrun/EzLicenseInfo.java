/*
 * Stand-in for the EZ License runtime, which no package registry serves: only what the licensing
 * code calls, written from its callers. It verifies no key: every key is refused, so the license
 * check stays in force.
 */
package com.vs.ezlicrun;

import java.util.Date;

/**
 * Stand-in: the information of a license key. As no key is ever accepted, it is never filled and
 * its getters give the values of an empty object.
 */
public class EzLicenseInfo
{
    private int keyVersion;
    private boolean enforce;
    private String userHostNetName;
    private int licenseTypeCode;
    private long usageValue;
    private Date expirationDate;
    private String options;

    /**
     * Refuses every key: this stand-in verifies no key, whatever the arguments.
     *
     * @param licenseKey the key to check
     * @param arg1 not used by the stand-in
     * @param arg2 not used by the stand-in
     * @param arg3 not used by the stand-in
     * @param arg4 not used by the stand-in
     * @param arg5 not used by the stand-in
     * @param arg6 not used by the stand-in
     * @param arg7 not used by the stand-in
     * @param hostName the host the key is checked for
     * @param arg9 not used by the stand-in
     * @param arg10 not used by the stand-in
     * @param arg11 not used by the stand-in
     * @param lockDirectory the directory for lock files
     * @param arg13 not used by the stand-in
     * @throws EzLicExceptionBase always
     */
    public void checkLicenseKey(String licenseKey, String arg1, String arg2, int arg3, long arg4, long arg5, int arg6, long arg7,
            String hostName, long arg9, String arg10, String arg11, String lockDirectory, boolean arg13) throws EzLicExceptionBase
    {
        throw new EzLicExceptionBase("This stand-in for the EZ License runtime verifies no key; the key was refused");
    }

    /**
     * @return the key's version
     */
    public int getKeyVersion()
    {
        return keyVersion;
    }

    /**
     * @return whether the key is locked to a host
     */
    public boolean getEnforce()
    {
        return enforce;
    }

    /**
     * @return the host the key is locked to
     */
    public String getUserHostNetName()
    {
        return userHostNetName;
    }

    /**
     * @return the key's license type
     */
    public int getLicenseTypeCode()
    {
        return licenseTypeCode;
    }

    /**
     * @return the key's usage value
     */
    public long getUsageValue()
    {
        return usageValue;
    }

    /**
     * @return the key's expiry date, or null
     */
    public Date getExpirationDate()
    {
        return expirationDate;
    }

    /**
     * @return the key's options, or null
     */
    public String getOptions()
    {
        return options;
    }
}
