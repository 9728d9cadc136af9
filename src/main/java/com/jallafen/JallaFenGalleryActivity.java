/*
 * Hosts an image picker. It reads its options from the launching Intent and shows a ViewPager with
 * a local gallery page and, optionally, a web search page, kept in step with a tab bar. Fragments
 * and the camera flow call addImage and removeImage, which keep two parallel lists: each picked
 * path and whether it came from the camera. With no no_of_images extra (-1), the first addImage
 * returns the result at once. Otherwise the done button does. setResultIntent packs both lists
 * into the "data" and "idValue" arrays and finishes.
 */
package com.jallafen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JallaFenGalleryActivity extends AppCompatActivity {
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    TextView showcount;
    RelativeLayout addimageLayout;
    ArrayList<String> addimageinfo;
    AddImageAdapter addImageAdapter;
    RecyclerView addRecyclerView;
    ArrayList<Boolean> idValue;
    ImageButton done;
    static Uri tempUri;
    ImageView hide;
    /**
     * -1 means no count was requested, which hides the done button and makes the first pick finish
     * the activity.
     */
    int no_of_images = -1;
    /**
     * Raised once per addImage call.
     */
    int count = 0;
    static final int TAKE_PHOTO_REQUEST_FRAG = 10;
    private FragmentManager mFragmentManager;
    /**
     * Maps pager position to the tag FragmentPagerAdapter gave that fragment. It is filled in
     * instantiateItem so getFragment can find the live fragment.
     */
    private Map<Integer, String> mFragmentTags;
    TextView titleView;
    String titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jallafen_gallery_activity_view_pager);
        if (savedInstanceState != null) {
            // Restores the camera target saved in onSaveInstanceState, for when the process was
            // killed while the camera was open.
            tempUri = savedInstanceState.getParcelable("tempUri");
        }
         TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        titleView = (TextView) findViewById(R.id.titlebar);

        boolean showGoogle = getIntent().getBooleanExtra("GoogleSearch", false);
        titleText = getIntent().getStringExtra("title");
        // Defaults: no web search, and the LOCAL page (ordinal 0).
        int page = getIntent().getIntExtra("CURRENT_ITEM", CGGallery.CGGalleryPage.LOCAL.ordinal());

        String localTabText = getIntent().getStringExtra("galleryTitle");
        if (localTabText == null) {
            localTabText = "Local";
        }

        // Without web search there is one tab, so the pager built from the tab count has one page,
        // and the header and tab bar are hidden.
        if (!showGoogle) {
            tabLayout.addTab(tabLayout.newTab().setText(localTabText));
            findViewById(R.id.headerlayout).setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(localTabText));
            tabLayout.addTab(tabLayout.newTab().setText("Web Image Search"));
        }
        done = (ImageButton) findViewById(R.id.done);
        done.setOnClickListener(clicklistener);
        viewPager = (ViewPager) findViewById(R.id.view_pager); showcount = (TextView) findViewById(R.id.showcount);
        hide = (ImageView) findViewById(R.id.hide);
        idValue = new ArrayList<Boolean>();
        hide.setOnClickListener(clicklistener);
        no_of_images = getIntent().getIntExtra("no_of_images", -1);
        if (no_of_images == -1) {
            done.setVisibility(View.GONE);
        }

        addimageLayout = (RelativeLayout) findViewById(R.id.addimageLayout);
        // The page count equals the tab count, which is 1 or 2 here.
        pagerAdapter = new MyPageAdapter(
                getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Pager and tab both select the requested page: for example, WEB_SEARCH (ordinal 1) opens
        // the second page.
        viewPager.setCurrentItem(page);
        tabLayout.getTabAt(page).select();
        Log.d("JallaFenGalleryActivity", "current page " + page);

        // bottom recycler showing thumbnails of the selected images
        addimageinfo = new ArrayList<String>();
        addImageAdapter = new AddImageAdapter(this, addimageinfo);
        addRecyclerView = (RecyclerView) findViewById(R.id.addrecyclerView);
        LinearLayoutManager addLayoutManager = new LinearLayoutManager(this);
        addLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        addRecyclerView.setLayoutManager(addLayoutManager);
        addRecyclerView.setAdapter(addImageAdapter);
        ImageView cam = (ImageView) findViewById(R.id.camera);
        cam.setOnClickListener(clicklistener);
        // The camera button is shown unless the extra is explicitly false.
        boolean showCamera = getIntent().getBooleanExtra("showCamera", true);
        if (showCamera) {
            cam.setVisibility(View.VISIBLE);
        } else {
            cam.setVisibility(View.GONE);
        }
        findViewById(R.id.back).setOnClickListener(clicklistener);

        // Keep the tabs and the view pager in sync
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Selecting a tab moves the pager, the opposite direction to the page change listener
        // above.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Runs on every resume. With a title, it starts a 6 s timer that ticks each second. The tick
     * whose remaining time falls in 3000 to 3999 ms, about three seconds in, shows the title and
     * slides it down 100 px over 600 ms. When the timer finishes, the title slides up by its own
     * height over 500 ms. Fill-after keeps each end position. Without a title, it stays hidden.
     */
    private void showAnim() {
        if (titleText != null) {
            titleView.setText(titleText);
            titleView.setVisibility(View.GONE);
            new CountDownTimer(6000, 1000) {

                /**
                 * Callback fired on regular interval.
                 *
                 * @param millisUntilFinished The amount of time until finished.
                 */
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished > 2999 && millisUntilFinished < 4000) {
                        titleView.setVisibility(View.VISIBLE);
                        TranslateAnimation animate = new TranslateAnimation(
                                0, 0, -100, 0);
                        animate.setDuration(600);
                        animate.setFillAfter(true);
                        titleView.startAnimation(animate);

                    }
                }

                @Override
                public void onFinish() {
                    TranslateAnimation animate = new TranslateAnimation(
                            0, 0, 0, -titleView.getHeight());
                    animate.setDuration(500);
                    animate.setFillAfter(true);
                    titleView.startAnimation(animate);

                }
            }.start();
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showAnim();
    }

    /**
     * Returns null for a position the pager has not yet instantiated.
     */
    public Fragment getFragment(int pos) {
        String tag = mFragmentTags.get(pos);

        if (tag == null)
            return null;

        return mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * Back goes to the current page's fragment when it is a SearchFragment or GalleryFragment, and
     * whether the activity closes is then up to that fragment. The default behaviour runs only for
     * any other fragment or none; isInstance is false for null.
     */
    @Override
    public void onBackPressed() {

        Fragment frag = getFragment(viewPager.getCurrentItem());

        if (SearchFragment.class.isInstance(frag)) {
            ((SearchFragment) frag).onBackPressed();
        } else if (GalleryFragment.class.isInstance(frag)) {
            ((GalleryFragment) frag).onBackPressed();
        } else {
            super.onBackPressed();
        }

        Log.d("Tag", "fragment" + frag);
    }

    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.done) {
                setResultIntent();
            } else if (id == R.id.back) {
                // Routes the toolbar back button through onBackPressed, so it gets the same
                // fragment delegation as the system back key.
                JallaFenGalleryActivity.this.onBackPressed();
            } else if (id == R.id.hide) {
                if (addimageLayout.getVisibility() == View.VISIBLE) {
                    addimageLayout.setVisibility(View.GONE);

                } else {
                    addimageLayout.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.camera) {
                pickImageFromCamera();
            }

        }
    };

    /**
     * Its constructor also sets the activity's fragment manager and replaces the tag map, so
     * building a new adapter forgets previously recorded tags.
     */
    public class MyPageAdapter extends FragmentPagerAdapter {
        int numTab;

        public MyPageAdapter(
                FragmentManager fm, int numTab) {
            super(fm);
            this.numTab = numTab;
            mFragmentManager = fm;
            mFragmentTags = new HashMap<>();
        }

        @Override
        public int getCount() {
            return numTab;
        }

        @Override
        public Fragment getItem(int position) {

            // The position is used as an enum ordinal: 0 is LOCAL and 1 is WEB_SEARCH. values()
            // has two entries, and getCount is 1 or 2, so the index stays in range.
            CGGallery.CGGalleryPage page = CGGallery.CGGalleryPage.values()[position];

            switch (page) {
                case LOCAL: {
                    return GalleryFragment.newInstance("asdasd");
                }
                case WEB_SEARCH:
                    return SearchFragment.newInstance("First Activity");
                default:
                    return GalleryFragment.newInstance("asdasd");
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns a fragment already held by the manager under its tag, for
            // example after recreation, or else calls getItem. Tags are therefore recorded for
            // both restored and new fragments.
            Object ret = super.instantiateItem(container, position);

            if (ret instanceof Fragment) {
                String tag = ((Fragment) ret).getTag();
                mFragmentTags.put(position, tag);
            }

            return ret;
        }
    }

    /**
     * Appends to both parallel lists at the same index and shows the strip. In single-pick mode
     * (-1), it sends the result and finishes right away. Otherwise it shows how many remain: with
     * a limit of 5, two picks show "Please select 3 more Images", and four picks show "Please
     * select 1 more Image".
     */
    public void addImage(String imgpath, boolean idvalue) {
        Log.d("CheckPath", "addImage Path " + imgpath);
        hide.setVisibility(View.VISIBLE);
        addimageLayout.setVisibility(View.VISIBLE);
        addimageinfo.add(imgpath);
        idValue.add(idvalue);
        count = count + 1;
        addImageAdapter.notifyDataSetChanged();
        if (no_of_images == -1)
            setResultIntent();
        showcount.setVisibility(View.VISIBLE);
        if (no_of_images != -1) {
            if (no_of_images - addimageinfo.size() > 1)
                showcount.setText("Please select " + (no_of_images - addimageinfo.size()) + " more Images");
            else
                showcount.setText("Please select " + (no_of_images - addimageinfo.size()) + " more Image");
        }

    }

    /**
     * With a null image, it removes by position. Otherwise it removes the first entry equal to the
     * path, and an unknown path changes nothing. Both lists shrink at the same index so they stay
     * aligned. The remaining-count text is recomputed, and the strip and its toggle are hidden
     * once no picks are left.
     */
    public void removeImage(int position, String image) {
        if (image == null) {
            addimageinfo.remove(position);
            idValue.remove(position);
        } else {
            int index = addimageinfo.indexOf(image);
            if (index != -1) {
                addimageinfo.remove(index);
                idValue.remove(index);
            }
        }
        if (no_of_images - addimageinfo.size() > 1)
            showcount.setText("Please select " + (no_of_images - addimageinfo.size()) + " more Images");
        else
            showcount.setText("Please select " + (no_of_images - addimageinfo.size()) + " more Image");
        if (addimageinfo.size() == 0) {

            addimageLayout.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);
        }
        addImageAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the lists into arrays so that index i of "data" pairs with index i of "idValue". An
     * empty selection gives two zero-length arrays. It then returns RESULT_OK and finishes.
     */
    public void setResultIntent() {
        String[] data = new String[addimageinfo.size()];
        boolean[] boolInfo = new boolean[addimageinfo.size()];
        for (int index = 0; index < addimageinfo.size(); index++) {
            data[index] = addimageinfo.get(index);
            boolInfo[index] = idValue.get(index);
        }
        Intent intent = new Intent();
        intent.putExtra("idValue", boolInfo);
        intent.putExtra("data", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A temporary file is created only to reserve a unique name. If that fails, the method logs
     * and returns without opening the camera. When no app can handle the capture intent, a toast
     * is shown instead.
     */
    void pickImageFromCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tempFile = null;
        try {
            tempFile = createTemporaryFile("picture", ".jpg");
            Log.d("Tag", "Try");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Tag", "catch:" + e.getMessage());
            return;
        }
        // Static, so the capture target survives the activity being recreated in the same process;
        // onSaveInstanceState keeps it too for when the process is killed while the camera is open.
        tempUri = Uri.fromFile(tempFile);
        // Deletes the reserved file, keeping only its path, so the camera app creates it when it
        // writes the photo to tempUri.
        tempFile.delete();
        Log.d("Tag", tempUri + "");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, TAKE_PHOTO_REQUEST_FRAG);
        } else {
            Toast.makeText(this, "Your device doesn't support this action!!!", Toast.LENGTH_LONG).show();
        }
    }

    private File createTemporaryFile(String part, String ext) throws Exception {
        // A ".temp" folder under the external storage root. mkdir makes only that last level.
        File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        // createTempFile puts generated characters between prefix and suffix, for example
        // picture12345.jpg. It throws if the folder could not be made.
        return File.createTempFile(part, ext, tempDir);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tempUri", tempUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (
                requestCode == TAKE_PHOTO_REQUEST_FRAG
                        && resultCode == Activity.RESULT_OK) {
            Log.d("GalleryFragment", "images camera: " + tempUri.toString());
            addImage(tempUri.toString(), true);

        }


    }

    /**
     * Reads the camera flag recorded for that pick. A position outside idValue throws
     * IndexOutOfBoundsException.
     */
    public boolean isImageFromCamera(int position) {
        if (idValue.get(position)) {
            return true;
        } else {
            return false;
        }
    }
}
