/*
 * Tests EZLicenseValidator against a license file that does not exist and against a file whose one
 * key is refused. The shared validator is built in limited mode with the missing file, which
 * construction accepts, and with a callback that counts shutdowns. Tests read that count to tell
 * whether the validator shut down instead of running a callback or throwing.
 */
package com.telmerex.licensing.ezlicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sdl.delivery.licensing.events.LicenseFileEvent;
import com.telmerex.licensing.InvalidLicenseException;
import com.telmerex.licensing.LicenseViolationException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EZLicenseValidatorTest
{
    private static final String PRODUCT = "tcm:5-16-1024";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Counts calls of the shutdown callback; JUnit creates the test class anew for each test, so
     * each test starts at zero.
     */
    private final AtomicInteger shutdowns = new AtomicInteger();
    private URL missing;
    private URL keys;
    private EZLicenseValidator limited;

    @Before
    public void setUp() throws IOException
    {
        missing = new File(folder.getRoot(), "missing.xml").toURI().toURL();
        File keyFile = folder.newFile("license.xml");
        // The key names the product under test, but the reader refuses such keys, so this file
        // serves where a refused license is needed.
        Files.writeString(keyFile.toPath(), "<keys><key product=\"" + PRODUCT + "\">KEY-1</key></keys>");
        keys = keyFile.toURI().toURL();
        limited = new EZLicenseValidator(PRODUCT, missing, true, shutdowns::incrementAndGet);
    }

    @Test
    public void productIsNotLicensedInLimitedMode()
    {
        assertFalse(limited.isEnabled(PRODUCT, true));
        // Without limited mode the same lookup throws instead of giving false.
        assertThrows(LicenseViolationException.class, () -> limited.isEnabled(PRODUCT, false));
    }

    @Test
    public void featureAndExpiryOfAnUnlicensedProductThrow()
    {
        // A feature lookup throws even in limited mode, because the product itself is not
        // licensed.
        assertThrows(LicenseViolationException.class, () -> limited.isEnabled(PRODUCT, "Users", true));
        assertThrows(LicenseViolationException.class, () -> limited.getProductExpiryDate(PRODUCT));
    }

    @Test
    public void verifyAndRunShutsDownInsteadOfRunningTheCallback()
    {
        AtomicInteger runs = new AtomicInteger();
        // The callback is not run, and the shutdown callback runs once in its place.
        limited.verifyAndRun(runs::incrementAndGet);
        assertEquals(0, runs.get());
        assertEquals(1, shutdowns.get());
    }

    @Test
    public void licenseFileMustBeGiven()
    {
        assertFalse(limited.isValidLicenseFile(null));
        // The file with refused keys still counts as usable here.
        assertTrue(limited.isValidLicenseFile(keys));
    }

    @Test
    public void refusedKeysFailConstruction()
    {
        assertThrows(InvalidLicenseException.class, () -> new EZLicenseValidator(PRODUCT, keys, false, shutdowns::incrementAndGet));
        // Construction fails before any shutdown, so the callback is never called.
        assertEquals(0, shutdowns.get());
    }

    @Test
    public void removedLicenseFileShutsDown()
    {
        // A REMOVED event calls the shutdown callback once.
        limited.recheckLicenseFile(new LicenseFileEvent(LicenseFileEvent.Kind.REMOVED, missing));
        assertEquals(1, shutdowns.get());
    }

    @Test
    public void modifiedLicenseFileWithRefusedKeysShutsDown()
    {
        // A MODIFIED event pointing at refused keys ends in one shutdown and not in an exception.
        limited.recheckLicenseFile(new LicenseFileEvent(LicenseFileEvent.Kind.MODIFIED, keys));
        assertEquals(1, shutdowns.get());
    }
}
