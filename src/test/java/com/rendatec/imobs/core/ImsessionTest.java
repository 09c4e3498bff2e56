package com.rendatec.imobs.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImsessionTest {

	@Test
	public void sessionValuesLiveInTheAppsPreferencesAndResourcesResolve() {
		Context context = ApplicationProvider.getApplicationContext();
		assertEquals("iMobi", context.getString(com.rendatec.imobs.imapp2.R.string.app_name));

		Imsession.SetSession(context, "user", "anna");
		Imsession.SetSession(context, "role", "admin");
		assertEquals("anna", Imsession.GetSession(context, "user"));

		Imsession.RemoveSession(context, "user");
		assertEquals("", Imsession.GetSession(context, "user"));
		assertEquals("admin", Imsession.GetSession(context, "role"));

		Imsession.RemoveAllSession(context);
		assertEquals("", Imsession.GetSession(context, "role"));
	}
}
