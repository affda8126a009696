package com.sdl.delivery.licensing.events;

import java.net.URL;

/**
 * Tells that the license file was modified or removed.
 */
public class LicenseFileEvent
{
    /**
     * What happened to the license file.
     */
    public enum Kind
    {
        MODIFIED,
        REMOVED
    }

    private final Kind kind;
    private final URL licenseUrl;

    /**
     * @param kind what happened to the license file
     * @param licenseUrl the license file
     */
    public LicenseFileEvent(Kind kind, URL licenseUrl)
    {
        this.kind = kind;
        this.licenseUrl = licenseUrl;
    }

    /**
     * @return what happened to the license file
     */
    public Kind getKind()
    {
        return kind;
    }

    /**
     * @return the license file
     */
    public URL getLicenseUrl()
    {
        return licenseUrl;
    }
}
