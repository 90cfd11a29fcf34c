/*
 * Checks MtdActivity's tab screen: it has four tabs titled Dictionary, History, Vocabulary and
 * Translate, and it opens on the dictionary tab hosting SearchActivity, or on the vocabulary tab
 * hosting FavoriteActivity when started with the favorite extra. The Config shadows let the real
 * TabHost run and start its child activities through the LocalActivityManager, and the
 * getCurrentActivity() assertions depend on that.
 */
package vn.welvorio.lvtd_eve_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vn.welvorio.lvtd.activity.FavoriteActivity;
import vn.welvorio.lvtd.activity.MtdActivity;
import vn.welvorio.lvtd.activity.SearchActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSandboxAuthority.class, RealTabHost.class, RealTabHost.RealTabSpec.class })
public class MtdActivityTest {
    @Test
    public void startsWithFourTabsOnTheDictionary() {
        MtdActivity mtd = Robolectric.buildActivity(MtdActivity.class).setup().get();
        TabHost tabs = (TabHost) mtd.findViewById(R.id.tabhost);
        TabWidget widget = tabs.getTabWidget();
        assertEquals(4, widget.getTabCount());
        String[] titles = { "Dictionary", "History", "Vocabulary", "Translate" };
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((android.widget.TextView) widget.getChildTabViewAt(i)
                    .findViewById(R.id.tabsText)).getText().toString());
        }
        // The tab is checked by tag rather than by index, and the hosted child activity confirms
        // that the tab's content really started.
        assertEquals("dictionary", tabs.getCurrentTabTag());
        assertTrue(mtd.getLocalActivityManager().getCurrentActivity() instanceof SearchActivity);
    }

    @Test
    public void favoriteExtraOpensTheVocabularyTab() {
        // A true favorite extra selects the vocabulary tab at start.
        Intent intent = new Intent().putExtra("favorite", true);
        MtdActivity mtd = Robolectric.buildActivity(MtdActivity.class, intent).setup().get();
        assertEquals("vocabulary", ((TabHost) mtd.findViewById(R.id.tabhost)).getCurrentTabTag());
        assertTrue(mtd.getLocalActivityManager().getCurrentActivity() instanceof FavoriteActivity);
    }
}
