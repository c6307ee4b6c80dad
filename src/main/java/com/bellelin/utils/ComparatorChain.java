package com.bellelin.utils;

import com.bellelin.models.TripDescription;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Compares with each added comparator in turn; a later one only decides when all earlier ones
 * find the two equal.
 */
public class ComparatorChain implements Comparator<TripDescription> {

	private final ArrayList<Comparator<TripDescription>> mComparators = new ArrayList<>();

	public void addComparator(Comparator<TripDescription> comparator) {
		mComparators.add(comparator);
	}

	@Override
	public int compare(TripDescription lhs, TripDescription rhs) {
		for (Comparator<TripDescription> comparator : mComparators) {
			int result = comparator.compare(lhs, rhs);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
