/*
 * Copies strings between BinsonArray and Java collections element by element, keeping list order
 * and array indices; the Set overload adds elements in the set's iteration order.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.binson.BinsonArray;

/**
 * Binson related utility functions
 */
@Deprecated
public final class BinsonUtil {

    private BinsonUtil() {

    }

    /**
     * Each index is read with getString, so the array should hold only strings; an empty array
     * gives an empty list.
     */
    public static List<String> toListOfStrings(BinsonArray array) {
        List<String> list = new ArrayList<>();
        for(int i=0; i < array.size(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

  public static BinsonArray toBinsonArray(Set<String> set) {
    BinsonArray binsonArray = new BinsonArray();
    for( String s : set ) {
      binsonArray.add(s);
    }
    return binsonArray;
  }

  public static BinsonArray toBinsonArray(List<String> list) {
        BinsonArray binsonArray = new BinsonArray();
        for( String s : list ) {
            binsonArray.add(s);
        }
        return binsonArray;
    }

}
