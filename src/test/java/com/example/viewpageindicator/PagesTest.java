/*
 * Tests MainActivityNew's paging over the four entries of the sample strokes data, whose headers
 * HEADERS lists in order. It checks the tab strip and adapter against the entries that getxml
 * parses. It also checks the autoplay that traces a page's characters and then moves to the next
 * page, and the left and right buttons with their end-of-range images and the sound path they set.
 * The last test covers DefaultTransformer's fade and slide. Timed steps use AppHarness.pass, which
 * advances the main looper in 10 ms steps while the stroke threads run in real time.
 */
package com.example.viewpageindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavel.bihuamingcheng.R;
import com.lanlerel.DefaultTransformer;
import com.lanlerel.HanziAutoMHView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PagesTest extends AppHarness {

	private static final String[] HEADERS = { "横", "竖", "撇", "捺" };

	@Test
	public void launchShowsOnePageForEachEntryTitledByItsHeader() {
		launch();
		// The indicator's first child holds one tab view per page, so its child count is the page
		// count.
		ViewGroup tabs = (ViewGroup) activity.indicator.getChildAt(0);
		assertEquals(HEADERS.length, activity.adapter.getCount());
		assertEquals(HEADERS.length, tabs.getChildCount());
		for (int i = 0; i < HEADERS.length; i++) {
			assertEquals(HEADERS[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		View first = page(0).getView();
		// Both character views of the first page must be drawn, showing the first palette colour.
		assertTrue(count(first.findViewById(R.id.hanzi), PALETTE[0]) > 0);
		assertTrue(count(first.findViewById(R.id.hanzi2), PALETTE[0]) > 0);
	}

	@Test
	public void getxmlAddsEachEntryWithItsOneOrTwoCharacters() {
		launch();
		ArrayList<Model> models = activity.getxml();
		assertEquals(HEADERS.length, models.size());
		assertEquals("横", models.get(0).getName());
		assertEquals("heng.mp3", models.get(0).getMusic());
		assertEquals("一", models.get(0).hanzilist.get(0).getHanzi());
		assertEquals("二", models.get(0).hanzilist.get(1).getHanzi());
		// The fourth entry, 捺, holds a single character, so a page may have one character or two.
		assertEquals(1, models.get(3).hanzilist.size());
		assertEquals("大", models.get(3).hanzilist.get(0).getHanzi());
		assertEquals("na.mp3", models.get(3).getMusic());
	}

	@Test
	public void aPageMovesOnAfterItsCharactersTracingTheSecondFirst() throws Exception {
		launch();
		HanziAutoMHView second = (HanziAutoMHView) page(0).getView().findViewById(R.id.hanzi2);
		boolean secondTraced = false;
		// Polls in 100 ms steps for up to 20 s and stops once the pager leaves page 0; each step
		// records whether the second view showed any trace red.
		for (int t = 0; t < 20000 && activity.viewPager.getCurrentItem() == 0; t += 100) {
			pass(100);
			secondTraced |= count(second, TRACE) > 0;
		}
		assertTrue(secondTraced);
		assertEquals(1, activity.viewPager.getCurrentItem());
		// Page 1 then moves on by itself too, within at most 10 s.
		StartApp.passWhileOn(activity, 1, 10000);
		assertEquals(2, activity.viewPager.getCurrentItem());
	}

	@Test
	public void aPageLeftBeforeItMovesOnDoesNotMoveThePageShownInstead() throws Exception {
		launch();
		View right = activity.findViewById(R.id.iv_right);
		right.performClick();
		// 十 is traced, and its page is due to move on a second later
		for (int t = 0; t < 10000
				&& !(Boolean) hidden(ItemFragment.class, "mFollowMHStarted", page(1)); t += 100) {
			pass(100);
		}
		// Leaves page 1 for page 2 while page 1's move is pending; the 1.5 s that follow cover
		// that one-second delay, and page 2 must stay shown rather than advance to 3.
		right.performClick();
		pass(1500);
		assertEquals(2, activity.viewPager.getCurrentItem());
	}

	@Test
	public void buttonsMoveOnePageAndShowWhereThePagesEnd() throws Exception {
		launch();
		View left = activity.findViewById(R.id.iv_left);
		View right = activity.findViewById(R.id.iv_right);
		// Listening starts before page 1 is shown, so every progress call of its tracing is
		// caught.
		List<Integer> heard = listen(page(1).mAutoMHView);

		left.performClick();
		assertEquals(0, activity.viewPager.getCurrentItem());
		// Left on the first page stays there and shows the unpressed image, marking the start.
		assertEquals(R.drawable.icon_left_unpressed, image(left));

		right.performClick();
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals(R.drawable.icon_left_pressed, image(left));
		assertEquals(R.drawable.icon_right_pressed, image(right));
		assertTrue(activity.path.endsWith("sounds/shu.mp3"));
		// The new page traces its character once; its own pending autoplay was cancelled.
		pass(12000);
		// Strokes 0 and 1 of the page's character, then -1 when its tracing ends.
		assertEquals(Arrays.asList(0, 1, -1), heard);

		right.performClick();
		right.performClick();
		right.performClick();
		// Three clicks from page 1 would pass the last page, 3; the extra click leaves the pager
		// there.
		assertEquals(3, activity.viewPager.getCurrentItem());
		// The unpressed right image marks the last page.
		assertEquals(R.drawable.icon_right_unpressed, image(right));
		left.performClick();
		assertEquals(2, activity.viewPager.getCurrentItem());
		assertEquals(R.drawable.icon_right_pressed, image(right));
	}

	@Test
	public void pagesFadeAndMoveThroughTheDefaultTransformer() {
		launch();
		// Only the page shown is opaque; the next page starts fully faded.
		assertEquals(1f, page(0).getView().getAlpha(), 0f);
		assertEquals(0f, page(1).getView().getAlpha(), 0f);

		View view = new View(activity);
		view.layout(0, 0, 200, 100);
		// For this 200 by 100 view, alpha is 1 minus the absolute position, floored at 0. The x
		// translation is minus the position times the width and the y translation is the position
		// times the height; position 0.5, for example, gives alpha 0.5, x -100 and y 50.
		float[][] cases = { // position, alpha, translation x, translation y
				{ -2f, 0f, 400f, -200f }, { -1f, 0f, 200f, -100f }, { -0.5f, 0.5f, 100f, -50f },
				{ 0f, 1f, 0f, 0f }, { 0.5f, 0.5f, -100f, 50f }, { 1f, 0f, -200f, 100f },
				{ 2f, 0f, -400f, 200f } };
		for (float[] c : cases) {
			new DefaultTransformer().transformPage(view, c[0]);
			assertEquals(c[1], view.getAlpha(), 1e-6f);
			assertEquals(c[2], view.getTranslationX(), 1e-3f);
			assertEquals(c[3], view.getTranslationY(), 1e-3f);
		}
	}

	private static int image(View button) {
		// The background's resource id tells which button image is set.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}
}
