package com.assaabloy.stg.aadcp.thingrpc.common.storage;

import java.util.List;

/**
 * Interface for storing/loading data <code>byte[]</code>. Data is identified with a unique string as the name of the data.
 * This allows for a simple way of storing binary data into persistent storage.
 *
 */
public interface DataStorage {
    /**
     * The name identifies the data; storing under an existing name replaces it.
     */
    void store(String name, byte[] data);
    /**
     * Both shown implementations return null for an unknown name.
     */
    byte[] load(String name);
    void remove(String name);
    List<String> getNames();
}
