package models;

import java.util.List;

/**
 * xiapp.json: the featured items, one per home screen slot.
 */
public class HomeResponse {
    private List<LinkItem> items;

    public List<LinkItem> getItems() {
        return items;
    }
}
