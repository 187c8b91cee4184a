/*
 * Thread-safe list wrapper over an ArrayList. Every method except copy locks the BaseList
 * instance, so calls from different threads do not interleave. dump copies the contents into a
 * caller's list and can clear them under the same lock.
 */
package com.utils.base;

import java.util.ArrayList;
import java.util.List;

public class BaseList<T>
{
	private static final String TAG = "BaseList";

	private List<T> m_list = new ArrayList<>();

	public synchronized int size()
	{
		return m_list.size();
	}

	public synchronized void add(T obj)
	{
		m_list.add(obj);
	}

	public synchronized void add(List<T> lst)
	{
		if (lst == null)
		{
			return;
		}
		int nTotal = lst.size();
		for (int i = 0; i < nTotal; i++)
		{
			m_list.add(lst.get(i));
		}
	}

	public synchronized T remove(int idx)
	{
		// An index out of range returns null instead of throwing.
		if (idx < m_list.size() && idx >= 0)
		{
			return m_list.remove(idx);
		}
		return null;
	}

	public synchronized boolean isEmpty()
	{
		return m_list.isEmpty();
	}

	public synchronized T get(int idx)
	{
		// Only emptiness is checked, so an out-of-range index on a non-empty list still throws
		// IndexOutOfBoundsException.
		if (!m_list.isEmpty())
		{
			return m_list.get(idx);
		}
		return null;
	}

	/**
	 * Unsynchronized, and it never touches m_list; it simply appends src to dest.
	 */
	public void copy(List<T> dest, List<T> src)
	{
		for (int i = 0; i < src.size(); i++)
		{
			dest.add(src.get(i));
		}
	}

	/**
	 * Returns the number appended. For example, three items with bNeedDel true leave dest with
	 * three more entries and this list empty, and 3 is returned; dest itself is not locked.
	 */
	public synchronized int dump(List<T> dest, boolean bNeedDel)
	{
		int num = m_list.size();
		if (num <= 0)
		{
			return 0;
		}

		for (int i = 0; i < num; i++)
		{
			dest.add(m_list.get(i));
		}

		if (bNeedDel)
		{
			m_list.clear();
		}
		return num;
	}

	public synchronized void clear()
	{
		m_list.clear();
	}

	/**
	 * Same effect as clear.
	 */
	public synchronized void release()
	{
		m_list.clear();
	}
}
