package com.lorlelin.mokkouyou.android.aozora;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.lorlelin.mokkouyou.android.aozora.activity.FileListActivity;
import com.lorlelin.mokkouyou.android.aozora.filelist.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void launcherListsTheStorageRoot() throws Exception {
		File root = tmp.getRoot();
		new File(root, "青空").mkdir();
		Files.write(new File(root, "吾輩は猫である.txt").toPath(), "吾輩は猫である。".getBytes("MS932"));
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "画集.zip")));
		zip.putNextEntry(new ZipEntry("1.png"));
		zip.close();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());

		FileListActivity activity = Robolectric.buildActivity(FileListActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setClass(RuntimeEnvironment.getApplication(), FileListActivity.class))
				.setup().get();
		// the first start lists the internal storage; the storage button goes to the storage root
		activity.findViewById(R.id.btnSd).performClick();

		ListAdapter adapter = ((ListView) activity.findViewById(R.id.FileListView)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((FileEntry) adapter.getItem(i)).getName());
		}
		assertEquals(true, names.containsAll(Arrays.asList("青空", "吾輩は猫である.txt", "画集.zip")));
	}
}
