package com.sdl.delivery.licensing.events;

import java.time.Duration;
import java.time.Instant;

/**
 * Carries the license's expiry on each tick of a {@link LicenseTimeTracker}.
 */
public class LicenseTimeEvent
{
    private final Instant licenseExpiration;

    /**
     * @param licenseExpiration when the license expires
     */
    public LicenseTimeEvent(Instant licenseExpiration)
    {
        this.licenseExpiration = licenseExpiration;
    }

    /**
     * @return when the license expires
     */
    public Instant getLicenseExpiration()
    {
        return licenseExpiration;
    }

    /**
     * @return a readable line of when the license expires and how long remains
     */
    public String getLicenseExpireString()
    {
        Duration remaining = Duration.between(Instant.now(), licenseExpiration);
        if (remaining.isNegative())
        {
            return "License expired on " + licenseExpiration;
        }
        return "License expires on " + licenseExpiration + ", in " + remaining.toDays() + " days and "
                + remaining.toHoursPart() + " hours";
    }
}
