package ng.jiji.app.pages.opinions.base;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.pages.opinions.OpinionRating;
import ng.jiji.bl_entities.opinion.OpinionItem;

/**
 * The opinions of a list page with their replies: root opinions in list order, each holding its
 * replies (a reply to a reply names it by parent reply id). Replies are kept oldest first, or
 * newest first when the page shows them so.
 */
public class OpinionListTree {

    private final List<OpinionItem> rootItems = new ArrayList<>();
    private boolean newestFirst;

    public OpinionListTree(List<OpinionItem> rootItems) {
        setRootItems(rootItems);
    }

    /**
     * Null empties the tree.
     */
    public void setRootItems(List<OpinionItem> items) {
        rootItems.clear();
        addRootItems(items);
    }

    public void addRootItems(List<OpinionItem> items) {
        if (items != null) {
            rootItems.addAll(items);
        }
    }

    public boolean isEmpty() {
        return rootItems.isEmpty();
    }

    public List<OpinionItem> getOpinions() {
        return rootItems;
    }

    /**
     * The root opinions with the given rating; all of them for a null rating.
     */
    public List<OpinionItem> getFilteredOpinions(OpinionRating rating) {
        if (rating == null) {
            return new ArrayList<>(rootItems);
        }
        List<OpinionItem> result = new ArrayList<>();
        for (OpinionItem item : rootItems) {
            if (rating.getSlug().equals(item.getRating())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The position of the item's root opinion among the roots, or -1.
     */
    public int indexOf(OpinionItem item) {
        OpinionItem root = findRootItem(item);
        return root == null ? -1 : rootItems.indexOf(root);
    }

    /**
     * The root opinion that is the item or holds it among its replies.
     */
    public OpinionItem findRootItem(OpinionItem item) {
        for (OpinionItem root : rootItems) {
            if (root == item || root.getId() == item.getId() && root.getType() == item.getType()) {
                return root;
            }
            if (root.getReplies() != null && root.getReplies().contains(item)) {
                return root;
            }
        }
        return null;
    }

    /**
     * The reply that the item answers (by its parent reply id).
     */
    public OpinionItem findParentReply(OpinionItem item) {
        for (OpinionItem root : rootItems) {
            if (root.getReplies() != null) {
                for (OpinionItem reply : root.getReplies()) {
                    if (reply.getId() == item.getParentReplyId()) {
                        return reply;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The root opinion that is the item, or that the item replies to.
     */
    public OpinionItem findParentOpinion(OpinionItem item) {
        OpinionItem root = findRootItem(item);
        if (root != null) {
            return root;
        }
        for (OpinionItem candidate : rootItems) {
            if (candidate.getId() == item.getReplyOpinionId()) {
                return candidate;
            }
        }
        return null;
    }

    public void setRepliesOrder(boolean newestFirst) {
        this.newestFirst = newestFirst;
    }

    public boolean isNewestFirst() {
        return newestFirst;
    }

    /**
     * A reply just written goes to the top (newest first) or the end of its opinion's replies.
     */
    public void addNewReply(OpinionItem reply, OpinionItem opinion) {
        List<OpinionItem> replies = repliesOf(opinion);
        if (newestFirst) {
            replies.add(0, reply);
        } else {
            replies.add(reply);
        }
        opinion.setReplyCount(opinion.getReplyCount() + 1);
    }

    /**
     * The next page of replies goes after those shown; a reply already shown is not repeated.
     */
    public void appendMoreReplies(OpinionItem opinion, List<OpinionItem> more) {
        List<OpinionItem> replies = repliesOf(opinion);
        if (more != null) {
            for (OpinionItem reply : more) {
                if (!containsId(replies, reply.getId())) {
                    replies.add(reply);
                }
            }
        }
        opinion.setLoadedMoreReplies(true);
    }

    public void replaceReplies(OpinionItem opinion, List<OpinionItem> replies) {
        opinion.setReplies(replies == null ? new ArrayList<>() : new ArrayList<>(replies));
    }

    private static List<OpinionItem> repliesOf(OpinionItem opinion) {
        if (opinion.getReplies() == null) {
            opinion.setReplies(new ArrayList<>());
        }
        return opinion.getReplies();
    }

    private static boolean containsId(List<OpinionItem> items, int id) {
        for (OpinionItem item : items) {
            if (item.getId() == id) {
                return true;
            }
        }
        return false;
    }
}
