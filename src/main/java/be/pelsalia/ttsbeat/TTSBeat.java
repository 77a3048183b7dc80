/*
 * Shows a splash screen until the text-to-speech engine calls back, then asks for German and, if
 * it is available, builds eight step rows that each hold an index into a table of syllables.
 * Pressing the beat button reads the speed and pitch bars and speaks the chosen syllables joined
 * by spaces. Touching a row picks a syllable from where the finger lands. The menu randomizes or
 * clears the steps, or opens the system speech settings. The step rows, numSteps and both bars are
 * set only in onInit, so they are null or zero before that callback succeeds.
 */
package be.pelsalia.ttsbeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Random;

public class TTSBeat extends Activity implements TextToSpeech.OnInitListener {
	
	/**
	 * Spoken syllables, picked by each step's value; alt holds the label for the same index, so
	 * both arrays must keep equal length (13 each) because setValue reads both with one index
	 * bounded by notes.length.
	 */
	private final String[] notes = {"zk", "bschk", "pv", "bk", "tk", "vk", "kt", "kttp", "krp", "pv", "th", "thp", "ds" };
	private final String[] alt = {"suspended cymbal", "snare", "brush", "bass", "flam1", "roll tap", "flam2", "flam tap", "hi hat tap", "short roll", "better hi hat", "instant rimshot", "instant rimshot"  };
	
	private LinearLayout stepList;
	private ParamLayout[] paramLayouts;
	
