package com.rendatec.imobs.imapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.test.core.app.ApplicationProvider;

import com.rendatec.imobs.core.databinding.LottieErrorBinding;
import com.rendatec.imobs.imapp2.databinding.MainactivityBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

	@Test
	public void theLaunchersLayoutAndTheErrorLayoutInflateAndBind() {
		LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
				ApplicationProvider.getApplicationContext(), R.style.AppTheme));

		MainactivityBinding main = MainactivityBinding.inflate(inflater);
		assertEquals(RelativeLayout.class, main.getRoot().getClass());
		assertSame(main.btnRetry, main.getRoot().findViewById(R.id.btnRetry));
		assertSame(main.txtMessage, main.getRoot().findViewById(R.id.txtMessage));

		LottieErrorBinding error = LottieErrorBinding.inflate(inflater);
		assertSame(error.errorMessage, error.getRoot().findViewById(com.rendatec.imobs.core.R.id.error_message));
		assertSame(error.buttonBack, error.getRoot().findViewById(com.rendatec.imobs.core.R.id.button_back));
	}
}
