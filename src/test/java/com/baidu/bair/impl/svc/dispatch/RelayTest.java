package com.baidu.bair.impl.svc.dispatch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RelayTest {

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
        assertEquals("[1, 2, 3, 4]", seen.toString());
    }
}