	/**
	 * Counts the rows built in onInit and stays 0 until then, so the loops in randomize and the
	 * menu do nothing while the splash is shown.
	 */
	private int numSteps = 0;
	private final Random random = new Random();
	private SeekBar speedBar;
	private SeekBar pitchBar;
	private TextToSpeech tts;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        // The activity is its own init listener; the step screen is built later in onInit, not
        // here.
        tts = new TextToSpeech(this, this);
    }
	
	@Override
	public void onDestroy() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			String lng = tts.getLanguage().getLanguage();
			// Only the warning dialog or toast depends on this check; German is requested below
			// either way.
			if (lng.contentEquals("deu") == false){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setTitle("TTS BeatBox");
		    	builder.setMessage("For better results, you should select GERMAN as default speech synthesis language. \n\nUse the button below to open the TTS preferences screen, and scroll down a bit.");
		    	builder.setPositiveButton("Preferences", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ComponentName componentToLaunch = new 
						    ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings");
						Intent intent = new Intent();
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setComponent(componentToLaunch);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
		    	builder.setNegativeButton("Don't bug me !", null);
		    	builder.show();
			} else {
				Toast.makeText(this, "["+lng+"]-TTS Settings OK", Toast.LENGTH_SHORT).show();	
			}
			// The content view is still the splash here, so on failure the message goes into its
			// text view and no step rows are built.
			int result = tts.setLanguage(Locale.GERMANY);
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				TextView tv = findViewById(R.id.text);
				tv.setText("Failed !\n\nGerman language support is missing.\nSorry");
			} else {
				setContentView(R.layout.scroll);
		        stepList = findViewById(R.id.stepList);
				// Fixed step count; paramLayouts and numSteps both follow it.
				final int stepCount = 8;
				paramLayouts = new ParamLayout[stepCount];
				for (int i = 0; i < stepCount; i++) {
					ParamLayout pl = new ParamLayout(this);
					stepList.addView(pl);
					paramLayouts[i] = pl;
					numSteps++;
				}
				// Shows the language, rate and pitch, with the status each setter returned, after
				// every press.
				final TextView dbg = new TextView(this);
				stepList.addView(dbg);
		        final Button beat = findViewById(R.id.beat);
		        beat.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String phrase = "";
						for (int i = 0; i < numSteps; i++) {
							// For example, values 3 then 0 give "bk zk "; spaces separate the
							// syllables so the engine reads them as separate words.
							phrase += notes[paramLayouts[i].getValue()] + " ";
						}
						String debugInfo = "LANG:"+tts.getLanguage()+"--LOCALE:"+Locale.GERMAN;
				        // Progress 150 gives rate 1.0 and 75 gives 0.5; zero becomes 0.05 so
				        // neither rate nor pitch is ever set to zero.
				        float val = speedBar.getProgress() / 150.0f;
				        if(val == 0) val = 0.05f;
				        int status = tts.setSpeechRate(val);
				        debugInfo +=" - RATE-["+ status + "|" + val + "] -- PITCH[";
				        val = pitchBar.getProgress() / 150.0f;
				        if(val == 0) val = 0.05f;
				        status = tts.setPitch(val);
				        debugInfo +=status + "|" + val + "]";
						dbg.setText(debugInfo);
						// QUEUE_FLUSH drops any phrase still playing, so a second press restarts
						// the beat rather than queueing it.
						tts.speak(phrase, TextToSpeech.QUEUE_FLUSH, null);
					}
				});

				// Assigned after the click listener, which is fine because a click can only arrive
				// once onInit has returned.
				speedBar = findViewById(R.id.speedBar);
				pitchBar = findViewById(R.id.pitchBar);

				randomize();
			}
		} else {
			TextView tv = findViewById(R.id.text);
			tv.setText("Failed !\n\nCould not get TTS engine ready.\nSorry");
		}
	}
	
	private void randomize() {
		for (int i = 0;i < numSteps; i++) {
			// nextInt(notes.length) yields 0 to 12, always a valid index into both tables.
			paramLayouts[i].setValue(random.nextInt(notes.length));
			paramLayouts[i].invalidate();
		}
		// stepList exists only once the step screen is shown; the menu can be used on the splash.
		if (stepList != null) stepList.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = new MenuInflater(getApplication());
		mi.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.mRandom:
			randomize();
			handled = true;
			break;
		case R.id.mClear:
			for (int i = 0; i < numSteps; i++) {
				// Value 0 selects the first syllable; setValue invalidates each row itself.
				paramLayouts[i].setValue(0);
			}
			handled = true;
			break;
		case R.id.mSettings:
			 // Opens the same settings screen as the startup dialog; NEW_TASK starts it in a task
			 // of its own.
			 ComponentName componentToLaunch = new 
			    ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings");
			Intent intent = new Intent();
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(componentToLaunch);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	/**
	 * Non-static inner class so it can read the activity's notes and alt tables; it draws a dark
	 * red 40-pixel marker whose position shows the value and sets the value from touches.
	 */
	public class ParamLayout extends LinearLayout {

		private Context mContext;
		private TextView label;
		private int paramValue = 0;
		private ShapeDrawable background;
		private int numNotes;
		
		public ParamLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			mContext = context;
			init();
		}

		public ParamLayout(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			setOrientation(VERTICAL);
			setPadding(10, 10, 10, 10);
			numNotes = notes.length;
			label = new TextView(mContext);
			label.setPadding(6, 15, 6, 15);
			label.setGravity(Gravity.CENTER);
			label.setTextColor(Color.WHITE);
			addView(label);
			
			// getWidth and getHeight here are the Shape's own size, which ShapeDrawable sets from
			// the label's bounds, so the grey 3-pixel frame fits the label inset by one pixel.
			Shape border = new Shape() {
				
				final Paint borderPaint = new Paint();

				@Override
				public void draw(Canvas canvas, Paint paint) {
					// draw border
					borderPaint.setStrokeWidth(3);
					borderPaint.setColor(0xFF555555);
					borderPaint.setStyle(Paint.Style.STROKE);
					canvas.drawRect(1, 1, getWidth() - 2, getHeight() - 2, borderPaint);
				}
			};
			ShapeDrawable borderDrawable = new ShapeDrawable(border);
			label.setBackgroundDrawable(borderDrawable);
			
			background = new ShapeDrawable();
			// The SRC filter paints the whole drawable solid dark red; its bounds are set in
			// onDraw from the current value.
			background.setColorFilter(0xFF880000, PorterDuff.Mode.SRC);
			setBackgroundDrawable(background);
			setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					ParamLayout pl = (ParamLayout) v;
					// Maps x within the 10-pixel side padding to 0..numNotes; with width 660 and x
					// 330, (320 / 640) * 13 = 6.5, truncated to 6. Touches in the padding clamp to
					// the first or last syllable.
					float instValF = (( event.getX() -10) / (pl.getWidth() -20));
					instValF = instValF * numNotes;
					if (instValF < 0) instValF = 0;
					if (instValF >= numNotes) instValF = numNotes - 1;
					int instVal = (int) instValF;
					pl.setValue(instVal);
					// Returning true takes the whole gesture, so dragging keeps updating the
					// value.
					return true;
				}
			});
			invalidate();
		}
		
		public void setLabel(String text) {
			label.setText(text);
			label.invalidate();
		}
		
		public void setValue(int value) {
			// Clamps out-of-range values to the first or last syllable instead of throwing on the
			// array lookup.
			if (value < 0) value = 0;
			if (value >= numNotes) value = numNotes - 1;
			label.setText(notes[value]+" ["+alt[value]+"]");
			paramValue = value;
			invalidate();
		}
		
		public int getValue() {
			return paramValue;
		}

		@Override
		protected void onDraw(Canvas canvas) {

			// Inverse of the touch mapping: value 6 on width 660 gives 640 * 6 / 13 + 10 = 305, so
			// the marker spans x 305 to 345.
			int paramLeft = (int) ((getWidth() -20) * ((float) paramValue / numNotes ) + 10);
			background.setBounds(paramLeft, 10, paramLeft + 40, getHeight() - 10);

			super.onDraw(canvas);
		}
		
	}
}
