package vn.welvorio.lvtd_eve_free;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host configuration: replaces Robolectric's own TabHost shadow, which fakes the tabs, so that the
 * real TabHost runs and hosts the real child activities.
 */
@Implements(TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
