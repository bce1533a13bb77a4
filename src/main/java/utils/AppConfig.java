package utils;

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
}
