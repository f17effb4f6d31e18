/*
 * Holds Candidate entries in insertion order and keeps in best the index of the lowest-ranked
 * active one. Entries are never removed. Indices are excluded and restored through the excluded
 * list instead. add stores a copy of the cursor and moves best when the new state ranks lower
 * under Comparators.compareRoutes. exclude and restore keep best on an active entry, or set it to
 * -1 once every entry is excluded.
 */
package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.List;

public class Candidates {
    public int best = -1;
    public List<Candidate> entries = new ArrayList<>();
    public List<Integer> excluded = new ArrayList<>();

    private int compareWithBest(Cursor compareState) {
        Cursor best = this.bestEntry().state;
        return Comparators.compareRoutes(compareState, best);
    }

    private int compareIndexWithBest(int index) {
        Candidate candidate = this.bestEntry();
        return Comparators.compareWrappers(this.get(index), candidate);
    }

    public int add(Cursor state, int index) {
        Candidate newCandidate = new Candidate(state, index);
        this.entries.add(newCandidate);
        // Only a result of exactly -1 counts as better, so a tie keeps the earlier best.
        if (this.best == -1 || this.compareWithBest(state) == -1) {
            this.best = this.entries.size() - 1;
        }

        return this.entries.size() - 1;
    }

    /**
     * best must not be -1, because ArrayList.get(-1) throws IndexOutOfBoundsException.
     */
    public Candidate bestEntry() {
        return this.get(this.best);
    }

    public Candidate get(int index) {
        return this.entries.get(index);
    }

    public boolean isActive(int index) {
        return !this.excluded.contains(index);
    }

    public void restore(int index) {
        if (this.excluded.contains(index)) {
            // indexOf is needed because passing the int index straight to remove would pick the
            // remove(int) overload and drop the element at that position.
            this.excluded.remove(this.excluded.indexOf(index));
            if (this.best == -1 || this.compareIndexWithBest(index) == -1) {
                this.best = index;
            }
        }
    }

    public void exclude(int index) {
        if (!this.excluded.contains(index)) {
            this.excluded.add(index);
            if (this.entries.size() == this.excluded.size()) {
                this.best = -1;
            } else if (index == this.best) {
                this.best = -1;

                // Rescans every active entry and keeps the lowest under compareWrappers. The
                // strict -1 test keeps the first of equal entries.
                for(int i = 0; i < this.entries.size(); ++i) {
                    if (!this.excluded.contains(i) && (this.best == -1 || this.compareIndexWithBest(i) == -1)) {
                        this.best = i;
                    }
                }
            }

        }
    }
}
