/*
 * Turns single taps and double taps into photo-view actions for the bound PhotoViewAttacher, which
 * supplies the display rectangle, the listeners and the scale levels. A single tap goes first to
 * the photo-tap listener as a fraction of the displayed image. Otherwise it goes to the view-tap
 * listener in view pixels. A double tap steps the zoom through medium, maximum and minimum. While
 * no attacher is bound, the handlers do nothing and return false.
 */
package com.syviza;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    /**
     * Can be swapped or set to null later; each handler checks it for null before use.
     */
    private PhotoViewAttacher photoViewAttacher;

    /**
     * Default constructor
     *
     * @param photoViewAttacher PhotoViewAttacher to bind to
     */
    public DefaultOnDoubleTapListener(PhotoViewAttacher photoViewAttacher) {
        setPhotoViewAttacher(photoViewAttacher);
    }

    /**
     * Allows the listener to change a reference on {@link PhotoViewAttacher}
     *
     * @param newPhotoViewAttacher PhotoViewAttacher to bind to
     */
    public void setPhotoViewAttacher(PhotoViewAttacher newPhotoViewAttacher) {
        this.photoViewAttacher = newPhotoViewAttacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (photoViewAttacher == null)
            return false;

        ImageView imageView = photoViewAttacher.getImageView();

        // The photo-tap path returns true only when a display rectangle exists and contains the
        // tap. In that case the view-tap listener is skipped.
        if (null != photoViewAttacher.getOnPhotoTapListener()) {
            final RectF displayRect = photoViewAttacher.getDisplayRect();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    // The tap is turned into a fraction of the displayed image. With left 100,
                    // width 400 and x 300, the result is (300-100)/400 = 0.5.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();

                    photoViewAttacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    return true;
                }
            }
        }
        // Reached when there is no photo listener, no rectangle, or the tap falls outside it. The
        // method still returns false after calling this listener.
        if (null != photoViewAttacher.getOnViewTapListener()) {
            photoViewAttacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (photoViewAttacher == null)
            return false;

        try {
            float scale = photoViewAttacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Zoom cycles by the current scale. With minimum 1, medium 1.75 and maximum 3, the
            // scale goes 1 → 1.75 → 3 → 1. A scale at or above maximum falls back to minimum.
            if (scale < photoViewAttacher.getMediumScale()) {
                photoViewAttacher.setScale(photoViewAttacher.getMediumScale(), x, y, true);
            } else if (scale >= photoViewAttacher.getMediumScale() && scale < photoViewAttacher.getMaximumScale()) {
                photoViewAttacher.setScale(photoViewAttacher.getMaximumScale(), x, y, true);
            } else {
                photoViewAttacher.setScale(photoViewAttacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Ignored
        }

        // Returns true even when the exception above was swallowed, so the double tap counts as
        // handled.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Returns false so the intermediate down, move and up events of a double tap are not
        // consumed here.
        return false;
    }

}
