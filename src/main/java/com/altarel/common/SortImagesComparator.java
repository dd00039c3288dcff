/*
 * Orders gallery images by ascending sort value; for example sort 1 comes before sort 3, and equal
 * values compare as 0.
 */
package com.altarel.common;

import com.altarel.model.GalleryBean;

import java.util.Comparator;

public class SortImagesComparator implements Comparator<GalleryBean>
{
    @Override
    public int compare(GalleryBean o1, GalleryBean o2){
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
