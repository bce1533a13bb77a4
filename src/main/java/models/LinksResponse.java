package models;

import java.util.List;

/**
 * xiapplist.json: the app links list.
 */
public class LinksResponse {
    private List<LinkItem> links;

    public List<LinkItem> getLinks() {
        return links;
    }
}
