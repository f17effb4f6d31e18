/*
 * Plans ranked routes from ScheduleState.startIndex to ScheduleState.endIndex over the TransitData
 * network. plan() runs a fixed pipeline. buildPaths walks backwards from the destination and fills
 * one Candidates list per link, queueing cursors that reach the start station in pending.
 * expandOptions follows those entries to the destination and turns the resulting chains into
 * StopLists. search keeps up to ten journeys and splices journeys together at shared stations.
 * selectOptions and numberResults then fit departure slots, drop near-duplicates and build
 * RouteInfo legs with fares. The stages share state only through the public fields and the static
 * ScheduleState, whose time and mode are changed and then restored around each schedule fit.
 */
package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Every field is rebuilt by the init step that precedes its stage in plan(), so the stages must
 * run in the order plan() calls them.
 */
public class ItineraryPlanner {

	/**
	 * Candidates whose link leaves the start station; expandOptions drains it from the front.
	 */
	public BalancedTree pending;
	/**
	 * One Candidates per TransitData link, indexed by link column; entries point to their
	 * successors by index into the next link's list.
	 */
	public List<Candidates> vertices;
	/**
	 * Best journeys found so far; exceedsLimit and tryMerge treat it as full at ten entries and
	 * compare against its last entry.
	 */
	public BoundedBuffer solutions;
	/**
	 * Looked up by tryAdd to spot a journey equal to one already buffered.
	 */
	public BalancedTree cache;
	/**
	 * Chains offered by expandOptions; a rejected offer ends the expansion of the current start
	 * candidate.
	 */
	public BoundedBuffer candidates;
	/**
	 * First the StopLists of the expanded chains, then replaced by collectSolutions with the stops
	 * of the buffered journeys.
	 */
	public List<StopList> sequences;
	public List<RouteInfo> results;
	public List<Query> options;
	/**
	 * Journeys that segments refer to by journeyIndex; expandMatches appends the combined journeys
	 * so those indexes stay valid.
	 */
	public List<Journey> matches;

	/**
	 * Sizes vertices to TransitData.links, so stateAt(column) is valid for every link column.
	 */
	private void initPending() {
		this.pending = new BalancedTree(6);
		final int v = TransitData.links.size();
		this.vertices = new ArrayList<>(v);
		for (int i = 0; i < v; i++) {
			this.vertices.add(new Candidates());
		}
	}

	// Walks backwards from the destination, keeping the best cursors per link;
	// cursors that reach the start station are queued in pending.
	private void buildPaths() {
		final BalancedTree frontier = new BalancedTree(6);
		// The first round extends from every link arriving at the end station; with none, pending
		// stays empty and plan() returns no results.
		List<IntPair> entries = TransitData.linksToStation(ScheduleState.endIndex);
		if (entries.size() == 0) {
			return;
		}
		// A null cursor makes the first round start fresh cursors, and a pathBase of -1 marks an
		// entry with no successor.
		Cursor cursor = null;
		int pathBase = -1;
		boolean exhausted = false;
		while (true) {
			for (IntPair entry : entries) {
				Cursor ext;
				if (cursor == null) {
					ext = new Cursor();
				} else {
					ext = new Cursor(cursor);
				}
				// Steps that advance rejects are dropped without touching any Candidates.
				if (ext.advance(entry)) {
					Candidates state = stateAt(entry.column);
					// A best of -1 means the link has no entry yet, so the extension becomes its
					// first entry and is also put on the frontier.
					if (state.best == -1) {
						int idx = state.add(ext, pathBase);
						frontier.add(new Candidate(ext, idx));
						if (ScheduleState.startIndex == TransitData.linkOf(entry).fromStation) {
							this.pending.add(new Candidate(ext, idx));
						}
					} else {
						// A strictly better cursor (compareRoutes returns -1) takes the old best's
						// place on the frontier, so each link has at most one frontier entry.
						if (Comparators.compareRoutes(ext, state.bestEntry().state) == -1) {
							frontier.remove(state.bestEntry());
							int idx = state.add(ext, pathBase);
							frontier.add(new Candidate(ext, idx));
						} else {
							// skip the cursor if its path already passes through this station
							boolean merged = false;
							final List<Integer> seenStations = new ArrayList<>();
							final int goal = TransitData.linkOf(entry).fromStation;
							// Follows the successor chain through advance and collects each link's
							// toStation; merged becomes true when a station repeats or the goal
							// station is already on the path, and reaching index -1 ends the walk
							// with no match.
							Candidate current = new Candidate(ext, pathBase);
							while (true) {
								final int end = TransitData.linkOf(current.state.step).toStation;
								if (!seenStations.contains(end)) {
									seenStations.add(end);
									if (goal != TransitData.linkOf(current.state.step).toStation) {
										if (current.index == -1) {
											break;
										}
										current = advance(current);
										continue;
									}
								}
								merged = true;
								break;
							}
							// A cursor that is no better is kept only as an alternative entry; it
							// is not put on the frontier, so it is never extended further.
							if (!merged) {
								int idx = state.add(ext, pathBase);
								if (ScheduleState.startIndex == TransitData.linkOf(entry).fromStation) {
									this.pending.add(new Candidate(ext, idx));
								}
							}
						}
					}
				}
			}
			// Pops the best frontier candidate; candidates whose link leaves the start station are
			// queued in pending, not extended, and popping goes on until a candidate can be
			// extended or the frontier is empty.
			while (true) {
				if (frontier.size != 0) {
					final Candidate step = (Candidate) frontier.removeFirst();
					cursor = step.state;
					pathBase = step.index;
					while (ScheduleState.startIndex == TransitData.linkOf(cursor.step).fromStation) {
						this.pending.add(new Candidate(cursor, pathBase));
						if (frontier.size == 0) {
							exhausted = true;
							break;
						}
						final Candidate head = (Candidate) frontier.removeFirst();
						cursor = head.state;
						pathBase = head.index;
					}
					if (!exhausted) {
						// The next round extends the popped cursor through the transfers into its
						// link; a link with no transfers makes the loop pop the next candidate.
						entries = TransitData.transfersTo(cursor.step.column);
						if (entries.size() == 0) {
							continue;
						}
					}
				} else {
					exhausted = true;
				}
				if (exhausted) {
					return;
				}
				break;
			}
		}
	}

