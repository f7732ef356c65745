package com.belberen.mtf.foundation.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Static factories for the collections used throughout MTF.
 */
public final class SUtil
    {
    /**
     * Not instantiable.
     */
    private SUtil()
        {
        }

    /**
     * @return A new, empty linked list
     */
    public static <E> LinkedList<E> newLinkedList()
        {
        return new LinkedList<E>();
        }

    /**
     * @param _collection The elements to copy
     * 
     * @return A new array list holding a snapshot copy of the given elements
     */
    public static <E> ArrayList<E> newArrayList(Collection<? extends E> _collection)
        {
        return new ArrayList<E>(_collection);
        }

    /**
     * @return A new, empty set
     */
    public static <E> Set<E> newSet()
        {
        return new HashSet<E>();
        }

    /**
     * @param _collection The elements to copy
     * 
     * @return A new set holding a copy of the given elements
     */
    public static <E> Set<E> newSet(Collection<? extends E> _collection)
        {
        return new HashSet<E>(_collection);
        }

    /**
     * @return A new, empty map
     */
    public static <K, V> Map<K, V> newMap()
        {
        return new HashMap<K, V>();
        }
    }
