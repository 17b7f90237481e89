/*
 * Keeps named byte arrays in a HashMap, with every operation synchronized on the instance so calls
 * from several threads do not interleave.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A memory implementation of {@link DataStorage}
 *
 */
@SuppressWarnings("WeakerAccess")
public class MemoryDataStorage implements DataStorage {
    private final HashMap<String, byte[]> map = new HashMap<>();


    @Override
    public synchronized void store(String name, byte[] data) {
        // The caller's array is stored by reference, so later changes to it show up in loads.
        map.put(name, data);
    }

    @Override
    public synchronized byte[] load(String name) {
        // Returns null for an unknown name.
        return map.get(name);
    }

    @Override
    public synchronized void remove(String name) {
        map.remove(name);
    }

    @Override
    public synchronized List<String> getNames() {
        // Copies the keys, so the sorted list is unaffected by later changes to the map.
        ArrayList<String> names = new ArrayList<>(map.keySet());
        Collections.sort(names);

        return names;
    }

    public synchronized void removeAll() {
        map.clear();
    }
}
