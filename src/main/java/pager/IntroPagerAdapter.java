/*
 * Builds each intro page in code as a vertical stack of image, title and text, and plays a fade-in
 * on whichever page is selected. getCount comes from titles, so images and texts must be at least
 * as long. Created pages are kept by position until destroyItem drops them. setSelectedPage
 * animates a page found there, and instantiateItem replays the fade for a page built while it is
 * already selected.
 */
package pager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Intro pages: an image (a drawable named in images) above a title and a text, both in the given
 * colour. The selected page fades in.
 */
public class IntroPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] images;
    private final String[] titles;
    private final String[] texts;
    private final int colorResId;
    /**
     * Holds only the pages the pager currently keeps, keyed by position.
     */
    private final SparseArray<View> pages = new SparseArray<>();
    /**
     * Starts at 0, so the first page fades in as soon as it is created.
     */
    private int selectedPage;

    public IntroPagerAdapter(Context context, String[] images, String[] titles, String[] texts, int colorResId) {
        this.context = context;
        this.images = images;
        this.titles = titles;
        this.texts = texts;
        this.colorResId = colorResId;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * Plays the page's fade-in; a page not created yet fades in when it is.
     */
    public void setSelectedPage(int position) {
        selectedPage = position;
        View page = pages.get(position);
        if (page != null) {
            page.setAlpha(0f);
            page.animate().alpha(1f).setDuration(300).start();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The colour and the 16 dp padding are worked out for each page; the padding is in pixels
        // for this screen's density, so at density 2 it is 32 px.
        int color = context.getResources().getColor(colorResId);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setPadding(padding, padding, padding, padding);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Looks the image up by name among the app's drawables; an unknown name gives 0 and the
        // page shows no image.
        int imageId = context.getResources().getIdentifier(images[position], "drawable", context.getPackageName());
        if (imageId != 0) {
            image.setImageResource(imageId);
        }
        // Height 0 with weight 1 lets the image take all the height that the title and text leave.
        page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(color);
        title.setText(titles[position]);
        title.setPadding(0, padding, 0, padding / 2);
        page.addView(title);

        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(color);
        text.setText(texts[position]);
        page.addView(text);

        container.addView(page);
        pages.put(position, page);
        // A page built while it is already selected, such as page 0 at start, fades in now instead
        // of waiting for the next setSelectedPage.
        if (position == selectedPage) {
            setSelectedPage(position);
        }
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        pages.remove(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
