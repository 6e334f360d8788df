// Stand-in for the ad SDK's string decoder. It decodes nothing: whatever it is given, it answers
// the ad config server's address, the system property "adsdk.config.url".
package adsdk;

public class StringDecoder {
    public static String decode(String encoded) {
        return System.getProperty("adsdk.config.url");
    }
}
