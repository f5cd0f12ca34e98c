/*
 * Robolectric tests of the launcher's grid screen, SherlockTab: its tab bar, the pager of
 * thumbnail grids with its indicator dots, the collage intent a thumbnail tap starts, and how
 * often its full-screen ad shows. tapThumbnail is shared, since CollageScreenTest opens the
 * collage screen with the intent that it captures. Each test builds its own activity, so no state
 * passes between tests.
 */
package com.fenvetia.android.shapecollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GridScreenTest {

	@Test
	public void opensWithFourTabsPagesAndDots() {
		SherlockTab activity = Robolectric.buildActivity(SherlockTab.class).setup().get();
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		String[] names = {"2 to 4", "5 to 9", "1", "2"};
		assertEquals(names.length, bar.getTabCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], bar.getTabAt(i).getText());
		}
		assertEquals(4, activity.csViewPager.getAdapter().getCount());
		int[] sizes = {9, 8, 9, 9};
		for (int page = 0; page < sizes.length; page++) {
			// csPagerChilds holds one array of view ids per page, with 9, 8, 9 and 9 thumbnails,
			// and no id may be 0.
			assertEquals(sizes[page], activity.csPagerChilds.get(page).length);
			for (Integer id : activity.csPagerChilds.get(page)) {
				assertNotEquals(0, (int) id);
			}
		}
		// There is one indicator dot per page.
		assertEquals(4, activity.csIndicatorLayout.getChildCount());
	}

	@Test
	public void tabsAndDotsMoveThePagerAndTheGreenDotFollows() {
		SherlockTab activity = Robolectric.buildActivity(SherlockTab.class).setup().get();
		// Selecting a tab moves the pager to that page.
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		assertEquals(2, activity.csViewPager.getCurrentItem());
		activity.csIndicatorList.get(3).performClick();
		assertEquals(3, activity.csViewPager.getCurrentItem());
		for (ImageView dot : activity.csIndicatorList) {
			// Only the dot that was clicked, index 3, carries the green drawable, and every other
			// dot is white.
			int expected = dot == activity.csIndicatorList.get(3) ? R.drawable.green_indicator : R.drawable.white_indicator;
			assertEquals(expected, shadowOf(dot.getBackground()).getCreatedFromResId());
		}
	}

	/** Taps a thumbnail on the grid screen's page and returns the intent that it starts. */
	static Intent tapThumbnail(int page, int position) {
		SherlockTab activity = Robolectric.buildActivity(SherlockTab.class).setup().get();
		activity.csViewPager.setCurrentItem(page);
		// Each page's grid is tagged with its page number as a string, which is how
		// findViewWithTag picks the right one.
		GridView grid = (GridView) activity.csViewPager.findViewWithTag(String.valueOf(page));
		// performItemClick goes through the grid's item click listener, as a tap on that thumbnail
		// would.
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).clearNextStartedActivities();
		return intent;
	}

	@Test
	public void tappedThumbnailOpensTheCollageWithItsPageAndPosition() {
		Intent intent = tapThumbnail(1, 2);
		assertEquals(CollageActivity.class.getName(), intent.getComponent().getClassName());
		// The -1 defaults make a missing extra fail the check.
		assertEquals(2, intent.getIntExtra("position", -1));
		assertEquals(1, intent.getIntExtra("page", -1));
	}

	static class CountingAd extends InterstitialAd {
		int shown;

		CountingAd(SherlockTab activity) {
			super(activity);
		}

		@Override
		public void show() {
			shown++;
		}

		@Override
		public boolean isLoaded() {
			// Reporting the ad as loaded leaves the show count depending only on when the activity
			// calls show.
			return true;
		}
	}

	@Test
	public void interstitialSkipsTheFirstResumeAndShowsOnEveryOther() throws Exception {
		ActivityController<SherlockTab> controller = Robolectric.buildActivity(SherlockTab.class).create();
		CountingAd ad = new CountingAd(controller.get());
		// The activity keeps the ad in a private field named interstitial, so reflection puts the
		// counting fake there after create and before the first resume.
		Field field = SherlockTab.class.getDeclaredField("interstitial");
		field.setAccessible(true);
		field.set(controller.get(), ad);
		controller.start().resume();
		// Resumes one to four give counts 0, 1, 1 and 2, so the ad shows on the second and fourth
		// resume.
		assertEquals(0, ad.shown);
		controller.pause().resume();
		assertEquals(1, ad.shown);
		controller.pause().resume();
		assertEquals(1, ad.shown);
		controller.pause().resume();
		assertEquals(2, ad.shown);
	}
}
