/*
 * Orders pages by ascending sort value, returning 0 for equal values so a stable sort keeps their
 * relative order.
 */
package com.altarel.common;

import com.altarel.model.Pages;

import java.util.Comparator;

public class SortComparator implements Comparator<Pages>
{
    @Override
    public int compare(Pages o1, Pages o2){
        if (o1.getSort() < o2.getSort())
        {
            return -1;
        } else if(o1.getSort() > o2.getSort())
        {
            return 1;
        }else{
        	return 0;
        }
    }
}
