/*
 * Reads up to five image URLs of one face from Realm and closes Realm. It then pages through those
 * URLs with a pager whose pages are ImageViews that Picasso fills. The URL list is built once in
 * onCreate, and the adapter only reads it.
 */
package dd.solverio.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import dd.solverio.R;
import dd.solverio.data.realm.WatchFaceRealmObject;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Screenshot viewer: pages through the images of the face named by "KeyCurrentWatch", starting
 * at "pos", the tapped image's place among images 1 to 5 counted from 0.
 */
public class ImagePagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        // When no "pos" extra is given, paging starts with the first image.
        int pos = getIntent().getIntExtra("pos", 0);
        int start = 0;
        final List<String> urls = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        WatchFaceRealmObject watchFace = realm.where(WatchFaceRealmObject.class)
                .equalTo("objectId", getIntent().getStringExtra("KeyCurrentWatch")).findFirst();
        // If no face matches, urls stays empty and the pager has no pages.
        if (watchFace != null) {
            // Images without a URL have no page, so the start page is counted among the others.
            for (int i = 1; i <= 5; i++) {
                // start is taken before image i is added, so it counts the present images that
                // come before it. Example: images 1 and 3 are present, 2 has no URL, and pos is 2;
                // then start is 1. If the tapped image has no URL, start points to the next
                // present image.
                if (i - 1 == pos) start = urls.size();
                String url = watchFace.getImageUrl(i);
                if (url != null) urls.add(url);
            }
        }
        // The URLs are copied into a plain list first, so the adapter never touches the managed
        // object after the close.
        realm.close();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, which is why destroyItem can
                // remove it directly.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                Picasso.with(ImagePagerActivity.this).load(urls.get(position)).into(image);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(start);
    }
}
