package xi.computer.notes.ui;

import utils.AppConfig;

/**
 * The web screen of config entry 0.
 */
public class OnlineEdu extends AptitudeTest {
    {
        entryIndex = 0;
        defaultUrl = AppConfig.onlineEduUrl;
    }
}
