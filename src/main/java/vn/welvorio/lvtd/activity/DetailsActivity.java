/*
 * Opens the dictionary named by the intent through the app's engine, loads the entry by its id and
 * renders all its fields into one styled text sized by the app's text-size option. Each successful
 * open also writes a history row stamped with the current time. The vocabulary button and the
 * speak button both act on the entry and dictionary that onCreate keeps in fields.
 */
package vn.welvorio.lvtd.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.model.FavoriteItem;
import vn.welvorio.lvtd.model.HistoryItem;
import vn.welvorio.lvtd.model.WordField;
import vn.welvorio.lvtd.model.WordItem;
import vn.welvorio.lvtd_eve.Util;
import vn.welvorio.lvtd_eve_free.R;

/**
 * Shows one entry (extras "lookup_id" and "lookup_dictionary"), records the lookup in the history,
 * adds the word to the vocabulary on request and speaks it when a TTS engine is set.
 */
public class DetailsActivity extends BaseActivity {
	/**
	 * Indent put before each field, by FieldType order.
	 */
	private static final String[] FIELD_PREFIX = { "", "", "", "- ", "    ", "    = ", "* ", "    ",
			"      ", "      = " };

	/**
	 * Set once in onCreate, before any listener is attached, because onCreate finishes the screen
	 * and returns early when the lookup finds nothing.
	 */
	private WordItem mItem;
	/**
	 * Built from the "lookup_dictionary" path, and later supplies the source language for speech.
	 */
	private DictionaryFile mDictionary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_details, contentLayout);
		setExitEnabled(true);

		// Opened in the engine before the lookup, since getItemById is given only the id.
		mDictionary = new DictionaryFile(getIntent().getStringExtra("lookup_dictionary"));
		getApp().getEngine().openDictionary(mDictionary);
		// A missing extra gives id 0.
		mItem = getApp().getEngine().getItemById(getIntent().getIntExtra("lookup_id", 0));
		// With no entry for the id the screen closes at once, and the return also skips the
		// history record and the button listeners.
		if (mItem == null) {
			finish();
			return;
		}

		((TextView) findViewById(R.id.tv_word)).setText(mItem.getWord());
		TextView details = (TextView) findViewById(R.id.tv_details);
		details.setTextSize(getApp().OptionTextSize.getValue());
		details.setText(format(mItem));

		findViewById(R.id.b_add_favorite).setOnClickListener(this);
		View speak = findViewById(R.id.ib_speak);
		speak.setOnClickListener(this);
		// The speak button shows only when the app has a TTS engine, so onClick's speak case is
		// reached only with one.
		speak.setVisibility(getApp().getTts() != null ? View.VISIBLE : View.GONE);

		// Locale.US keeps the digits ASCII, and the yyyy-MM-dd HH:mm:ss text sorts in time order;
		// HistoryActivity also matches its search text against the stored date.
		new HistoryEngine(this).addItem(new HistoryItem(mItem.getWord(), mItem.getWordId(), mItem.getDictionary(),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
	}

	/**
	 * One line a field; parts of speech and idioms in bold, examples in italics, cross references in
	 * red.
	 */
	private CharSequence format(WordItem item) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (WordField field : item.getFields()) {
			// Fields without a type are left out of the text.
			if (field.getType() == null)
				continue;
			// The ordinal indexes FIELD_PREFIX, so the enum and the array must keep the same order
			// and length; a Meaning field (ordinal 3) starts with "- " and an ExampleMeaning (5)
			// with "    = ".
			int type = field.getType().ordinal();
			sb.append(FIELD_PREFIX[type]);
			// start marks where the value begins after the prefix, so the style and highlight
			// spans cover the value only.
			int start = sb.length();
			sb.append(field.getValue());
			if (field.getType() == WordField.FieldType.PartOfSpeech || field.getType() == WordField.FieldType.Idiom)
				sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			else if (field.getType() == WordField.FieldType.Example
					|| field.getType() == WordField.FieldType.IdiomExample)
				sb.setSpan(new StyleSpan(Typeface.ITALIC), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Highlight offsets count from the start of the value, so adding start moves them into
			// the builder; a range from 2 to 5 on a value placed at 10 colours characters 10 to
			// 14.
			for (WordField.Range r : field.getHightlights()) {
				sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start + r.from,
						start + r.to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The newline is added after the spans are set, so no span covers it.
			sb.append('\n');
		}
		return sb;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Saves the entry to the vocabulary with an empty note; each tap inserts another row,
		// because addItem does a plain insert.
		case R.id.b_add_favorite:
			v.startAnimation(Util.GetFlashAnimation());
			new FavoriteEgine(this).addItem(new FavoriteItem(mItem.getWord(), mItem.getWordId(),
					mItem.getDictionary(), ""));
			Toast.makeText(this, R.string.favorite_added, Toast.LENGTH_SHORT).show();
			break;
		case R.id.ib_speak:
			TextToSpeech tts = getApp().getTts();
			// The language is the dictionary's source, the first two letters of its name, so an
			// "eng-vie" dictionary speaks with the locale "en".
			tts.setLanguage(new Locale(mDictionary.getDictionaryInfo().Src));
			// QUEUE_FLUSH drops anything still being spoken.
			tts.speak(mItem.getWord(), TextToSpeech.QUEUE_FLUSH, null);
			break;
		}
	}
}
