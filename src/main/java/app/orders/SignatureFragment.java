/*
 * Shows a signature pad with the client name and the current date and time, and saves what is
 * drawn as a PNG. On save, the scroll view's drawing cache and the ink bitmap are captured on the
 * UI thread. A background task then stacks the signature above that page image, writes it to an
 * external temp file and hands back the file path. On phones or in portrait the path goes back as
 * an activity result and the activity finishes. Otherwise it goes to a host activity that
 * implements SignatureListener. The save button is hidden until ink is drawn and hidden again
 * after clearing.
 */
package app.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalberix.ordermanagement.ui.support.views.InkView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.R;
import app.order.nav.BaseFragment;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.IoUtils;
import app.util.UiHelper;
import app.util.ViewUtils;

public class SignatureFragment extends BaseFragment {

    /**
     * Receives the saved file path when the fragment does not finish its activity; the path is
     * null if writing the file failed.
     */
    public interface SignatureListener {
        void onSignatureSaved(String path);
    }

    /**
     * Keys come from the class's toString plus a suffix; they only need to be distinct and to be
     * read back through these same constants.
     */
    private static final String EXTRA_SIGNATURE_PATH = SignatureFragment.class + ".extra_signature_path";
    private static final String ARG_CLIENT_NAME = SignatureFragment.class + ".arg_client_name";
    private static final String ARG_ORIENTATION = SignatureFragment.class + ".arg_orientation";

    /**
     * Set in onAttach only when the host context implements SignatureListener; while it is null, a
     * result outside the phone-or-portrait case is dropped.
     */
    private SignatureListener listener;

    private InkView inkView;
    private ImageView clearButton;
    private ImageView saveButton;
    private ImageView backButton;

