/*
 * Pairs a history action with an enter and a leave animation resource for opening a page. Each
 * static factory returns a new preset: forward slides for pushing, reverse slides for popping and
 * rollback, fades for presentation and clearing history, a swap pair, and no animation for instant
 * or plain replace. The fields are final, so a preset cannot be changed after it is built.
 */
package ng.jiji.app.navigation;

import ng.jiji.app.R;

public class NavigationParams {

    private final HistoryAction action;
    private final int enterPageAnimation;
    private final int leavePageAnimation;

    /**
     * Both animation IDs stay 0, so hasAnimations returns false; REPLACE and INSTANT are built
     * this way.
     */
    private NavigationParams(HistoryAction action) {
        this.action = action;
        this.enterPageAnimation = 0;
        this.leavePageAnimation = 0;
    }

    private NavigationParams(HistoryAction action, int appearAnimation, int disappearAnimation) {
        this.action = action;
        this.enterPageAnimation = appearAnimation;
        this.leavePageAnimation = disappearAnimation;
    }

    public static NavigationParams PUSH() {
        return new NavigationParams(
                HistoryAction.PUSH,
                R.anim.slide_next_to_current,
                R.anim.slide_current_to_back
        );
    }

    /**
     * Records REPLACE in the history but animates like PUSH, sliding the new page in from the
     * forward side.
     */
    public static NavigationParams PUSH_REPLACE() {
        return new NavigationParams(
                HistoryAction.REPLACE,
                R.anim.slide_next_to_current,
                R.anim.slide_current_to_back
        );
    }

    public static NavigationParams POP() {
        return new NavigationParams(
                HistoryAction.POP,
                R.anim.slide_back_to_current,
                R.anim.slide_current_to_next
        );
    }

    /**
     * Also REPLACE in the history, but with the reverse slide used by POP.
     */
    public static NavigationParams POP_REPLACE() {
        return new NavigationParams(HistoryAction.REPLACE, R.anim.slide_back_to_current, R.anim.slide_current_to_next);
    }

    /**
     * Same history action as the two factories above, but with no animation at all.
     */
    public static NavigationParams REPLACE() {
        return new NavigationParams(HistoryAction.REPLACE);
    }

    public static NavigationParams PRESENTATION() {
        return new NavigationParams(
                HistoryAction.FADE,
                R.anim.show_anim,
                R.anim.hide_anim
        );
    }

    public static NavigationParams SWAP() {
        return new NavigationParams(
                HistoryAction.SWAP,
                R.anim.swap_show,
                R.anim.swap_hide
        );
    }

    /**
     * Uses the same fade pair as PRESENTATION; only the history action differs.
     */
    public static NavigationParams CLEAR_HISTORY() {
        return new NavigationParams(
                HistoryAction.CLEAR_HISTORY,
                R.anim.show_anim,
                R.anim.hide_anim
        );
    }

    /**
     * Maps to NO_ANIM and leaves both animation IDs at 0.
     */
    public static NavigationParams INSTANT() {
        return new NavigationParams(HistoryAction.NO_ANIM);
    }

    public static NavigationParams ROLLBACK() {
        return new NavigationParams(
                HistoryAction.ROLLBACK,
                R.anim.slide_back_to_current,
                R.anim.slide_current_to_next
        );
    }

    public HistoryAction getAction() {
        return action;
    }

    public int getEnterPageAnimation() {
        return enterPageAnimation;
    }

    public int getLeavePageAnimation() {
        return leavePageAnimation;
    }

    /**
     * Both IDs must be nonzero; if only one is set, this still reports no animation. Example:
     * REPLACE() holds 0 and 0, so the result is false.
     */
    public boolean hasAnimations() {
        return enterPageAnimation != 0 && leavePageAnimation != 0;
    }
}
