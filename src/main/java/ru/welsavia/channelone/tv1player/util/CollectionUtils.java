/*
 * Every public method sends each entry through addValid, and both queue methods copy the resulting
 * list into a new LinkedList that callers can poll in order.
 */
package ru.welsavia.channelone.tv1player.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Builds URL lists without null or empty entries: the single URL first, then the list, with
 * repeats dropped.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static List<String> createValidList(String url, List<String> urls) {
        List<String> result = new ArrayList<>();
        addValid(result, url);
        if (urls != null) {
            for (String item : urls) {
                addValid(result, item);
            }
        }
        return result;
    }

    public static Queue<String> createValidQueue(List<String> urls) {
        // A null single URL is skipped by addValid, so only the list's entries remain.
        return new LinkedList<>(createValidList(null, urls));
    }

    public static Queue<String> createValidQueue(String url, List<String> urls) {
        return new LinkedList<>(createValidList(url, urls));
    }

    private static void addValid(List<String> result, String url) {
        // contains scans the result built so far, so createValidList("a", ["", "b", "a", null])
        // gives ["a", "b"].
        if (url != null && !url.isEmpty() && !result.contains(url)) {
            result.add(url);
        }
    }
}
