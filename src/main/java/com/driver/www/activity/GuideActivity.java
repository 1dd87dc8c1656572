/*
 * Shows four guide images in a swipeable pager and opens the login screen when the user swipes
 * past the last one. A scroll-state listener uses misScrolled to tell a drag that moved to another
 * page from a drag that hit the end. Back-key release is intercepted so that two presses within
 * two seconds exit the whole app.
 */
package com.driver.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.driver.www.MyApplication;
import com.driver.www.R;
import com.driver.www.base.BaseActivity;
import com.driver.www.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    ViewPager guideVp;
    /**
     * Set to false when a drag starts and true once the pager settles or goes idle, so at idle it
     * is false only when a drag ended without any page change.
     */
    private boolean misScrolled;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        isCanGoBack = false;
        guideVp = findViewById(R.id.guild_vp);
        // A raw list of mipmap ids that are autoboxed to Integer; list order is page order, and
        // the adapter reads it as List<Integer>.
        List images = new ArrayList();
        images.add(R.mipmap.guide01);
        images.add(R.mipmap.guide02);
        images.add(R.mipmap.guide03);
        images.add(R.mipmap.guide04);

        guideVp.setAdapter(new MyAdapter(this, images));
        guideVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Worked example: a swipe from page three to page four goes DRAGGING,
                        // SETTLING, IDLE, so misScrolled is true and nothing happens. A further
                        // swipe left on page four goes DRAGGING then IDLE with no settle, so
                        // misScrolled is false and login opens.
                        if (guideVp.getCurrentItem() == guideVp.getAdapter().getCount() - 1 && !misScrolled) {
                            startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                            GuideActivity.this.finish();
                        }
                        // Reset after each idle so that an idle not preceded by a drag cannot
                        // trigger the jump.
                        misScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        misScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        misScrolled = true;
                        break;
                }
            }
        });
    }

    class MyAdapter extends PagerAdapter {
        private Context context;
        private List<Integer> images;

        MyAdapter(Context context, List<Integer> list) {
            this.context = context;
            images = list;
        }

        @Override
        public int getCount() {
            // Gives the number of image ids, or 0 for an empty list.
            return images.size() > 0 ? images.size() : 0;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.img_item, null);
            ImageView imageView = view.findViewById(R.id.iv);
            // Glide loads the resource id into the page image.
            Glide.with(context).load(images.get(position)).into(imageView);
            container.addView(view, 0);
            // The inflated view serves as the page key; isViewFromObject compares it by identity
            // and destroyItem removes it.
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the
     * toast.
     */
    long exitTime;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //拦截返回键，两次按下退出应用
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ExitApp();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void ExitApp() {
        // Example: a press at time t shows the toast and stores t. A second press at t+1500 gives
        // 1500, which is not over 2000, so the app exits; a press at t+2500 shows the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, getResources().getString(R.string.touch_to_exit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            MyApplication.getInstance().systemExit();
        }
    }
}
