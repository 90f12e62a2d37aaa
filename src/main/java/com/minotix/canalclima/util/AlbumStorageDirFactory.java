/*
 * Abstract strategy that maps an album name to a directory File; each subclass decides where that
 * directory lives.
 */
package com.minotix.canalclima.util;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
