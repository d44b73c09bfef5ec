package com.galsalin.video.hdzoom.camera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsalin.video.hdzoom.camera.video.glow_apps.glowapps_File_Manager;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list of the app's photos and videos: oldest first, newest last. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private final glowapps_File_Manager files = glowapps_File_Manager.getInstance();

    @Before
    public void setUp() {
        Host.setUpDevice(0);
    }

    /**
     * Creates an empty file in the app folder and stamps the modification time that decides its
     * place in the list.
     */
    private static File file(String name, long modified) throws Exception {
        File file = new File(Host.appFolder(), name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void emptyFolderHasNoNewest() {
        files.initPhotosPaths();
        assertEquals(0, files.getFilesCount());
        assertNull(files.getLastPhotoUri());
    }

    @Test
    public void folderIsReadOldestFirstAndAddsAndDeletesKeepTheNewestLast() throws Exception {
        Host.appFolder().mkdirs();
        // Names run against times: 900.jpg is older than 100.jpg, and the video is newest at
        // 3,000,000 ms. A list ordered by name would fail the checks below.
        File video = file("VID_20260101_090000.mp4", 3_000_000L);
        File first = file("900.jpg", 1_000_000L);
        File second = file("100.jpg", 2_000_000L);
        files.initPhotosPaths();
        assertEquals(3, files.getFilesCount());
        assertEquals(first.getAbsolutePath(), files.getPath(0));
        assertEquals(second.getAbsolutePath(), files.getPath(1));
        assertEquals("file://" + video.getAbsolutePath(), files.getLastPhotoUri());
        assertEquals(files.getLastPhotoUri(), files.getUriForPosition(2));

        File photo = file("4000.jpg", 4_000_000L);
        files.addPhoto(photo);
        assertEquals("file://" + photo.getAbsolutePath(), files.getLastPhotoUri());

        // Index 3 goes before index 0. Removing index 0 first would leave three entries, and index
        // 3 would no longer exist.
        files.deleteFile(3);
        files.deleteFile(0);
        assertTrue(files.fileDeleted);
        assertEquals(2, files.getFilesCount());
        assertEquals(second.getAbsolutePath(), files.getPath(0));
        assertEquals("file://" + video.getAbsolutePath(), files.getLastPhotoUri());
    }
}
