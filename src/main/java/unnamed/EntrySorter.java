package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * Orders entries by PhoneEntry.compareTo. The sort is not stable: entries that compare equal may
 * change order.
 */
public final class EntrySorter { 
    /**
     * Iterative QuickSort for phone entries. The element at the middle index is
     * used as the pivot; pending ranges are kept on an explicit stack.
    */

    private static class Range {
	public int low;
        public int high;
    }

    public Stack stack=new Stack();

    /**
     * Perform a partition on the data elements located between [f..l] within the
     * array and push the remaining sub-ranges onto the stack.
     * 
     * @param elements
     *            The elements to partition.
     * @param f
     *            The starting lower range.
     * @param l
     *            The higher range.
    */
    private void partition(PhoneEntry elements[] , final int f, final int l) {
	// The pivot value is read before any swap, so moving its slot does not change the comparison
	// target.
	int r1 = f, r2 = l, pivotLoc = (f + l) / 2;

        PhoneEntry pivotValue = elements[pivotLoc] ;

	while (r1<=r2) { 
            // increment left pointer while less than pivot value
            while (pivotValue.compareTo(elements[r1]) >0) {
                r1++;
	    }

            // decrement right pointer while more than pivot value
            while (pivotValue.compareTo(elements[r2])<0) {
                r2--;
	    }

            // Swapping equal values and stepping both pointers keeps the loop moving when both
            // stop on pivot-equal values.
            if (r1 <= r2) {
                PhoneEntry temp = elements[r1];
                elements[r1] = elements[r2];
		elements[r2] = temp;

		r1++;
		r2--;
	    }
	}
	// Now r2 < r1. Ranges of one element or none are not pushed.
	if (f < r2) {
	    final int leftEnd = r2;
	    stack.push(new Range() {
		    { low = f; high = leftEnd; }
		});
	}
	if (r1 < l) {
	    final int rightStart = r1;
	    stack.push(new Range() {
		    { low = rightStart; high = l; }
		});
	}
    }


    /**
     * Sort the array data in ascending order using the QuickSort algorithm.
     * Partitions are processed iteratively from the range stack.
     * 
     * @param elements
     *            The elements to sort in-place. Upon exit from this method the elements
     *            will be in ascending order.
     * @param left
     *            The lower index. To sort the entire array, use 0.
     * @param right
     *            The higher index. To sort the entire array, use
     *            length - 1.
     */
    private void sortRange(PhoneEntry[] elements, final int left, final int right) {
	// Uses the instance stack. sort makes a new sorter on each call, so the stack starts empty.
	stack.push(new Range() { {
	    low = left;
            high = right;
	}});

	while (!stack.isEmpty()) {
	    Range r = (Range) stack.pop();
            int s = r.low, e = r.high;
	    if (s < e) {
		partition(elements, s, e);
	    }
	}
   }

    /**
     * Returns a new Vector and leaves the input as it was. Every element must be a PhoneEntry, or
     * the cast fails.
     */
    public static Vector sort(Vector list) {
	int len = list.size();
	PhoneEntry[] array = new PhoneEntry[len];
	for (int i = 0; i < len; i++) {
	    array[i] = (PhoneEntry)list.elementAt(i);
	}

	// For an empty list right is -1, so the range is popped and skipped.
	new EntrySorter().sortRange(array, 0, len - 1);

	Vector newList = new Vector(len);
	for (int i = 0; i < len; i++) {
	    newList.addElement(array[i]);
	}

	return newList;
    }
}
