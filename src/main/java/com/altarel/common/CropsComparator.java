/*
 * Orders crops oldest first by the last-modified time in their metadata, parsed with the pattern
 * yyyy-MM-dd'T'HH:mm:ss.
 */
package com.altarel.common;

import com.altarel.model.Crops;

import java.util.Comparator;
import java.util.Date;

public class CropsComparator implements Comparator<Crops>
{
    @Override
    public int compare(Crops o1, Crops o2){
    	Date dateo1=AppProperties.parseEventDate(o1.getMetadata().getLmt(), "yyyy-MM-dd'T'HH:mm:ss");
    	Date dateo2=AppProperties.parseEventDate(o2.getMetadata().getLmt(), "yyyy-MM-dd'T'HH:mm:ss");
        // Equal timestamps compare as 0, so a stable sort keeps their input order.
        if (dateo2.after(dateo1))
        {
            return -1;
        } else if(dateo1.after(dateo2))
        {
            return 1;
        }else{
        	return 0;
        }
    }
}
