/*
 * Shows one two-digit time field with a small unit letter above it, built wholly in code. Every
 * constructor passes the letter and digit size to construct. construct adds a centred digit
 * TextView and a letter at one fifth that size, aligned to the top edge of the digits. Afterwards,
 * setValue and setTextColour change only the digits.
 */
package com.galvitia.timer2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class TimeDisplaySection extends RelativeLayout {
	
	public static final int DEFAULT_TEXT_SIZE = 100;
	TextView display;
	
	
	public TimeDisplaySection(Context context, char acronymCharacterHms, float textSizeDp) {
		super(context);
		construct(acronymCharacterHms, textSizeDp);
	}

	public TimeDisplaySection(Context context, AttributeSet attrs, 
			char acronymCharacterHms, float textSizeDp) {
		super(context, attrs);
		construct(acronymCharacterHms, textSizeDp);
	}

	public TimeDisplaySection(Context context, AttributeSet attrs, int defStyle, 
			char acronymCharacterHms, float textSizeDp) {
		super(context, attrs, defStyle);
		construct(acronymCharacterHms, textSizeDp);
	}

	private void construct(char acronymCharacterHms, float textSizeDp) {
		display = new TextView(getContext());
		// Any id other than NO_ID lets the letter's ALIGN_TOP rule find the digits.
		display.setId(1);
		setValue(0);

		display.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
		TextView acronymChar = new TextView(getContext());
		acronymChar.setText(String.format("%c", acronymCharacterHms));
		// A 100dp digit size gives a 20dp letter.
		acronymChar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (textSizeDp/5.0));
		
		LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Together these rules centre the digits within the section.
		layoutParams.addRule(CENTER_HORIZONTAL);
		layoutParams.addRule(CENTER_VERTICAL);
		this.addView(display, layoutParams);
		
		RelativeLayout.LayoutParams layoutParams2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(CENTER_HORIZONTAL);
        layoutParams2.addRule(ALIGN_TOP, display.getId());
        this.addView(acronymChar, layoutParams2);
	}
	
	public void setValue(int value) {
		// Pads to at least two digits: 5 shows as 05, while 123 stays 123.
		display.setText(String.format("%02d", value));
	}
	
	public void setTextColour(int colourInt) {
		display.setTextColor(colourInt);
	}
	

}
