/*
 * Displays a single image in a custom view that the user can pinch to zoom, drag, and double-tap
 * to reset. newInstance stores the path and whether it is remote, and onCreateView picks the
 * loader by that flag. The view keeps one Matrix: fit sets it so the whole image is centred, and
 * onScale and onScroll post changes onto it. After each change, apply shifts the matrix back so
 * the image cannot drift off screen. fitScale, recorded at each fit, is the floor of the zoom, the
 * base of MAX_ZOOM and the test for whether touches belong to the pager.
 */
package listener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.util.ImageLoaderHelper;

/**
 * One image of the zoom screen: a remote URL or a local file path, fitted to the screen, zoomed
 * by pinching and moved by dragging; a double tap fits it again.
 */
public class ImageFragment extends Fragment {
    private static final String ARG_URL = ImageFragment.class.getName() + ".arg_url";
    private static final String ARG_REMOTE = ImageFragment.class.getName() + ".arg_remote";

    public static ImageFragment newInstance(String url, boolean remote) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_REMOTE, remote);
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZoomImageView image = new ZoomImageView(requireContext());
        image.setBackgroundColor(Color.BLACK);
        String url = requireArguments().getString(ARG_URL);
        // Local paths load as file URIs, the same way the attachment list shows them.
        if (requireArguments().getBoolean(ARG_REMOTE)) {
            ImageLoaderHelper.display(url, image);
        } else {
            // Uri.decode undoes any percent escapes in the built file URI before it is loaded.
            ImageLoaderHelper.displayImageOrLocalFile(Uri.decode("file://" + url), image);
        }
        return image;
    }

    private static class ZoomImageView extends AppCompatImageView {
        /**
         * A multiple of fitScale, not an absolute scale: with fitScale 0.5 the largest allowed
         * scale is 2.5.
         */
        private static final float MAX_ZOOM = 5f;
        private final Matrix matrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        /**
         * Stays 1 until the first fit that finds both a drawable and a laid-out size.
         */
        private float fitScale = 1f;

        ZoomImageView(Context context) {
            super(context);
            // MATRIX makes the view draw through the image matrix that fit and apply set.
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = currentScale();
                    // The zoom stays between the fitted size and MAX_ZOOM times it.
                    float factor = Math.max(fitScale / scale, Math.min(detector.getScaleFactor(), MAX_ZOOM * fitScale / scale));
                    // Scaling about the gesture's focus point keeps the part of the image between
                    // the fingers in place.
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    // Running apply after every step keeps zooming out from leaving a gap or
                    // pushing the image off-centre.
                    apply();
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // GestureDetector gives the distance as old position minus new, so translating
                    // by its negative makes the image follow the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    apply();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // fit resets both the matrix and fitScale, undoing any zoom and drag at once.
                    fit();
                    return true;
                }
            });
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            // Each new drawable is fitted right away; before layout, fit returns early and
            // onSizeChanged fits the image later.
            fit();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A change of view size, such as after rotation, fits the image again and drops any
            // zoom the user had.
            fit();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // While zoomed in, the pager must not take the drag as a page swipe.
            getParent().requestDisallowInterceptTouchEvent(currentScale() > fitScale * 1.01f);
            // Returning true claims the whole gesture, so the later moves and the final up event
            // reach both detectors.
            return true;
        }

        /**
         * The matrix is only ever scaled equally on both axes and translated, so MSCALE_X alone
         * gives the zoom.
         */
        private float currentScale() {
            float[] values = new float[9];
            matrix.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        private void fit() {
            Drawable drawable = getDrawable();
            // With no drawable, no size yet, or a drawable without intrinsic size, there is no
            // rectangle to fit, so the matrix is left as it is.
            if (drawable == null || getWidth() == 0 || getHeight() == 0
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return;
            }
            // CENTER scales by the smaller of the two ratios and centres the result: a 2000x1000
            // image in a 1000x1000 view gets scale 0.5 and sits 250 px below the top.
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            fitScale = currentScale();
            setImageMatrix(matrix);
        }

        /**
         * Keeps the image on screen: a side smaller than the view is centred, a larger one may not
         * leave a gap at its edges.
         */
        private void apply() {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            }
            // Mapping the drawable's own rectangle through the matrix gives where the image now
            // lies on screen.
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
            matrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
            setImageMatrix(matrix);
        }

        /**
         * Returns the shift along one axis that apply needs; start and end are the image's edges
         * on that axis, and size is the view's length.
         */
        private static float correction(float start, float end, float size) {
            // Examples with size 1000: edges 100..700 give (1000 - 600) / 2 - 100 = 100 and end up
            // at 200..800; edges 50..1550 give -50; edges -800..700 give 300; edges -200..1300
            // give no shift.
            if (end - start <= size) {
                return (size - (end - start)) / 2 - start;
            }
            if (start > 0) {
                return -start;
            }
            return end < size ? size - end : 0;
        }
    }
}
