/*
 * Builds the common frame of a settings screen in code: a vertical layout with a back button and a
 * title on top and a scrolling content area below. Subclasses supply the title resource and fill
 * the content in addContent, which runs inside onCreateView, so requireContext works there.
 * addHeading and dp help subclasses lay out their rows. The root view is kept so getBackgroundView
 * can return it.
 */
package screens;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.orders.ThemedFragment;

/**
 * A drawer sub-screen: a header with a back button and the title, then the screen's own rows.
 * It covers the menu below it, and back removes it again.
 */
public abstract class SettingsScreen extends ThemedFragment {
    private View root;

    protected abstract int getTitle();

    protected abstract void addContent(LinearLayout content);

    /**
     * Converts dp to whole pixels by truncation: at density 1.5, dp(16) is 24 and dp(5) is 7.
     */
    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Touches stop here instead of reaching the menu underneath.
        layout.setClickable(true);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ImageButton back = new ImageButton(context);
        back.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        back.setBackground(null);
        back.setPadding(dp(16), dp(16), dp(16), dp(16));
        // Goes through the activity's back handling, the same path the system back key takes.
        back.setOnClickListener(v -> requireActivity().onBackPressed());
        header.addView(back);
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setText(getTitle());
        header.addView(title);
        layout.addView(header);

        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), 0, dp(16), dp(16));
        addContent(content);
        scroll.addView(content);
        // Height 0 with weight 1 makes the scroll area fill whatever the header leaves, so long
        // content scrolls.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Kept for getBackgroundView, which returns null before onCreateView has run.
        root = layout;
        return layout;
    }

    /**
     * A section heading above a group of rows.
     */
    protected TextView addHeading(LinearLayout content, int textRes) {
        TextView heading = new TextView(requireContext());
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        heading.setAllCaps(true);
        // 16 dp above and 8 dp below set each heading apart from the rows before it.
        heading.setPadding(0, dp(16), 0, dp(8));
        heading.setText(textRes);
        content.addView(heading);
        return heading;
    }

    @Override
    protected View getBackgroundView() {
        return root;
    }
}
