import com.telmerex.licensing.LicenseException;
import com.telmerex.licensing.ezlicense.EZLicenseValidator;

import java.io.File;

/**
 * The caller's part: checks a product, and optionally a feature, against a license file.
 * Arguments: product name, license file path, "limited" or not, and optionally a feature.
 */
public class LicenseExample
{
    /**
     * @param args product name, license file path, "true" for limited mode, optional feature
     * @throws Exception when the license file path cannot be made a URL
     */
    public static void main(String[] args) throws Exception
    {
        String product = args[0];
        boolean limited = Boolean.parseBoolean(args[2]);
        try
        {
            EZLicenseValidator validator = new EZLicenseValidator(product, new File(args[1]).toURI().toURL(), limited,
                    () -> System.out.println("Shutdown: " + product + " is not licensed"));
            System.out.println("Product " + product + " licensed: " + validator.isEnabled(product, limited));
            if (args.length > 3)
            {
                System.out.println("Feature " + args[3] + " licensed: " + validator.isEnabled(product, args[3], limited));
            }
            validator.verifyAndRun(() -> System.out.println("Running " + product + ": licensed"));
        }
        catch (LicenseException e)
        {
            System.out.println("License refused: " + e.getMessage());
        }
    }
}
