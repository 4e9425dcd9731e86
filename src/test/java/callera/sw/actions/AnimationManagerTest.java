package callera.sw.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import callera.core.lib.sprite.Animated;

public class AnimationManagerTest
{
	static class Counter implements Animated
	{
		final AtomicInteger ticks = new AtomicInteger();
		final AtomicInteger pauses = new AtomicInteger();
		
		public void refreshAnimation(int timeElapsed)
		{
			ticks.incrementAndGet();
		}
		
		public void pauseAnimation()
		{
			pauses.incrementAndGet();
		}
		
		public void endAnimation()
		{
			AnimationManager.instance().removeListener(this);
		}
	}
	
	@Test
	public void animationsStopWhileADialogIsUpAndGoOnAfter() throws Exception
	{
		Counter c = new Counter();
		AnimationManager m = AnimationManager.instance();
		m.addListener(c);
		
		Thread.sleep(300);
		assertTrue(c.ticks.get() > 0, "the timer drives registered animations");
		
		// As TaskManager.preShowDialog / postShowDialog do around a modal dialog.
		SwingUtilities.invokeAndWait(() -> m.pauseIfRunning());
		assertEquals(1, c.pauses.get());
		Thread.sleep(100);
		int paused = c.ticks.get();
		Thread.sleep(300);
		assertEquals(paused, c.ticks.get());
		
		SwingUtilities.invokeAndWait(() -> m.resumeIfRunning());
		Thread.sleep(300);
		assertTrue(c.ticks.get() > paused);
		
		c.endAnimation();
	}
}
