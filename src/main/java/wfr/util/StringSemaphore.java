/*
 * Provides named locks: each string key gets one fair semaphore with a single permit, created on
 * first use and kept in a static map. acquire waits up to the timeout in milliseconds. release
 * adds the permit back only when none is available, so extra releases never raise the count above
 * one.
 */
package wfr.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class StringSemaphore
{
	
	static private Logger logger = Logger.getLogger(StringSemaphore.class);
	
	static private ConcurrentHashMap<String,Semaphore> semaphores = new ConcurrentHashMap<String,Semaphore>();
	
	static private final Semaphore getSemaphore(String key)
	{
		Semaphore semaphore = semaphores.get(key);
		
		if (semaphore != null)
			return semaphore;
		
		// The check is repeated under the lock so two threads cannot create separate semaphores
		// for the same key.
		synchronized (semaphores)
		{
			semaphore = semaphores.get(key);
			
			if (semaphore != null)
				return semaphore;
			
			semaphore = new Semaphore(1, true);
			semaphores.put(key, semaphore);

		}
		
		return semaphore;
	}
	
	static public final void release(String key)
	{
		Semaphore semaphore = getSemaphore(key);
		
		if (semaphore.availablePermits() == 0)
		{
			semaphore.release(1);
		}
			
	}
	
	static public final boolean acquire(String key, long timeout)
	{
		try
		{
			return getSemaphore(key).tryAcquire(timeout, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			logger.error(e);
			return false;
		}
	}
	
}
