// Stand-in for the APK expansion zip library's ZipResourceFile, which no registry here serves:
// only what MPMP calls, read with java.util.zip.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    public static final class ZipEntryRO {
        public final String mFileName;

        ZipEntryRO(String fileName) {
            mFileName = fileName;
        }
    }

    private final ZipFile zipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new ZipFile(zipFileName);
    }

    public ZipEntryRO[] getAllEntries() {
        return Collections.list(zipFile.entries()).stream()
                .map(entry -> new ZipEntryRO(entry.getName())).toArray(ZipEntryRO[]::new);
    }

    /** The entry's bytes behind a descriptor, or null when the zip holds no such entry. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        if (entry == null) return null;
        // Copies the entry out, so compressed entries work too; the library returns null for
        // those.
        File copy = File.createTempFile("zipentry", null);
        copy.deleteOnExit();
        try (InputStream in = zipFile.getInputStream(entry)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(pfd, 0, copy.length());
    }
}
