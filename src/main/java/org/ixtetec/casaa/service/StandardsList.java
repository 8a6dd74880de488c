/*
 * Wraps a raw list of StandardWrapper objects and gives a size and an indexed lookup that tolerate
 * a null list, which then reads as empty.
 */
package org.ixtetec.casaa.service;

import java.util.List;

public class StandardsList 
{
	private List standardWrappers;
	
	public StandardsList()
	{
		
	}
	
	public StandardsList(List standardWrappers)
	{
		this.standardWrappers = standardWrappers;
	}

	List getStandardWrappers()
	{
		return standardWrappers;
	}
	
	void setStandardWrappers(List standardWrappers) 
	{
		this.standardWrappers = standardWrappers;
	}
	
	public int getSize()
	{
		int size = 0;
		if ( standardWrappers != null )
		{
			size = standardWrappers.size();
		}
		return size;
	}
	
	public StandardWrapper getStandardAt(int index)
	{
		StandardWrapper wrapper = null;
		if ( standardWrappers != null )
		{
			// Only the upper bound is checked: index 5 on a three-item list returns null, while a
			// negative index still reaches List.get, which throws.
			if ( index < standardWrappers.size() )
			{
				wrapper = (StandardWrapper) standardWrappers.get(index);
			}
		}
		return wrapper;
	}
}
