package xi.computer.notes.ui;

import utils.AppConfig;

/**
 * The web screen of config entry 1.
 */
public class ClassTrial extends AptitudeTest {
    {
        entryIndex = 1;
        defaultUrl = AppConfig.classTrialUrl;
    }
}
