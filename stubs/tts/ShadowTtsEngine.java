/*
 * Stand-in for the phone's text-to-speech engine, a device service that does not run here: a
 * Robolectric shadow of TextToSpeech, registered in robolectric.properties. Like a bound engine it
 * reports its init status to the listener on the main looper and answers its language in
 * three-letter ISO 639-2 codes. ShadowTextToSpeech decides setLanguage and records speak, stop
 * and shutdown.
 */
package tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

@Implements(TextToSpeech.class)
public class ShadowTtsEngine extends ShadowTextToSpeech {

	/** What the engine reports to the listener once bound; read when the report is delivered. */
	public int initStatus = TextToSpeech.SUCCESS;
	/** The engine's language, as it reports it, until setLanguage sets one. */
	public Locale defaultLanguage = new Locale("deu", "DEU");

	@Implementation
	@Override
	protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine,
			String packageName, boolean useFallback) {
		super.__constructor__(context, listener, engine, packageName, useFallback);
		new Handler(Looper.getMainLooper()).post(() -> listener.onInit(initStatus));
	}

	@Implementation
	protected Locale getLanguage() {
		Locale language = getCurrentLanguage();
		return language == null ? defaultLanguage
				: new Locale(language.getISO3Language(), language.getISO3Country());
	}
}
