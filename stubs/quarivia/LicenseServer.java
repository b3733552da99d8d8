package quarivia;

/**
 * Stand-in for the licence server, which is not rebuilt here. It refuses every licence.
 */
public class LicenseServer {
    static boolean verify(String licenseId, String serverAddress) {
        return false;
    }
}
