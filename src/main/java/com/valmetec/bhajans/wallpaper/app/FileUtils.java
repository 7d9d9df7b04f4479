/*
 * Static helpers for file paths and reading: checking that external storage is mounted,
 * normalising a trailing separator, detecting file: URIs, resolving a name against another file's
 * directory, and reading a file into an in-memory stream. openFileStream and readStreamBytes
 * rethrow I/O failures through sneakyThrow, so checked exceptions reach callers without being
 * declared.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Simple file utility methods.
 *
 */
public final class FileUtils {

    public static boolean isExternalStorageReady() {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static String withTrailingSeparator(String dir) {
        if (dir != null) {
            // check last character
            if (dir.lastIndexOf(File.separatorChar) != (dir.length() - 1)) {
                dir += File.separator;
            }
        } else {
            // A null directory becomes just the separator.
            dir = File.separator;
        }

        return dir;
    }

    public static boolean fileExists(String file) {
        boolean exists = false;

        if (file != null && file.length() > 0) {
            file = file.replaceFirst("file://", "/");
            exists = new File(file).exists();
        }

        return exists;
    }

    public static boolean isFileUri(String index) {
        final String SCHEME = "file:";
        boolean isFile = false;

        // Requiring at least five characters keeps substring(0, 5) in range; the comparison
        // ignores case, so "FILE:/x" also counts.
        if ((index != null) && (index.length() > SCHEME.length() - 1)) {
            String scheme = index.substring(0, SCHEME.length());
            if (SCHEME.equalsIgnoreCase(scheme)) {
                isFile = true;
            }
        }

        return isFile;
    }

    public static String resolveRelativePath(String index, String nearIndex) {
        String resolvedPath = "";

        if (index != null) {
            if (isFileUri(index)) {
                resolvedPath = index;
            } else {
                String dir = "";

                if (nearIndex != null) {
                    // The directory is taken from nearIndex, e.g. index "b.jpg" with nearIndex
                    // "dir/a.jpg" gives "dir/b.jpg"; a separator at position 0 or none at all
                    // leaves dir empty, and the result stays "".
                    int separatorIndex = nearIndex.lastIndexOf(File.separator);
                    if (separatorIndex > 0) {
                        dir = nearIndex.substring(0, separatorIndex);
                    }
                }

                if ((dir != null) && (dir.length() > 0)) {
                    resolvedPath = dir + File.separator + index;
                }
            }
        }

        return resolvedPath;
    }

    static ByteArrayInputStream openFileStream(String filePath, int maxBytes) {
        ByteArrayInputStream fileStream = null;

        if (filePath != null) {
            InputStream srcStream;
            try {
                srcStream = new FileInputStream(filePath);
                try {
                    // The source stream is closed in the finally block even when reading throws.
                    fileStream = new ByteArrayInputStream(readStreamBytes(srcStream, maxBytes));
                } finally {
                    srcStream.close();
                }
            } catch (FileNotFoundException e) {
                throw FileUtils.<RuntimeException>sneakyThrow(e);
            } catch (IOException e) {
                throw FileUtils.<RuntimeException>sneakyThrow(e);
            }
        }

        return fileStream;
    }

    private static byte[] readStreamBytes(InputStream srcStream, int maxBytes) {
        byte[] bytes = null;

        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            final int BUF_LEN = 8192;
            byte[] buffer = new byte[BUF_LEN];
            int len;

            while ((len = srcStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);

                // A maxBytes of zero or less means no limit. Otherwise the check runs after each
                // whole chunk, so the result can exceed maxBytes by up to one 8192-byte buffer.
                if (maxBytes > 0 && outStream.size() >= maxBytes) {
                    break;
                }
            }

            bytes = outStream.toByteArray();
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>sneakyThrow(e);
        }

        return bytes;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts the throw;
        // the cast is erased at runtime and the original checked exception propagates unchanged.
        throw (T) thrown;
    }
}
