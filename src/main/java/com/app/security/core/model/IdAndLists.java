/*
 * Immutable record of an int id and two string lists. The constructor stores the lists as given
 * rather than copying them, so changes made to those lists show through the accessors. Each
 * accessor also rewrites the static counter or mark fields, which every instance shares. The value
 * an accessor returns never depends on those fields.
 */
package com.app.security.core.model;

import java.util.List;

public final class IdAndLists {
    private static int counter = 1;
    private static int mark = 0;
    private final List<String> firstList;
    private final int id;
    private final List<String> secondList;

    public IdAndLists(int i, List<String> list, List<String> list2) {
        this.id = i;
        this.firstList = list;
        this.secondList = list2;
    }

    public final int id() {
        mark = (counter + 31) % 128;
        if ((counter + 31) % 2 != 0) {
        }
        mark = (counter + 81) % 128;
        return this.id;
    }

    public final List<String> firstList() {
        counter = (mark + 25) % 128;
        if (!((mark + 25) % 2 == 0)) {
            return this.firstList;
        }
        return this.firstList;
    }

    public final List<String> secondList() {
        counter = (mark + 93) % 128;
        if (!((mark + 93) % 2 == 0)) {
            return this.secondList;
        }
        return this.secondList;
    }
}
