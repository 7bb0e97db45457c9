package de.mirorix.objects;

import de.mirorix.routing.RoutingResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The route of the tour planner: one shared instance (instance(); initInstance() makes a stored
 * tour's route the shared one), also kept with every planned tour (DetailedTourOrPoi's
 * routingContainer, stored by a plain Gson).
 * <p>
 * The list of the planner holds the route points in their order and, between two points, the
 * entries that mark the leg between them as a public transport connection (RoutingAddress
 * isOepnvRouting, no position of their own). getOepnvItems(), getOepnvItemsSize(), addItem(int,
 * ...), removeOepnvItem() and the options count in this whole list; getItem(), getItems(),
 * getItemsSize(), setItem(), addItem(RoutingAddress) and removeItemFromMap() count the route points
 * only (the letters A, B, C ... of the map).
 * <p>
 * The routing result of the leg from point i to point i + 1 is kept under the key 2 * i + 1 (1, 3,
 * 5 ...), the leg from the last point back to the first (round tours) under -1; getResultValues()
 * gives them in the order of the route, -1 last. A change of a point drops the results of the
 * legs it touches and moves those of the following legs to their new keys. The options of a
 * public transport entry (index 0: bike take-along, 1: the included means of transport) are kept
 * under the entry's index in the whole list.
 */
public class RoutingContainer {

	/** the key of the result of the leg from the last point back to the first */
	private static final int ROUND_TOUR_KEY = -1;

	private static RoutingContainer sInstance;

	private Vector<RoutingAddress> items = new Vector<RoutingAddress>();
	private TreeMap<Integer, RoutingResult> results = new TreeMap<Integer, RoutingResult>();
	private HashMap<Integer, ArrayList<Boolean>> options = new HashMap<Integer, ArrayList<Boolean>>();
	private String objectId;
	private String title;
	/** in km/h, 0 when the routing network's speed applies */
	private int speed;
	/** the cost function of the routing: 0 network, 1 shortest, 2 fastest, 3 flat */
	private int costf;
	private boolean roundTour;

	private RoutingContainer() {
		// A new route gets its creation time in milliseconds as its id until setObjectId replaces
		// it.
		objectId = Long.toString(System.currentTimeMillis());
	}

	/**
	 * @return the route of the tour planner, a new empty one on the first call
	 */
	public static synchronized RoutingContainer instance() {
		if (sInstance == null) {
			sInstance = new RoutingContainer();
		}
		return sInstance;
	}

	/**
	 * Makes the given route (e.g. that of a stored tour) the route of the tour planner; null makes
	 * the next instance() start a new one.
	 */
	public static synchronized void initInstance(RoutingContainer container) {
		// The given container itself becomes shared; changes made through instance() change it.
		sInstance = container;
	}

	// ---------------------------------------------------------------- route points

	/**
	 * @return the number of route points
	 */
	public synchronized int getItemsSize() {
		int size = 0;
		for (RoutingAddress item : items) {
			if (!isOepnvEntry(item)) {
				size++;
			}
		}
		return size;
	}

	/**
	 * @return the route point at the position (0 is A), null when there is no such point
	 */
	public synchronized RoutingAddress getItem(int position) {
		int index = indexOfPoint(position);
		// Position counts route points only: in [A, oepnv, B], position 1 is B at index 2.
		return index >= 0 ? items.get(index) : null;
	}

	/**
	 * @return the route points in their order, as a new list
	 */
	public synchronized Vector<RoutingAddress> getItems() {
		Vector<RoutingAddress> points = new Vector<RoutingAddress>();
		for (RoutingAddress item : items) {
			if (!isOepnvEntry(item)) {
				points.add(item);
			}
		}
		return points;
	}

	/**
	 * Replaces the route point at the position; the results of the legs to and from it are
	 * dropped. Without such a point nothing changes.
	 */
	public synchronized void setItem(int position, RoutingAddress address) {
		// Position counts route points only; public transport entries are skipped.
		int index = indexOfPoint(position);
		if (index < 0) {
			return;
		}
		items.set(index, address);
		// Counted after the replacement, to tell whether the point is the last one.
		int size = getItemsSize();
		// The first point has no leg leading to it.
		if (position > 0) {
			results.remove(legKey(position - 1));
		}
		results.remove(legKey(position));
		// The first and the last point are the two ends of the leg back to the first point.
		if (position == 0 || position == size - 1) {
			results.remove(ROUND_TOUR_KEY);
		}
	}

