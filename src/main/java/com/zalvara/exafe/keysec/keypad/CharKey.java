/*
 * Text key built from a CharKeyBuilder: the constructor copies the builder's fields, creates one
 * IconTextView and places, colours and sizes it according to the KeyStyle. Popup keys pin the text
 * to the top with an orientation-dependent margin, and other styles centre it. refresh() re-reads
 * the orientation for the size and, for Popup, the top margin, so calling it after a rotation
 * brings both back in line.
 */
package com.zalvara.exafe.keysec.keypad;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.ui.widget.IconTextView;

public final class CharKey extends BaseKey {
	private String label;
	private CharKey parent;
	private KeyStyle style;
	private float portraitTextSize;
	private float landscapeTextSize;
	private Drawable background;
	private String text;
	private String textColor;
	private int backgroundRes;

	CharKey(final CharKeyBuilder builder) {
		super(builder.style);
		this.portraitTextSize = 0;
		this.landscapeTextSize = 0;
		this.background = null;
		this.text = "";
		this.textColor = "";
		this.backgroundRes = 0;

		this.label = builder.label;
		this.style = builder.style;
		this.parent = builder.parent;

		this.portraitTextSize = builder.portraitTextSize;
		this.landscapeTextSize = builder.landscapeTextSize;
		this.background = builder.background;
		this.text = builder.text;
		this.textColor = builder.textColor;
		this.backgroundRes = builder.backgroundRes;
		
		textView = new IconTextView(JHProject_AndroidApp.getContext());
		textView.initStyle();
		textView.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Popup text drops font padding and sits at the top centre, 20dp down in landscape and
		// 10dp in portrait.
		if(this.style == KeyStyle.Popup) {
			textView.setIncludeFontPadding(false); //간격 조정 
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			//popup상단 글씨를 위한  margin
			int topTextMargin = Tool_App.getPixelFromDP(Tool_App.isLandScape() ? 20 : 10); 
			params.setMargins(0, topTextMargin, 0, 0);
		} else {
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}

		if(this.style == KeyStyle.Custom && this.background != null)  {
			Tool_App.setBackgroundDrawable(this, this.background);
		}

		// Both backgrounds apply only to Custom keys; when both are set the resource, applied
		// second, wins.
		if(this.style == KeyStyle.Custom && this.backgroundRes != 0)  {
			Tool_App.setBackgroundDrawable(this, this.backgroundRes);
		}

		// text 및 textcolor값이 설정된 경우 이 값대로 동작
		textView.setText(securityUtil.isNotBlank(this.text) ? this.text : this.label);
		// Colour precedence: an explicit builder colour first, then the style's configured colour;
		// other styles keep the colour from initStyle(). Color.parseColor throws
		// IllegalArgumentException on an unparseable string.
		if(securityUtil.isNotBlank(this.textColor)) {
			textView.setTextColor(Color.parseColor(this.textColor));
		} else if(this.style == KeyStyle.Top) {
			textView.setTextColor(Color.parseColor(exafeKeysecConfig.CHARKEYPAD_TOP_TXT_COLOR));
		} else if(this.style == KeyStyle.MidChar) {
			textView.setTextColor(Color.parseColor(exafeKeysecConfig.CHARKEYPAD_MID_SPECIAL_CHAR_COLOR));
		} else if(this.style == KeyStyle.Bot_Option) {
			textView.setTextColor(Color.parseColor(exafeKeysecConfig.CHARKEYPAD_BOT_CUSTOM_CHAR_COLOR));
		} else if(this.style == KeyStyle.Popup) {
			textView.setTextColor(Color.parseColor(exafeKeysecConfig.POPUP_TXT_COLOR)); 
		}

		updateTextSize();

		this.addView(textView, params);
	}

	/**
	 * Sizes are in scaled pixels. With no custom sizes (both zero), Popup uses 52 in landscape and
	 * 48 in portrait, and other styles use 16 and 28. Otherwise the builder's value for the
	 * current orientation is used as is, so setTextSize(20, 0) gives 0 in landscape.
	 */
	private void updateTextSize() {
		if(this.portraitTextSize == 0 && this.landscapeTextSize == 0) {
			if(style == KeyStyle.Popup) {
				textView.setTextSize(Tool_App.isLandScape() ? 52 : 48);
			} else {
				textView.setTextSize(Tool_App.isLandScape() ? 16 : 28);
			}
		} else {
			textView.setTextSize(Tool_App.isLandScape() ? landscapeTextSize : portraitTextSize);
		}
		textView.requestLayout();
	}
	
	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public void refresh() {
		//custom일때는 글자 크기를 갱신하지 않는다.
		if(style != KeyStyle.Custom) {
			updateTextSize();
		}
		
		// The Popup margin was fixed in the constructor, so it is recomputed here for the current
		// orientation; the params are set again and a layout is requested to apply it.
		if(style == KeyStyle.Popup) {
			RelativeLayout.LayoutParams params = textView != null ? ((RelativeLayout.LayoutParams) textView.getLayoutParams()) : null;
			if(params != null) {
				//popup상단 글씨를 위한  margin
				int topTextMargin = Tool_App.getPixelFromDP(Tool_App.isLandScape() ? 20 : 10); 
				params.setMargins(0, topTextMargin, 0, 0);
				textView.setLayoutParams(params);

				this.requestLayout();
			}
		}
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
	

	private IconTextView textView;
	public IconTextView getTextView() { return textView; }
}
