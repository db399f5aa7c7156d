package wfr.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class StringSemaphoreTest {

	@Test(timeout = 10000)
	public void aKeyPassedToAWaitingThreadIsNotGivenToANewcomer() throws Exception {
		assertTrue(StringSemaphore.acquire("arquivo", 1000));
		final AtomicBoolean waiterGotIt = new AtomicBoolean();
		Thread waiter = new Thread() {
			@Override
			public void run() {
				waiterGotIt.set(StringSemaphore.acquire("arquivo", 5000));
			}
		};
		waiter.start();
		while (waiter.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);

		StringSemaphore.release("arquivo");
		waiter.join();

		assertTrue(waiterGotIt.get());
		assertFalse("the waiting thread holds the key now", StringSemaphore.acquire("arquivo", 200));
		StringSemaphore.release("arquivo");
	}
}
