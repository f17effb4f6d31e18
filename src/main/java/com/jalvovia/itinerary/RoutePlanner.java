package com.jalvovia.itinerary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RoutePlanner {
	public BalancedTree queue;
	public List<Candidates> nodes;
	public BoundedBuffer pathTable;
	public List<StopList> candidates;
	public List<Query> selected;
	public List<Journey> solutionList;
	public BoundedBuffer solutions;
	public BalancedTree visited;

	public List<RouteInfo> itineraries;

	/**
	 * Each link column has a node of entries whose best is -1 until its first entry arrives. Only
	 * new best entries are put in pendingQueue for expansion. Other non-circular entries are kept
	 * as alternatives but never expanded.
	 */
	private void searchRoutes() {
		BalancedTree pendingQueue;
		Candidate d;
		Cursor knownState, candidateState;
		int transferIdx;
		int p;
		boolean done;
		boolean circular;

		pendingQueue = new BalancedTree(6);
		// determine the links starting with the source
		List<IntPair> outgoingLinks = TransitData.linksOfStation(ScheduleState.startIndex);
		if (outgoingLinks.size() == 0) {
			return;
		}
		// A null knownState and a transferIdx of -1 mark the first round, whose entries have no
		// predecessor.
		knownState = null;
		transferIdx = -1;
		done = false;
		while (true) {
			for (IntPair link1 : outgoingLinks) {
				if (knownState == null) {
					candidateState = new Cursor();
				} else {
					candidateState = new Cursor(knownState);
				}
				// generate a successful route candidate
				if (!candidateState.advance(link1)) {
					continue;
				}
				if (nodeAt(link1.column).best == -1) {
					// add a trip entry if no trip record yet
					p = nodeAt(link1.column).add(candidateState,
							transferIdx);
					pendingQueue.add(new Candidate(candidateState, p));
					if (ScheduleState.endIndex == TransitData.linkOf(link1).toStation) {
						// reached the destination
						queue.add(new Candidate(candidateState, p));
					}
					continue;
				}
				if (Comparators.compareRoutes(candidateState,
						nodeAt(link1.column).bestEntry().state) == -1) {
					// update the best route if a better route is found
					pendingQueue.remove(nodeAt(link1.column).bestEntry());
					p = nodeAt(link1.column).add(candidateState,
							transferIdx);
					pendingQueue.add(new Candidate(candidateState, p));
					continue;
				}
				// check if circular: walk back along the path until a station repeats,
				// the destination of the new link is met or the path begins
				List<Integer> found = new ArrayList<>();
				int destination = TransitData.linkOf(link1).toStation;
				d = new Candidate(candidateState, transferIdx);
				// circular becomes true when a start station repeats or equals the end of link1.
				// The walk ends without a loop at an entry whose index is -1, the start of the
				// path.
				while (true) {
					int start = TransitData.linkOf(d.state.step).fromStation;
					if (! found.contains(start)) {
						found.add(start);
						if (destination != TransitData.linkOf(d.state.step).fromStation) {
							if (d.index == -1) {
								circular = false;
								break;
							}
							d = advance(d);
							continue;
						}
					}
					circular = true;
					break;
				}
				if (! circular) {
					p = nodeAt(link1.column).add(candidateState,
							transferIdx);
					if (ScheduleState.endIndex == TransitData.linkOf(link1).toStation) {
						// reached the destination
						queue.add(new Candidate(candidateState, p));
					}
				}
			}
			while (true) {
				if (pendingQueue.size != 0) {
					// get the next candidate
					d = (Candidate)pendingQueue.removeFirst();
					knownState = d.state;
					transferIdx = d.index;
					// add reachable destinations to the queue
					while (ScheduleState.endIndex == TransitData.linkOf(knownState.step).toStation) {
						queue.add(new Candidate(knownState, transferIdx));
						if (pendingQueue.size == 0) {
							done = true;
							break;
						}
						d = (Candidate)pendingQueue.removeFirst();
						knownState = d.state;
						transferIdx = d.index;
					}
					if (!done) {
						outgoingLinks = TransitData.transfersFrom(knownState.step.column);
						// A stop with no transfers yields nothing, so the inner loop pops the next
						// candidate instead.
						if (outgoingLinks.size() == 0) {
							continue;
						}
					}
				} else {
					done = true;
				}
				if (done) {
					return;
				}
				break;
			}
		}
	}

	/**
	 * For each destination candidate, traces paths back to the start and stores each in pathTable.
	 * It then excludes entries so the next trace differs, stopping when nothing new can be
	 * excluded or pathTable refuses the path.
	 */
	private void enumerateTrips() {
		Candidate d;
		Cursor p, reference;
		BalancedTree buf, used;
		List<IntPair2> t;
		List<IntPair> steps;
		IntPair2 item;
		boolean flg;
		int i;
		int nodeIdx;
		int idxFrom;
		int best;
		int lastTermini;

		if (queue.size == 0) {
			return;
		}
		// enumerate routes
		while (queue.size > 0) {
			d = (Candidate)queue.removeFirst();
			used = new BalancedTree(2);
			flg = true;
			do {
				reference = d.state;
				p = new Cursor(reference);
				// buf holds the stations passed, t the entries of the path
				buf = new BalancedTree(1);
				t = new ArrayList<>();
				nodeIdx = d.index;
				idxFrom = reference.step.column;
				t.add(new IntPair2(idxFrom, nodeIdx));
				buf.add(TransitData.linkOf(reference.step).toStation);
				buf.add(TransitData.linkOf(reference.step).fromStation);
				while (TransitData.linkOf(reference.step).fromStation != ScheduleState.startIndex) {
					// An entry's index is its predecessor's position in the node of the previous
					// link, found through stopIndex.
					nodeIdx = nodeAt(idxFrom).get(nodeIdx).index;
					idxFrom = stopIndex(reference.step);
					// use the best entry if this one has been excluded
					if (! nodeAt(idxFrom).isActive(nodeIdx)) {
						best = nodeAt(idxFrom).best;
						if (best != -1) {
							p.stats.subtract(nodeAt(idxFrom).get(nodeIdx).state.stats);
							p.stats.add(nodeAt(idxFrom).get(best).state.stats);
							nodeIdx = best;
						}
					}
					t.add(new IntPair2(idxFrom, nodeIdx));
					reference = nodeAt(idxFrom).get(nodeIdx).state;
					// buf.add returns false for a station already passed. Entries back to the one
					// ending there are excluded so later traces avoid the loop.
					if (! buf.add(TransitData.linkOf(reference.step).fromStation)) {
						// remove the circular loop
						lastTermini = TransitData.linkOf(reference.step).fromStation;
						// search for the starting node for removal
						for (i = t.size() - 1; i >= 0; --i) {
							item = t.get(i);
							nodeAt(item.first).exclude(item.second);
							if (lastTermini == TransitData.linkOf(
									nodeAt(item.first).get(item.second).state.step).toStation) {
								break;
							}
						}
					}
				}
				// t was built destination-first. Reversing it gives start-to-destination order,
				// which steps and releaseStops rely on.
				Collections.reverse(t);
				steps = new ArrayList<>(t.size());
				for (i = 0; i < t.size(); i++) {
					item = t.get(i);
					steps.add(nodeAt(item.first).get(item.second).state.step);
				}
				// retain the path for later scheduling use while stops can still be excluded
				flg = flg && releaseStops(t, steps, used) && pathTable.offer(new Chain(p, steps));
			} while (flg);
			// release nodes used by the paths
			while (used.size > 0) {
				item = (IntPair2)used.removeFirst();
				nodeAt(item.first).restore(item.second);
			}
		}
		// move all paths from the path table to the candidates
		for (Chain c : (List<Chain>)pathTable.peek()) {
			candidates.add(toCandidate(c.steps));
		}
	}

	private Candidates nodeAt(int index) {
		return nodes.get(index);
	}

	/**
	 * Returns the stored entry preceding p: entry p.index in the node of the link before p's step.
	 * Callers check for an index of -1 first.
	 */
	private Candidate advance(Candidate p) {
		int from;
		int nodeIdx;
		from = stopIndex(p.state.step);
		nodeIdx = p.index;
		return nodeAt(from).get(nodeIdx);
	}

	/**
	 * Pruning starts only once solutions holds 10, the capacity given in initVisited. Callers
	 * break on the first pruned segment, so the rest of that list is not tried.
	 */
	private boolean isPruned(Segment x) {
		if (solutions.size() == 10) {
			Journey s = (Journey)solutions.last();
			// do not proceed further if the incomplete score is not better than the full score
			if (Comparators.compareStops(x.trip.stats, s.trip.stats) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins the prefix of x1's solution with the suffix of x2's at their shared station. out[0]
	 * stays null unless a valid journey results.
	 */
	private boolean extendPair(Segment x1, Segment x2, Journey[] out) {
		StopList stopList;
		Journey prefixSolution, suffixSolution;
		StopList prefixStops, suffixStops;
		int term, origin, i;
		CityInfo link1, link2;
		out[0] = null;
		prefixSolution = solutionList.get(x1.journeyIndex);
		suffixSolution = solutionList.get(x2.journeyIndex);
		prefixStops = prefixSolution.stops;
		suffixStops = suffixSolution.stops;
		// origin is the incoming link (fromLink) at x1's split stop; term is the outgoing link
		// (toLink) at x2's.
		origin = TransitData.getTransferFrom(prefixStops.getStop(x1.toStop)).fromLink;
		term = TransitData.getTransferFrom(suffixStops.getStop(x2.fromStop)).toLink;

		link1 = TransitData.getLink(origin);
		link2 = TransitData.getLink(term);
		// check if the origin equals the destination
		if (link1.fromStation == link2.toStation) {
			return false;
		}
		stopList = new StopList();
		// the origination node keeps the prefix
		stopList.firstLink = prefixStops.firstLink;
		for (i = x1.fromStop; i < x1.toStop; i++) {
			stopList.stopIndices.add(prefixStops.stopIndices.get(i));
		}
		// link1's transfers lie in transferFromFirst..transferFromLast. A -1 on either end means it
		// has none, so no join is possible.
		if (link1.transferFromFirst != -1 && link1.transferFromLast != -1) {
			// retrieve the stop of the departing trip in the destination path
			for (i = link1.transferFromFirst; i <= link1.transferFromLast; i++) {
				IntRecord transfer = TransitData.getTransferFrom(i);
				if (transfer.toLink == term) {
					// This transfer onto term stands in for the stop at x2.fromStop, so copying
					// resumes at fromStop + 1.
					stopList.addStop(transfer.id);
					// generate the remaining stops for the destination node
					for (int k = x2.fromStop + 1; k < x2.toStop; k++) {
						stopList.stopIndices.add(suffixStops.stopIndices.get(k));
					}
					// generate a new solution
					out[0] = toSolution(stopList);
					return out[0] != null;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns -1 when the summed stats cannot beat the stored solution at full capacity, and
	 * callers then stop their inner loop. Returns 1 when a new journey was placed in store[0], and
	 * 0 otherwise.
	 */
	private int tryCombine(Segment x1, Segment x2, Journey[] store) {
		int outcome;
		TravelStats stats;
		// try merging paths
		// observing the maximum number of stored solutions
		stats = new TravelStats(x1.trip.stats);
		stats.add(x2.trip.stats);
		if (solutions.size() == 10 && Comparators.compareStops(stats, ((Journey)solutions.last()).trip.stats) >= 0) {
			// the combined score is not better than the worst stored solution
			outcome = -1;
		} else {
			outcome = 0;
		}
		// do not offer if the journey already presented
		return outcome == 0 && extendPair(x1, x2, store) && tryAddSolution(store[0]) ? 1 : outcome;
	}

	private Journey toSolution(StopList stops) {
		Journey result;

		result = new Journey(stops);
		if (result.trip.visits.size() == 0) {
			// discard the trip if invalid
			return null;
		}
		return result;
	}

	/**
	 * The same object coming back means the journey was already presented, so it is not offered
	 * again. A different prior journey, which x replaces, is taken out of solutions before x is
	 * offered.
	 */
	private boolean tryAddSolution(Journey x) {
		Journey prior = (Journey)visited.put(x, 15);
		if (prior != null) {
			if (prior == x) {
				return false;
			}
			solutions.remove(prior);
		}
		// add the solution
		return solutions.offer(x);
	}

	/**
	 * Excludes entries so the next trace in enumerateTrips must differ. With no transfer stop
	 * holding alternatives, every entry of the path is excluded; otherwise only those at transfer
	 * stops. used ensures each entry is excluded once so it can be restored later. Returns false
	 * when nothing new was excluded, which ends the trace loop.
	 */
	private boolean releaseStops(List<IntPair2> buf, List<IntPair> t, BalancedTree used) {
		boolean flg;
		int i, idx;
		IntPair2 item;
		List<Integer> transferIndices;
		// identify the index of transfer stops
		transferIndices = indicesOfTransfers(t);
		// make the path infeasible by making a stop inactive
		idx = transferIndices.size();
		flg = false;
		if (idx == 0) {
			for (i = 0; i < buf.size(); i++) {
				item = buf.get(i);
				if (used.add(item)) {
					nodeAt(item.first).exclude(item.second);
					flg = true;
				}
			}
		} else {
			for (i = 0; i < transferIndices.size(); i++) {
				item = buf.get(transferIndices.get(i));
				if (used.add(item)) {
					nodeAt(item.first).exclude(item.second);
					flg = true;
				}
			}
		}
		return flg;
	}

	/**
	 * Positions of steps starting at a transfer record (row not -1) whose node holds more than one
	 * entry, that is, where an alternative exists.
	 */
	private List<Integer> indicesOfTransfers(List<IntPair> linkList) {
		IntPair link;
		List<Integer> result;
		int i;

		result = new ArrayList<Integer>();
		for (i = 0; i < linkList.size(); i++) {
			link = linkList.get(i);
			if (resolveStop(link) != null && nodeAt(link.column).entries.size() > 1) {
				// add the index if the node holds more than one entry
				result.add(i);
			}
		}
		return result;
	}

	/**
	 * Returns -1 for a null link or one with row -1.
	 */
	private int stopIndex(IntPair link) {
		if (link != null) {
			if (link.row == -1) {
				return -1;
			}
			return TransitData.getTransferFrom(link.row).fromLink;
		}
		return -1;
	}

	private IntRecord resolveStop(IntPair link) {
		if (link != null && link.row != -1) {
			return TransitData.getTransferFrom(link.row);
		} else {
			return null;
		}

	}

	private boolean sameStop(int index1, int index2) {
		IntRecord s1, s2;

		if (index1 == index2) {
			return true;
		}
		s1 = TransitData.getTransferFrom(index1);
		s2 = TransitData.getTransferFrom(index2);
		return sameLine(s1.toLink, s2.toLink);
	}

	/**
	 * Two links count as one line when their ways share lineIndex, the line buildItinerary
	 * reads.
	 */
	private boolean sameLine(int idx1, int idx2) {
		CityInfo e;
		ListRecord t, t1;

		if (idx1 == idx2) {
			return true;
		} else {
			e = TransitData.getLink(idx1);
			idx1 = e.wayIndex;
			t = TransitData.getWay(idx1);
			e = TransitData.getLink(idx2);
			idx2 = e.wayIndex;
			t1 = TransitData.getWay(idx2);
			return t.lineIndex == t1.lineIndex;
		}
	}

	/**
	 * Steps with row -1 add no stop.
	 */
	private StopList toCandidate(List<IntPair> steps) {
		StopList r;
		r = new StopList();
		r.firstLink = steps.get(0).column;
		for (IntPair p: steps) {
			if (p.row != -1) {
				r.addStop(p.row);
			}
		}
		return r;
	}

	/**
	 * Exchange sort, ascending by compareStops, O(n²). trip1 follows the current occupant of slot
	 * i after a swap.
	 */
	private void sortSelection(List<Query> output) {
		Query trip1, trip2, trip3;
		for (int i = 0; i < output.size(); i++) {
			trip1 = output.get(i);
			for (int j = i + 1; j < output.size(); j++) {
				trip2 = output.get(j);
				if (Comparators.compareStops(trip1.stats, trip2.stats) == 1) { 
					trip3 = trip1;
					trip1 = trip2;
					output.set(i, trip1);
					output.set(j, trip3);
				}
			}
		}
	}

	/**
	 * True when any station is reached twice: both ends of the first link, then the end of each
	 * following link.
	 */
	private boolean hasRepeatedStation(StopList r) {
		List<Integer> stations = new ArrayList<>();
		CityInfo link1 = TransitData.getLink(r.firstLink);
		stations.add(link1.fromStation);
		stations.add(link1.toStation);
		for (int i: r.stopIndices) {
			IntRecord pair = TransitData.getTransferFrom(i);
			CityInfo link = TransitData.getLink(pair.toLink);
			if (! stations.contains(link.toStation)) {
				stations.add(link.toStation);
			} else {
				return true;
			}
		}
		return false;
	}

	private boolean isSimilar(Query x1, Query x2) {
		StopList a;
		StopList b;
		a = x1.stops;
		b = x2.stops;
		if (! sameLine(a.firstLink, b.firstLink)) {
			return false;
		}
		if (a.stopIndices.size() != b.stopIndices.size()) {
			return false;
		}
		for (int i = 0; i < a.stopIndices.size(); i++) {
			if (! sameStop(a.getStop(i), b.getStop(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Splits each solution at every station whose startValue or endValue is 1 into a prefix (stops
	 * 0..idx) and a suffix (idx..end), keyed by station. idxSolution starts at offset so it
	 * matches the solution's position in solutionList once list is appended.
	 */
	private RouteIndex collectPairs(int offset, List<Journey> list) {
		Journey x;
		Journey solution;
		CityInfo link0;
		List<IntPair2> prefixPath;
		List<IntPair2> suffixPath;
		int idxSolution;
		int idx;
		int j;
		RouteIndex s;

		s = new RouteIndex();
		for (j = 0, idxSolution = offset; j < list.size(); j++) {
			x = list.get(j);
			// skip if empty solution
			if (x.stops.stopIndices.size() == 0) {
				// Empty solutions still take an index so later ones stay aligned.
				++idxSolution;
				continue;
			}
			solution = new Journey(x);
			prefixPath = new ArrayList<>();
			suffixPath = new ArrayList<>();
			TravelStats stats = new TravelStats();
			// cumulatedStats starts as the whole journey and retract removes each stop passed,
			// leaving the suffix's stats while stats grows into the prefix's.
			TravelStats cumulatedStats = new TravelStats(solution.trip.stats);
			suffixPath.addAll(solution.trip.visits);
			stats.advance(solution.stops.firstLink);
			cumulatedStats.waitTime -= stats.waitTime;
			link0 = TransitData.getLink(solution.stops.firstLink);
			prefixPath.add(new IntPair2(link0.wayIndex, link0.fromStation));
			idx = 0;
			for (int i1: solution.stops.stopIndices) {
				cumulatedStats.retract(link0.id, i1);
				// The suffix path drops one element per stop but keeps at least one.
				if (suffixPath.size() > 1) {
					suffixPath.remove(0);
				}
				TimedNameRecord station = TransitData.getStation(link0.toStation);
				if (station.startValue == 1 || station.endValue == 1) {
					// split the solution into a prefix and a suffix at this station
					s.put(link0.toStation, new Segment(
							idxSolution, 0, idx, link0.toStation, prefixPath, stats),
							new Segment(idxSolution, idx, solution.stops.stopIndices.size(),
									link0.toStation, suffixPath, cumulatedStats));
				}
				idx++;
				IntRecord transfer = TransitData.getTransferFrom(i1);
				link0 = TransitData.getLink(transfer.toLink);
				stats.extend(i1, transfer.toLink);
				// append the outgoing path
				prefixPath.add(new IntPair2(link0.wayIndex, link0.fromStation));
			}
			++idxSolution;
		}
		return s;
	}

	/**
	 * Combines only the new solutions with graph: new prefixes with suffixes and new suffixes with
	 * prefixes at the same station. A segment already in graph (add returns false) is not joined
	 * again.
	 */
	private List<Journey> expandSolutions(RouteIndex graph, List<Journey> list) {
		BalancedTree prefixes, suffixes;
		Segment x, y;
		List<Segment> newPrefixes;
		List<Segment> newSuffixes;
		List<Segment> stored;
		List<Journey> result;
		int i1, idx1;
		int cnt;
		Journey[] out;
		int idx, cap;

		result = new ArrayList<>();
		out = new Journey[1];
		cnt = solutionList.size();
		// the new solution list added as the successor to the existing solution list
		RouteIndex segments = collectPairs(cnt, list);
		solutionList.addAll(list);
		for (i1 = 0, cap = segments.keys.size(); i1 < cap; i1++) {
			// newly identified solution sets
			newPrefixes = (List<Segment>)segments.forwardAt(i1).toList();
			newSuffixes = (List<Segment>)segments.backwardAt(i1).toList();
			idx1 = segments.keyAt(i1);
			// segments of the existing solutions at the same station
			idx = graph.keys.indexOf(idx1);
			if (idx != -1) {
				prefixes = graph.forwardAt(idx);
				suffixes = graph.backwardAt(idx);
			} else {
				prefixes = null;
				suffixes = null;
			}
			// join the new prefixes with the existing suffixes
			for (int j1 = 0, cap1 = newPrefixes.size(); j1 < cap1; j1++) {
				x = newPrefixes.get(j1);
				// prunning checking
				if (isPruned(x)) {
					break;
				} else if (! graph.addForward(idx1, x) || suffixes == null || suffixes.size <= 0) {
					continue;
				}
				stored = (List<Segment>)suffixes.toList();
				for (int k = 0, cap2 = stored.size(); k < cap2; k++) {
					y = stored.get(k);
					// prunning checking
					if (isPruned(y)) {
						break;
					}
					// merging paths
					int outcome = tryCombine(x, y, out);
					if (outcome == -1) {
						break;
					}
					if (outcome == 1) {
						// addition of a new solution
						result.add(out[0]);
					}
				}
			}
			// join the existing prefixes with the new suffixes
			for (int j1 = 0, cap1 = newSuffixes.size(); j1 < cap1; j1++) {
				x = newSuffixes.get(j1);
				// prunning checking
				if (isPruned(x)) {
					break;
				} else if (! graph.addBackward(idx1, x) || prefixes == null || prefixes.size <= 0) {
					continue;
				}
				stored = (List<Segment>)prefixes.toList();
				for (int k = 0, cap2 = stored.size(); k < cap2; k++) {
					y = stored.get(k);
					// prunning checking
					if (isPruned(y)) {
						break;
					}
					// merging paths
					int outcome = tryCombine(y, x, out);
					if (outcome == -1) {
						break;
					}
					if (outcome == 1) {
						// addition of a new solution
						result.add(out[0]);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Seeds solutions from the candidates and joins prefixes with suffixes at each station. Then
	 * up to three rounds follow, each combining only the solutions the previous round produced.
	 */
	private void expandRoutes() {
		BalancedTree prefixes;
		BalancedTree suffixes;
		Segment x;
		Segment y;
		List<Segment> prefixList;
		List<Segment> suffixList;
		List<Journey> found;
		Journey[] out;
		int i1;
		int i, cap;

		// offer the candidates as the first solutions
		for (StopList c: candidates) {
			Journey solution = toSolution(c);
			if (solution != null) {
				tryAddSolution(solution);
			}
		}
		solutionList = (List<Journey>) solutions.peek();
		// skip the procedures if solution set is empty
		if (solutions.size() <= 0) {
			return;
		}
		// collect all sets of ordered pairs of the existing solutions
		RouteIndex graph = collectPairs(0, solutionList);
		out = new Journey[1];
		found = new ArrayList<>();
		for (i = 0, cap = graph.keys.size(); i < cap; i++) {
			prefixes = graph.forwardAt(i);
			suffixes = graph.backwardAt(i);
			if (prefixes.size > 1 && suffixes.size > 1) {
				prefixList = (List<Segment>)prefixes.toList();
				suffixList = (List<Segment>)suffixes.toList();
				for (int j1 = 0, cap1 = prefixList.size(); j1 < cap1; j1++) {
					x = prefixList.get(j1);
					// prunning checking
					if (isPruned(x)) {
						break;
					}
					for (int k = 0, cap2 = suffixList.size(); k < cap2; k++) {
						y = suffixList.get(k);
						// prunning checking
						if (isPruned(y)) {
							break;
						}
						// merging paths
						int outcome = tryCombine(x, y, out);
						if (outcome == -1) {
							break;
						}
						if (outcome == 1) {
							// addition of a new solution
							found.add(out[0]);
						}
					}
				}
			}
		}
		if (found.size() > 0) {
			// expand the new solutions at most three times
			for (i1 = 0; i1 < 3; i1++) {
				found = expandSolutions(graph, found);
				if (found.size() == 0) {
					break;
				}
			}
		}
		return;
	}

	/**
	 * Collects up to max trips; each search starts one minute after the previous departure, e.g. a
	 * trip leaving 08:10 makes the next search start at 08:11.
	 */
	private List<TravelStats> findTrips(StopList j, int max) {
		List<TravelStats> result;
		TravelStats s;
		Date cur;

		result = new ArrayList<>(max);
		cur = ScheduleState.currentTime;
		while (max > 0) {
			s = findLatestTrip(j, cur);
			if (s == null) {
				break;
			}
			// enumerate trips of a route starting at the next minute of the selected trip
			cur = new Date(s.departure.getTime() + 60000);
			result.add(s);
			max--;
		}
		return result;
	}

	/**
	 * Moves the departure one minute later while the arrival stays the same, so 08:10, 08:11 and
	 * 08:12 all arriving at 09:00 give 08:12.
	 */
	private TravelStats findLatestTrip(StopList j, Date time) {
		TravelStats s, s2;
		s = tryTrip(j, time);
		if (s == null) {
			return s;
		}
		while (true) {
			s2 = tryTrip(j, new Date(s.departure.getTime() + 60000));
			if (s2 != null && s2.arrival.equals(s.arrival)) {
				s = s2;
			} else {
				break;
			}
		}
		return s;
	}

	/**
	 * Sets ScheduleState's time and mode globally and restores both before returning, on success
	 * or failure. After the first failing step extend is not called again. null means the route
	 * cannot be ridden from time.
	 */
	private TravelStats tryTrip(StopList j, Date time) {
		TravelStats s;
		boolean flg;
		ScheduleState.setCurrentTime(time);
		ScheduleState.setMode(1);
		s = new TravelStats();
		flg = s.advance(j.firstLink);
		for (int i: j.stopIndices) {
			IntRecord pair = TransitData.getTransferFrom(i);
			if (flg && s.extend(i, pair.toLink)) {
				flg = true;
			} else {
				flg = false;
			}
		}
		if (flg == false) {
			s = null;
		}
		// reset operational modes
		ScheduleState.restoreCurrentTime();
		ScheduleState.resetMode();
		return s;
	}

    /**
     * The last fare entry whose lineCodes holds j wins; 0 when none matches.
     */
    private float lookupFare(String j, String from, String to) {
		float fare;
		fare = 0;
        for (StationInfo f: TransitData.fares) {
			if (f.lineCodes.contains(j)) {
				// fare from the table, or a flat price if one is given
				if (DateUtil.isBlank(f.name)) {
					fare = f.getValue(f.transferCodes.indexOf(from), f.transferCodes.indexOf(to));
				} else {
					fare = Float.parseFloat(f.name);
				}
			}
		}
		return fare;
	}

	/**
	 * ScheduleState's time is set to the departure so explorer follows the same trip, and it is
	 * restored at the end.
	 */
	private RouteInfo buildItinerary(StopList j, TravelStats stats) {
		RouteInfo item;
		LegRecord subitem;
		int subtot, tot;
		int before, after;
		CityInfo link, c;
		TravelStats explorer;
		ListRecord t, w;
		TransitLine l, m;
		IntRecord pair;
		item = new RouteInfo();
		item.departureTime = DateUtil.formatMinute(stats.departure);
		item.arrivalTime = DateUtil.formatMinute(stats.arrival);
		item.totalTime = String.format("%d", stats.travelTime + stats.waitTime);
		item.rideTime = String.format("%d", stats.travelTime);
		item.waitTime = String.format("%d", stats.waitTime);
		item.cost = String.format("%d", stats.cost);
		item.fare = "";
		item.transfers = String.format("%d", stats.transfers);
		ScheduleState.setCurrentTime(stats.departure);
		ScheduleState.setMode(1);
		explorer = new TravelStats();
		explorer.advance(j.firstLink);
		link = TransitData.getLink(j.firstLink);
		t = TransitData.getWay(link.wayIndex);
		l = TransitData.getLine(t.lineIndex);
		subitem = new LegRecord();
		subitem.startStation = TransitData.getStation(ScheduleState.startIndex).label;
		subitem.departureTime = item.departureTime;
		tot = subtot = 0;
		subtot++;
		tot += link.travelTime;
		for (int k = 0; k < j.stopIndices.size(); k++) {
			pair = TransitData.getTransferFrom(j.getStop(k));
			c = TransitData.getLink(pair.toLink);
			w = TransitData.getWay(c.wayIndex);
			m = TransitData.getLine(w.lineIndex);
			// transfers 0 keeps the leg going; any other value ends it and is shown as that leg's
			// transfers.
			if (pair.transfers == 0) {
				// the leg goes on through this stop
				subtot++;
				tot += c.travelTime;
				subitem.stationCodes.add(TransitData.getStation(link.toStation).label);
				subitem.stationTimes.add(DateUtil.formatMinute(explorer.arrival));
				explorer.extend(pair.id, c.id);
			} else {
				// close the current leg and start the next one
				subitem.endStation = TransitData.getStation(link.toStation).label;
				subitem.arrivalTime = DateUtil.formatMinute(explorer.arrival);
				subitem.stopCount = String.format("%d", subtot);
				subitem.lineName = l.name;
				subitem.wayName = t.label;
				subitem.fare = "";
				subitem.transfers = String.format("%d", pair.transfers);
				subitem.minutes = String.format("%d", tot);
				item.legs.add(subitem);
				before = explorer.travelTime;
				explorer.extend(pair.id, c.id);
				after = explorer.travelTime;
				tot = c.travelTime;
				subitem = new LegRecord();
				subitem.startStation = TransitData.getStation(c.fromStation).label;
				// The new leg departs before explorer.arrival by the ride time the extend added:
				// travelTime 30 before and 42 after puts it 12 minutes earlier.
				subitem.departureTime = DateUtil.formatMinute(
						new Date(explorer.arrival.getTime() + (before - after) * 60000));
				subtot = 1;
			}
			link = c;
			t = w;
			l = m;
		}
		subitem.endStation = TransitData.getStation(ScheduleState.endIndex).label;
		subitem.arrivalTime = item.arrivalTime;
		subitem.stopCount = String.format("%d", subtot);
		subitem.minutes = String.format("%d", tot);
		subitem.lineName = l.name;
		subitem.wayName = t.label;
		subitem.fare = "";
		subitem.transfers = String.format("%d", 0);
		subitem.minutes = String.format("%d", tot);
		item.legs.add(subitem);
		computeTimes(item, stats);
		// reset operational modes
		ScheduleState.restoreCurrentTime();
		ScheduleState.resetMode();
		return item;
	}

	/**
	 * Truncates to cents: 3 gives "3", 3.4 gives "3.40", 3.45 gives "3.45". When c is 0 and s is
	 * not, s is a multiple of 10, so it prints two digits.
	 */
	private String formatDuration(float fare) {
		int value;
		int b, s, c;
		if (fare == 0) {
			return "0";
		}
		value = (int)(fare * 100);
		b = value / 100;
		s = value % 100;
		c = value % 10;
		if (c == 0) {
			if (s == 0) {
				return String.format("%d", b);
			} else {
				return String.format("%d.%d", b, s);
			}
			
		}
		return String.format("%d.%d%d", b, (value / 10) % 10, c);
	}
	
	/**
	 * totalTime is recomputed from the clock span and waitTime from it, so rideTime must already
	 * be set.
	 */
	private void computeTimes(RouteInfo item, TravelStats stats) {
		int count;
		int first;
		LegRecord it, it1;
		item.totalTime = String.format("%d", (stats.arrival.getTime() - stats.departure.getTime()) / 60000);
		item.waitTime = String.format("%d", Integer.parseInt(item.totalTime) - Integer.parseInt(item.rideTime));
		// each leg on a "WW" line takes one off the transfer count
		for (int i = 0; i < item.legs.size(); i++) {
			it = item.legs.get(i);
			for (SplitRecord r: TransitData.stationNames) {
				if (r.code.equals(it.wayName)) {
					if (r.kind.equals("WW")) {
						count = Integer.parseInt(item.transfers);
						if (count > 0) {
							--count;
							item.transfers = String.format("%d", count);
						}
					}
				}
			}
		}
		float fare = 0;
		first = -1;
		String from1 = "";
		String to1 = "";
		// Consecutive legs whose ways share a fare entry form one ride. Its fare sits on its first
		// leg and is recomputed as the ride grows. Other legs keep a blank fare, which becomes "0"
		// below.
		for (int i = 0; i < item.legs.size(); i++) {
            it = item.legs.get(i);
            if (i != 0) {
				// check adjacency of lines
				it1 = item.legs.get(first);
				boolean flg = false;
				for (StationInfo f: TransitData.fares) {
					if (f.lineCodes.contains(it1.wayName) && f.lineCodes.contains(it.wayName)) {
						flg = true;
						break;
					}
				}
				if (flg) {
					// a line belonging to existing ride
					to1 = it.endStation;
				} else {
					// commit the fare of the finished ride
					it1.fare = formatDuration(lookupFare(it1.wayName, from1, to1));
                    from1 = it.startStation;
                    to1 = it.endStation;
                    first = i;
				}
			} else {
                from1 = it.startStation;
                to1 = it.endStation;
                first = i;
            }
			// update the fare of the current ride
			it1 = item.legs.get(first);
			it1.fare = formatDuration(lookupFare(it1.wayName, from1, to1));
		}
		// finalize the fares
		for (int i = 0; i < item.legs.size(); i++) {
			it = item.legs.get(i);
			if (DateUtil.isBlank(it.fare)) {
				it.fare = "0";
			} else {
				fare += Float.parseFloat(it.fare);
			}
		}
		item.fare = formatDuration(fare);
	}

	/**
	 * ScheduleState.prefix must not be null. Numbers are 1-based and follow the final order.
	 */
	private void numberItineraries() {
		if (selected.size() == 0) {
			return;
		}
		sortSelection(selected);
		for (Query j: selected) {
			itineraries.add(buildItinerary(j.stops, j.stats));
		}
		if (ScheduleState.prefix.equals("HK") ||
				ScheduleState.prefix.equals("TB")) {
			sortItineraries();
		}
		// number the items in the result sorted
		for (int i = 0; i < itineraries.size(); i++) {
			itineraries.get(i).number = String.format("%d", i + 1);
		}
		return;
	}

	/**
	 * Any mode other than 1 or 2 keeps the order from sortSelection.
	 */
	private void sortItineraries() {
		if (ScheduleState.mode == 1) {
			for (int i = 0; i < itineraries.size(); i++) {
				RouteInfo item = itineraries.get(i);
				for (int j = i + 1; j < itineraries.size(); j++) {
					RouteInfo item2 = itineraries.get(j);
					if (Comparators.compareItems(item, item2) == 1) {
						itineraries.set(i, item2);
						itineraries.set(j, item);
						item = item2;
					}
				}
			}
		} else if (ScheduleState.mode == 2) {
			for (int i = 0; i < itineraries.size(); i++) {
				RouteInfo item = itineraries.get(i);
				for (int j = i + 1; j < itineraries.size(); j++) {
					RouteInfo item2 = itineraries.get(j);
					if (Comparators.compareItemsByTime(item, item2) == 1) {
						itineraries.set(i, item2);
						itineraries.set(j, item);
						item = item2;
					}
				}
			}
		}
	}

	/**
	 * routeCount is the number of itineraries wanted. One candidate gets up to that many trips.
	 * With fewer candidates than wanted, each gets routeCount - count + 1 trips, its first kept and
	 * the best of the rest filling up. Otherwise each candidate gets one trip.
	 */
	private void selectTrips() {
		List<TravelStats> trips;
		Query sel;
		int target;
		if (candidates.size() <= 0) {
			return;
		}
		target = ScheduleState.routeCount;
		// check if only one candidate route is generated
		if (candidates.size() == 1) {
			trips = findTrips(candidates.get(0), target);
			for (TravelStats s: trips) {
				sel = new Query(s, candidates.get(0));
				selected.add(sel);
			}
		} else if (1 < candidates.size() && candidates.size() < target) {
			// check the situation if number of candidate routes is less than number of trips desired
			List<Query> remainder = new ArrayList<>();
			for (StopList j1: candidates) {
				// With 3 candidates and 5 wanted, each gets up to 3 trips; the 3 first trips are
				// kept and 2 more come from the sorted remainder.
				trips = findTrips(j1, target - candidates.size() + 1);
				for (int i = 0; i < trips.size(); i++) {
					sel = new Query(trips.get(i), j1);
					if (i == 0) {
						selected.add(sel);
					} else {
						remainder.add(sel);
					}
				}
			}
			sortSelection(remainder);
			while (selected.size() < target && remainder.size() > 0) {
				selected.add(remainder.get(0));
				remainder.remove(0);
			}
		} else if (candidates.size() >= target) {
			// check the situation if number of candidate routes is larger or equal to number of trips desired
			for (StopList j1: candidates) {
				trips = findTrips(j1, 1);
				if (trips.size() > 0) {
					sel = new Query(trips.get(0), j1);
					selected.add(sel);
				}
			}
		}
		sortSelection(selected);
		// Dissimilar trips are taken first and similar ones only fill what remains; the list is
		// then cut to routeCount and resorted.
		if (selected.size() > target) {
			// limiting the number of itineraries
			List<Query> diff = new ArrayList<>();
			List<Query> similar = new ArrayList<>();
			for (Query sel1: selected) {
				if (diff.size() < target) {
					boolean flg2 = true;
					for (Query sel2: diff) {
						if (isSimilar(sel2, sel1)) {
							flg2 = false;
							break;
						}
					}
					if (flg2) {
						diff.add(sel1);
						continue;
					}
				}
				similar.add(sel1);
			}
			selected.clear();
			selected.addAll(diff);
			selected.addAll(similar);
			while (selected.size() > target) {
				selected.remove(selected.size() - 1);
			}
			sortSelection(selected);
		}
		for (Query item: selected) {
			if (item.stats != null) {
				// Wait time is recounted from the query time, so waiting before the first
				// departure counts.
				item.stats.waitTime = (int)(item.stats.arrival.getTime() - 
						ScheduleState.currentTime.getTime()) / 60000 - item.stats.travelTime;
			}
		}
	}

	/**
	 * The order is fixed. nodes and queue must exist before searchRoutes, pathTable before
	 * enumerateTrips, and solutions and visited before expandRoutes. collectSolutions replaces
	 * candidates with the stops of stored solutions, which selectTrips then schedules.
	 */
	public List<RouteInfo> plan() {
		initNodes();
		searchRoutes();
		initPathTable();
		enumerateTrips();
		initVisited();
		expandRoutes();
		collectSolutions();
		selectTrips();
		initItineraries();
		numberItineraries();
		return itineraries;
	}

	private void initPathTable() {
		pathTable = new BoundedBuffer(7, 10);
		candidates = new ArrayList<>(10);
	}

	/**
	 * One Candidates per link, so a link's column indexes its node.
	 */
	private void initNodes() {
		queue = new BalancedTree(6);
		int col = TransitData.links.size();
		nodes = new ArrayList<Candidates>(col);
		for (int i = 0; i < col; i++) {
			nodes.add(new Candidates());
		}
	}

	private void initVisited() {
		solutions = new BoundedBuffer(9, 10);
		visited = new BalancedTree(16);
	}

	/**
	 * Only stored solutions without a repeated station are scheduled.
	 */
	private void collectSolutions() {
		selected = new ArrayList<>();
		Object ox = solutions.peek();
		List<Journey> xs = (List<Journey>)ox;
		candidates.clear();
		for (Journey x: xs) {
			if (! hasRepeatedStation(x.stops)) {
				candidates.add(x.stops);
			}
		}
	}

	private void initItineraries() {
		itineraries = new ArrayList<>(5);
	}
}
