/*
 * Checks the install queue's rules by reading its private fields lock, worker and pendingPackages
 * through reflection. Holding the queue's own lock keeps the state still while it is inspected;
 * releasing it lets the worker drain.
 */
package com.alledex.uclassclientloginetoosforlg.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The Knox install queue
@RunWith(RobolectricTestRunner.class)
public class KnoxInstallQueueTest {
    private final KnoxInstallQueue queue = new KnoxInstallQueue(RuntimeEnvironment.getApplication());

    private Object field(String name) throws Exception {
        // Reads a private field by name, so renaming a field in KnoxInstallQueue makes this throw
        // NoSuchFieldException.
        Field f = KnoxInstallQueue.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(queue);
    }

    @Test
    public void queuesInOrderDropsPendingDuplicateAndDrainsOnOneWorker() throws Exception {
        Thread worker;
        // The first enqueue creates the worker, and holding this lock lets the pending list be
        // read before the worker drains it.
        synchronized (field("lock")) {
            assertTrue(queue.enqueueInstall("a.apk"));
            worker = (Thread)field("worker");
            assertTrue(queue.enqueueInstall("b.apk"));
            // A package that is already pending is refused, and no second worker is created.
            assertFalse(queue.enqueueInstall("a.apk"));
            assertSame(worker, field("worker"));
            assertEquals(List.of("a.apk", "b.apk"), field("pendingPackages"));
        }

        // Knox refuses each install here: the worker goes on through the refusals and ends
        worker.join(10000);
        assertFalse(worker.isAlive());
        assertEquals(List.of(), field("pendingPackages"));
        assertNull(field("worker"));
    }

    @Test
    public void stoppedQueueTakesNothing() throws Exception {
        // After stop, enqueue returns false and creates no worker.
        queue.stop();

        assertFalse(queue.enqueueInstall("a.apk"));
        assertEquals(List.of(), field("pendingPackages"));
        assertNull(field("worker"));
    }
}
