package com.fenrozo.snaptastic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void startScreenShowsItsButtons() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertNotNull(menu.findViewById(R.id.gallery));
		assertNotNull(menu.findViewById(R.id.camera));
		assertNotNull(menu.findViewById(R.id.mmsettings));
		assertFalse(menu.findViewById(R.id.resume).isEnabled());
		assertEquals(19, Utils.readPresets(menu).size());
	}
}