	private void initCandidates() {
		this.candidates = new BoundedBuffer(7, 10);
		this.sequences = new ArrayList<>(10);
	}

	private void expandOptions() {
		// With nothing pending, both candidates and sequences stay empty.
		if (this.pending.size == 0) {
			return;
		}
		while (this.pending.size > 0) {
			// Repeatedly walks from this start to the destination, then excludes some entries so
			// that the next walk takes a different path; the loop stops when nothing new was
			// excluded or the buffer refuses the chain.
			final Candidate start = (Candidate) this.pending.removeFirst();
			boolean accepted = true;
			// Records the exclusions made by applyRemovals for this start; they are restored
			// below, while the loop exclusions made inside the walk are not recorded here and stay
			// in place.
			final BalancedTree pruned = new BalancedTree(2);
			do {
				Cursor cursor = start.state;
				// The chain stores this copy, whose stats are corrected whenever the walk swaps to
				// another entry.
				final Cursor saved = new Cursor(cursor);
				final BalancedTree seen = new BalancedTree(1);
				final List<IntPair2> trail = new ArrayList<>();
				int idx = start.index;
				int column = cursor.step.column;
				trail.add(new IntPair2(column, idx));
				// Seeded with both ends of the first link; a false return from seen.add is treated
				// as a repeated station.
				seen.add(TransitData.linkOf(cursor.step).fromStation);
				seen.add(TransitData.linkOf(cursor.step).toStation);
				while (TransitData.linkOf(cursor.step).toStation != ScheduleState.endIndex) {
					// Each entry stores the index of its successor in the next link's Candidates,
					// and stopIndex gives that link's column.
					idx = stateAt(column).get(idx).index;
					column = stopIndex(cursor.step);
					// When the successor entry has been excluded, the walk switches to the link's
					// best entry and moves the stats from the old entry to the new one; if the
					// link has no best (-1), the excluded entry is still used.
					if (!stateAt(column).isActive(idx)) {
						// switch to the best still active entry of this link
						final int swap = stateAt(column).best;
						if (swap != -1) {
							saved.stats.subtract(stateAt(column).get(idx).state.stats);
							saved.stats.add(stateAt(column).get(swap).state.stats);
							idx = swap;
						}
					}
					trail.add(new IntPair2(column, idx));
					cursor = stateAt(column).get(idx).state;
					if (!seen.add(TransitData.linkOf(cursor.step).toStation)) {
						// a station repeats: exclude the entries back to where the loop began
						final int stop = TransitData.linkOf(cursor.step).toStation;
						for (int j = trail.size() - 1; j >= 0; j--) {
							final IntPair2 hop = trail.get(j);
							stateAt(hop.first).exclude(hop.second);
							if (stop == TransitData.linkOf(stateAt(hop.first).get(hop.second).state.step).fromStation) {
								break;
							}
						}
					}
				}
				// After reversal the chain begins with the link arriving at the destination, which
				// toSequence takes as firstLink; trail and edges stay parallel by position.
				Collections.reverse(trail);
				final List<IntPair> edges = new ArrayList<>(trail.size());
				for (final IntPair2 ref : trail) {
					edges.add(stateAt(ref.first).get(ref.second).state.step);
				}
				// If no new entry was excluded, the next walk would repeat this path, so the chain
				// is neither offered nor walked again.
				final boolean grew = accepted && applyRemovals(trail, edges, pruned);
				accepted = grew && this.candidates.offer(new Chain(saved, edges));
			} while (accepted);
			while (pruned.size > 0) {
				final IntPair2 ref = (IntPair2) pruned.removeFirst();
				stateAt(ref.first).restore(ref.second);
			}
		}
		// Only the chains still held by the buffer become sequences.
		for (final Chain chain : (List<Chain>) this.candidates.peek()) {
			this.sequences.add(toSequence(chain.steps));
		}
	}

	private void initSolutions() {
		this.solutions = new BoundedBuffer(9, 10);
		this.cache = new BalancedTree(16);
	}

