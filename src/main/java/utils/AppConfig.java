package utils;

import android.net.Uri;

/**
 * Web screen URLs used when no config has been fetched from xilinks.json.
 */
public final class AppConfig {
    public static final String primaryUrl = "https://www.appserver.example/company/";
    public static final String fallbackUrl = "https://appserver.example/";
    public static final String onlineEduUrl = "https://www.appserver.example/online-education/";
    public static final String classTrialUrl = "https://www.appserver.example/class-trial/";
    public static final String aptitudeTestUrl = "https://www.appserver.example/aptitude-test/";
    public static final String EDUCATION_CORNER_URL = "https://www.appserver.example/education-corner/";

    /**
     * Asset pages count as the app's own. Other URLs match by host, ignoring case, against the
     * screen's start URL and the app's site.
     */
    public static boolean isAppUrl(String url, String siteUrl) {
        Uri uri = Uri.parse(url);
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return url.startsWith("file:///android_asset/");
        }
        String host = uri.getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(siteUrl).getHost())
                || host.equalsIgnoreCase(Uri.parse(primaryUrl).getHost())
                || host.equalsIgnoreCase(Uri.parse(fallbackUrl).getHost()));
    }
}
