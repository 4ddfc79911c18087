/*
 * Maps each app tab to the view id of its tab-bar button.
 */
package ng.jiji.app.views.bars;

import ng.jiji.app.R;

public enum AppTab {

    HOME(R.id.tab_home),
    FAV(R.id.tab_fav),
    POSTAD(R.id.tab_postad),
    MESSAGES(R.id.tab_msg),
    USER(R.id.tab_user),

    /**
     * Agent tabs reuse the ids of FAV, HOME and POSTAD, so ids are not unique across constants.
     */
    AGENT_REPORTS(R.id.tab_fav),
    AGENT_COMPANIES(R.id.tab_home),
    AGENT_VISITS(R.id.tab_postad),
    ;

    final int id;

    AppTab(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