	private void search() {
		// Sequences whose journey has no visits are dropped by toMatch.
		for (final StopList stops : this.sequences) {
			final Journey journey = toMatch(stops);
			if (journey != null) {
				tryAdd(journey);
			}
		}
		// Later combination rounds append to matches, so segment journey indexes cover both found
		// and combined journeys.
		this.matches = (List<Journey>) this.solutions.peek();
		if (this.solutions.size() > 0) {
			final RouteIndex graph = buildGraph(0, this.matches);
			List<Journey> found = new ArrayList<>();
			for (int i = 0; i < graph.keys.size(); i++) {
				final BalancedTree forwardTree = graph.forwardAt(i);
				final BalancedTree backwardTree = graph.backwardAt(i);
				// Only stations with more than one segment in each direction are tried as splice
				// points.
				if (forwardTree.size > 1 && backwardTree.size > 1) {
					final List<Segment> forward = (List<Segment>) forwardTree.toList();
					final List<Segment> backward = (List<Segment>) backwardTree.toList();
					for (final Segment fs : forward) {
						// Stops at the first segment that exceedsLimit rejects, so the scan
						// depends on the order toList returns.
						if (exceedsLimit(fs)) {
							break;
						}
						for (final Segment bs : backward) {
							if (exceedsLimit(bs)) {
								break;
							}
							final Journey[] out = new Journey[1];
							final int res = tryMerge(fs, bs, out);
							// A result of -1 ends only the inner loop over backward segments; the
							// next forward segment is still tried.
							if (res == -1) {
								break;
							} else if (res == 1) {
								found.add(out[0]);
							}
						}
					}
				}
			}
			// up to three more rounds combining the newly found journeys
			if (found.size() > 0) {
				boolean stop = false;
				// Each pass combines only the journeys found by the previous pass, and stops early
				// once a pass finds none.
				for (int pass = 0; pass < 3 && !stop; pass++) {
					found = expandMatches(graph, found);
					if (found.size() == 0) {
						stop = true;
					}
				}
			}
		}
	}

	/**
	 * Resets options and rebuilds sequences from the buffered journeys, skipping any that visit a
	 * station twice.
	 */
	private void collectSolutions() {
		this.options = new ArrayList<>();
		final List<Journey> source = (List<Journey>) this.solutions.peek();
		this.sequences.clear();
		for (final Journey journey : source) {
			final StopList stops = journey.stops;
			if (!hasRepeatedStation(stops)) {
				this.sequences.add(stops);
			}
		}
	}

	private void selectOptions() {
		if (this.sequences.size() <= 0) {
			return;
		}
		final int target = ScheduleState.routeCount;
		// A single sequence supplies up to routeCount departure slots on its own.
		if (this.sequences.size() == 1) {
			final List<TravelStats> slots = collectSlots(this.sequences.get(0), target);
			for (final TravelStats slot : slots) {
				final Query o = new Query(slot, this.sequences.get(0));
				this.options.add(o);
			}
		} else if (1 < this.sequences.size() && this.sequences.size() < target) {
			List<Query> pool = new ArrayList<>();
			for (final StopList stops : this.sequences) {
				final int want = target - this.sequences.size() + 1;
				final List<TravelStats> slots = collectSlots(stops, want);
				for (int j = 0; j < slots.size(); j++) {
					final Query o = new Query(slots.get(j), stops);
					if (j == 0) {
						this.options.add(o);
					} else {
						pool.add(o);
					}
				}
			}
			sortOptions(pool);
			while (this.options.size() < target && pool.size() > 0) {
				this.options.add(pool.get(0));
				pool.remove(0);
			}
		} else if (this.sequences.size() >= target) {
			for (final StopList stops : this.sequences) {
				final List<TravelStats> slots = collectSlots(stops, 1);
				if (slots.size() > 0) {
					final Query o = new Query(slots.get(0), stops);
					this.options.add(o);
				}
			}
		}
		sortOptions(this.options);
		// Walks the sorted options and keeps the first routeCount that sameOption finds distinct;
		// repeats are appended after them, so they fill in only when distinct options run short
		// before the trim.
		if (this.options.size() > target) {
			// prefer options that differ from those already kept
			final List<Query> uniq = new ArrayList<>();
			final List<Query> dups = new ArrayList<>();
			for (final Query o : this.options) {
				if (uniq.size() < target) {
					boolean keep = true;
					for (final Query u : uniq) {
						if (sameOption(u, o)) {
							keep = false;
							break;
						}
					}
					if (keep) {
						uniq.add(o);
						continue;
					}
				}
				dups.add(o);
			}
			this.options.clear();
			this.options.addAll(uniq);
			this.options.addAll(dups);
			while (this.options.size() > target) {
				this.options.remove(this.options.size() - 1);
			}
			sortOptions(this.options);
		}
		// gap is the minute difference of ScheduleState.currentTime minus departure; for example,
		// currentTime 10:40, departure 10:00 and travelTime 25 give gap 40 and waitTime 15.
		for (final Query o : this.options) {
			if (o.stats != null) {
				final long time = ScheduleState.currentTime.getTime();
				final long departure = o.stats.departure.getTime();
				final int gap = (int) (time - departure) / (60 * 1000);
				o.stats.waitTime = gap - o.stats.travelTime;
			}
		}
	}

	private void initResults() {
		this.results = new ArrayList<>(ScheduleState.routeCount);
	}