	/**
	 * Appends a route point; the result of the leg back to the first point is dropped.
	 */
	public synchronized void addItem(RoutingAddress address) {
		items.add(address);
		// The new point becomes the last one, so the leg back to the first point changes. The
		// earlier legs keep their keys.
		results.remove(ROUND_TOUR_KEY);
	}

	/**
	 * Inserts an entry at the index of the whole list: a public transport entry drops the result of
	 * the leg it lies in, a route point those of the leg it splits (the following legs keep
	 * theirs under their new keys).
	 */
	public synchronized void addItem(int index, RoutingAddress address) {
		// Both counts are taken before the insert, so they describe the list the index refers to.
		int pointsBefore = countPoints(index);
		int size = getItemsSize();
		items.add(index, address);
		// Options are keyed by index in the whole list, so those at and after the index move up
		// with their entries.
		moveOptions(index, 1);
		if (isOepnvEntry(address)) {
			// An entry after pointsBefore points lies in the leg from point pointsBefore - 1. An
			// entry before the first point lies in no leg.
			if (pointsBefore > 0) {
				results.remove(legKey(pointsBefore - 1));
			}
		} else {
			TreeMap<Integer, RoutingResult> moved = new TreeMap<Integer, RoutingResult>();
			for (Map.Entry<Integer, RoutingResult> entry : results.entrySet()) {
				int key = entry.getKey();
				// The leg back keeps its result only when the new point is neither first
				// (pointsBefore 0) nor appended last (pointsBefore == size).
				if (key == ROUND_TOUR_KEY) {
					if (pointsBefore > 0 && pointsBefore < size) {
						moved.put(key, entry.getValue());
					}
				} else {
					// A key 2 * i + 1 gives back leg i: key 5 is leg 2.
					int leg = key / 2;
					// Example with pointsBefore 2 (a point between B and C): key 1 stays. Key 3 (B
					// to C) is split and dropped. Key 5 (C to D) moves to 7.
					if (leg < pointsBefore - 1) {
						moved.put(key, entry.getValue());
					} else if (leg >= pointsBefore) {
						moved.put(legKey(leg + 1), entry.getValue());
					}
				}
			}
			// A new map is built so no moved key overwrites one not yet read.
			results = moved;
		}
	}

	/**
	 * Removes the route point at the position (as the map deletes its marker). The results of the
	 * legs to and from it are dropped, those of the following legs move to their new keys; public
	 * transport entries that no longer lie between two points go too. Without such a point nothing
	 * changes.
	 */
	public synchronized void removeItemFromMap(int position) {
		int index = indexOfPoint(position);
		if (index < 0) {
			return;
		}
		// Counted before the removal, to tell whether the removed point was the last.
		int size = getItemsSize();
		// removeEntry also shifts the later options down one index.
		removeEntry(index);
		TreeMap<Integer, RoutingResult> moved = new TreeMap<Integer, RoutingResult>();
		for (Map.Entry<Integer, RoutingResult> entry : results.entrySet()) {
			int key = entry.getKey();
			if (key == ROUND_TOUR_KEY) {
				// The leg back keeps its result only when neither end of the route was removed.
				if (position > 0 && position < size - 1) {
					moved.put(key, entry.getValue());
				}
			} else {
				int leg = key / 2;
				// Example when removing position 2 (C): key 1 stays. Keys 3 and 5, the legs to and
				// from C, are dropped. Key 7 (D to E) moves to 5.
				if (leg < position - 1) {
					moved.put(key, entry.getValue());
				} else if (leg > position) {
					moved.put(legKey(leg - 1), entry.getValue());
				}
			}
		}
		results = moved;
		// a public transport entry needs a point before it and a point after it, and one is enough
		// per leg
		for (int i = items.size() - 1; i >= 0; i--) {
			if (isOepnvEntry(items.get(i))) {
				// Requiring a point right before the entry also removes the second of two adjacent
				// entries, leaving one per leg.
				boolean pointBefore = i > 0 && !isOepnvEntry(items.get(i - 1));
				// All points less those before i: the points after the entry.
				boolean pointAfter = countPoints(items.size()) - countPoints(i) > 0;
				if (!pointBefore || !pointAfter) {
					removeEntry(i);
				}
			}
		}
	}

