package models;

/**
 * One web screen's URL from xilinks.json.
 */
public class ConfigEntry {
    private String url;

    public String getUrl() {
        return url;
    }
}
