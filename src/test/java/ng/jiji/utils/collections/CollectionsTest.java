package ng.jiji.utils.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ng.jiji.utils.threads.LIFOThreadQueue;

import org.junit.Test;

public class CollectionsTest {

    @Test
    public void listHelpersFindAndRemoveMatches() {
        List<String> list = Lists.newArrayList("a", "b", "a");
        assertEquals(1, Lists.findIndex(list, "b"::equals));
        assertEquals(-1, Lists.findIndex(list, "z"::equals));
        assertTrue(Lists.removeIf(list, "a"::equals));
        assertEquals(Lists.newArrayList("b"), list);
        assertFalse(Lists.removeIf(null, "a"::equals));
        assertEquals(2, Sets.newHashSet(1, 1, 2).size());
    }

    @Test
    public void mapBuilderLeavesOutNullValues() {
        Map<String, String> map = new MapBuilder<String, String>()
                .optAdd("referral_token", "t")
                .optAdd("share_token", null)
                .build();
        assertEquals(1, map.size());
        assertEquals("t", map.get("referral_token"));
        assertEquals("q", Maps.newHashMap("query", "q").get("query"));
    }

    @Test
    public void parseIntsSkipsWhatIsNotANumber() {
        assertArrayEquals(new int[]{1, 3}, Arrays.parseInts("1, ,x,3".split(",")));
        assertArrayEquals(new int[0], Arrays.parseInts("".split(",")));
    }

    @Test
    public void lifoQueueTakesTheNewestTaskFirst() throws Exception {
        LIFOThreadQueue queue = new LIFOThreadQueue();
        List<Long> order = new ArrayList<>();
        Runnable plain = () -> order.add(-1L);
        queue.offer(plain);
        for (long time : new long[]{10, 30, 20}) {
            queue.offer(new LIFOThreadQueue.ISortableRunnable() {
                @Override
                public long getExecutionPriority() {
                    return time;
                }

                @Override
                public void run() {
                    order.add(time);
                }
            });
        }
        while (!queue.isEmpty()) queue.take().run();
        assertEquals(Lists.newArrayList(30L, 20L, 10L, -1L), order);
    }
}
