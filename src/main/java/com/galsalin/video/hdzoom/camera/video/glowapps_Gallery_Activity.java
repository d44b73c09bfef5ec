/*
 * Shows the file manager's photos and videos in a full-screen grid with a banner ad, and opens a
 * pager viewer when a cell is tapped. GalleryAdapter reads the count and the URIs from the
 * glowapps_File_Manager singleton on every call. It loads thumbnails through ImageLoader, and for
 * entries not ending in jpg or png it reads the video length with one shared
 * MediaMetadataRetriever. The scroll position is kept across saved state, and on the first resume
 * without one it is set near the end of the list. When the viewer returns, onActivityReenter takes
 * its reported position and SharedElementMapCallback points the "photo" transition at that cell.
 */
package com.galsalin.video.hdzoom.camera.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalin.video.hdzoom.camera.video.glow_apps.glowapps_File_Manager;
import com.galsalin.video.hdzoom.camera.video.glow_apps.glowapps_Grid_Spacing_Item_Decoration;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class glowapps_Gallery_Activity extends AppCompatActivity {
    private GalleryAdapter adapter;
    /**
     * First visible adapter position, or -1 when none is known yet; restored from saved state,
     * otherwise set once in onResume.
     */
    private int lastFirstVisiblePosition = -1;
    private static String LASTPOS = "lastPos";
    private GridLayoutManager manager;
    /**
     * Position reported back by the viewer, or -1 when no shared-element remap is pending;
     * SharedElementMapCallback consumes it once.
     */
    private int newSharedPos = -1;
    /**
     * Display width in pixels, divided by spanCount to size the square cells.
     */
    private int screenWidth;


    /**
     * One retriever is re-pointed at each video during binding and released only in onDestroy.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /**
     * Column count: 3 normally, 5 at 90 or 270 degrees rotation; it also divides screenWidth for
     * the cell size.
     */
    private int spanCount = 3;


    // Banner Admob
    public void BannerAdmob()
    {
        // The banner stays as the layout defines it until loading ends: it is shown on success and
        // removed from layout on failure.
        final AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                adView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);

        BannerAdmob();

        // This must run before the adapter creates any view holder, because RegularViewHolder
        // reads screenWidth.
        initScreenWidth();

        findViewById(R.id.btnClose).setOnClickListener(new CloseClickListener());

        if (savedInstanceState != null)
            lastFirstVisiblePosition = savedInstanceState.getInt(LASTPOS, -1);


        spanCount =  3;

        // landscape orientations get more columns
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            spanCount = 5;

        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);

        manager =  new GridLayoutManager(this, spanCount);
        recView.setLayoutManager(manager);

        adapter = new GalleryAdapter();
        recView.setAdapter(adapter);
        recView.addItemDecoration(new glowapps_Grid_Spacing_Item_Decoration(spanCount, 10, false));

        // With no saved position this is -1, so the real first scroll happens in onResume.
        manager.scrollToPosition(lastFirstVisiblePosition);

        // Lets the gallery swap the target view of the return transition to the cell the viewer
        // ended on.
        setExitSharedElementCallback(new SharedElementMapCallback());
    }

    public void onBackPressed() {


        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so each deletion causes one full rebind. The
        // adapter holds no copy of the data, so notifyDataSetChanged is enough.
        if (glowapps_File_Manager.getInstance().fileDeleted) {
            glowapps_File_Manager.getInstance().fileDeleted = false;
            adapter.notifyDataSetChanged();
        }
        if (lastFirstVisiblePosition == -1) {
            // Example: with 20 files this scrolls to position 17, the last row of a three-column
            // grid. After this the value is no longer -1, so later resumes skip it.
            lastFirstVisiblePosition =  glowapps_File_Manager.getInstance().getFilesCount() - 3;
            manager.scrollToPosition(lastFirstVisiblePosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Release failures are only logged, so destruction continues.
            retriever.release();
        } catch (Exception ex) {ex.printStackTrace();}
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // If the viewer sent no position, the last known one is used; the value is kept so the
        // exit callback can map the shared element to it.
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);
    }

    public void initScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
    }



    /**
     * Each item is one file from the manager, in the manager's order.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private class RegularViewHolder extends RecyclerView.ViewHolder {

            ImageView img;
            ImageView iconVideo;
            TextView txtLength;

            RegularViewHolder(View view) {
                super(view);
                img = view.findViewById(R.id.img);
                iconVideo = view.findViewById(R.id.iconVideo);
                txtLength = view.findViewById(R.id.txtLength);
                // Integer division gives a square cell; for example, 1080 px / 3 columns gives 360
                // x 360 px.
                img.getLayoutParams().width = screenWidth / spanCount;
                img.getLayoutParams().height = img.getLayoutParams().width;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RegularViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder viewHolder = (RegularViewHolder) holder;

            String uri =  glowapps_File_Manager.getInstance().getUriForPosition(position);


            ImageLoader.getInstance().displayImage(uri, viewHolder.img);

            // The file type is decided by the URI suffix alone; any ending other than lowercase
            // "jpg" or "png" takes the video branch.
            if (!uri.endsWith("jpg") && !uri.endsWith("png")) {
                viewHolder.iconVideo.setVisibility(View.VISIBLE);
                viewHolder.txtLength.setVisibility(View.VISIBLE);

                try {
                    // The placeholder is set first, so a failed data source or a missing or bad
                    // duration leaves "00:00" once the exception is caught.
                    viewHolder.txtLength.setText("00:00");
                    Uri videoUri = Uri.parse(uri);
                    // Binding runs on the main thread, so the shared retriever serves one item at
                    // a time.
                    retriever.setDataSource(glowapps_Janvi_Application.getContext(), videoUri);

                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);


                    long seconds = 0,minutes = 0;
                    long hour = 0;

                    // Duration metadata is in milliseconds; a null or non-numeric value throws
                    // here and the "00:00" placeholder stays.
                    long convseconds = Long.parseLong(duration)/1000;

                    // Example: 3725000 ms gives 3725 s, so hour = 1; 125 s remain, so minutes = 2
                    // and seconds = 5. The text becomes "01:02:05".
                    hour = convseconds / 3600;
                    convseconds -= hour * 3600;
                    minutes = convseconds / 60;
                    seconds = convseconds - minutes * 60;

                    String minText, secText;

                    // After whole hours are removed, minutes stay below 60, so padding to two
                    // digits is enough.
                    if (minutes < 10)

                        minText = String.format(Locale.US,"0%d",minutes);
                    else minText = String.valueOf(minutes);

                    if (seconds < 10)
                        secText = String.format(Locale.US,"0%d",seconds);
                    else secText = String.valueOf(seconds);

                    // The hour gets a single literal "0" prefix, so 1 hour shows as "01".
                    if (hour == 0)
                        viewHolder.txtLength.setText(minText+":"+secText);
                    else viewHolder.txtLength.setText("0"+hour+":"+minText+":"+secText);


                }catch (Exception ex) {ex.printStackTrace();}

            } else {

                // Holders are recycled, so the video badge must be hidden again when a cell that
                // showed a video now binds an image.
                viewHolder.iconVideo.setVisibility(View.GONE);
                viewHolder.txtLength.setVisibility(View.GONE);
            }

            // The tag carries the adapter position to the click listener; it is set on every bind
            // because holders are reused for other positions.
            viewHolder.img.setTag(position);
            viewHolder.img.setOnClickListener(new ItemClickListener());
        }


        @Override
        public int getItemCount() {
            return glowapps_File_Manager.getInstance().getFilesCount();
        }

        /**
         * Opens the viewer at the tapped position, passed as the "pos" extra.
         */
        class ItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(glowapps_Gallery_Activity.this, glowapps_Photo_View_Activity.class);
                intent.putExtra("pos", (Integer) v.getTag());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and up the tapped thumbnail is the shared element under the name
                    // "photo", the same key SharedElementMapCallback replaces on return.
                    glowapps_Gallery_Activity.this.startActivityForResult(intent, 100, ActivityOptionsCompat.makeSceneTransitionAnimation(glowapps_Gallery_Activity.this, v, "photo").toBundle());
                } else
                    glowapps_Gallery_Activity.this.startActivity(intent);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This can be -1 (RecyclerView.NO_POSITION) when no item is fully visible.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
        outState.putInt(LASTPOS, lastFirstVisiblePosition);
    }


    /**
     * Runs only when the viewer reported a position. It maps "photo" to that grid cell and then
     * clears the pending value, so later transitions keep their default mapping.
     */
    class SharedElementMapCallback extends SharedElementCallback {

        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (newSharedPos > -1) {
                // findViewByPosition returns null if that position is not laid out at this moment.
                sharedElements.put("photo", manager.findViewByPosition(newSharedPos));
                newSharedPos = -1;
            }
        }
    }

    class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Closing this way sets no result.
            finish();
        }
    }
}
