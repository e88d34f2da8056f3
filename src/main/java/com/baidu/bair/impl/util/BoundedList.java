/*
 * A LinkedList that holds at most capacity elements and drops the head when more are added. Adding
 * at the front and inserting a collection at an index both throw UnsupportedOperationException.
 */
package com.baidu.bair.impl.util;

import java.util.Collection;
import java.util.LinkedList;

/**
 * <p/>
 * To limit the capacity of List to int
 */
public final class BoundedList extends LinkedList
{
	private final int capacity;

	public BoundedList( int capacity )
	{
		this.capacity = capacity;
	}

	@Override
	public boolean add( Object object )
	{
		// Evicts before appending, so the size never passes capacity. With capacity 3 and [a,b,c],
		// adding d gives [b,c,d].
		if( size() == capacity )
		{
			removeFirst();
		}

		return super.add( object );
	}

	@Override
	public void add( int index, Object object )
	{
		// Inserts first, then trims. The evicted element is always the head, which may be the
		// element just inserted at index 0.
		super.add( index, object );

		if( size() > capacity )
		{
			removeFirst();
		}
	}

	@Override
	public boolean addAll( Collection collection )
	{
		// LinkedList.addAll(Collection) goes through addAll(int, Collection), which this list
		// refuses, so each element is added on its own.
		boolean modified = false;

		for( Object object : collection )
		{
			add( object );
			// Returns true for any non-empty collection, even when evictions leave the size
			// unchanged.
			modified = true;
		}

		return modified;
	}

	@Override
	public boolean addAll( int index, Collection collection )
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void addFirst( Object object )
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void addLast( Object object )
	{
		add( object );
	}

	@Override
	public String toString()
	{
		StringBuilder report = new StringBuilder();

		for( Object object : this )
		{
			// Elements are concatenated with no separator between them.
			report.append( object.toString() );
		}

		return report.toString();
	}
}
