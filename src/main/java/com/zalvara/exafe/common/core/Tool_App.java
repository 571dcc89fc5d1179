/*
 * Static helpers that build rounded, press-aware button and field backgrounds from hex color
 * strings, and convert between dp and pixels using the display metrics of the context from
 * getContext(). The themed factory methods read the keypad UI type preference on every call. Each
 * passes a fixed corner radius and color set to keypadBtnDrawable or keypadDrawable, which size
 * the radius and stroke through getPixelFromDP, so each drawable is sized for the display when it
 * is created. A counter shared across threads supplies view ids.
 */
package com.zalvara.exafe.common.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalvara.exafe.common.manager.Manager_Pref;

import java.util.concurrent.atomic.AtomicInteger;

public class Tool_App extends JHProject_AndroidApp {
    /**
     * Holds the next id that generateViewId hands out; it starts at 1 and is only moved through
     * compareAndSet.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    public static StateListDrawable createButtonDrawable(Drawable normalDraw, Drawable pressedDrawable)
    {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state goes first because StateListDrawable picks the first matching entry,
        // and the empty state set matches every state, so it must come last as the fallback.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{}, normalDraw);
        return drawable;

    }

    public static Drawable createCancelBtnDrawable()
    {
        // The preference is read on each call, so a changed keypad type applies to drawables
        // created afterwards; any value not listed falls to the default, which repeats the YELLOW
        // colors.
        switch (Manager_Pref.E_Keypad_UI_Type.get()) {
            case YELLOW: {
                return keypadBtnDrawable(20, "#9d9792","#8d8883");
            }
            case BLUE: {
                return keypadBtnDrawable(20, "#84898F","#767B80");
            }
            case GREEN: {
                return keypadBtnDrawable(20, "#878F82","#798076");
            }
            case RED: {
                return keypadBtnDrawable(20, "#9E9693","#8A8580");
            }
            case GREY:{
                return keypadBtnDrawable(20, "#9E9E9E","#909090");
            }
            default: {
                return keypadBtnDrawable(20, "#9d9792","#8d8883");
            }
        }
    }


    public static Drawable createCustomKeypadCancelBtnDrawable()
    {

        // Uses a smaller 15dp radius than the plain cancel button and also passes stroke colors
        // for the normal and pressed shapes.
        switch (Manager_Pref.E_Keypad_UI_Type.get()) {
            case YELLOW: {
                return keypadBtnDrawable(15, "#c9c6bf","#8c8679","#b5b2ac","#72786d");
            }
            case BLUE: {
                return keypadBtnDrawable(15, "#ADB5B8","#B5B5B5","#9BA3A5","#909090");
            }
            case GREEN: {
                return keypadBtnDrawable(15, "#B4B7AC","#AEAEAE","#A1A59B","#909090");
            }
            case RED: {
                return keypadBtnDrawable(15, "#B8AAAA","#B5B5B5","#A49999","#909090");
            }
            case GREY:{
                return keypadBtnDrawable(15, "#888888","#B5B5B5","#7A7A7A","#909090");
            }
            default: {
                return keypadBtnDrawable(15, "#c9c6bf","#8c8679","#b5b2ac","#72786d");
            }
        }
    }


    public static Drawable createCustomKeypadEnterBtnDrawable()
    {
        switch (Manager_Pref.E_Keypad_UI_Type.get()) {
            case YELLOW: {
                return keypadBtnDrawable(15, "#FFD931","#E3BE18","#E5C32C","#CCAB16");
            }
            case BLUE: {
                return keypadBtnDrawable(15, "#01A7E5","#307FE8","#0106CD","#2765B9");
            }
            case GREEN: {
                return keypadBtnDrawable(15, "#8ACC24","#63A102","#7CB61F","#4D7F00");
            }
            case RED: {
                return keypadBtnDrawable(15, "#FF7575","#EF5555","#E56969","#BD4343");
            }
            case GREY:{
                return keypadBtnDrawable(15, "#444444","#383838","#3D3D3D","#2C2C2C");
            }
            default: {
                return keypadBtnDrawable(15, "#FFD931","#E3BE18","#E5C32C","#CCAB16");
            }
        }
    }


    public static  Drawable createEditTextBG()
    {
        switch (Manager_Pref.E_Keypad_UI_Type.get()) {
            case YELLOW: {
                // Draws a 1.5dp stroke around a fill, with no pressed variant, since
                // keypadDrawable registers only the default state.
                return keypadDrawable(20, 1.5f, "#FFFFFF","#7f6e5e");
            }
            case BLUE: {
                return keypadDrawable(20, 1.5f, "#FFFFFF","#455054");
            }
            case GREEN: {
                return keypadDrawable(20, 1.5f, "#FFFFFF","#515546");
            }
            case RED: {
                return keypadDrawable(20, 1.5f, "#FFFFFF","#7F6D5F");
            }
            case GREY:{
                return keypadDrawable(20, 1.5f, "#FFFFFF","#666666");
            }
            default: {
                return keypadDrawable(20, 1.5f, "#FFFFFF","#7f6e5e");
            }
        }
    }

    public static  Drawable createEnterBtnDrawable()
    {
        switch (Manager_Pref.E_Keypad_UI_Type.get()) {
            case YELLOW: {
                return keypadBtnDrawable(20, "#7f6e5f","#726355");
            }
            case BLUE: {
                return keypadBtnDrawable(20, "#455054","#3E4B4B");
            }
            case GREEN: {
                return keypadBtnDrawable(20, "#515547","#494C40");
            }
            case RED: {
                return keypadBtnDrawable(20, "#7F6D5F","#6B5D50");
            }
            case GREY:{
                return keypadBtnDrawable(20, "#666666","#575757");
            }
            default: {
                return keypadBtnDrawable(20, "#7f6e5f","#726355");
            }
        }
    }

    /*
     * Thread-safe generator of view ids in the range [1, 0x00FFFFFF]
     */
    public static int generateViewId()
    {
        // Retries when another thread changed the counter between get and compareAndSet, so no two
        // callers receive the same id before a rollover.
        for (;;)
        {
            final int result = viewIdCounter.get();
            // Clamp to the range up to 0x00FFFFFF.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (viewIdCounter.compareAndSet(result, newValue))
            {
                // Returns the value read, not newValue: with the counter at 1 the caller gets 1
                // and the counter becomes 2; at 0x00FFFFFF the caller gets 0x00FFFFFF and the
                // counter wraps to 1.
                return result;
            }
        }
    }

