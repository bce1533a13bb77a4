package models;

import java.util.List;

/**
 * xilinks.json: the web screens' URLs, entry 0 to 3.
 */
public class AdConfigResponse {
    private List<ConfigEntry> offers;

    public List<ConfigEntry> getOffers() {
        return offers;
    }
}
