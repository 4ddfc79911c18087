/*
 * Holds an ad's total and today counts for views, contacts, chats and applied CVs; -1 marks a
 * count the server did not send, and cache holds the display lines built by the parser.
 */
package ng.jiji.bl_entities.ad_editable;

import java.util.List;

public class AdViewStats {
    int pageViewsTotal   = -1;
    int pageViewsDay     = -1;
    int contactViewsTotal = -1;
    int contactViewsDay  = -1;
    int chatsTotal       = -1;
    int chatsDay         = -1;
    int appliedCVsTotal  = -1;
    int appliedCVsDay    = -1;

    List<CharSequence> cache;

    AdViewStats(){
    }

    public List<CharSequence> getCache() {
        return cache;
    }
}
