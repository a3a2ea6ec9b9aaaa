package com.evtanix.imsdk.http;

/** A file to upload: the name the server gets and the local path it is read from. */
public class HttpFile {

    private final String fileName;
    private final String path;

    public HttpFile(String fileName, String path) {
        this.fileName = fileName;
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }
}
