/*
 * Null-safe checks for whether a string, array, map, collection, iterator or object holds
 * something: non-null and, where it applies, non-empty.
 */
package com.galnotia.portal.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class ObjectUtils
{
    public static boolean isValued(String s)
    {
        return (s != null && s.length() > 0);
    }

    public static boolean isValued(String[] s)
    {
        return (s != null && s.length > 0);
    }

    public static boolean isValued(Map aMap)
    {
        return (aMap != null && !aMap.isEmpty());
    }

    public static boolean isValued(Collection aCollection)
    {
        return (aCollection != null && !aCollection.isEmpty());
    }

    /**
     * Uses hasNext, which does not advance the iterator, so the caller can still read it
     * afterwards.
     */
    public static boolean isValued(Iterator anIterator)
    {
        return (anIterator != null && anIterator.hasNext());
    }

    public static boolean isValued(Object o)
    {
        return (o != null);
    }
}
