/*
 * ArrayList that keeps its elements in ascending compareTo order by inserting each new one at a
 * position found by binary search.
 */
package com.briratec.app.android.datastructures;

import java.util.ArrayList;

public class SortedArrayList<T extends Comparable> extends ArrayList<T> {
    @Override
    public void add(int index, T object) {
        add(object);
    }

    @Override
    public boolean add(T object) {
        addHelper(0, size(), object);
        return true;
    }

    private void addHelper(int l, int r, T object){
        if(l == r)
            super.add(l, object);
        else{
            int i = (r + l) / 2;
            T val = get(i);
            int comp = object.compareTo(val);
            // Equal elements go right, so a new element lands after its equals. Example: adding 3
            // to [1,3,3,5] checks index 2, then 3, and inserts at 3.
            if(comp >= 0)
                addHelper(i + 1, r, object);
            else
                addHelper(l, i, object);
        }
    }
}
