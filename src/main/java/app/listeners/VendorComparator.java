package app.listeners;

import com.belrilor.goautoose.activities.Vendors_list;
import com.belrilor.goautoose.adapter.VendorList_Adapter;

import java.util.Comparator;

public class VendorComparator implements Comparator
{

    public VendorComparator(Vendors_list.VendorsFetchTask task) { }

    /**
     * Orders VendorList_Adapter items by distance, ascending. Any other type throws
     * ClassCastException, and a null distance on the first item throws NullPointerException.
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        VendorList_Adapter vendor_one = (VendorList_Adapter)o1;
        VendorList_Adapter vendor_two = (VendorList_Adapter)o2;
        return vendor_one.distance.compareTo(vendor_two.distance);
    }

}
