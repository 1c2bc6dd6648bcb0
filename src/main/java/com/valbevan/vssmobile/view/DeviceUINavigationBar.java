package com.valbevan.vssmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevan.anniview.R;

/**
 * The title bar of the screens: a back button on the left, the title in the middle and an
 * optional action button on the right. The layout gives the title (title) and the right button's
 * image (rightImage); without an image the right button is hidden.
 */
public class DeviceUINavigationBar extends RelativeLayout {
	private ImageButton btnLeft;
	private ImageButton btnRight;
	private TextView tvTitle;

	public DeviceUINavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DeviceUINavigationBar);
		String title = a.getString(R.styleable.DeviceUINavigationBar_title);
		int rightImage = a.getResourceId(R.styleable.DeviceUINavigationBar_rightImage, 0);
		a.recycle();
		setBackgroundResource(R.color.navigation_bar);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

		btnLeft = new ImageButton(context);
		btnLeft.setId(R.id.navigation_left);
		// The screens tell the buttons apart by tag: 1 is back, 2 the action.
		btnLeft.setTag(1);
		btnLeft.setImageResource(R.drawable.navigation_back);
		btnLeft.setContentDescription(context.getString(R.string.navigation_back));
		LayoutParams left = new LayoutParams(size, size);
		left.addRule(ALIGN_PARENT_LEFT);
		left.addRule(CENTER_VERTICAL);
		addView(btnLeft, left);

		tvTitle = new TextView(context);
		tvTitle.setId(R.id.navigation_title);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(getResources().getColor(R.color.navigation_text));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setText(title);
		LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		center.addRule(CENTER_IN_PARENT);
		addView(tvTitle, center);

		btnRight = new ImageButton(context);
		btnRight.setId(R.id.navigation_right);
		btnRight.setTag(2);
		if (rightImage != 0) {
			btnRight.setImageResource(rightImage);
		} else {
			btnRight.setVisibility(View.GONE);
		}
		LayoutParams right = new LayoutParams(size, size);
		right.addRule(ALIGN_PARENT_RIGHT);
		right.addRule(CENTER_VERTICAL);
		addView(btnRight, right);
	}

	public ImageButton getBtn_left() {
		return btnLeft;
	}

	public ImageButton getBtn_right() {
		return btnRight;
	}

	public TextView getTv_title() {
		return tvTitle;
	}

	public String getStrTitle() {
		return tvTitle.getText().toString();
	}

	public void setStrTitle(String title) {
		tvTitle.setText(title);
	}
}
