/*
 * Tests the limitation rules through SystemValidator on a fixed system with host "build-host" and
 * 4 CPUs, and the boolean reading of a feature value. Each check builds a product that holds one
 * CompareLimitation under the given name, so it is only checked when the name is one of the three
 * that SystemValidator looks up.
 */
package com.telmerex.licensing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Map;

import org.junit.Test;

public class LicenseRulesTest
{
    private static final String PRODUCT = "product";
    private static final SystemInfo SYSTEM = new SystemInfo("build-host", 4);
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The compare type is 4 for equal, 8 for not above and 1 for before, as CompareLimitation
     * defines them.
     */
    private static void validate(String name, Object limit, int compareType)
    {
        Product product = new Product(PRODUCT, "5.3", "KEY", Map.of(), Map.of(name, new CompareLimitation(name, name, limit, compareType)));
        new SystemValidator(Map.of(PRODUCT, product), SYSTEM, PRODUCT).validateProducts();
    }

    private static void assertViolated(String name, Object limit, int compareType)
    {
        LicenseViolationException e = assertThrows(LicenseViolationException.class, () -> validate(name, limit, compareType));
        // The violation message carries the limitation name, which shows which of the three checks
        // failed.
        assertTrue(e.getMessage(), e.getMessage().contains(name));
    }

    @Test
    public void hostNameMustMatchIgnoringCaseOrBeAnyHost()
    {
        // "BUILD-HOST" matches "build-host" ignoring case, and "*" takes any host.
        validate("ALLOWED HOSTNAME", "BUILD-HOST", 4);
        validate("ALLOWED HOSTNAME", "*", 4);
        assertViolated("ALLOWED HOSTNAME", "OTHER-HOST", 4);
    }

    @Test
    public void cpuCountMustNotExceedTheLimit()
    {
        // The limit must be a Long because the CPU count is passed as a Long, and compareTo fails
        // on another number type; 4 is not above 4, but 4 is above 3.
        validate("MAX CPU COUNT", 4L, 8);
        assertViolated("MAX CPU COUNT", 3L, 8);
    }

    @Test
    public void licenseMustNotHaveExpired()
    {
        // Now lies before tomorrow, so the limit is met, but not before yesterday, so that one is
        // violated.
        validate("EXPIRY DATE", new Date(System.currentTimeMillis() + DAY), 1);
        assertViolated("EXPIRY DATE", new Date(System.currentTimeMillis() - DAY), 1);
    }

    @Test
    public void unlicensedProductHasNothingToCheck()
    {
        new SystemValidator(Map.of(), SYSTEM, PRODUCT).validateProducts();
    }

    @Test
    public void featureValueIsReadAsBoolean()
    {
        assertTrue(new Feature("f", "TRUE", Map.of()).getBooleanValue(false));
        assertFalse(new Feature("f", "False", Map.of()).getBooleanValue(true));
        // "10" is neither "true" nor "false", so the default, true, comes back.
        assertTrue(new Feature("f", "10", Map.of()).getBooleanValue(true));
    }
}
