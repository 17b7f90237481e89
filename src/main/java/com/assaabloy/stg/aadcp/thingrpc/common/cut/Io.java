package com.assaabloy.stg.aadcp.thingrpc.common.cut;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.io.FileNotFoundException;

/**
 * Whole-file reads and writes.
 */
public final class Io {

    private Io() {
    }

    public static void bytesToFile(byte[] data, String path) throws IOException {
        Files.write(Paths.get(path), data);
    }

    /**
     * @throws FileNotFoundException if there is no file at path
     */
    public static byte[] fileToBytes(String path) throws IOException {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (NoSuchFileException e) {
            throw new FileNotFoundException(path);
        }
    }
}
