/*
 * Key showing two labels: the builder's label in the top-left corner and its bottom text in the
 * bottom-right, each 4dp in from the edges and coloured from config. refresh() only re-applies the
 * orientation-dependent text sizes, because placement is set once in the constructor. getLabel()
 * returns the top text only.
 */
package com.zalvara.exafe.keysec.keypad;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.ui.widget.IconTextView;

public final class PairKey extends BaseKey {
	private String topText;
	private String bottomText;
	private CharKey parent;

	PairKey(final PairKeyBuilder builder) {
		super(builder.style);
		
		this.topText = builder.label;
		this.bottomText = builder.bottomText;
		this.parent = builder.parent;

		// Both labels start as wrap-content; their corner rules are added after they are attached.
		LayoutParams topParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		LayoutParams bottParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		topLabel = new IconTextView(JHProject_AndroidApp.getContext());
		topLabel.initStyle();
		topLabel.setTextColor(Color.parseColor(exafeKeysecConfig.CHARKEYPAD_MID_CHAR_TOP_COLOR));
		topLabel.setText(this.topText);
		this.addView(topLabel, topParams);

		bottomLabel = new IconTextView(JHProject_AndroidApp.getContext());
		bottomLabel.initStyle();
		bottomLabel.setTextColor(Color.parseColor(exafeKeysecConfig.CHARKEYPAD_MID_CHAR_BOT_COLOR)); 
		bottomLabel.setText(this.bottomText);
		this.addView(bottomLabel, bottParams);

		TextView topView 	= topLabel;
		TextView bottView	= bottomLabel;

		if(topView != null && bottView != null) {
			// These are the params objects the labels were added with, so adding rules to them
			// repositions the labels in place.
			RelativeLayout.LayoutParams topRelParams  = ((RelativeLayout.LayoutParams) topView.getLayoutParams());
			RelativeLayout.LayoutParams bottRelParams = ((RelativeLayout.LayoutParams) bottView.getLayoutParams());

			//charkeypad의 2중 문자를 위한 상수
			int charKeyPadTextMargin = securityUtil.dipToPx(JHProject_AndroidApp.getContext(), 4);

			// Top label: top-left corner, with the 4dp margin on its left and top.
			topRelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			topRelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			topRelParams.setMargins(charKeyPadTextMargin, charKeyPadTextMargin, 0, 0);

			// Bottom label: bottom-right corner, with the margin on its right and bottom.
			bottRelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			bottRelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			bottRelParams.setMargins(0, 0, charKeyPadTextMargin, charKeyPadTextMargin);

			//적용
			bottView.setLayoutParams(topRelParams);
			// Setting the params again triggers a layout pass so the new rules take effect.
			bottView.setLayoutParams(bottRelParams);
		}
		
		updateTextSize();
	}

	/**
	 * Sizes are in scaled pixels: landscape uses 18 for the top and 14 for the bottom, portrait
	 * uses 24 and 12, so in landscape the top text shrinks and the bottom text grows.
	 */
	private void updateTextSize() {
		if(Tool_App.isLandScape()) {
			topLabel.setTextSize(18);
			bottomLabel.setTextSize(14);
		} else {
			topLabel.setTextSize(24);
			bottomLabel.setTextSize(12);
		}
		topLabel.requestLayout();
		bottomLabel.requestLayout();
	}	
	
	@Override
	public String getLabel() {
		return this.topText;
	}

	@Override
	public void refresh() {
		updateTextSize();
	}

	@Override
	public CharKey getParentKey() {
		return parent;
	}

	@Override
	public void detach() {
		this.removeView(this);
	}

	@Override
	public View asView() {
		return this;
	}
	
	private IconTextView topLabel;
	private IconTextView bottomLabel;
}
