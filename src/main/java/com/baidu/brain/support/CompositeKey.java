/*
 * Three-string key ordered field by field, used by KeyedRecord.
 */
package com.baidu.brain.support;

public final class CompositeKey implements Comparable<Object> {
	
	public String first, second, third;
	
	public CompositeKey(String value1, String value2, String value3) {
		first = value1;
		second = value2;
		third = value3;
	}
	
	@Override
	final public String toString() {
		// No separator is added, so ("ab","c","") and ("a","bc","") both print "abc".
		return first + second + third;
	}

	@Override
	final public int compareTo(Object arg0) {
		CompositeKey that = (CompositeKey) arg0;
		int result;
		
		if (first.compareTo(that.first) > 0)
			result = 1;
		else if (first.compareTo(that.first) < 0)
			result = -1;
		else if (second.compareTo(that.second) > 0)
			result = 1;
		else if (second.compareTo(that.second) < 0)
			result = -1;
		else if (third.compareTo(that.third) > 0)
			result = 1;
		else if (third.compareTo(that.third) < 0)
			result = -1;
		else
			result = 0;
		return result;
	}

}