	/**
	 * With no options, results stays empty.
	 */
	private void numberResults() {
		if (this.options.size() == 0) {
			return;
		}
		sortOptions(this.options);
		for (final Query o : this.options) {
			this.results.add(buildResult(o.stops, o.stats));
		}
		// Only for these two prefixes is the list re-sorted by ScheduleState.mode; the numbers
		// "1", "2", … are assigned after that final order.
		if (ScheduleState.prefix.equals("HK") || ScheduleState.prefix.equals("TB")) {
			sortResults();
		}
		for (int i = 0; i < this.results.size(); i++) {
			final RouteInfo info = this.results.get(i);
			info.number = String.format("%d", i + 1);
		}
	}

	/**
	 * Each step reads fields filled by the steps before it; when no path reaches the start
	 * station, every later step finds empty lists and an empty results list is returned.
	 */
	public List<RouteInfo> plan() {
		initPending();
		buildPaths();
		initCandidates();
		expandOptions();
		initSolutions();
		search();
		collectSolutions();
		selectOptions();
		initResults();
		numberResults();
		return this.results;
	}

	/**
	 * A row of -1 marks a step with no transfer, such as the first link; otherwise the result is
	 * the column of the link the transfer leads into.
	 */
	private int stopIndex(final IntPair pair) {
		if (pair == null) {
			return -1;
		} else if (pair.row == -1) {
			return -1;
		} else {
			return TransitData.getTransferTo(pair.row).toLink;
		}
	}

	/**
	 * Follows the same null and -1 rule as stopIndex, but returns the transfer record itself.
	 */
	private IntRecord resolveStop(final IntPair pair) {
		if (pair == null) {
			return null;
		} else if (pair.row == -1) {
			return null;
		} else {
			return TransitData.getTransferTo(pair.row);
		}
	}

