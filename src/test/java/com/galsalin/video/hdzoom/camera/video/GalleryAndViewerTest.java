/*
 * Drives the gallery grid and the photo viewer over three files in the app folder: two photos,
 * then a video. Each file has a media provider row, and the video has a fixed duration. The tests
 * cover the grid's cells, its hand-off of a position to the viewer and back, the viewer's bar
 * toggle, and its share and play intents. They also cover deletion, which must remove the file,
 * its row and its list entry and leave the gallery to refresh on resume. The singleton file
 * manager is shared by all of them, and setUp re-reads it after the files are written.
 */
package com.galsalin.video.hdzoom.camera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.galsalin.video.hdzoom.camera.video.glow_apps.glowapps_File_Manager;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import uk.co.senab.photoview.PhotoView;

/** The gallery grid and the viewer over the app's folder, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAndViewerTest {
    /**
     * Kept in list order, so index 2 is always the video.
     */
    private final File[] files = new File[3];

    @Before
    public void setUp() throws Exception {
        // A back and a front camera, with every permission in the host's list granted before any
        // activity starts.
        Host.setUpDevice(2);
        Host.grantAll();
        Host.appFolder().mkdirs();
        String[] names = {"100.jpg", "200.jpg", "VID_20260101_120000.mp4"};
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(Host.appFolder(), names[i]);
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                out.write(new byte[]{1, 2, 3});
            }
            // Times of 1,000,000, 2,000,000 and 3,000,000 ms make the list follow the order of
            // names, with the video last at position 2.
            files[i].setLastModified(1_000_000L * (i + 1));
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, files[i].getAbsolutePath());
            // One row per file, each holding its path, so the provider starts with three rows.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        // setUpDevice read the folder before these files existed, so the list is read again here.
        glowapps_File_Manager.getInstance().initPhotosPaths();
        Uri video = Uri.parse(glowapps_File_Manager.getInstance().getUriForPosition(2));
        // 3,725,000 ms is 3,725 s, or 1 h 2 min 5 s, which the gallery must show as 01:02:05. The
        // metadata is keyed on the same URI the file manager gives for position 2.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
    }

    /**
     * Opens the viewer at a list position passed in the "pos" extra, runs it up to resumed, then
     * drains the main looper.
     */
    private static glowapps_Photo_View_Activity viewer(int pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), glowapps_Photo_View_Activity.class).putExtra("pos", pos);
        glowapps_Photo_View_Activity viewer = Robolectric.buildActivity(glowapps_Photo_View_Activity.class, intent).setup().get();
        Host.idle();
        return viewer;
    }

    /**
     * The title reads the position plus one over the count, so position 1 of three shows 2/3.
     */
    private static String title(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString();
    }

    /**
     * Counts every row in the media provider, with no selection.
     */
    private static int mediaRows() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The user confirms the delete dialog, and the pager scrolls to the neighbour. */
    private static void confirmDelete(glowapps_Photo_View_Activity viewer) {
        viewer.findViewById(R.id.btnDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run what the confirm click queued before the pager is stepped.
        Host.idle();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // Robolectric draws no frames, so the frames that would run the pager's scroll are run here.
        for (int frame = 0; frame < 60; frame++) {
            // Sixty steps of 16 ms move the main looper clock 960 ms in all. Each computeScroll
            // call then sees time that has moved since the last call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        // Runs any work queued once the scroll has come to rest.
        Host.idle();
    }

    @Test
    public void galleryShowsEveryFileInSquareCellsWithVideoLengthAndOpensTheViewerThere() {
        glowapps_Gallery_Activity gallery = Robolectric.buildActivity(glowapps_Gallery_Activity.class).setup().get();
        Host.idle();
        RecyclerView grid = gallery.findViewById(R.id.recView);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Cells 1 and 2 are the second photo and the video.
        View photoCell = grid.getLayoutManager().findViewByPosition(1);
        View videoCell = grid.getLayoutManager().findViewByPosition(2);
        View img = photoCell.findViewById(R.id.img);
        // Cells are square: the image's layout width equals its height.
        assertEquals(img.getLayoutParams().width, img.getLayoutParams().height);
        assertEquals(View.GONE, photoCell.findViewById(R.id.iconVideo).getVisibility());
        assertEquals(View.VISIBLE, videoCell.findViewById(R.id.iconVideo).getVisibility());
        assertEquals("01:02:05", ((TextView) videoCell.findViewById(R.id.txtLength)).getText().toString());

        // Tapping the image in cell 1 must start the viewer with pos 1, which it shows as 2/3.
        img.performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("pos", -1));
        glowapps_Photo_View_Activity viewer = Robolectric.buildActivity(glowapps_Photo_View_Activity.class, open).setup().get();
        assertEquals("2/3", title(viewer));
        ((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals("3/3", title(viewer));
        // Backing out must return the page now shown, 2, as newPosition. The gallery keeps that
        // value in its private newSharedPos field on re-entry, read here by reflection.
        viewer.onBackPressed();
        Intent back = shadowOf(viewer).getResultIntent();
        assertEquals(2, back.getIntExtra("newPosition", -1));
        gallery.onActivityReenter(Activity.RESULT_OK, back);
        assertEquals(2, (int) ReflectionHelpers.getField(gallery, "newSharedPos"));

        gallery.findViewById(R.id.btnClose).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void tapTogglesTheBars() {
        glowapps_Photo_View_Activity viewer = viewer(0);
        PhotoView page = (PhotoView) ((ViewPager) viewer.findViewById(R.id.viewPager)).getChildAt(0);
        // The tap listener is called directly. The first tap hides both bars, and the second shows
        // the top bar again.
        page.getOnViewTapListener().onViewTap(page, 1, 1);
        assertEquals(View.GONE, viewer.findViewById(R.id.layBar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.bottomBar).getVisibility());
        page.getOnViewTapListener().onViewTap(page, 1, 1);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layBar).getVisibility());
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() {
        glowapps_Photo_View_Activity viewer = viewer(0);
        viewer.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galsalin.video.hdzoom.camera.video.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("100.jpg"));
    }

    @Test
    public void playOpensTheVideoWithReadPermission() {
        glowapps_Photo_View_Activity viewer = viewer(2);
        // The video page's play control is found by its tag, which holds the video's absolute
        // path.
        View play = viewer.findViewById(R.id.viewPager).findViewWithTag(files[2].getAbsolutePath());
        play.performClick();
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The read grant must be set so the receiving player can open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteRemovesFileRowAndEntryShowsTheNeighbourAndRefreshesTheGallery() {
        // The gallery is set up and then paused, as it would be behind the viewer, so the resume
        // below acts out the return to it.
        ActivityController<glowapps_Gallery_Activity> gallery = Robolectric.buildActivity(glowapps_Gallery_Activity.class).setup().pause();
        glowapps_Photo_View_Activity viewer = viewer(0);
        confirmDelete(viewer);
        assertFalse(files[0].exists());
        // Three rows at setUp, with the deleted file's row gone.
        assertEquals(2, mediaRows());
        assertEquals(2, glowapps_File_Manager.getInstance().getFilesCount());
        assertEquals(files[1].getAbsolutePath(), glowapps_File_Manager.getInstance().getPath(0));
        // The neighbour now sits at position 0 of 2.
        assertEquals("1/2", title(viewer));

        gallery.resume();
        // Resuming must clear fileDeleted and reload the grid with two items.
        assertFalse(glowapps_File_Manager.getInstance().fileDeleted);
        assertEquals(2, ((RecyclerView) gallery.get().findViewById(R.id.recView)).getAdapter().getItemCount());
    }

    @Test
    public void deletingTheOnlyFileClosesTheViewer() {
        files[0].delete();
        files[1].delete();
        // After re-reading, only the video is listed, at position 0 of one.
        glowapps_File_Manager.getInstance().initPhotosPaths();
        glowapps_Photo_View_Activity viewer = viewer(0);
        confirmDelete(viewer);
        assertFalse(files[2].exists());
        assertEquals(0, glowapps_File_Manager.getInstance().getFilesCount());
        // With the list empty, the viewer has nothing to show and must finish.
        assertTrue(viewer.isFinishing());
    }
}
