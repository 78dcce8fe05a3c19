package app.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Hears the end of one image load by ImageLoaderHelper.loadImage: the bitmap, or why there is none.
 */
public abstract class SimpleImageListener extends SimpleImageLoadingListener {

    public void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
    }

    public void onImageFailed(String imageUri, View view, FailReason reason) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onImageLoaded(imageUri, view, loadedImage);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onImageFailed(imageUri, view, failReason);
    }
}
