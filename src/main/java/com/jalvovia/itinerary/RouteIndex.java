/*
 * Maps int route keys to a pair of BalancedTrees of Segments ordered by fare (mode 12). keys,
 * forward and backward are parallel lists: the trees for keys.get(i) sit at forward.get(i) and
 * backward.get(i). For that reason every new key is appended to all three lists together. Each
 * lookup is a linear indexOf over keys. An unknown key gets both trees, even when only one side
 * receives a segment.
 */
package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.List;

public class RouteIndex {
	public List<Integer> keys = new ArrayList<>();
    public List<BalancedTree> forward = new ArrayList<>();
    public List<BalancedTree> backward = new ArrayList<>();

    public int keyAt(int position) {
        return this.keys.get(position);
    }

    /**
     * For a known key, both add results are ignored, so a segment whose fare compares equal to a
     * stored one is not added and the caller is not told.
     */
    public void put(int routeKey, Segment forwardSegment, Segment backwardSegment) {
        int keyIndex = this.keys.indexOf(routeKey);
        if (keyIndex == -1) {
            BalancedTree newForwardTree = new BalancedTree(12);
            BalancedTree newBackwardTree = new BalancedTree(12);
            newForwardTree.add(forwardSegment);
            newBackwardTree.add(backwardSegment);
            this.keys.add(routeKey);
            this.forward.add(newForwardTree);
            this.backward.add(newBackwardTree);
        } else {
            this.forwardAt(keyIndex).add(forwardSegment);
            this.backwardAt(keyIndex).add(backwardSegment);
        }

    }

    /**
     * Returns false only when the key exists and its forward tree already holds a segment that
     * compares equal.
     */
    public boolean addForward(int key, Segment segment) {
        int index = this.keys.indexOf(key);
        if (index == -1) {
            BalancedTree newForwardTree = new BalancedTree(12);
            BalancedTree newBackwardTree = new BalancedTree(12);
            newForwardTree.add(segment);
            this.keys.add(key);
            this.forward.add(newForwardTree);
            this.backward.add(newBackwardTree);
            return true;
        } else {
            return this.forwardAt(index).add(segment);
        }
    }

    public BalancedTree forwardAt(int position) {
        return this.forward.get(position);
    }

    /**
     * Mirror of addForward for the backward tree.
     */
    public boolean addBackward(int routeKey, Segment segment) {
        int keyIndex = this.keys.indexOf(routeKey);
        if (keyIndex == -1) {
            BalancedTree forwardTree = new BalancedTree(12);
            BalancedTree backwardTree = new BalancedTree(12);
            backwardTree.add(segment);
            this.keys.add(routeKey);
            this.forward.add(forwardTree);
            this.backward.add(backwardTree);
            return true;
        } else {
            return this.backwardAt(keyIndex).add(segment);
        }
    }

    public BalancedTree backwardAt(int position) {
        return this.backward.get(position);
    }
}
