package com.galsalin.video.hdzoom.camera.video.glow_apps;

import android.os.Environment;

import com.galsalin.video.hdzoom.camera.video.R;
import com.galsalin.video.hdzoom.camera.video.glowapps_Janvi_Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The photos and videos of the app's folder, Pictures/<app_name>, oldest first, so the newest is
 * last. The camera screen adds what it saves, the viewer deletes by position.
 */
public class glowapps_File_Manager {

    private static glowapps_File_Manager instance;

    /**
     * Raised by deleteFile, so the gallery refreshes its grid when it shows again.
     */
    public boolean fileDeleted;

    private final List<File> files = new ArrayList<File>();

    private glowapps_File_Manager() {
        initPhotosPaths();
    }

    public static synchronized glowapps_File_Manager getInstance() {
        if (instance == null) {
            instance = new glowapps_File_Manager();
        }
        return instance;
    }

    /**
     * Reads the folder again. Files are ordered by modification time, then by name.
     */
    public void initPhotosPaths() {
        files.clear();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                glowapps_Janvi_Application.getContext().getString(R.string.app_name));
        File[] found = folder.listFiles();
        if (found == null) {
            return;
        }
        Arrays.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        for (File file : found) {
            if (file.isFile()) {
                files.add(file);
            }
        }
    }

    public int getFilesCount() {
        return files.size();
    }

    public String getPath(int position) {
        return files.get(position).getAbsolutePath();
    }

    /**
     * A file:// URI with the path as it is, not percent-encoded, which the image loader reads.
     */
    public String getUriForPosition(int position) {
        return "file://" + files.get(position).getAbsolutePath();
    }

    /**
     * The newest file's URI, or null when the folder is empty.
     */
    public String getLastPhotoUri() {
        return files.isEmpty() ? null : getUriForPosition(files.size() - 1);
    }

    public void addPhoto(File file) {
        files.add(file);
    }

    public void addVideo(File file) {
        files.add(file);
    }

    public void deleteFile(int position) {
        files.remove(position);
        fileDeleted = true;
    }
}
