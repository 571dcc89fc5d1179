/*
 * Filler key that shows no label and has no parent key. A preference flag decides whether it
 * displays a custom image filling it; otherwise it stays an empty styled layout. refresh() does
 * nothing.
 */
package com.zalvara.exafe.keysec.keypad;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.manager.Manager_Bitmap;
import com.zalvara.exafe.common.manager.Manager_Pref;
import com.zalvara.exafe.config.exafeKeysecConfig;

public final class BlankKeyView extends BaseKey {
	BlankKeyView(final BlankKeyBuilder builder) {
		super(builder.style);
		//Blank Key는 pref값에 따라 결정한다.
		if (Manager_Pref.CBlank_Custom_Image_OnOff.get()) {
			//padding 10
			int blankPadding = Tool_App.getPixelFromDP(10); 
			this.setPadding(blankPadding, blankPadding, blankPadding, blankPadding); 

			ImageView imageView = new ImageView(JHProject_AndroidApp.getContext());
			Bitmap bmpImage = Manager_Bitmap.getCommonBitmapFromRes(exafeKeysecConfig.CUSTOM_BLANK_IMG + ".png");
			
			// Matching the parent in both directions makes the image fill the padded area.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			this.addView(imageView, params);
			imageView.setImageBitmap(bmpImage);
		}
	}
	@Override
	public String getLabel() {
		return "";
	}

	@Override
	public void refresh() {
	}

	@Override
	public CharKey getParentKey() {
		return null;
	}

	@Override
	public void detach() {
		this.removeView(this);
	}

	@Override
	public View asView() {
		return this;
	}

}
