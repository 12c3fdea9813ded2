package com.quanora.util.list;

import java.util.ArrayList;
import java.util.List;

/** This concrete class has methods that operate on list structures  */
public class ListUtilities {

  /**
   * Splits the list into consecutive sublists holding at most chunkSize elements each.
   *
   * @param <T> element type
   * @param inList the list to split
   * @param chunkSize the maximum size of each sublist
   * @return the sublists, in order
   */
  public static <T> List<List<T>> chunkCollection(List<T> inList, int chunkSize) {
    List<List<T>> chunkList = new ArrayList<>();
    int inListSize = inList.size();
    // chunkSize must be positive, or the loop never advances past zero. For example, 5 elements
    // with chunkSize 2 give chunks of sizes 2, 2 and 1. An empty list gives no chunks.
    for (int i = 0; i < inListSize; i += chunkSize) {
      // Copies each range so the chunks do not stay views backed by inList.
      chunkList.add(new ArrayList(inList.subList(i, Math.min(inListSize, i + chunkSize))));
    }
    return chunkList;
  }
}
