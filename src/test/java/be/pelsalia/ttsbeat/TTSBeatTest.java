package be.pelsalia.ttsbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TTSBeatTest {

	private static String splash(TTSBeat activity) {
		return ((TextView) activity.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void startShowsSplashFullScreenAndAsksForTheEngine() {
		TTSBeat activity = Robolectric.buildActivity(TTSBeat.class).create().get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("TTS BeatBox", splash(activity));
		assertSame(activity, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener());
	}
}
