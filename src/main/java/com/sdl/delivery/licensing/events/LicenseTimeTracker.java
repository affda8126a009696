package com.sdl.delivery.licensing.events;

import java.time.Instant;

/**
 * Sends its listeners the license's expiry every interval.
 */
public class LicenseTimeTracker extends LicenseTracker
{
    private final Instant licenseExpiration;

    private LicenseTimeTracker(Instant licenseExpiration, LicenseEventHandler handler)
    {
        super(handler);
        this.licenseExpiration = licenseExpiration;
    }

    /**
     * Starts tracking the expiry; the first event is sent one interval from now.
     *
     * @param licenseExpiration when the license expires
     * @param handler the listener
     * @param intervalMillis the time between two events
     * @return the running tracker
     */
    public static LicenseTimeTracker createInstance(Instant licenseExpiration, LicenseEventHandler handler, long intervalMillis)
    {
        LicenseTimeTracker tracker = new LicenseTimeTracker(licenseExpiration, handler);
        tracker.start(intervalMillis);
        return tracker;
    }

    @Override
    protected void check()
    {
        LicenseTimeEvent event = new LicenseTimeEvent(licenseExpiration);
        for (LicenseEventHandler listener : getListeners())
        {
            listener.recheckLicenseTime(event);
        }
    }
}
