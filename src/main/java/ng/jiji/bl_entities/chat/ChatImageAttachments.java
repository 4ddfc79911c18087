/*
 * Wraps a caller-supplied list of image attachments and exposes it as JSON arrays of ids or URLs
 * for requests. The list is held by reference, so add, remove and clear change the caller's list
 * too, and getAttachments returns that same list. add keeps ids unique by removing any entry with
 * the same id before appending.
 */
package ng.jiji.bl_entities.chat;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class ChatImageAttachments implements Iterable<ChatImageAttachment> {

    private List<ChatImageAttachment> attachments;

    public ChatImageAttachments(List<ChatImageAttachment> images) {
        this.attachments = images;
    }

    /**
     * An exception ends the loop, and the ids collected up to that point are still returned.
     */
    public JSONArray getImageIds() {
        JSONArray array = new JSONArray();
        try {
            for (ChatImageAttachment item : attachments) {
                array.put(item.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public JSONArray getImageUrls() {
        JSONArray array = new JSONArray();
        for (ChatImageAttachment item : attachments) {
            try {
                String s = item.getPath();
                if (!s.startsWith("http") && !s.startsWith("file")) {
                    s = "file://" + s;
                }
                array.put(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public int count() {
        return attachments.size();
    }

    public ChatImageAttachment get(int i) {
        return attachments.get(i);
    }

    /**
     * Re-adding an existing id moves it to the end with the new URL.
     */
    public void add(long id, String url) {
        findAndRemove(id);
        attachments.add(new ChatImageAttachment(id, url));
    }

    public boolean remove(long id) {
        return findAndRemove(id);
    }

    /**
     * Scans from the end and removes only the last match.
     */
    private boolean findAndRemove(long id) {
        boolean removed = false;
        for (int i = attachments.size() - 1; i >= 0; i--) {
            if (attachments.get(i).getId() == id) {
                attachments.remove(i);
                removed = true;
                break;
            }
        }
        return removed;
    }

    @Override
    public Iterator<ChatImageAttachment> iterator() {
        // Index-based iterator that reads the live list on each call, so it sees additions made
        // during iteration.
        return new Iterator<ChatImageAttachment>() {
            int current = -1;

            @Override
            public boolean hasNext() {
                return attachments.size() > current + 1;
            }

            @Override
            public ChatImageAttachment next() {
                current++;
                return attachments.get(current);
            }
        };
    }

    public void clear() {
        attachments.clear();
    }

    public List<ChatImageAttachment> getAttachments() {
        return attachments;
    }

}
