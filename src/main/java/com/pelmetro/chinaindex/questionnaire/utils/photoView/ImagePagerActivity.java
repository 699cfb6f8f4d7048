/*
 * Shows a full-screen pager over the image paths or URLs passed in the intent, opening at the
 * given index. The adapter builds one ImageView per page and has the shared ImageLoader fill it,
 * turning absolute paths into file URIs. The indicator text is updated by the page listener, and
 * once more after the first page is set. Tapping any image finishes the activity.
 */
package com.pelmetro.chinaindex.questionnaire.utils.photoView;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetro.chinaindex.questionnaire.R;

import java.util.ArrayList;

/**
 * 图片浏览：左右滑动查看 image_urls 中的图片（本地路径或网址），从第 image_index 张开始；点击图片关闭
 */
public class ImagePagerActivity extends Activity {

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private TextView indicator;
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager_activity);

        // A missing extra becomes an empty list, so the adapter has zero pages and the indicator
        // is blank.
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        if (urls == null) {
            urls = new ArrayList<>();
        }
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        indicator = (TextView) findViewById(R.id.image_indicator);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // ViewPager clamps an out-of-range index; with 3 images, index 10 lands on position 2.
        pager.setCurrentItem(index);
        // Called directly because the listener fires only when the page changes, so index 0 would
        // leave the indicator empty.
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // The position is shown 1-based: position 0 of 4 images is formatted with 1 and 4.
        indicator.setText(urls.isEmpty() ? "" : getString(R.string.image_pager_indicator, position + 1, urls.size()));
    }

    /**
     * 本地文件路径要加 file:// 前缀，图片加载器才能识别
     */
    private static String toImageUri(String path) {
        // Only paths starting with '/' are treated as local; URLs and null pass through unchanged.
        if (path != null && path.startsWith("/")) {
            return "file://" + path;
        }
        return path;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built fresh each time and never reused; destroyItem removes them from the
            // container.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // ImageLoader loads the image asynchronously into the view.
            ImageLoader.getInstance().displayImage(toImageUri(urls.get(position)), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
