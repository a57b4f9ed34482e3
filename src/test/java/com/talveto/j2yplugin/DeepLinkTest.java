/*
 * Checks the deep-link path from the shop link to the game. GotoShopActivity forwards accepted
 * ProductType values to MainActivity and finishes, and MainActivity turns the forwarded extra into
 * a UnitySendMessage call. The Unity stub logs that call under the tag Unity, which the tests read
 * back.
 */
package com.talveto.j2yplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	private static GotoShopActivity openLink(String productType) {
		// The product type is appended unencoded, so callers must pass plain query-safe words.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("spookydoor://shop?ProductType=" + productType));
		return Robolectric.buildActivity(GotoShopActivity.class, link).setup().get();
	}

	@Test
	public void knownProductTypesReachTheGame() {
		for (String type : new String[] {"Shop", "Heart", "Gatcha"}) {
			GotoShopActivity link = openLink(type);
			Intent forwarded = shadowOf(link).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
			// The forwarded extra key is PruductType, spelled as it is here, and MainActivity must
			// read the same key.
			assertEquals(type, forwarded.getStringExtra("PruductType"));
			assertTrue(link.isFinishing());

			MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
			// The message is Goto plus the type, used both as the method name and as the message.
			assertEquals("UnitySendMessage(J2YPLUGIN, Goto" + type + ", Goto" + type + ")",
					ShadowLog.getLogsForTag("Unity").get(0).msg);
			assertTrue(main.isFinishing());
			// Clearing the log lets get(0) on the next pass read that pass's own message.
			ShadowLog.clear();
		}
	}

	@Test
	public void otherOrMissingProductTypeStartsNothing() {
		GotoShopActivity link = openLink("Coins");
		assertNull(shadowOf(link).getNextStartedActivity());
		// An unknown type leaves the link activity open as well as starting nothing.
		assertFalse(link.isFinishing());

		link = Robolectric.buildActivity(GotoShopActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("spookydoor://shop"))).setup().get();
		assertNull(shadowOf(link).getNextStartedActivity());
		assertFalse(link.isFinishing());
	}

	@Test
	public void mainActivityWithoutExtrasSendsNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
		assertFalse(main.isFinishing());
	}
}
