// Stand-in for BigImageViewer's ImagePreview: cc.shinichi.library.ImagePreview, shows the images full-screen in a
// dialog (a ViewPager of images loaded by Glide, with "n/total"); a tap closes it.
package cc.shinichi.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePreview {

    private static final ImagePreview INSTANCE = new ImagePreview();

    private Context context;
    private int index;
    private List<String> images = new ArrayList<>();
    private Dialog dialog;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(@NonNull Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    /** One image: a URL or a local file path. */
    public ImagePreview setImage(@NonNull String image) {
        images = Collections.singletonList(image);
        return this;
    }

    /** The dialog last shown, or null. */
    public Dialog getDialog() {
        return dialog;
    }

    public void start() {
        if (context == null || images.isEmpty()) {
            throw new IllegalStateException("ImagePreview: setContext and setImage must be called before start");
        }
        final List<String> shown = images;
        // The preview is a full-screen Dialog over the current screen; the library opens its own
        // preview activity instead.
        final Dialog preview = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(context);
        final TextView counter = new TextView(context);
        counter.setTextColor(Color.WHITE);
        counter.setTextSize(16);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> preview.dismiss());
                Glide.with(container.getContext()).load(shown.get(position)).into(image);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                counter.setText((position + 1) + "/" + shown.size());
            }
        });
        int start = Math.max(0, Math.min(index, shown.size() - 1));
        pager.setCurrentItem(start);
        counter.setText((start + 1) + "/" + shown.size());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        counterParams.topMargin = (int) (24 * context.getResources().getDisplayMetrics().density);
        root.addView(counter, counterParams);
        preview.setContentView(root);
        preview.show();
        dialog = preview;
        // Like the library, the builder is one-shot: the next preview starts from a clean state.
        context = null;
        index = 0;
        images = new ArrayList<>();
    }
}
