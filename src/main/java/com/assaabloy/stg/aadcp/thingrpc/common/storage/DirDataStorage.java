package com.assaabloy.stg.aadcp.thingrpc.common.storage;

import com.assaabloy.stg.aadcp.thingrpc.common.Util;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.Io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * DirDataStorage(File) is a simple persistent data store based on files in a directory.
 * The given name of the data is also the file name that will be used directly.
 * The data is stored directly to/from the files, when same file is accessed from multiple objects,
 * then the final result does not have to be consistent, because of caching and when data is written
 * to the file.
 *
 */
public class DirDataStorage implements DataStorage {
    private final File dir;

    /**
     * Creates the directory, and any missing parents, if absent. A null or existing non-directory
     * path is rejected.
     */
    public DirDataStorage(File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("dir == null not allowed");
        }
        if (dir.exists() && dir.isDirectory() == false) {
            throw new DataException(dir.toString() + " is not a directory");
        }
        // mkdirs returning false means the directory could not be created.
        if (dir.exists() == false && dir.mkdirs() == false) {
            throw new DataException("could not created dir, " + getPath(dir));
        }
        this.dir = dir;
    }

    @Override
    public synchronized void store(String name, byte[] data) {
        // Name is validated before it is joined to dir to form a path.
        checkName(name);
        try {
            Io.bytesToFile(data, new File(dir, name).getCanonicalPath());
        }
        catch (IOException e) {
            throw new DataException("could not store " + name + ", " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized byte[] load(String name) {
        checkName(name);
        try {
            return Io.fileToBytes(new File(dir, name).getCanonicalPath());
        }
        catch (FileNotFoundException e) {
            return null;
        }
        catch (IOException e) {
            throw new DataException("could not load " + name + ", " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void remove(String name) {
        checkName(name);
        File file = new File(dir, name);
        // Unlike MemoryDataStorage, removing an absent name throws, because delete returns false.
        if (file.delete() == false) {
            throw new DataException("could not delete file " + getPath(file));
        }
    }

    /**
     * Tries every file even after a failure. Only the last failing file is named in the exception.
     */
    public synchronized void removeAll() {
        File[] files = dir.listFiles();
        // listFiles returns null if dir is unreadable or gone; then nothing is removed.
        if (files != null) {
            String msg = null;
            for (File file : files) {
                if (file.delete() == false) {
                    msg = "could not delete file " + getPath(file);
                }
            }
            if (msg != null) {
                throw new DataException("could not remove all files, " + msg);
            }
        }
    }

    @Override
    public synchronized List<String> getNames() {
        // A null listing gives an empty list. Names come back sorted.
        String[] strings = dir.list();
        List<String> list = new ArrayList<>();
        if (strings != null) {
            list.addAll(Arrays.asList(strings));
        }
        Collections.sort(list);

        return list;
    }

    private void checkName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name == null not allowed");
        }
        Util.validateFileName(name);
    }

    /**
     * Used only for messages. It falls back to the absolute path when canonicalization fails.
     */
    private String getPath(File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        }
        catch (IOException e) {
            path = file.getAbsolutePath();
        }

        return path;
    }
}
