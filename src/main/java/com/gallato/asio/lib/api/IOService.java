package com.gallato.asio.lib.api;

import com.gallato.util.lib.api.autolog.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * An event loop: queued callbacks and expired timers run one at a time, in order of due time
 * (then of queueing), on one thread that the owner starts and stops. Work may be queued before
 * start; it waits for it.
 */
public class IOService {
	private static final Logger LOGGER = Logger.getLogger(IOService.class);

	private static final class Task {
		final long due;
		final Runnable run;

		Task(long due, Runnable run) {
			this.due = due;
			this.run = run;
		}
	}

	/** Kept sorted by due time; equal times keep their queueing order. */
	private final List<Task> queue = new ArrayList<>();
	private Thread thread;

	public void addCustomCallback(IHandleCustomCallback callback) {
		post(0, callback::handle_custom_callback);
	}

	synchronized void post(long delayMillis, Runnable run) {
		long due = System.currentTimeMillis() + delayMillis;
		int i = queue.size();
		while (i > 0 && queue.get(i - 1).due > due) {
			i--;
		}
		queue.add(i, new Task(due, run));
		notifyAll();
	}

	synchronized boolean remove(Runnable run) {
		return queue.removeIf(t -> t.run == run);
	}

	/** Starts the loop thread, if not running. */
	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(this::run, "IOService");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** Stops the loop after the running callback, if any; queued work stays queued. */
	public void stop() throws InterruptedException {
		Thread t;
		synchronized (this) {
			t = thread;
			thread = null;
			notifyAll();
		}
		if (t != null && t != Thread.currentThread()) {
			t.join();
		}
	}

	private void run() {
		Thread self = Thread.currentThread();
		while (true) {
			Task task;
			synchronized (this) {
				while (true) {
					if (thread != self) {
						return;
					}
					long delay = queue.isEmpty() ? 0 : queue.get(0).due - System.currentTimeMillis();
					if (!queue.isEmpty() && delay <= 0) {
						task = queue.remove(0);
						break;
					}
					try {
						wait(delay);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
			try {
				task.run.run();
			} catch (RuntimeException ex) {
				LOGGER.error("Callback failed", ex);
			}
		}
	}
}
