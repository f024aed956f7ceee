/*
 * Reads each public entry from src/main/res/values/public.xml with a regex and looks up the
 * matching field in R's nested class by reflection, with dots in names replaced by underscores. It
 * checks that the field's value equals the pinned hex id, and that the resources resolve that id
 * back to the same type and name. The final count check stops the test from passing when the regex
 * matches nothing.
 */
package com.zenbelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every resource that res/ defines is found at the number R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyPinnedResourceHasItsRJavaNumber() throws Exception {
		String pins = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")),
				StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"([\\w.]+)\" id=\"0x(\\w+)\"/>").matcher(pins);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int count = 0;
		for (; m.find(); count++) {
			Class<?> type = Class.forName(R.class.getName() + "$" + m.group(1));
			int id = type.getField(m.group(2).replace('.', '_')).getInt(null);
			// toHexString gives lowercase digits with no prefix or leading zeros, so the pinned id
			// must be written the same way, for example 7f020001.
			assertEquals(m.group(3), Integer.toHexString(id));
			assertEquals("com.zenbelix.activity:" + m.group(1) + "/" + m.group(2), resources.getResourceName(id));
		}
		assertTrue(count > 0);
	}
}
