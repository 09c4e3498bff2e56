/*
 * Keeps one shared back stack of Imobi_Request screens. SetCurrentRequest saves the outgoing
 * current request onto the stack unless the call is marked first or keepback, Pop makes the most
 * recent saved request current again, and ClearQ empties the stack. It also holds a home-screen
 * request and one AsyncParser task that CancelNavigation cancels.
 */
package com.rendatec.imobs.core.data;

import com.rendatec.imobs.core.data.ws.AsyncParser;

import java.util.ArrayList;

public class ScreenQueueManager
{
	private AsyncParser mRunningTasks;
	private static ScreenQueueManager screenQueueManager;
	private ArrayList<Imobi_Request> queue = new ArrayList<Imobi_Request>();
	private Imobi_Request curImobi_Request;
	private Imobi_Request mHomeScreen;
	
	private ScreenQueueManager()
	{
		
	}
	
	public void SetHomeScreen(Imobi_Request imobi_Request)
	{
		mHomeScreen = imobi_Request;
	}
	
	public Imobi_Request GetHomeScreen()
	{
		return mHomeScreen;
	}
	
	public static ScreenQueueManager GetInstance()
	{
		if(screenQueueManager == null)
			screenQueueManager = new ScreenQueueManager();
		
		return screenQueueManager;
	}
	
	public void SetCurrentRequest(Imobi_Request imobi_Request, boolean isFirst, boolean keepback)
	{
		// Only a plain navigation saves the old screen: with a current, SetCurrentRequest(b,
		// false, false) pushes a, so a later Pop returns a.
		if(!isFirst && !keepback)
		{
			if(curImobi_Request != null)
				Push(curImobi_Request);
		}
		
		curImobi_Request = imobi_Request;
	}
	
	/**
	 * On an empty stack this returns null and leaves curImobi_Request as it was; otherwise the top
	 * entry is removed and becomes current.
	 */
	public Imobi_Request Pop()
	{
		
		if(queue.size() > 0)
		{
			int qsize_minus1 = queue.size() - 1;
			curImobi_Request = queue.get(qsize_minus1);
			queue.remove(qsize_minus1);
		}
		else
		{
			return null;
		}
		
		return curImobi_Request;
	}
	
	private void Push(Imobi_Request request)
	{
		queue.add(request);
	}

	/**
	 * Returns the oldest saved request, or null if none, and clears the current request in both
	 * cases.
	 */
	public Imobi_Request ClearQ() {
		Imobi_Request imobi_Request = null;
		if(queue.size() > 0)
		{
			// Return the first queued request
			imobi_Request = queue.get(0);
			queue.clear();
		}
		curImobi_Request = null;
		return imobi_Request;
	}

	public void setRunningTasks(AsyncParser asyncParser)
	{
		mRunningTasks = asyncParser;
	}

	public void CancelNavigation() 
	{
		if(mRunningTasks != null)
		{
			mRunningTasks.cancel(true);
		}
	}
}
