package com.common.library.file;

import com.evtanix.plat.android.HexinApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A storage place for files. A relative name is resolved under the place's folder, an absolute
 * path is taken as it is. Streams are null when the file cannot be opened.
 */
public enum Dir {

    /** The app's folder on external storage, or its internal files folder when there is none. */
    ExternalStorageFile {
        @Override
        File baseDir() {
            HexinApplication app = HexinApplication.getHxApplication();
            File dir = app.getExternalFilesDir(null);
            return dir != null ? dir : app.getFilesDir();
        }
    },

    /** The app's internal files folder, where ParseDataUpdater unzips the bill script. */
    InternalFile {
        @Override
        File baseDir() {
            return HexinApplication.getHxApplication().getFilesDir();
        }
    };

    abstract File baseDir();

    private File resolve(String name) {
        File file = new File(name);
        return file.isAbsolute() ? file : new File(baseDir(), name);
    }

    public InputStream openInput(String name) throws IOException {
        File file = resolve(name);
        return file.isFile() ? new FileInputStream(file) : null;
    }

    public OutputStream openOutput(String name, boolean append) {
        return getFileOutputStream(name, append);
    }

    public OutputStream getFileOutputStream(String path, boolean append) {
        try {
            File file = resolve(path);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            return null;
        }
    }
}