	private boolean hasRepeatedStation(final StopList stops) {
		final List<Integer> stations = new ArrayList<>();
		// The first link adds both its toStation and fromStation, and every transfer adds its
		// link's fromStation. Any repeat rejects the sequence.
		CityInfo link = TransitData.getLink(stops.firstLink);
		stations.add(link.toStation);
		stations.add(link.fromStation);
		for (final int stop : stops.stopIndices) {
			final IntRecord transfer = TransitData.getTransferTo(stop);
			link = TransitData.getLink(transfer.fromLink);
			if (!stations.contains(link.fromStation)) {
				stations.add(link.fromStation);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Index must lie within vertices, which initPending sizes to the link count.
	 */
	private Candidates stateAt(final int index) {
		return this.vertices.get(index);
	}

	/**
	 * Moves one step along the stored successor chain, from a candidate to the entry it points to
	 * in the next link's Candidates.
	 */
	private Candidate advance(final Candidate node) {
		final int index = stopIndex(node.state.step);
		final int i = node.index;
		return stateAt(index).get(i);
	}

	/**
	 * Stops match when their ids are equal, or when both transfers come from links on the same
	 * line.
	 */
	private boolean sameStop(final int existingStop, final int newStop) {
		if (existingStop == newStop) {
			return true;
		}
		final IntRecord existing = TransitData.getTransferTo(existingStop);
		final IntRecord m = TransitData.getTransferTo(newStop);
		return sameLine(existing.fromLink, m.fromLink);
	}

	/**
	 * Trips count as the same when their links' ways share lineIndex, even if the trip indexes
	 * differ.
	 */
	private boolean sameLine(final int existingTrip, final int newTrip) {
		if (existingTrip == newTrip) {
			return true;
		}
		final CityInfo e = TransitData.getLink(existingTrip);
		final CityInfo m = TransitData.getLink(newTrip);
		final ListRecord existingWay = TransitData.getWay(e.wayIndex);
		final ListRecord newWay = TransitData.getWay(m.wayIndex);
		return existingWay.lineIndex == newWay.lineIndex;
	}

	/**
	 * Same option: same-line first trip, same number of stops, and each stop pair passing
	 * sameStop.
	 */
	private boolean sameOption(final Query existing, final Query proposed) {
		final StopList a = existing.stops;
		final StopList b = proposed.stops;
		if (!sameLine(a.firstLink, b.firstLink)) {
			return false;
		}
		if (a.stopIndices.size() != b.stopIndices.size()) {
			return false;
		}
		for (int i = 0; i < a.stopIndices.size(); i++) {
			if (!sameStop(a.getStop(i), b.getStop(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * In-place exchange sort into ascending compareStops order, where a result of 1 means a must
	 * come after b; equal entries may change relative order.
	 */
	private void sortOptions(final List<Query> travel) {
		for (int i = 0; i < travel.size(); i++) {
			Query a = travel.get(i);
			for (int j = i + 1; j < travel.size(); j++) {
				final Query b = travel.get(j);
				if (Comparators.compareStops(a.stats, b.stats) == 1) {
					travel.set(i, b);
					travel.set(j, a);
					a = b;
				}
			}
		}
	}

	/**
	 * Mode 1 orders by compareItems and mode 2 by compareItemsByTime; any other mode leaves the
	 * order unchanged.
	 */
	private void sortResults() {
		if (ScheduleState.mode == 1) {
			for (int i = 0; i < this.results.size(); i++) {
				RouteInfo a = this.results.get(i);
				for (int j = i + 1; j < this.results.size(); j++) {
					final RouteInfo b = this.results.get(j);
					if (Comparators.compareItems(a, b) == 1) {
						this.results.set(i, b);
						this.results.set(j, a);
						a = b;
					}
				}
			}
		} else if (ScheduleState.mode == 2) {
			for (int i = 0; i < this.results.size(); i++) {
				RouteInfo a = this.results.get(i);
				for (int j = i + 1; j < this.results.size(); j++) {
					final RouteInfo b = this.results.get(j);
					if (Comparators.compareItemsByTime(a, b) == 1) {
						this.results.set(i, b);
						this.results.set(j, a);
						a = b;
					}
				}
			}
		}
	}

	/**
	 * Each slot moves the anchor to one minute before its arrival, so every later slot arrives
	 * earlier; fewer than want are returned when no further slot fits.
	 */
	private List<TravelStats> collectSlots(final StopList stops, final int want) {
		final List<TravelStats> slots = new ArrayList<>(want);
		Date anchor = ScheduleState.currentTime;
		for (int remaining = want; remaining > 0; remaining--) {
			final TravelStats fit = latestFit(stops, anchor);
			if (fit == null) {
				return slots;
			}
			// next search ends one minute before this arrival
			anchor = new Date(fit.arrival.getTime() + -60000L);
			slots.add(fit);
		}
		return slots;
	}

	/**
	 * Returns null when the stop list yields a trip with no visits.
	 */
	private Journey toMatch(final StopList stops) {
		final Journey jm = new Journey(stops);
		if (jm.trip.visits.size() == 0) {
			return null;
		} else {
			return jm;
		}
	}

	/**
	 * Returns false when the cache already holds this very object. When it holds a different equal
	 * journey, which the candidate replaces, that one is taken out of solutions before the
	 * candidate is offered.
	 */
	private boolean tryAdd(final Journey candidate) {
		final Journey existing = (Journey) this.cache.put(candidate, 15);
		if (existing != null) {
			if (existing == candidate) {
				return false;
			} else {
				// Takes the equal journey out of the buffer so that the buffer never holds both.
				this.solutions.remove(existing);
			}
		}
		return this.solutions.offer(candidate);
	}

	// Splits every journey at its transfer stations into forward and backward segments.
	private RouteIndex buildGraph(final int index, final List<Journey> sequence) {
		final RouteIndex result = new RouteIndex();
		// Keys count from index, one per journey, including journeys without stops, so a key
		// equals index plus the journey's position in sequence.
		int key = index;
		for (int i = 0; i < sequence.size(); i++) {
			final Journey m = sequence.get(i);
			if (m.stops.stopIndices.size() == 0) {
				key++;
				continue;
			}
			// Works on a copy, so the journey in sequence is left unchanged.
			final Journey sb = new Journey(m);
			// fwd grows from the first link onward, while bwd starts from the whole trip's stats
			// and has each passed part retracted; bwd's wait time loses the wait taken on the
			// first link.
			final TravelStats fwd = new TravelStats();
			final TravelStats bwd = new TravelStats(sb.trip.stats);
			final List<IntPair2> nf = new ArrayList<>();
			final List<IntPair2> nl = new ArrayList<>();
			nl.addAll(sb.trip.visits);
			fwd.advance(sb.stops.firstLink);
			bwd.waitTime = bwd.waitTime - fwd.waitTime;
			int k = 0;
			CityInfo ex = TransitData.getLink(sb.stops.firstLink);
			nf.add(new IntPair2(ex.wayIndex, ex.toStation));
			for (final int stop : sb.stops.stopIndices) {
				bwd.retract(ex.id, stop);
				// Drops one visit per stop passed, but always keeps at least one.
				if (nl.size() > 1) {
					nl.remove(0);
				}
				final TimedNameRecord station = TransitData.getStation(ex.fromStation);
				// Only stations whose startValue or endValue is 1 become split points.
				if (station.startValue == 1 || station.endValue == 1) {
					// With 3 stops and a split at k = 1, the forward segment covers stops 0 to 1
					// and the backward segment covers stops 1 to 3.
					final Segment fs = new Segment(key, 0, k, ex.fromStation, nf, fwd);
					final Segment bs = new Segment(key, k, sb.stops.stopIndices.size(), ex.fromStation, nl, bwd);
					result.put(ex.fromStation, fs, bs);
				}
				k++;
				final IntRecord transfer = TransitData.getTransferTo(stop);
				ex = TransitData.getLink(transfer.fromLink);
				fwd.extend(stop, transfer.fromLink);
				nf.add(new IntPair2(ex.wayIndex, ex.toStation));
			}
			key++;
		}
		return result;
	}

	private List<Journey> expandMatches(final RouteIndex graph, final List<Journey> sequence) {
		final List<Journey> found = new ArrayList<>();
		// Keys for the new journeys start at matches.size() and are taken before the addAll below,
		// so each segment's journeyIndex equals its journey's position in matches once appended.
		// tryCombine looks journeys up by that index.
		final RouteIndex other = buildGraph(this.matches.size(), sequence);
		this.matches.addAll(sequence);
		for (int i = 0; i < other.keys.size(); i++) {
			final List<Segment> forward = (List<Segment>) other.forwardAt(i).toList();
			final List<Segment> backward = (List<Segment>) other.backwardAt(i).toList();
			final int station = other.keyAt(i);
			// A station not yet in graph has no partner trees, so its new segments are only
			// registered there.
			int index = graph.keys.indexOf(station);
			BalancedTree f = null;
			BalancedTree b = null;
			if (index != -1) {
				f = graph.forwardAt(index);
				b = graph.backwardAt(index);
			}
			for (final Segment fs : forward) {
				if (exceedsLimit(fs)) {
					break;
				}
				// A false return from addForward means the segment is already in graph, so it is
				// not paired again.
				if (!graph.addForward(station, fs)) {
					continue;
				}
				if (b == null || b.size <= 0) {
					continue;
				}
				for (final Segment bs : (List<Segment>) b.toList()) {
					if (exceedsLimit(bs)) {
						break;
					}
					final Journey[] out = new Journey[1];
					final int res = tryMerge(fs, bs, out);
					if (res == -1) {
						break;
					} else if (res == 1) {
						found.add(out[0]);
					}
				}
			}
			for (final Segment bs : backward) {
				if (exceedsLimit(bs)) {
					break;
				}
				if (!graph.addBackward(station, bs)) {
					continue;
				}
				if (f == null || f.size <= 0) {
					continue;
				}
				for (final Segment fs : (List<Segment>) f.toList()) {
					if (exceedsLimit(fs)) {
						break;
					}
					final Journey[] out = new Journey[1];
					final int res = tryMerge(fs, bs, out);
					if (res == -1) {
						break;
					} else if (res == 1) {
						found.add(out[0]);
					}
				}
			}
		}
		return found;
	}

	// True once the buffer is full and the segment is no better than its last entry.
	private boolean exceedsLimit(final Segment segment) {
		if (this.solutions.size() == 10) {
			final Journey ms = (Journey) this.solutions.last();
			if (Comparators.compareStops(segment.trip.stats, ms.trip.stats) >= 0) {
				return true;
			}
		}
		return false;
	}

	// Returns -1 when the merged segments cannot beat the full buffer, 1 when a new journey was added, else 0.
	private int tryMerge(final Segment first, final Segment second, final Journey[] out) {
		int result = 0;
		// The summed stats of both halves estimate the spliced journey, allowing the pair to be
		// rejected before tryCombine builds it.
		final TravelStats merged = new TravelStats(first.trip.stats);
		merged.add(second.trip.stats);
		if (this.solutions.size() == 10) {
			final Journey ms = (Journey) this.solutions.last();
			if (Comparators.compareStops(merged, ms.trip.stats) >= 0) {
				result = -1;
			}
		}
		if (result == 0 && tryCombine(first, second, out)) {
			if (tryAdd(out[0])) {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Returns the positions of steps that have a transfer and whose link holds more than one
	 * entry, which are the points where another path can be chosen.
	 */
	private List<Integer> connectingIndexes(final List<IntPair> stops) {
		final List<Integer> entries = new ArrayList<>();
		for (int i = 0; i < stops.size(); i++) {
			final IntPair pair = stops.get(i);
			final IntRecord transfer = resolveStop(pair);
			if (transfer == null) {
				continue;
			}
			final Candidates state = stateAt(pair.column);
			if (state.entries.size() > 1) {
				entries.add(i);
			}
		}
		return entries;
	}

	/**
	 * Excludes the trail entries at those positions, or every trail entry when there are none;
	 * pruned.add returning false means the entry was already excluded for this start.
	 */
	private boolean applyRemovals(final List<IntPair2> trips, final List<IntPair> steps, final BalancedTree pruned) {
		final List<Integer> indexes = connectingIndexes(steps);
		boolean changed = false;
		if (indexes.size() == 0) {
			for (int i = 0; i < trips.size(); i++) {
				final IntPair2 ref = trips.get(i);
				if (pruned.add(ref)) {
					final Candidates state = stateAt(ref.first);
					state.exclude(ref.second);
					changed = true;
				}
			}
		} else {
			for (int i = 0; i < indexes.size(); i++) {
				final IntPair2 ref = trips.get(indexes.get(i));
				if (pruned.add(ref)) {
					final Candidates state = stateAt(ref.first);
					state.exclude(ref.second);
					changed = true;
				}
			}
		}
		return changed;
	}

	// Joins the head of one journey to the tail of another through a transfer between their links.
	private boolean tryCombine(final Segment first, final Segment second, final Journey[] out) {
		out[0] = null;
		final Journey m1 = this.matches.get(first.journeyIndex);
		final Journey m2 = this.matches.get(second.journeyIndex);
		// c1 is the link that m1's transfer at toStop leads into, and c2 is the link that m2's
		// transfer at fromStop comes from.
		final IntRecord rec1 = TransitData.getTransferTo(m1.stops.getStop(first.toStop));
		final int c1 = rec1.toLink;
		final IntRecord rec2 = TransitData.getTransferTo(m2.stops.getStop(second.fromStop));
		final int c2 = rec2.fromLink;
		final CityInfo cc1 = TransitData.getLink(c1);
		final CityInfo cc2 = TransitData.getLink(c2);
		if (cc1.toStation == cc2.fromStation) {
			return false;
		}
		final StopList ns = new StopList();
		ns.firstLink = m1.stops.firstLink;
		// Head: m1's stops from fromStop up to but not including toStop. After the joining
		// transfer, m2's stops after fromStop up to toStop form the tail.
		for (int i = first.fromStop; i < first.toStop; i++) {
			ns.stopIndices.add(m1.stops.stopIndices.get(i));
		}
		// Only transfers between transferToFirst and transferToLast of cc1 are searched, and the
		// first leading to c2 makes the join. A bound of -1 means none are listed.
		if (cc1.transferToFirst != -1 && cc1.transferToLast != -1) {
			for (int i = cc1.transferToFirst; i <= cc1.transferToLast; i++) {
				final IntRecord transfer = TransitData.getTransferTo(i);
				if (transfer.fromLink == c2) {
					ns.addStop(transfer.id);
					for (int j = second.fromStop + 1; j < second.toStop; j++) {
						ns.stopIndices.add(m2.stops.stopIndices.get(j));
					}
					out[0] = toMatch(ns);
					return out[0] != null;
				}
			}
		}
		return false;
	}

	/**
	 * The first step's column becomes firstLink, and each step with a row other than -1 adds that
	 * transfer row as a stop.
	 */
	private StopList toSequence(final List<IntPair> steps) {
		final StopList ss = new StopList();
		ss.firstLink = steps.get(0).column;
		for (final IntPair step : steps) {
			if (step.row != -1) {
				ss.addStop(step.row);
			}
		}
		return ss;
	}

	// Moves the anchor back while the same departure still fits.
	private TravelStats latestFit(final StopList stopsList, final Date anchor) {
		// For example, with anchor 18:00 and a fit departing 17:20 and arriving 17:50, the retry
		// is anchored at 17:49; it is kept if it still departs at 17:20, giving the earliest
		// arrival for that departure.
		TravelStats stats = fitSequence(stopsList, anchor);
		if (stats != null) {
			while (true) {
				final TravelStats next = fitSequence(stopsList, new Date(stats.arrival.getTime() + -60000L));
				if (next == null || !next.departure.equals(stats.departure)) {
					break;
				}
				stats = next;
			}
		}
		return stats;
	}

	/**
	 * Runs the stop list against the timetable with the current time set to anchor and mode 1,
	 * then restores both; once any extend fails, valid stays false and null is returned.
	 */
	private TravelStats fitSequence(final StopList stops, final Date anchor) {
		TravelStats result = null;
		ScheduleState.setCurrentTime(anchor);
		ScheduleState.setMode(1);
		final TravelStats stats = new TravelStats();
		boolean valid = stats.advance(stops.firstLink);
		for (final int i : stops.stopIndices) {
			final IntRecord m = TransitData.getTransferTo(i);
			final int link = m.fromLink;
			if (!valid || !stats.extend(i, link)) {
				valid = false;
			} else {
				valid = true;
			}
		}
		if (valid) {
			result = stats;
		}
		ScheduleState.restoreCurrentTime();
		ScheduleState.resetMode();
		return result;
	}

	/**
	 * For example, 12.5 gives "12.50", 2.75 gives "2.75" and 7.0 gives "7".
	 */
	private String formatAmount(final float value) {
		String num = "";
		if (value == 0.0F) {
			num = "0";
		} else {
			final int fareA = (int) (value * 100.0F);
			final int whole = fareA / 100;
			final int decimal = fareA % 100;
			final int decimal1 = fareA % 10;
			if (decimal1 == 0) {
				if (decimal == 0) {
					num = String.format("%d", whole);
				} else {
					num = String.format("%d.%d", whole, decimal);
				}
			} else {
				num = String.format("%d.%d%d", whole, decimal / 10, decimal1);
			}
		}
		return num;
	}

	/**
	 * Every fare table is scanned, and the last one listing lineCode decides the fare; a blank
	 * name means a lookup by the codes of a and b, and any other name is parsed as a flat fare.
	 */
	private float fareFor(final String lineCode, final String a, final String b) {
		float fare = 0.0F;
		for (final StationInfo station : TransitData.fares) {
			if (station.lineCodes.contains(lineCode)) {
				if (DateUtil.isBlank(station.name)) {
					final int r1 = station.transferCodes.indexOf(a);
					final int r2 = station.transferCodes.indexOf(b);
					fare = station.getValue(r1, r2);
				} else {
					fare = Float.parseFloat(station.name);
				}
			}
		}
		return fare;
	}

	private void fillDuration(final RouteInfo item, final TravelStats sb) {
		// totalTime is recomputed from the formatted times, and waitTime follows from it and the
		// rideTime that buildResult set.
		item.totalTime = String.format("%d", (sb.arrival.getTime() - sb.departure.getTime()) / 60000L);
		item.waitTime = String.format("%d", Integer.parseInt(item.totalTime) - Integer.parseInt(item.rideTime));
		// legs on lines marked "WW" do not count as a transfer
		for (int i = 0; i < item.legs.size(); i++) {
			final LegRecord leg = item.legs.get(i);
			for (final SplitRecord tc : TransitData.stationNames) {
				if (tc.code.equals(leg.wayName) && tc.kind.equals("WW")) {
					int transfers = Integer.parseInt(item.transfers);
					if (transfers > 0) {
						item.transfers = String.format("%d", transfers - 1);
					}
				}
			}
		}
		// consecutive legs sharing a fare table are charged as one ride
		int stop = 0;
		String dest = "";
		String fare = "";
		for (int i = 0; i < item.legs.size(); i++) {
			final LegRecord leg = item.legs.get(i);
			if (i == 0) {
				stop = i;
				dest = leg.startStation;
				fare = leg.endStation;
			} else {
				final LegRecord pl = item.legs.get(stop);
				boolean free = false;
				for (final StationInfo info : TransitData.fares) {
					if (info.lineCodes.contains(pl.wayName) && info.lineCodes.contains(leg.wayName)) {
						free = true;
						break;
					}
				}
				if (free) {
					fare = leg.endStation;
				} else {
					pl.fare = formatAmount(fareFor(pl.wayName, dest, fare));
					stop = i;
					dest = leg.startStation;
					fare = leg.endStation;
				}
			}
			// The group's head fare is rewritten on every pass, so the last group is priced when
			// the loop ends.
			final LegRecord pl = item.legs.get(stop);
			pl.fare = formatAmount(fareFor(pl.wayName, dest, fare));
		}
		// Legs that are not group heads have no fare, so they get "0" and add nothing to the
		// total.
		float totalFare = 0.0F;
		for (int i = 0; i < item.legs.size(); i++) {
			final LegRecord leg = item.legs.get(i);
			if (DateUtil.isBlank(leg.fare)) {
				leg.fare = "0";
			} else {
				totalFare += Float.parseFloat(leg.fare);
			}
		}
		item.fare = formatAmount(totalFare);
	}

	// Builds the legs from the arrival end, then reverses them.
	private RouteInfo buildResult(final StopList stops, final TravelStats travel) {
		final RouteInfo item = new RouteInfo();
		item.departureTime = DateUtil.formatMinute(travel.departure);
		item.arrivalTime = DateUtil.formatMinute(travel.arrival);
		item.totalTime = String.format("%d", travel.travelTime + travel.waitTime);
		item.rideTime = String.format("%d", travel.travelTime);
		item.waitTime = String.format("%d", travel.waitTime);
		item.cost = String.format("%d", travel.cost);
		item.fare = "";
		item.transfers = String.format("%d", travel.transfers);
		// Sets the same time and mode that fitSequence used, so that extending again reproduces
		// the fitted times; both are restored before returning.
		ScheduleState.setCurrentTime(travel.arrival);
		ScheduleState.setMode(1);
		final TravelStats sb = new TravelStats();
		sb.advance(stops.firstLink);
		CityInfo entry = TransitData.getLink(stops.firstLink);
		ListRecord entryWay = TransitData.getWay(entry.wayIndex);
		TransitLine entryLine = TransitData.getLine(entryWay.lineIndex);
		LegRecord leg = new LegRecord();
		// The first leg built is the last one ridden, so it ends at the destination.
		leg.endStation = TransitData.getStation(ScheduleState.endIndex).label;
		leg.arrivalTime = item.arrivalTime;
		int minutes = entry.travelTime;
		int stopCount = 1;
		CityInfo exit = entry;
		ListRecord way = entryWay;
		TransitLine line = entryLine;
		for (int i = 0; i < stops.stopIndices.size(); i++) {
			final int stop = stops.getStop(i);
			final IntRecord m = TransitData.getTransferTo(stop);
			exit = TransitData.getLink(m.fromLink);
			way = TransitData.getWay(exit.wayIndex);
			line = TransitData.getLine(way.lineIndex);
			// transfers 0 keeps the same leg and adds an intermediate station. Any other value
			// closes the leg and becomes its transfer count.
			if (m.transfers == 0) {
				stopCount++;
				minutes += exit.travelTime;
				leg.stationCodes.add(TransitData.getStation(entry.fromStation).label);
				leg.stationTimes.add(DateUtil.formatMinute(sb.departure));
				sb.extend(m.id, exit.id);
			} else {
				leg.startStation = TransitData.getStation(entry.fromStation).label;
				leg.departureTime = DateUtil.formatMinute(sb.departure);
				leg.stopCount = String.format("%d", stopCount);
				leg.lineName = entryLine.name;
				leg.wayName = entryWay.label;
				leg.fare = "";
				leg.transfers = String.format("%d", m.transfers);
				leg.minutes = String.format("%d", minutes);
				item.legs.add(leg);
				// The difference between before and after is the riding minutes added by this
				// transfer.
				final int before = sb.travelTime;
				sb.extend(m.id, exit.id);
				final int after = sb.travelTime;
				minutes = exit.travelTime;
				leg = new LegRecord();
				leg.endStation = TransitData.getStation(exit.toStation).label;
				// The new leg's arrivalTime is the departure shifted by the travel minutes the
				// extend just added.
				leg.arrivalTime = DateUtil.formatMinute(new Date(sb.departure.getTime() + (after - before) * 60000));
				stopCount = 1;
			}
			entryLine = line;
			entry = exit;
			entryWay = way;
		}
		// The leg still open when the loop ends is the first one ridden, so it starts at the start
		// station and carries no transfer.
		leg.startStation = TransitData.getStation(ScheduleState.startIndex).label;
		leg.departureTime = item.departureTime;
		leg.stopCount = String.format("%d", stopCount);
		leg.lineName = line.name;
		leg.wayName = way.label;
		leg.fare = "";
		leg.transfers = String.format("%d", 0);
		leg.minutes = String.format("%d", minutes);
		item.legs.add(leg);
		// Reversing puts the legs in riding order from the start, and each leg's station codes and
		// times in the same order.
		Collections.reverse(item.legs);
		for (int i = 0; i < item.legs.size(); i++) {
			Collections.reverse(item.legs.get(i).stationCodes);
			Collections.reverse(item.legs.get(i).stationTimes);
		}
		fillDuration(item, travel);
		ScheduleState.restoreCurrentTime();
		ScheduleState.resetMode();
		return item;
	}
}
