/*
 * Each button's click adds its fixed delta to the shared value, clamps it to the range, updates
 * the text and then tells the listener the old and new values.
 */
package com.valbevan.vssmobile.view.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small stepper for PTZ pattern and cruise numbers: "-", the value and "+". The value runs from
 * 1 to 255 and starts at 1; every change is reported to the OnValueChangeListener.
 */
public class NumberPicker extends LinearLayout {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	private static final int MIN = 1;
	private static final int MAX = 255;

	private final TextView valueText;
	private int value = MIN;
	private OnValueChangeListener listener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		valueText = new TextView(context);
		valueText.setGravity(Gravity.CENTER);
		valueText.setMinEms(2);
		addView(step(context, "-", -1));
		addView(valueText);
		addView(step(context, "+", 1));
		// Shows the starting value before any click.
		valueText.setText(String.valueOf(value));
	}

	/**
	 * delta is -1 or 1 here; it is final so the click listener can capture it.
	 */
	private Button step(Context context, String label, final int delta) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamping holds the ends: at 255 a plus click yields 255 again.
				int newVal = Math.max(MIN, Math.min(MAX, value + delta));
				// A click that changes nothing, at either end, is not reported, so the listener
				// sees only real changes.
				if (newVal != value) {
					int oldVal = value;
					value = newVal;
					valueText.setText(String.valueOf(value));
					if (listener != null) {
						listener.onValueChange(NumberPicker.this, oldVal, newVal);
					}
				}
			}
		});
		return button;
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		this.listener = listener;
	}
}
