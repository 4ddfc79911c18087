/*
 * Callback fired when the adapter shows its threshold row near the end.
 */
package ng.jiji.app.pages.chatrooms.view;

public interface IAllItemsShownListener {
	void onItemShown();
}
