/*
 * Runs BOFHelper's static calls against a launched Main under Robolectric. One test copies an
 * asset folder into the files directory, one places and then removes the tap marker, and one shows
 * and hides the loading spinner. Work that lands on the main looper is checked only after the test
 * drains that looper.
 */
package com.lantenor.flame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BOFHelperTest {

	@Test
	public void setUpDataPathCopiesAssetFolderOverExistingFiles() throws Exception {
		Main main = MainTest.launch();
		File target = new File(main.getFilesDir(), "SD/UI/CCB/select.png");
		target.getParentFile().mkdirs();
		// The file already holds bytes that differ from the asset, so a matching file afterwards
		// proves the copy overwrites instead of skipping.
		Files.write(target.toPath(), new byte[] {1, 2, 3});

		// The returned path is the copied folder under getFilesDir, which is the parent of the
		// file.
		assertEquals(target.getParent(), BOFHelper.setUpDataPath("SD/UI/CCB"));
		try (InputStream asset = main.getAssets().open("SD/UI/CCB/select.png")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(target.toPath()));
		}
	}

	@Test
	public void tapSignalPlaysCentredMarkerThenRemovesIt() {
		Main main = MainTest.launch();
		ViewGroup content = main.findViewById(android.R.id.content);
		BOFHelper.showTapSignal(200, 300, 1.5f);
		// Exactly one queued task runs, so the marker has been added but its later removal has not
		// yet fired.
		shadowOf(Looper.getMainLooper()).runOneTask();

		ImageView marker = MainTest.find(content, ImageView.class);
		// The drawable is 96 wide and the margins centre it on the tap: 200 - 48 = 152 left and
		// 300 - 48 = 252 top.
		assertEquals(96, marker.getDrawable().getIntrinsicWidth());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) marker.getLayoutParams();
		assertEquals(200 - 48, params.leftMargin);
		assertEquals(300 - 48, params.topMargin);
		assertNotNull(marker.getAnimation());

		// One second of simulated time is enough for the marker to detach itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(marker.getParent());
	}

	@Test
	public void activityCircleShowsAndHides() {
		Main main = MainTest.launch();
		ViewGroup content = main.findViewById(android.R.id.content);
		BOFHelper.showActivityCircle();
		// Both show calls are queued, and both run in the idle below before the spinner is looked
		// up.
		BOFHelper.showActivityCircle();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressBar spinner = MainTest.find(content, ProgressBar.class);
		assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) spinner.getLayoutParams()).gravity);

		BOFHelper.hideActivityCircle();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(spinner.getParent());
	}
}
