package com.evtanix.android.service.update;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class EQFileAccess implements Serializable {

    private static final long serialVersionUID = 1L;

    RandomAccessFile file;

    long offset;

    /**
     * default constructor
     *
     * @throws IOException
     */
    public EQFileAccess() throws IOException {
        this("", 0L);
    }

    /**
     * Construct object which hold a file access.
     * Will create parent directory if it is necessary
     *
     * @param fileName
     * @param fileSize
     * @throws IOException
     */
    public EQFileAccess(String fileName, long fileSize) throws IOException {
        // Handle file name and local path
        File dataFile = new File(fileName);
        // Include the path
        if (!dataFile.exists() && (dataFile.getParentFile() != null)) {
            dataFile.getParentFile().mkdirs();
            dataFile.createNewFile();
        }
        file = new RandomAccessFile(dataFile, "rw"); // Random access file
        offset = fileSize;
        file.seek(fileSize);
    }

    /**
     * write a block to file
     *
     * @param buffer
     * @param start
     * @param size
     * @return number of bytes written
     * @throws IOException
     */
    public synchronized int write(byte[] buffer, int start, int size) throws IOException {
        file.write(buffer, start, size); // Write
        return size;
    }

    public synchronized void close() {
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
