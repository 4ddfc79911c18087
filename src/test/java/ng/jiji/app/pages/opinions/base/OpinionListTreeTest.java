package ng.jiji.app.pages.opinions.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import ng.jiji.app.pages.opinions.OpinionRating;
import ng.jiji.bl_entities.opinion.OpinionItem;

/**
 * The opinion lists find an opinion's root and parents, filter by rating, and add replies in the
 * page's order without repeating them.
 */
@RunWith(RobolectricTestRunner.class)
public class OpinionListTreeTest {

    private static OpinionItem item(String json) throws Exception {
        return new OpinionItem(new JSONObject(json), 1);
    }

    @Test
    public void findsRootsAndParentsAndFiltersByRating() throws Exception {
        OpinionItem good = item("{\"id\": 1, \"rating\": \"good\"}");
        OpinionItem bad = item("{\"id\": 2, \"rating\": \"bad\"}");
        OpinionItem reply = item("{\"id\": 10, \"type\": 2, \"opinion_id\": 2}");
        OpinionItem answer = item("{\"id\": 11, \"type\": 2, \"opinion_id\": 2, \"parent_reply_id\": 10}");
        bad.setReplies(new java.util.ArrayList<>(Arrays.asList(reply, answer)));
        OpinionListTree tree = new OpinionListTree(Arrays.asList(good, bad));

        assertSame(bad, tree.findRootItem(answer));
        assertEquals(1, tree.indexOf(answer));
        assertSame(reply, tree.findParentReply(answer));
        assertSame(bad, tree.findParentOpinion(item("{\"id\": 99, \"type\": 2, \"opinion_id\": 2}")));
        assertNull(tree.findRootItem(item("{\"id\": 50}")));
        assertEquals(Collections.singletonList(good), tree.getFilteredOpinions(OpinionRating.GOOD));
        assertEquals(2, tree.getFilteredOpinions(null).size());
    }

    @Test
    public void repliesFollowThePageOrderAndAreNotRepeated() throws Exception {
        OpinionItem opinion = item("{\"id\": 1, \"reply_count\": 1}");
        OpinionItem first = item("{\"id\": 10, \"type\": 2}");
        OpinionListTree tree = new OpinionListTree(Collections.singletonList(opinion));
        tree.replaceReplies(opinion, Collections.singletonList(first));

        tree.setRepliesOrder(true);
        OpinionItem mine = item("{\"id\": 12, \"type\": 2}");
        tree.addNewReply(mine, opinion);
        assertSame(mine, opinion.getReplies().get(0));
        assertEquals(2, opinion.getReplyCount());

        tree.appendMoreReplies(opinion, Arrays.asList(item("{\"id\": 10, \"type\": 2}"), item("{\"id\": 13, \"type\": 2}")));
        assertEquals(3, opinion.getReplies().size());
        assertEquals(13, opinion.getReplies().get(2).getId());
        assertEquals(true, opinion.getLoadedMoreReplies());
    }
}
