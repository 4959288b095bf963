package com.galmetra.helper;

import android.util.Pair;

import java.util.List;
import java.util.Random;

/**
 * Draws one value at a time, each with a chance of its weight over the sum of the weights.
 * Weights below 1 are never drawn.
 */
public class WeightRandom<T> {
    private final List<Pair<T, Integer>> pairs;
    private final Random random = new Random();
    private int total;

    public WeightRandom(List<Pair<T, Integer>> pairs) {
        this.pairs = pairs;
        for (Pair<T, Integer> pair : pairs) {
            total += weight(pair);
        }
    }

    /**
     * Returns null when no value has a positive weight.
     */
    public T next() {
        if (total <= 0) {
            return null;
        }
        int r = random.nextInt(total);
        for (Pair<T, Integer> pair : pairs) {
            int w = weight(pair);
            if (r < w) {
                return pair.first;
            }
            r -= w;
        }
        return null;
    }

    private static int weight(Pair<?, Integer> pair) {
        return pair.second == null ? 0 : Math.max(0, pair.second);
    }
}
