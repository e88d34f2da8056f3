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
		if( size() == capacity )
		{
			removeFirst();
		}

		return super.add( object );
	}

	@Override
	public void add( int index, Object object )
	{
		if( size() == capacity )
		{
			removeFirst();
		}

		super.add( index, object );
	}

	@Override
	public boolean addAll( Collection collection )
	{
		final int size = size() + collection.size();
		final int gap = size - capacity;

		if( gap > 0 )
		{
			removeRange( 0, gap );
		}

		return super.addAll( collection );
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
			report.append( object.toString() );
		}

		return report.toString();
	}
}
