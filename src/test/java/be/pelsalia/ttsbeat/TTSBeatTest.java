package be.pelsalia.ttsbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import tts.ShadowTtsEngine;

@RunWith(RobolectricTestRunner.class)
public class TTSBeatTest {

	private static final Locale GERMAN = new Locale("deu", "DEU");

	/** Starts TTSBeat; the engine then reports status and language, with German available or not. */
	private ActivityController<TTSBeat> start(int status, Locale language, boolean germanAvailable) {
		ActivityController<TTSBeat> controller = Robolectric.buildActivity(TTSBeat.class).create();
		ShadowTtsEngine engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.initStatus = status;
		engine.defaultLanguage = language;
		if (germanAvailable) ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
		return controller.start().resume().visible();
	}

	private TTSBeat steps() {
		return start(TextToSpeech.SUCCESS, GERMAN, true).get();
	}

	private static String splash(TTSBeat activity) {
		return ((TextView) activity.findViewById(R.id.text)).getText().toString();
	}

	private static void assertSettingsStarted(TTSBeat activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.settings/.TextToSpeechSettings", intent.getComponent().flattenToShortString());
		assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}

	@Test
	public void startShowsSplashFullScreenAndAsksForTheEngine() {
		TTSBeat activity = Robolectric.buildActivity(TTSBeat.class).create().get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("TTS BeatBox", splash(activity));
		assertSame(activity, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener());
	}

	@Test
	public void engineFailureIsShownOnTheSplash() {
		TTSBeat activity = start(TextToSpeech.ERROR, GERMAN, true).get();
		assertEquals("Failed !\n\nCould not get TTS engine ready.\nSorry", splash(activity));
		assertNull(activity.findViewById(R.id.stepList));
	}

	@Test
	public void otherLanguageAsksForGermanInThePreferences() {
		TTSBeat dismissed = start(TextToSpeech.SUCCESS, new Locale("eng", "USA"), true).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("TTS BeatBox", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(dismissed).getNextStartedActivity());

		TTSBeat opened = start(TextToSpeech.SUCCESS, new Locale("eng", "USA"), true).get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSettingsStarted(opened);
	}

	@Test
	public void germanEngineIsConfirmedByAToast() {
		steps();
		assertEquals("[deu]-TTS Settings OK", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void missingGermanIsShownOnTheSplash() {
		TTSBeat activity = start(TextToSpeech.SUCCESS, GERMAN, false).get();
		assertEquals("Failed !\n\nGerman language support is missing.\nSorry", splash(activity));
		assertNull(activity.findViewById(R.id.stepList));
	}

	@Test
	public void leavingStopsAndShutsDownTheEngine() {
		ActivityController<TTSBeat> controller = start(TextToSpeech.SUCCESS, GERMAN, true);
		controller.get().findViewById(R.id.beat).performClick();
		controller.pause().stop().destroy();
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertTrue(engine.isStopped());
		assertTrue(engine.isShutdown());
	}
}
