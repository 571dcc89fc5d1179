/*
 * Loads PNG image resources as bitmaps downsampled against the screen size and wraps them in
 * drawables for plain images, two-state buttons and resized images. Resource names get a ".png"
 * suffix and are turned into IDs through CommonUtil.getResImgID. createBitmapDrawable reuses one
 * static bitmap across calls until initBitmap clears it; the other methods decode afresh on every
 * call.
 */
package com.zalvara.exafe.common.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import com.zalvara.exafe.common.CommonUtil;
import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.common.core.Tool_App;

public class Manager_Bitmap {
	// Only the first loaded bitmap is kept until initBitmap() is called.
	private static Bitmap cachedBitmap;
	
	public static Drawable createBitmapDrawable(String resourceID){
		String normalFileID = resourceID + ".png";
		
		if(cachedBitmap == null){
			cachedBitmap = Manager_Bitmap.getBitmapFromRes(normalFileID);
		}
		
		Resources res = JHProject_AndroidApp.getContext().getResources();
		// Each call wraps the shared bitmap in a new BitmapDrawable, so every drawable returned
		// before initBitmap draws the same pixels.
		return new BitmapDrawable(res, cachedBitmap);
	}

	// Builds a button drawable from "<id>.png" (normal) and "<id>_p.png" (pressed).
	public static Drawable createButtonBitmapDrawable(String resourceID){
		String normalFileID = resourceID + ".png";
		// The pressed image is a separate resource with "_p" before the extension, so "ok" loads
		// ok.png and ok_p.png.
		String pressedFileID = resourceID + "_p.png";
		
		Bitmap normalBitmap = Manager_Bitmap.getBitmapFromRes(normalFileID);
		Bitmap pressedBitmap = Manager_Bitmap.getBitmapFromRes(pressedFileID);
		
		Resources res = JHProject_AndroidApp.getContext().getResources();
		// The normal drawable is passed first and the pressed one second.
		return Tool_App.createButtonDrawable(new BitmapDrawable(res, normalBitmap), new BitmapDrawable(res, pressedBitmap));
	}

	public static Drawable createCommonBitmapDrawable(String resourceID){
		String normalFileID = resourceID + ".png";
		
		// Decoding goes through getCommonBitmapFromRes, whose sampling steps match
		// getBitmapFromRes.
		Bitmap normalBitmap = Manager_Bitmap.getCommonBitmapFromRes(normalFileID);
		
		Resources res = JHProject_AndroidApp.getContext().getResources();
		return new BitmapDrawable(res, normalBitmap);
	}

	// Decodes the resource with a sample size chosen from its ratio to the screen size.
	public static Bitmap getBitmapFromRes(String resourceID){
		WindowManager manager = (WindowManager) JHProject_AndroidApp.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
    	int appWidth = display.getWidth();
    	int appHeight = display.getHeight();
		
    	BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and keeps no alpha channel.
        options.inPreferredConfig = Config.RGB_565;
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(JHProject_AndroidApp.getContext().getResources(), CommonUtil.getResImgID(resourceID), options);
        // Both operands are ints, so the ratio is truncated before it becomes a float: a 4320x1920
        // image on a 1080x1920 screen gives scaleW 4 and scaleH 1.
        float scaleW = options.outWidth / appWidth;
        float scaleH = options.outHeight / appHeight;
        // The larger ratio decides. Values of 8 and up map to 8, 6–7 to 6 and 4–5 to 4; anything
        // lower, including images smaller than the screen, maps to 2. In the example above, scale
        // 4 decodes at about 1080x480.
        float scale = scaleW > scaleH ? scaleW : scaleH;
        if(scale >= 8) options.inSampleSize = 8;
        else if(scale >= 6) options.inSampleSize = 6;
        else if(scale >= 4) options.inSampleSize = 4;
        else options.inSampleSize = 2;
        
        // The second pass decodes pixels using the same options, which now carry the chosen
        // inSampleSize and config.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(JHProject_AndroidApp.getContext().getResources(), CommonUtil.getResImgID(resourceID), options);
	}
	
	public static Bitmap getCommonBitmapFromRes(String resourceID){
		WindowManager manager = (WindowManager) JHProject_AndroidApp.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
    	int appWidth = display.getWidth();
    	int appHeight = display.getHeight();
		
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(JHProject_AndroidApp.getContext().getResources(), CommonUtil.getResImgID(resourceID), options);
        // These are the same steps as getBitmapFromRes, so a change to the sampling rule has to be
        // made in both methods.
        float scaleW = options.outWidth / appWidth;
        float scaleH = options.outHeight / appHeight;
        float scale = scaleW > scaleH ? scaleW : scaleH;
        if(scale >= 8) options.inSampleSize = 8;
        else if(scale >= 6) options.inSampleSize = 6;
        else if(scale >= 4) options.inSampleSize = 4;
        else options.inSampleSize = 2;
        
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(JHProject_AndroidApp.getContext().getResources(), CommonUtil.getResImgID(resourceID), options);
	}
	
	// Scales the drawable's bitmap to the given size in dp.
	public static Drawable resizeDrawable(Drawable drawable, float dpWidth, float dpHeight){
		int pixelWidth = Tool_App.getPixelFromDP(dpWidth);
		int pixelHeight = Tool_App.getPixelFromDP(dpHeight);
		
		// The drawable must be a BitmapDrawable, or the cast throws ClassCastException. The source
		// bitmap is left unchanged, and a new filtered copy at the pixel size is returned.
		Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
	    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, pixelWidth, pixelHeight, true);
	    return new BitmapDrawable(JHProject_AndroidApp.getContext().getResources(), resizedBitmap);
	}
	
	public static void initBitmap(){
		// This only drops the reference, so the next createBitmapDrawable decodes again; the old
		// bitmap is not recycled here.
		cachedBitmap = null;
	}
}
