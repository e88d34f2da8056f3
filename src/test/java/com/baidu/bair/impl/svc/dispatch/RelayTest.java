/*
 * Unit tests for Relay's hand-off and for SharedMemoryStore's storage of Relay tasks. The first
 * test shows that tasks submitted before a sink exists are held and delivered in order when the
 * sink is set, and later tasks go straight through. The second test saves tasks by type and checks
 * that saving a type again replaces only that entry.
 */
package com.baidu.bair.impl.svc.dispatch;

import static org.junit.Assert.assertEquals;

import com.baidu.bair.impl.hotfix.SharedMemoryStore;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelayTest {

    /**
     * Builds a task of the given type, with 2 as the second constructor argument. merge always
     * returns false, so no submitted task is folded into another and each one is seen separately.
     */
    private static Relay.Task task(int type) {
        return new Relay.Task(type, 2) {
            @Override
            public boolean merge(Relay.Task current) {
                return false;
            }
        };
    }

    @Test
    public void tasksHeldBeforeTheSinkAreDeliveredOnceThenDropped() {
        final List<Integer> seen = new ArrayList<Integer>();
        // The instance comes from InstanceHolder, so it is shared across the process and its state
        // can carry over between tests in the same JVM.
        Relay relay = Relay.InstanceHolder.getInstance();
        relay.submit(task(1));
        relay.submit(task(2));
        relay.setSink(new Relay.Sink() {
            @Override
            public void accept(Relay.Task t) {
                seen.add(t.type);
            }
        });
        relay.submit(task(3));
        relay.submit(task(4));
        // 1 and 2 are flushed when the sink is set, before 3 and 4 arrive, and each is delivered
        // exactly once.
        assertEquals("[1, 2, 3, 4]", seen.toString());
    }

    @Test
    public void aStoredTaskThatGainsAKeyLeavesTheOtherEntriesIntact() throws Exception {
        File file = File.createTempFile("relay", ".store");
        // createTempFile only supplies a unique path; deleting the file lets the store start
        // without an existing file there.
        file.delete();
        file.deleteOnExit();
        SharedMemoryStore store = new SharedMemoryStore(file.getPath());
        Relay.Task six = task(6);
        six.data.put(1, "1");
        store.save(six);
        Relay.Task five = task(5);
        five.data.put(1, "2");
        store.save(five);
        Relay.Task sixAgain = task(6);
        sixAgain.data.put(1, "1");
        sixAgain.data.put(2, "1");
        store.save(sixAgain);

        HashMap stored = store.loadAll();
        assertEquals("2", ((Relay.Task) stored.get(5)).data.get(1));
        // The second save of type 6 must carry both keys, while type 5, saved in between, must
        // keep its "2".
        assertEquals("{1=1, 2=1}", ((Relay.Task) stored.get(6)).data.toString());
    }
}
