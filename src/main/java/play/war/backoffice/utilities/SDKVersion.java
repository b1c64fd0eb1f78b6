/*
 * Holds the SDK's version string in one public static field.
 */
package play.war.backoffice.utilities;

public class SDKVersion {
    public static String VERSION = "1.2.7";
}
