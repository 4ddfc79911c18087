package ng.jiji.app.views.bars;

/**
 * How a page wants the bottom tab bar: shown, hidden, or following the page's scrolling (starting
 * shown or hidden).
 */
public enum BarAppearance {
    VISIBLE,
    HIDDEN,
    INTERACTIVE_INITIALLY_VISIBLE,
    INTERACTIVE_INITIALLY_HIDDEN
}