    public static float getDPFromPixel(int pixel) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float densityDPI = displayMetrics.density;
        // On a display at least 1024 pixels high whose densityDpi is 160 or less, density is
        // scaled by 1.5; getPixelFromDP applies the same rule, so the two conversions stay inverse
        // of each other.
        if(getDisplayHeight() >= 1024&&displayMetrics.densityDpi<=160) {
            densityDPI*=1.5f;
        }
        // Rounds half up, then truncates to int before widening to float, so the result is always
        // whole: 300 pixels at density 2.0 gives 150.5, returned as 150.0.
        return (int) ((pixel / densityDPI) + 0.5);
    }

    public static int getDisplayHeight()
    {
        // Uses the default display's height in pixels; getDPFromPixel and getPixelFromDP compare
        // this value against 1024.
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    public static int getDisplayHeightWithoutStatusBarInDp()
    {
        Context mContext = getContext();
        Rect rectangle= new Rect();
        // Casts the context to Activity, so this throws ClassCastException when getContext()
        // returns a non-Activity context.
        Window window = ((Activity) mContext).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


        Point realSize = new Point();
        display.getSize(realSize);
        int screenHeight = realSize.y;
        // Example: a 1920 pixel screen with the visible frame starting at 72 and density 3.0 gives
        // (1920 - 72) / 3 = 616 dp, truncated toward zero.
        return (int) ((screenHeight-statusBarHeight)/mContext.getResources().getDisplayMetrics().density);
    }

    public static int getDisplayWidth()
    {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public static int getMakedId(View v) {
        // Assigns an id from the platform's View.generateViewId, not from this class's counter,
        // then reads it back from the view.
        v.setId(View.generateViewId());
        return  v.getId();
    }

    public static int getOrientation() {
        return getContext().getResources().getConfiguration().orientation;
    }

    public static int getPixelFromDP(float dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float densityDPI = displayMetrics.density;
        if(getDisplayHeight() >= 1024&&displayMetrics.densityDpi<=160) {
            densityDPI*=1.5f;
        }
        // Example: density 1.0 with densityDpi 160 on a 1280 pixel high display triggers the 1.5
        // scale, so 10 dp gives 15.5 and truncates to 15; density 2.0 with densityDpi 320 is not
        // scaled, giving 20.5, truncated to 20.
        return (int) (((float) dp * densityDPI) + 0.5);
    }

    public static int getStatusBarHeightDp(Activity activity) {
        Rect rectangle= new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Returns the top of the window's visible display frame in pixels, which is the height the
        // status bar takes above the window.
        return rectangle.top;
    }

    public static StateListDrawable keypadBtnDrawable(float radius_dp, String fillRgb,String fillRgbPressed)
    {
        // Passing empty pen strings makes the five-argument overload skip the stroke on both
        // shapes.
        return keypadBtnDrawable(radius_dp,fillRgb,"",fillRgbPressed,"");

    }

    public static StateListDrawable keypadDrawable(float radius_dp, String fillRgb)
    {
        return keypadDrawable(radius_dp,fillRgb,"");
    }

    public static void setBackgroundDrawable(View v, Drawable d)
    {
        v.setBackground(d);
    }

    public static StateListDrawable keypadBtnDrawable(float radius_dp, String fillRgb,String penRgb,String fillRgbPressed,String penRgbPressed)
    {
        StateListDrawable states = new StateListDrawable();

        GradientDrawable normalshape = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so callers
        // must pass valid color strings for both fills and any non-empty pen.
        normalshape.setColor(Color.parseColor(fillRgb));
        if(penRgb.length()!=0)
        {
            // The stroke width is fixed at 1dp here, while keypadDrawable takes it as a parameter.
            normalshape.setStroke(getPixelFromDP(1),Color.parseColor(penRgb));
        }
        normalshape.setCornerRadius(getPixelFromDP(radius_dp));

        GradientDrawable pressedshape = new GradientDrawable();
        pressedshape.setColor(Color.parseColor(fillRgbPressed));
        if(penRgbPressed.length()!=0)
        {
            pressedshape.setStroke(getPixelFromDP(1),Color.parseColor(penRgbPressed));
        }
        pressedshape.setCornerRadius(getPixelFromDP(radius_dp));
        // Same ordering as createButtonDrawable: pressed first, catch-all empty state last.
        states.addState(new int[]{android.R.attr.state_pressed}, pressedshape);
        states.addState(new int[]{}, normalshape);
        return states;
    }

    public static StateListDrawable keypadDrawable(float radius_dp, String fillRgb,String penRgb)
    {
        // Uses a 1dp stroke width.
        return keypadDrawable(radius_dp,1,fillRgb,penRgb);
    }

    public static void setBackgroundDrawable(View v, int drawableId)
    {

        v.setBackground(getDrawable(drawableId));
    }

    public static StateListDrawable keypadDrawable(float radius_dp, float penWidthDP, String fillRgb, String penRgb)
    {
        StateListDrawable states = new StateListDrawable();

        GradientDrawable normalshape = new GradientDrawable();
        normalshape.setColor(Color.parseColor(fillRgb));
        if(penRgb.length()!=0)
        {
            normalshape.setStroke(getPixelFromDP(penWidthDP),Color.parseColor(penRgb));
        }
        normalshape.setCornerRadius(getPixelFromDP(radius_dp));
        // Only the default state is registered, so the drawable looks the same whether or not the
        // view is pressed.
        states.addState(new int[]{}, normalshape);
        return states;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    public static float getDisplayWidthInDP() {
        // Divides by the raw density, without the 1.5 scaling that getPixelFromDP applies on tall
        // low-density displays.
        return getDisplayWidth() / getContext().getResources().getDisplayMetrics().density;
    }

    public static Drawable getDrawable(int id) {
        // Resolves theme attributes inside the drawable using the context's current theme.
        return getContext().getResources().getDrawable(id,getContext().getTheme());
    }

    public static float getStatusBarHeightPixel(Activity activity) {
        // Returns the same pixel value as getStatusBarHeightDp, widened to float.
        return getStatusBarHeightDp(activity);
    }

    public static boolean isLandScape() {
        // Any orientation other than portrait, including landscape and undefined, yields true.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return true;
    }
}