    private class ClearClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            inkView.clear();
        }
    }

    private class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // View capture has to happen on the UI thread, so it is done here before the task
            // starts rather than in doInBackground.
            View scrollView = getView().findViewById(R.id.scroll_view);
            scrollView.setDrawingCacheEnabled(true);
            scrollView.buildDrawingCache();
            Bitmap scrollViewBitmap = scrollView.getDrawingCache();

            Bitmap signatureBitmap = inkView.getBitmap(Color.WHITE);

            // Both bitmaps are taken before the task runs, so the worker thread draws from these
            // bitmaps and never touches a view.
            new SaveSignatureTask(signatureBitmap, scrollViewBitmap).execute();
        }
    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    }

    /**
     * As AsyncTask defines, onPreExecute and onPostExecute run on the UI thread and doInBackground
     * runs on a worker; the result is the written file's path, or null after an IOException.
     */
    private class SaveSignatureTask extends AsyncTask<Void, Void, String> {

        private final Bitmap signatureBitmap;
        private final Bitmap pageBitmap;
        // Taken on the UI thread: the fragment may be detached before doInBackground runs.
        private final Context context = requireContext().getApplicationContext();

        SaveSignatureTask(Bitmap signatureBitmap, Bitmap pageBitmap) {
            this.signatureBitmap = signatureBitmap;
            this.pageBitmap = pageBitmap;
        }

        @Override
        protected void onPreExecute() {
            UiHelper.showProgress(SignatureFragment.this, R.string.saving_signature);
        }

        @Override
        protected String doInBackground(Void... params) {
            Bitmap mergedBitmap = stackBitmaps(signatureBitmap, pageBitmap);
            FileOutputStream fos = null;
            try {
                // The prefix uses whole seconds since the epoch: at 1700000000123 ms it is
                // "mwl_om_sign_1700000000.", and the temp-file helper gets it together with the
                // ".png" suffix.
                String filePrefix = "mwl_om_sign_" + System.currentTimeMillis() / 1000 + ".";
                File file = FileUtils.createExternalTempFile(context, filePrefix, ".png");
                fos = new FileOutputStream(file);
                // For PNG, which is lossless, the quality value 100 has no effect.
                mergedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                return file.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally covers both the successful return and the IOException path.
                IoUtils.closeQuietly(fos);
            }

            // Reached only after an IOException; the null path still flows to onPostExecute and on
            // to the caller.
            return null;
        }

        @Override
        protected void onPostExecute(String imagePath) {
            // Called before the isAdded check, so it runs on every completion path.
            UiHelper.dismissProgress(SignatureFragment.this);
            // Left or rotated away while saving: no activity is there to take the path.
            if (!isAdded()) {
                return;
            }

            // On phones or in portrait the path is returned as an activity result, which callers
            // read with getSignaturePath, and the activity finishes; in any other case it goes to
            // the listener, if one is set.
            if (AppUtils.isPhoneOrPortrait(getActivity())) {
                Intent data = new Intent().putExtra(EXTRA_SIGNATURE_PATH, imagePath);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else if (listener != null) {
                listener.onSignatureSaved(imagePath);
            }
        }
    }

    /**
     * Orientation is always stored, so the containsKey check in onCreateView holds for arguments
     * built here; the client name is stored only when non-empty, and the label then falls back to
     * "".
     */
    public static Bundle createArguments(String clientName, boolean showNotes, int orientation) {
        Bundle args = new Bundle();
        args.putInt(ARG_ORIENTATION, orientation);
        if (! TextUtils.isEmpty(clientName)) {
            args.putString(ARG_CLIENT_NAME, clientName);
        }

        return args;
    }

    /**
     * Returns null when the save failed or when the intent carries no path extra.
     */
    public static String getSignaturePath(Intent data) {
        return data.getStringExtra(EXTRA_SIGNATURE_PATH);
    }

    public static SignatureFragment newInstance(String clientName, boolean showNotes, int orientation) {
        SignatureFragment fragment = new SignatureFragment();
        fragment.setArguments(createArguments(clientName, showNotes, orientation));
        return fragment;
    }

    /**
     * The result is as wide as first and as tall as both combined, with second drawn right under
     * first. For example, an 800x300 signature over an 800x1200 page gives an 800x1500 image. A
     * wider second is clipped to first's width, and the pixel config comes from first.
     */
    private Bitmap stackBitmaps(Bitmap first, Bitmap second) {
        Bitmap result = Bitmap.createBitmap(first.getWidth(), first.getHeight() + second.getHeight(), first.getConfig());
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, 0, first.getHeight(), null);
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SignatureListener) {
            listener = (SignatureListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signature, container, false);

        inkView = (InkView) view.findViewById(R.id.ink_view);
        clearButton = (ImageView) view.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new ClearClickListener());
        saveButton = (ImageView) view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new SaveClickListener());
        // Hidden until the ink view reports a stroke, so an empty pad cannot be saved; the
        // listener below switches it back and forth on draw and clear.
        saveButton.setVisibility(View.INVISIBLE);
        backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener());

        inkView.addListener(new InkView.Listener() {
            @Override
            public void onCleared() {
                saveButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDrawn() {
                saveButton.setVisibility(View.VISIBLE);
            }
        });
        TextView clientNameLabel = (TextView) view.findViewById(R.id.client_name);
        clientNameLabel.setText(getArguments().getString(ARG_CLIENT_NAME, ""));

        long currentDateTime = System.currentTimeMillis();
        // Date and time use the device's locale formats and are read once when the view is
        // created; they are not refreshed afterwards.
        String date = DateFormat.getDateFormat(getActivity()).format(currentDateTime);
        String time = DateFormat.getTimeFormat(getActivity()).format(currentDateTime);
        TextView date_time = (TextView) view.findViewById(R.id.date_time);
        date_time.setText(date + "    " + time);

        applyIcons(view);

        // Only a sensor-portrait request on a phone is applied; any other orientation value, or a
        // device that is not a phone, leaves the activity's orientation unchanged.
        if (getArguments().containsKey(ARG_ORIENTATION)) {
            int orientation = getArguments().getInt(ARG_ORIENTATION);
            if (AppUtils.isPhone(getActivity())) {
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }

        return view;
    }

    /**
     * All three icons get the same tint color resource; this must run after onCreateView has
     * looked up the buttons, or the button fields are still null.
     */
    private void applyIcons(View view) {
        int imagesRes = R.color.icon_color;
        FragmentActivity context = getActivity();

        Drawable backImage = ViewUtils.getDrawable(context, R.drawable.ic_back);
        backImage = ViewUtils.tintDrawable(context, backImage, imagesRes);
        backButton.setImageDrawable(backImage);

        Drawable clearImage = ViewUtils.getDrawable(context, R.drawable.ic_clear);
        clearImage = ViewUtils.tintDrawable(context, clearImage, imagesRes);
        clearButton.setImageDrawable(clearImage);

        Drawable saveImage = ViewUtils.getDrawable(context, R.drawable.ic_save);
        saveImage = ViewUtils.tintDrawable(context, saveImage, imagesRes);
        saveButton.setImageDrawable(saveImage);

        view.findViewById(R.id.toolbar).setBackgroundResource(R.color.toolbar_background);
    }
}
