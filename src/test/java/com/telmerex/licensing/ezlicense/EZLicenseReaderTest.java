/*
 * Tests how EZLicenseReader handles missing, unparsable and well-formed license files, each
 * written to a temporary file. A missing file or no URL is an error unless in limited mode, where
 * it gives no products. Well-formed keys are still refused with InvalidLicenseException, even in
 * limited mode, and keys that lack a product name or text give no products.
 */
package com.telmerex.licensing.ezlicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telmerex.licensing.InvalidLicenseException;
import com.telmerex.licensing.LicenseNotFoundException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EZLicenseReaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the content to a new temporary file and gives its URL.
     */
    private URL licenseFile(String content) throws IOException
    {
        File file = folder.newFile();
        Files.writeString(file.toPath(), content);
        return file.toURI().toURL();
    }

    @Test
    public void missingFileThrowsUnlessLimited() throws IOException
    {
        URL missing = new File(folder.getRoot(), "missing.xml").toURI().toURL();
        assertThrows(LicenseNotFoundException.class, () -> new EZLicenseReader().loadLicense(missing, false));
        // A null URL counts as missing as well.
        assertThrows(LicenseNotFoundException.class, () -> new EZLicenseReader().loadLicense(null, false));
        assertTrue(new EZLicenseReader().loadLicense(missing, true).isEmpty());
    }

    @Test
    public void keysAreCheckedByTheRuntimeAndRefused() throws IOException
    {
        URL keys = licenseFile("<keys><key product=\"first\">KEY-1</key><key product=\"second\">KEY-2</key></keys>");
        // The refusal comes even in limited mode, and its message names the product of the first
        // key.
        InvalidLicenseException e = assertThrows(InvalidLicenseException.class, () -> new EZLicenseReader().loadLicense(keys, true));
        assertTrue(e.getMessage(), e.getMessage().contains("Product first."));
    }

    @Test
    public void unparsableFileIsInvalid() throws IOException
    {
        // The key element is never closed, so the file is not well-formed XML.
        URL broken = licenseFile("<keys><key product=\"first\">KEY-1</keys>");
        assertThrows(InvalidLicenseException.class, () -> new EZLicenseReader().loadLicense(broken, false));
    }

    @Test
    public void keysWithoutProductOrTextAreSkipped() throws IOException
    {
        // One key has no product attribute, one an empty one and one no text; none gives a
        // product, and no error is raised.
        URL keys = licenseFile("<keys><key>KEY-1</key><key product=\"\">KEY-2</key><key product=\"third\"/></keys>");
        assertEquals(0, new EZLicenseReader().loadLicense(keys, false).size());
    }
}
