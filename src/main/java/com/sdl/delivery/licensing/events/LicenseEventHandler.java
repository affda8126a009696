package com.sdl.delivery.licensing.events;

/**
 * Receives the events of the license trackers.
 */
public interface LicenseEventHandler
{
    /**
     * Called on each tick of a {@link LicenseTimeTracker}.
     *
     * @param licenseTimeEvent the license's expiry
     */
    void recheckLicenseTime(LicenseTimeEvent licenseTimeEvent);

    /**
     * Called by a {@link LicenseFileTracker} when the license file was modified or removed.
     *
     * @param licenseFileEvent what happened to which file
     */
    void recheckLicenseFile(LicenseFileEvent licenseFileEvent);
}
