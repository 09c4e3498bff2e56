/*
 * Builds selection options for a count: a "--Not set--" entry with value "0", followed by entries
 * 1 to count. A count of 3 yields four items.
 */
package com.rendatec.imobs.core;

import com.rendatec.imobs.core.data.Lookup;

import java.util.ArrayList;

public class ControlBuilderHelper {

    public static ArrayList<Lookup> GetInstanceList(int count){
        ArrayList<Lookup> result = new ArrayList<Lookup>(count+1);
        result.add(new Lookup("--Not set--", "0"));
        for (int i = 1; i <= count; i++) {
            result.add(new Lookup(Integer.toString(i), Integer.toString(i)));
        }
        return result;
    }
}
