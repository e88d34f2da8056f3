/*
 * Covers the card selection rules and the empty load path. The first test sorts cards with
 * CardComparator, then runs a FilterChain holding a show-count filter and a date filter over the
 * list in place. The second test starts the framework, registers a load callback for export id
 * "1", and waits for its single answer.
 */
package com.baidu.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.brain.card.CardController;
import com.baidu.brain.filter.CardComparator;
import com.baidu.brain.filter.DateTimeFilter;
import com.baidu.brain.filter.FilterChain;
import com.baidu.brain.filter.ShowTimeFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {
    /**
     * One day in milliseconds, 86 400 000; the 24L keeps the product in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void cardsAreSortedByPriorityAndOutOfDateOrOverShownCardsDropped() {
        FilterChain chain = new FilterChain();
        // ShowTimeFilter is given chain.records itself, so the count put in records below is what
        // it sees.
        chain.filters = new LinkedList(Arrays.asList(new ShowTimeFilter(chain.records), new DateTimeFilter()));
        // The validity arguments are priority, retries, and start and end offsets from now; -DAY
        // to DAY spans yesterday to tomorrow.
        TestCard low = new TestCard("1", "f", "du", "dufunin").validity(1, 0, -DAY, DAY);
        TestCard high = new TestCard("2", "f", "du", "dufunin").validity(5, 3, -DAY, DAY);
        TestCard expired = new TestCard("3", "f", "du", "dufunin").validity(9, 0, -2 * DAY, -DAY);
        TestCard notYet = new TestCard("4", "f", "du", "dufunin").validity(9, 0, DAY, 2 * DAY);
        TestCard shownOut = new TestCard("5", "f", "du", "dufunin").validity(9, 2, -DAY, DAY);
        // Card "5" is recorded as shown twice, matching its retries of 2, and it is dropped. Card
        // "1", with retries 0 and no record, is kept.
        chain.records.put("5", 2);
        List cards = new ArrayList(Arrays.asList(low, expired, high, notYet, shownOut));

        // Sorting runs before filtering. The expected result is high (priority 5) then low
        // (priority 1); expired ended yesterday, notYet starts tomorrow, and shownOut has reached
        // its count.
        Collections.sort(cards, new CardComparator(chain));
        chain.apply(cards);

        assertEquals(Arrays.asList(high, low), cards);
    }

    @Test
    public void loadCardsAnswersWithTheExportIdAndNoCardsWhenNoCardSourceHoldsAny() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BrainTestSupport.startFramework();
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] result = new Object[2];
        CardController.getInstance(context).registerCallback("1",
                new CardLoadCallback(BrainManager.getInstance(), new CardListener() {
                    @Override
                    public void onCardsLoaded(String exportId, List<CardItem> cards) {
                        result[0] = exportId;
                        result[1] = cards;
                        done.countDown();
                    }
                }));

        // The latch is released by the one onCardsLoaded call; 5 s without it fails the test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("1", result[0]);
        // With no cards from any source, the callback gets null rather than an empty list.
        assertNull(result[1]);
    }
}
