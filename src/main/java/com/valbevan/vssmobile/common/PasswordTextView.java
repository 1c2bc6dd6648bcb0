package com.valbevan.vssmobile.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One digit box of the lock-code keypad: it keeps its digit and shows a dot for it. Its listener
 * hears each digit put in; emptying the box is not reported.
 */
public class PasswordTextView extends TextView {
	private String content = "";
	private OnTextChangedListener listener;

	public interface OnTextChangedListener {
		void onTextChanged(String content);
	}

	public PasswordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getTextContent() {
		return content;
	}

	public void setTextContent(String text) {
		content = text == null ? "" : text;
		setText(TextUtils.isEmpty(content) ? "" : "\u25CF");
		if (listener != null && !TextUtils.isEmpty(content)) {
			listener.onTextChanged(content);
		}
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		this.listener = listener;
	}
}
