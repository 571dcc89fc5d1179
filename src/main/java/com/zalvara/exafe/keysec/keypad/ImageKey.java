/*
 * Key that shows a bitmap loaded from imageName plus ".png", scaled to fill the key inside a 10dp
 * inset. It has no parent key and refresh() does nothing. With a blank image name it is an empty
 * styled layout carrying only its label.
 */
package com.zalvara.exafe.keysec.keypad;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.manager.Manager_Bitmap;
import com.zalvara.exafe.enc.util.securityUtil;

public final class ImageKey extends BaseKey {
	private String label;
	private String imageName;
	
	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void refresh() {
		return;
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
	
	ImageKey(final ImageKeyBuilder builder) {
		super(builder.style);
		this.label = builder.label;
		this.imageName = builder.imageName;
		
		// The blank check gates the whole image path, so padding is applied only when an image is
		// shown.
		if(securityUtil.isNotBlank(this.imageName)) {
			//padding 10
			int padding = Tool_App.getPixelFromDP(10); 
			this.setPadding(padding, padding, padding, padding); 
			Bitmap bmpImage = Manager_Bitmap.getBitmapFromRes(this.imageName + ".png");
			ImageView imageView = new ImageView(JHProject_AndroidApp.getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// Keeps the bitmap's aspect ratio while it grows into the padded area.
			imageView.setAdjustViewBounds(true);
			this.addView(imageView, params);
			imageView.setImageBitmap(bmpImage);
		}
	}
}
