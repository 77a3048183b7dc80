/*
 * Robolectric tests drive the TTSBeat activity through its lifecycle against a shadowed
 * text-to-speech engine. They check the splash, error, dialog and toast paths and the eight-step
 * screen, including touch, speech and menu. start() creates the activity and only then sets the
 * engine's init status and language. This works because the engine posts its init report to the
 * main looper and reads initStatus only when the report runs. Results are read back from views,
 * dialogs, toasts, started intents and the engine shadow.
 */
package be.pelsalia.ttsbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import tts.ShadowTtsEngine;

@RunWith(RobolectricTestRunner.class)
public class TTSBeatTest {

	/**
	 * Three-letter codes, because the engine reports its language via getISO3Language and
	 * getISO3Country, so a German engine answers deu_DEU.
	 */
	private static final Locale GERMAN = new Locale("deu", "DEU");

	/** Starts TTSBeat; the engine then reports status and language, with German available or not. */
	private ActivityController<TTSBeat> start(int status, Locale language, boolean germanAvailable) {
		ActivityController<TTSBeat> controller = Robolectric.buildActivity(TTSBeat.class).create();
		// onCreate built the TextToSpeech, so the engine is configured here, after create and
		// before start, while its init report is still queued.
		ShadowTtsEngine engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.initStatus = status;
		engine.defaultLanguage = language;
		// Registers Locale.GERMANY as available so the shadow's setLanguage accepts German;
		// without it the activity takes the missing-German path.
		if (germanAvailable) ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
		// The lifecycle steps run the main looper, so the queued init report reaches the activity
		// here.
		return controller.start().resume().visible();
	}

	/**
	 * The success path: a German engine with German available, which leads to the step screen.
	 */
	private TTSBeat steps() {
		return start(TextToSpeech.SUCCESS, GERMAN, true).get();
	}

	private static String splash(TTSBeat activity) {
		return ((TextView) activity.findViewById(R.id.text)).getText().toString();
	}

	/**
	 * The first child of a step row is its label TextView.
	 */
	private static String label(LinearLayout step) {
		return ((TextView) step.getChildAt(0)).getText().toString();
	}

	/** The labels of the eight steps, one after the other. */
	private static String labels(LinearLayout stepList) {
		// Joined with no separator, so eight cleared steps give "zk [suspended cymbal]" eight
		// times over.
		String labels = "";
		for (int i = 0; i < 8; i++) labels += label((LinearLayout) stepList.getChildAt(i));
		return labels;
	}

	/**
	 * assertEquals on getFlags requires FLAG_ACTIVITY_NEW_TASK and no other flag.
	 */
	private static void assertSettingsStarted(TTSBeat activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.settings/.TextToSpeechSettings", intent.getComponent().flattenToShortString());
		assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}

	@Test
	public void startShowsSplashFullScreenAndAsksForTheEngine() {
		// Only created, so no init report has arrived yet. The activity itself must be the
		// engine's OnInitListener.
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
		// No stepList means the step screen was never inflated.
		assertNull(activity.findViewById(R.id.stepList));
	}

	@Test
	public void otherLanguageAsksForGermanInThePreferences() {
		// An engine reporting eng_USA triggers the dialog even though German is available. The
		// negative button closes it without starting anything.
		TTSBeat dismissed = start(TextToSpeech.SUCCESS, new Locale("eng", "USA"), true).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("TTS BeatBox", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's dismiss and listener work is posted, so the looper is idled before anything
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(dismissed).getNextStartedActivity());

		// A fresh activity is needed because the first dialog is gone. Its positive button opens
		// the TTS settings.
		TTSBeat opened = start(TextToSpeech.SUCCESS, new Locale("eng", "USA"), true).get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSettingsStarted(opened);
	}

	@Test
	public void germanEngineIsConfirmedByAToast() {
		steps();
		// The toast quotes the three-letter code returned by getLanguage.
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
		// Speaking first means stop has something to end when the activity is torn down.
		controller.get().findViewById(R.id.beat).performClick();
		controller.pause().stop().destroy();
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertTrue(engine.isStopped());
		assertTrue(engine.isShutdown());
	}