	// ---------------------------------------------------------------- the whole list

	/**
	 * @return the whole list of the planner: route points and public transport entries (the list
	 *         itself)
	 */
	public synchronized Vector<RoutingAddress> getOepnvItems() {
		// Changing this list directly skips the moving of options and results.
		return items;
	}

	/**
	 * @return the length of the whole list: route points and public transport entries
	 */
	public synchronized int getOepnvItemsSize() {
		return items.size();
	}

	/**
	 * Removes the entry at the index of the whole list; its option and the result of its leg stay
	 * until removeOption and removeResult.
	 */
	public synchronized void removeOepnvItem(int index) {
		items.remove(index);
	}

	/**
	 * @return for each public transport entry the number of the leg it marks (the position of the
	 *         route point before it), ascending
	 */
	public synchronized ArrayList<Integer> getPositionsOfOepnvItems() {
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			if (isOepnvEntry(items.get(i))) {
				// An entry before the first point marks no leg and is left out.
				int leg = countPoints(i) - 1;
				if (leg >= 0) {
					positions.add(leg);
				}
			}
		}
		return positions;
	}

	/**
	 * @return the index of the whole list less the public transport entries before it: the
	 *         position of a route point among the points
	 */
	public synchronized int getDifferentOepnvPosition(int index) {
		int entries = 0;
		// Indices past the end count only the entries that exist.
		for (int i = 0; i < index && i < items.size(); i++) {
			if (isOepnvEntry(items.get(i))) {
				entries++;
			}
		}
		return index - entries;
	}

	// ---------------------------------------------------------------- options

	/**
	 * @return the options of the public transport entry at the index of the whole list (index 0:
	 *         bike take-along, 1: the included means of transport), or null
	 */
	public synchronized ArrayList<Boolean> getOption(int index) {
		// The stored list itself, so changes to it change the option.
		return options.get(index);
	}

	/**
	 * Removes the options at the index of the whole list; the options of the later entries move one
	 * index down, as the entries did.
	 */
	public synchronized void removeOption(int index) {
		options.remove(index);
		// Moving from index + 1 by -1 takes the key freed by the removal: options at 3 and 4 move
		// to 2 and 3 after removing 2.
		moveOptions(index + 1, -1);
	}

	/**
	 * Sets the options of the public transport entry at the index of the whole list (index 0: bike
	 * take-along, 1: the included means of transport).
	 */
	public synchronized void setOption(int index, ArrayList<Boolean> option) {
		// Later inserts and removals move the options with their entry; the index must be that of
		// the entry now.
		options.put(index, option);
	}

	public synchronized void clearOptions() {
		options.clear();
	}

	// ---------------------------------------------------------------- results

	/**
	 * @return the result under the key (2 * i + 1 for the leg from point i, -1 for the leg back to
	 *         the first point), or null
	 */
	public synchronized RoutingResult getResult(int key) {
		return results.get(key);
	}

	public synchronized void putResult(int key, RoutingResult result) {
		results.put(key, result);
	}

	public synchronized void removeResult(int key) {
		results.remove(key);
	}

	public synchronized int getResultSize() {
		return results.size();
	}

	/**
	 * @return the results in the order of the route: the legs by their keys, then the leg back to
	 *         the first point (-1), as a new list
	 */
	public synchronized Collection<RoutingResult> getResultValues() {
		// TreeMap sorts -1 first, so only the keys above it are taken here in order, and -1 is
		// added last.
		ArrayList<RoutingResult> values = new ArrayList<RoutingResult>(results.tailMap(ROUND_TOUR_KEY, false).values());
		if (results.containsKey(ROUND_TOUR_KEY)) {
			values.add(results.get(ROUND_TOUR_KEY));
		}
		return values;
	}

	public synchronized void clearResults() {
		results.clear();
	}

	/**
	 * @return the keys of the legs without a result: 2 * i + 1 for each leg from point i to point i
	 *         + 1, and -1 for the leg back to the first point of a round tour; empty when all are
	 *         there
	 */
	public synchronized ArrayList<Integer> checkResults() {
		ArrayList<Integer> missing = new ArrayList<Integer>();
		int size = getItemsSize();
		// n points have n - 1 legs, so a route of 0 or 1 point misses none.
		for (int i = 0; i + 1 < size; i++) {
			if (!results.containsKey(legKey(i))) {
				missing.add(legKey(i));
			}
		}
		// A leg back needs at least two points.
		if (roundTour && size > 1 && !results.containsKey(ROUND_TOUR_KEY)) {
			missing.add(ROUND_TOUR_KEY);
		}
		return missing;
	}

	// ---------------------------------------------------------------- the route

	/**
	 * Removes all points, public transport entries, options and results, and the title.
	 */
	public synchronized void clear() {
		// The id, speed, cost function and round tour flag stay.
		items.clear();
		results.clear();
		options.clear();
		title = null;
	}

	/**
	 * @return the id of the planned tour
	 */
	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * @return the title given when saving, null before
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the speed in km/h, 0 when the routing network's speed applies
	 */
	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * @return the cost function of the routing: 0 network, 1 shortest, 2 fastest, 3 flat
	 */
	public int getCostf() {
		return costf;
	}

	/**
	 * @return true when the route leads back to its first point
	 */
	public boolean isRoundTour() {
		return roundTour;
	}

	/**
	 * @param costf
	 *            the cost function of the routing: 0 network, 1 shortest, 2 fastest, 3 flat
	 */
	public void setCostf(int costf) {
		this.costf = costf;
	}

	/**
	 * Makes the route lead back to its first point or not; without, the result of the leg back is
	 * dropped.
	 */
	public synchronized void setRoundTour(boolean roundTour) {
		this.roundTour = roundTour;
		if (!roundTour) {
			results.remove(ROUND_TOUR_KEY);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static int legKey(int leg) {
		// Leg 0 gives key 1 and leg 2 gives key 5; legs never take even keys or -1.
		return leg + leg + 1;
	}

	private static boolean isOepnvEntry(RoutingAddress item) {
		// A null entry counts as a route point.
		return item != null && item.isOepnvRouting();
	}

	/**
	 * @return the number of route points before the index of the whole list
	 */
	private int countPoints(int index) {
		int points = 0;
		for (int i = 0; i < index && i < items.size(); i++) {
			if (!isOepnvEntry(items.get(i))) {
				points++;
			}
		}
		return points;
	}

	/**
	 * @return the index in the whole list of the route point at the position, -1 when there is no
	 *         such point
	 */
	private int indexOfPoint(int position) {
		int points = 0;
		for (int i = 0; i < items.size(); i++) {
			if (!isOepnvEntry(items.get(i))) {
				if (points == position) {
					return i;
				}
				points++;
			}
		}
		return -1;
	}

	/**
	 * Removes the entry at the index of the whole list with its options.
	 */
	private void removeEntry(int index) {
		items.remove(index);
		// removeOption also moves the later options down one, as items.remove moved the entries.
		removeOption(index);
	}

	/**
	 * Moves the options at and after the index of the whole list by the distance.
	 */
	private void moveOptions(int fromIndex, int distance) {
		HashMap<Integer, ArrayList<Boolean>> moved = new HashMap<Integer, ArrayList<Boolean>>();
		for (Map.Entry<Integer, ArrayList<Boolean>> entry : options.entrySet()) {
			int index = entry.getKey();
			// The new map avoids a moved key overwriting one not yet read. Shifting keys 2 and 3
			// by 1 from index 2 gives 3 and 4.
			moved.put(index >= fromIndex ? index + distance : index, entry.getValue());
		}
		options = moved;
	}
}
