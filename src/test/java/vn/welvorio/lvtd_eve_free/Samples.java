package vn.welvorio.lvtd_eve_free;

import java.io.File;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import stubs.SampleDictionaries;
import vn.welvorio.lvtd_eve.App;

/**
 * Puts the sample dictionaries into the app's phone data folder and lets the library find them,
 * as the app does when it starts.
 */
final class Samples {
    private Samples() {
    }

    static App install() throws IOException {
        App app = (App) RuntimeEnvironment.getApplication();
        SampleDictionaries.buildAll(new File(app.getPhoneDataPath()));
        app.getLibrary().synchronize();
        return app;
    }

    static String path(App app, String name) {
        return new File(app.getPhoneDataPath(), name + ".db").getAbsolutePath();
    }
}