	@Test
	public void stepScreenHoldsEightLabelledStepsAndTheDebugLine() {
		LinearLayout stepList = steps().findViewById(R.id.stepList);
		// Eight ParamLayout steps, then at index 8 a plain TextView used as the debug line.
		assertEquals(9, stepList.getChildCount());
		for (int i = 0; i < 8; i++) {
			// Each label is a word, a space and a bracketed name, for example "kt [flam2]".
			assertTrue(label((TTSBeat.ParamLayout) stepList.getChildAt(i)).matches("\\w+ \\[[\\w ]+\\]"));
		}
		assertFalse(stepList.getChildAt(8) instanceof TTSBeat.ParamLayout);
	}

	@Test
	public void touchPicksTheNoteUnderTheFingerAndTheMarkerIsDrawnThere() {
		TTSBeat.ParamLayout step = (TTSBeat.ParamLayout) ((LinearLayout) steps().findViewById(R.id.stepList)).getChildAt(0);
		step.layout(0, 0, 320, 60);
		// obtain(downTime, eventTime, action, x, y, metaState): only x varies, and y stays at 5
		// inside the row.
		step.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 5, 0));
		assertEquals("kt [flam2]", label(step));
		step.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
		assertEquals("zk [suspended cymbal]", label(step));
		step.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 5, 0));
		assertEquals("ds [instant rimshot]", label(step));

		// Out-of-range values clamp: -1 gives the first note and 13 gives the last.
		step.setValue(-1);
		assertEquals("zk [suspended cymbal]", label(step));
		step.setValue(13);
		assertEquals("ds [instant rimshot]", label(step));

		step.layout(0, 0, 280, 60);
		step.setValue(6);
		step.draw(new Canvas(Bitmap.createBitmap(280, 60, Bitmap.Config.ARGB_8888)));
		// At width 280 and value 6, the background marker is a 40-pixel square centred on x 150,
		// inset 10 pixels from the top and bottom of the 60-pixel row.
		assertEquals("Rect(130, 10 - 170, 50)", step.getBackground().getBounds().toString());
	}

	@Test
	public void beatSpeaksTheStepsAtTheChosenRateAndPitch() {
		TTSBeat activity = steps();
		LinearLayout stepList = activity.findViewById(R.id.stepList);
		// Strips each bracketed name but keeps the space, so "zk [suspended cymbal]kt [flam2]"
		// becomes "zk kt ". This is the exact text the engine must speak.
		String phrase = labels(stepList).replaceAll(" \\[[^]]*\\]", " ");
		((SeekBar) activity.findViewById(R.id.speedBar)).setProgress(0);
		((SeekBar) activity.findViewById(R.id.pitchBar)).setProgress(75);
		activity.findViewById(R.id.beat).performClick();

		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals(phrase, engine.getLastSpokenText());
		// QUEUE_FLUSH means each beat replaces anything still queued.
		assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
		// The debug line reports the engine language and locale, then rate and pitch, for speed
		// progress 0 and pitch progress 75.
		assertEquals("LANG:deu_DEU--LOCALE:de - RATE-[0|0.05] -- PITCH[0|0.5]",
				((TextView) stepList.getChildAt(8)).getText().toString());
	}

	@Test
	public void menuOffersRandomClearAndSettings() {
		TTSBeat activity = steps();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Three items, in this order.
		assertEquals(3, menu.size());
		assertEquals("Random", menu.getItem(0).getTitle());
		assertEquals("Clear", menu.getItem(1).getTitle());
		assertEquals("Settings", menu.getItem(2).getTitle());

		LinearLayout stepList = activity.findViewById(R.id.stepList);
		String before = labels(stepList);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.mRandom));
		// Random must change at least one label.
		assertNotEquals(before, labels(stepList));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.mClear));
		// Clear resets every step to the first note.
		assertEquals("zk [suspended cymbal]".repeat(8), labels(stepList));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.mSettings));
		assertSettingsStarted(activity);

		// The splash screen has no steps, yet Random and Clear still report as handled.
		TTSBeat splash = start(TextToSpeech.ERROR, GERMAN, false).get();
		assertTrue(shadowOf(splash).clickMenuItem(R.id.mRandom));
		assertTrue(shadowOf(splash).clickMenuItem(R.id.mClear));
	}
}
