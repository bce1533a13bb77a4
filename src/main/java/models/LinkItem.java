/*
 * Holds one app's data with getters only. ConfigStore writes and reads it as JSON through Gson,
 * which leaves a field null when its key is missing from the JSON.
 */
package models;

/**
 * An app of the featured list (xiapp.json) or of the links list (xiapplist.json).
 */
public class LinkItem {
    private String name;
    private String description1;
    private String description2;
    private String description3;
    private String imageUrl;
    private String packageName;

    public String getName() {
        return name;
    }

    public String getDescription1() {
        return description1;
    }

    public String getDescription2() {
        return description2;
    }

    public String getDescription3() {
        return description3;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
