package com.minotix.canalclima.util;

import android.os.Environment;

import java.io.File;

/**
 * Albums live in the shared Pictures directory. Callers create the directory themselves.
 */
public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
    }
}
