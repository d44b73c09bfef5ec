/*
 * Shows the file manager's entries one per page in a full-screen ViewPager, opened at the "pos"
 * extra, with share, delete and a tap-to-toggle toolbar. Images become zoomable PhotoViews. Other
 * entries become a thumbnail with a play icon that opens an external player through a FileProvider
 * URI. Deletion is deferred: confirming moves the pager to a neighbour, and the file is removed
 * when scrolling goes idle. The pages are then rebuilt, but if only one file is left, deleting it
 * removes it at once and closes the screen. On back, the current index is returned as
 * "newPosition" so the gallery can scroll to it.
 */
package com.galsalin.video.hdzoom.camera.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalin.video.hdzoom.camera.video.glow_apps.glowapps_File_Manager;

import java.io.File;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class glowapps_Photo_View_Activity extends AppCompatActivity {

    private TextView txtTitle;

    private ViewPager pager;

    private SamplePagerAdapter adapter;

    private View layBar, bottomBar;

    /**
     * Index of the page waiting to be deleted; it only has meaning while needReload is true.
     */
    private int deletePos = 0;

    /**
     * Set when a deletion is confirmed; the idle scroll handler clears it and performs the
     * deletion.
     */
    private boolean needReload = false;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);

        mInterstitialAd = new InterstitialAd(glowapps_Photo_View_Activity.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertitial));
        requestNewInterstitial();
        // The listener reloads a fresh ad each time one is closed.
        mInterstitialAd.setAdListener(new InterstitialAdListener());

        txtTitle = findViewById(R.id.txtTitle);
        layBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);

        findViewById(R.id.btnBack).setOnClickListener(new BackClickListener());

        pager = findViewById(R.id.viewPager);
        pager.addOnPageChangeListener(new PageChangeListener());
        pager.setAdapter(adapter = new SamplePagerAdapter());

        int pos = 0;

        // The index defaults to 0 when there is no intent, no extras or no "pos" extra.
        if (getIntent() != null)
            if (getIntent().getExtras() != null)
                pos = getIntent().getIntExtra("pos", 0);

        // The title is set here directly instead of waiting for the page listener, so it is right
        // from the first frame.
        updateTitleText(pos);

        pager.setCurrentItem(pos);

        findViewById(R.id.btnShare).setOnClickListener(new ShareClickListener());
        findViewById(R.id.btnDelete).setOnClickListener(new DeleteClickListener());

        // Sends the application's SHOW_AD action as a local broadcast within this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(glowapps_Janvi_Application.SHOW_AD));
    }

    private void updateTitleText(int position) {
        // The count is read live, so after a deletion the total drops; for example, position 0 of
        // 12 shows "1/12".
        txtTitle.setText(String.format(Locale.US, "%d/%d", position + 1, glowapps_File_Manager.getInstance().getFilesCount()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bars are shown on every resume, which restores them after share() hid them.
        showBars();
    }

    private void share() {
        hideBars();
        String path =  glowapps_File_Manager.getInstance().getPath(pager.getCurrentItem());
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.galsalin.video.hdzoom.camera.video.provider", new File(path));
        // The same suffix rule as the gallery: lowercase jpg or png is shared as an image, and
        // anything else as a video.
        if (!path.endsWith("jpg") && !path.endsWith("png")) {
            Intent videoshareIntent = new Intent(Intent.ACTION_SEND);
            videoshareIntent.setType("video/*");
            videoshareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(videoshareIntent, "Share Video"));

        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
    }

    /**
     * Only asks for confirmation; the "No" button does nothing, and DeleteConfirmListener handles
     * "Yes".
     */
    private void delete() {
        String path = glowapps_File_Manager.getInstance().getPath(pager.getCurrentItem());
        String type = "video";

        if ((path.endsWith("jpg") ||path.endsWith("png")))
            type = "photo";

        new AlertDialog.Builder(this)
                .setTitle("Delete " + type)
                .setMessage("Are you sure you want to delete this " + type + "?")
                .setPositiveButton("Yes", new DeleteConfirmListener())
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Order matters: the MediaStore rows are removed by path while the path is still known, then
     * the file, then the manager entry. After that the adapter is refreshed. The boolean result of
     * File.delete is ignored.
     */
    private void deleteFile(int pos) {
        File file = new File(glowapps_File_Manager.getInstance().getPath(pos));
        deleteFromGallery(file);
        file.delete();
        glowapps_File_Manager.getInstance().deleteFile(pos);
        adapter.notifyDataSetChanged();
        // Setting the adapter again rebuilds every page and moves the pager back to the first
        // page, which is why the idle handler sets the current item again afterwards.
        pager.setAdapter(adapter);
    }



    @Override
    public void onBackPressed() {
        // The gallery reads this index in onActivityReenter to scroll and map the shared element.
        Intent intent = new Intent();
        intent.putExtra("newPosition", pager.getCurrentItem());
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    private void toggleViewVisible() {
        // The state is judged by the top bar alone; both bars always change together.
        if (layBar.getVisibility() == View.VISIBLE) {
            hideBars();
        } else {
            showBars();
        }
    }

    private void showBars() {
        layBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // A white background goes with the visible bars and black with hidden bars, for an
        // immersive view.
        pager.setBackgroundColor(Color.WHITE);
    }

    private void hideBars() {
        layBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        pager.setBackgroundColor(Color.BLACK);
    }

    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            // Each close starts a new load, so a later show has an ad ready.
            requestNewInterstitial();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }
    }
    private void deleteFromGallery(File fdelete) {
        try {
            String where = MediaStore.Images.Media.DATA + "=?";
            // Matches image and video rows whose DATA column equals the file's absolute path.
            // Errors are only logged, so the file delete still goes ahead.
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{fdelete.getAbsolutePath()});
            // Images.Media.DATA and Video.Media.DATA name the same "_data" column, so one
            // selection string serves both tables.
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[]{fdelete.getAbsolutePath()});
        } catch (Exception e) {e.printStackTrace();}
    }


    private void displayInterstitial() {

        // Shows the ad only when the "value" preference is true (an unset preference counts as
        // true) and an ad has finished loading.
        SharedPreferences prefs = getApplication().getSharedPreferences("HayYaNaheaaa", MODE_PRIVATE);

        boolean display = prefs.getBoolean("value", true);
        if ( display && mInterstitialAd.isLoaded() ) {
            mInterstitialAd.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Each call builds a new request; loadAd replaces any ad still pending.
        mInterstitialAd.loadAd(adRequest);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Keeps the "n/total" title in step with swipes and with programmatic page changes.
            updateTitleText(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE :
                    // deferred delete once the pager has moved off the deleted page
                    if (needReload) {
                        needReload = false;
                        // Example: with 5 files, deleting index 2 moved the pager to 3. Now index
                        // 2 is removed, the old index 3 becomes 2, and selecting 2 keeps the same
                        // file on screen. Deleting the last index 4 moved the pager to 3;
                        // setCurrentItem(4) is clamped to the new last index, 3.
                        deleteFile(deletePos);
                        // Without animation, so the rebuilt pager jumps straight back to the page
                        // the user was on.
                        pager.setCurrentItem(deletePos, false);
                        updateTitleText(pager.getCurrentItem());
                    }
                    break;
            }
        }
    }

    class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            delete();
        }
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int pos = pager.getCurrentItem();
            // With one file there is no neighbour to move to, so the file is deleted immediately
            // and the viewer closes.
            if (glowapps_File_Manager.getInstance().getFilesCount() == 1) {
                deleteFile(pos);
                finish();
            } else {
                needReload = true;
                deletePos = pos;
                // The last page moves back and any other page moves forward, so a neighbour slides
                // in before the deferred deletion runs.
                if (pos == glowapps_File_Manager.getInstance().getFilesCount() - 1) {
                    pager.setCurrentItem(pos - 1);
                } else {
                    pager.setCurrentItem(pos + 1);
                }
            }
        }
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            share();
        }
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count is read from the manager on every call, so it reflects deletions once
            // notifyDataSetChanged runs.
            return  glowapps_File_Manager.getInstance().getFilesCount();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is built from the manager's URI at this position; its suffix picks a
            // zoomable image or a video frame with a play button.
            String uri = glowapps_File_Manager.getInstance().getUriForPosition(position);

            if (!uri.endsWith("jpg") &&!uri.endsWith("png")) {
                FrameLayout frameLayout = new FrameLayout(container.getContext());
                ImageView img = new ImageView(container.getContext());
                ImageView playIcon = new ImageView(container.getContext());
                playIcon.setImageResource(R.drawable.ic_play);

                frameLayout.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ImageLoader.getInstance().displayImage(uri, img);

                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER;
                playIcon.setLayoutParams(p);
                frameLayout.addView(playIcon);

                // The tag holds the file path, not the URI, because FileProvider needs a File.
                playIcon.setTag(glowapps_File_Manager.getInstance().getPath(position));
                playIcon.setOnClickListener(new PlayClickListener());
                // Taps on the frame toggle the bars, while taps on the play icon are handled by
                // its own listener.
                frameLayout.setOnClickListener(new LayoutClickListener());
                container.addView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return frameLayout;
            } else {

                PhotoView photoView = new PhotoView(container.getContext());
                ImageLoader.getInstance().displayImage(uri, photoView);
                photoView.setOnViewTapListener(new PhotoTapListener());
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and recreate every page after
            // notifyDataSetChanged. Otherwise pages after a deleted index would keep showing old
            // files.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        class PhotoTapListener implements PhotoViewAttacher.OnViewTapListener {

            @Override
            public void onViewTap(View view, float x, float y) {
                toggleViewVisible();
            }
        }

        class PlayClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    // The read-permission grant lets the external player open the content URI. Any
                    // failure, such as having no app for ACTION_VIEW, ends in the toast.
                    Uri uri = FileProvider.getUriForFile(glowapps_Photo_View_Activity.this, "com.galsalin.video.hdzoom.camera.video.provider", new File((String) v.getTag()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // setDataAndType adds the video MIME type so players can match the intent; it
                    // replaces the data the constructor set.
                    intent.setDataAndType(uri, "video/*");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(glowapps_Photo_View_Activity.this, "Unable to play this video.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        class LayoutClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                toggleViewVisible();
            }
        }
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Goes through onBackPressed so the current position is returned as the result.
            onBackPressed();
        }
    }
}
