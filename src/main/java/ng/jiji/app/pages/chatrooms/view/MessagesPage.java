package ng.jiji.app.pages.chatrooms.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.pages.chat.view.INewChatMessagesObserver;
import ng.jiji.app.pages.chatrooms.MessagesPresenter;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.chat.ChatRoomStatus;
import ng.jiji.utils.dates.DateFormatter;

/**
 * The user's chat rooms in three sections (active, archive, spam), with unread counts, paging as
 * the list is scrolled, and a long press to archive a room or mark its user as spam.
 */
public class MessagesPage extends BasePage implements IMessagesView, INewChatMessagesObserver {

    /** How many rows before the end the next page starts loading. */
    private static final int LOAD_MORE_THRESHOLD = 3;

    private MessagesPresenter presenter;

    private ChatsAdapter adapter;
    private RecyclerView list;
    private SwipeRefreshLayout refresh;
    private TextView sectionTitle;
    private TextView emptyView;

    public MessagesPage() {
        layout = R.layout.fragment_user_dialogs;
    }

    @Override
    protected BasePresenter<?> presenter() {
        return presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new MessagesPresenter(this);
        presenter.setInitialData(request);

        list = view.findViewById(R.id.list);
        refresh = view.findViewById(R.id.refresh);
        sectionTitle = view.findViewById(R.id.section_title);
        emptyView = view.findViewById(R.id.empty_view);

        adapter = new ChatsAdapter(
                getContext(),
                new DateFormatter(null),
                presenter.getMyUserId(),
                this,
                v -> {
                    showChatRoomMenu(v, (ChatRoom) v.getTag());
                    return true;
                }
        );
        adapter.setItemsShownListener(presenter::loadMoreRemoteChatRooms, LOAD_MORE_THRESHOLD);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        refresh.setOnRefreshListener(presenter::refresh);
        emptyView.setOnClickListener(this);
        view.findViewById(R.id.tab_active).setOnClickListener(this);
        view.findViewById(R.id.tab_archive).setOnClickListener(this);
        view.findViewById(R.id.tab_spam).setOnClickListener(this);

        presenter.present();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.refreshIfInvalidOrExpired();
        }
    }

    @Override
    protected void saveViewState() {
        if (presenter != null) {
            presenter.saveToRequest(request);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v.getTag() instanceof ChatRoom) {
            presenter.openConversation((ChatRoom) v.getTag());
        } else if (id == R.id.tab_active) {
            showSection(ChatRoomStatus.ACTIVE);
        } else if (id == R.id.tab_archive) {
            showSection(ChatRoomStatus.ARCHIVE);
        } else if (id == R.id.tab_spam) {
            showSection(ChatRoomStatus.SPAM);
        } else if (id == R.id.empty_view) {
            presenter.loadChatRooms(false);
        } else {
            super.onClick(v);
        }
    }

    private void showSection(ChatRoomStatus status) {
        if (presenter.getFilterStatus() == status) {
            return;
        }
        presenter.setFilterStatus(status);
        presenter.loadChatRooms(true);
    }

    private void showChatRoomMenu(View anchor, ChatRoom chatRoom) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        boolean spam = presenter.getFilterStatus() == ChatRoomStatus.SPAM;
        if (presenter.getFilterStatus() == ChatRoomStatus.ACTIVE) {
            menu.getMenu().add(Menu.NONE, R.id.tab_archive, Menu.NONE, R.string.chat_archive);
        }
        menu.getMenu().add(Menu.NONE, R.id.tab_spam, Menu.NONE, spam ? R.string.chat_not_spam : R.string.chat_mark_spam);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.tab_archive) {
                presenter.markChatRoomAsArchive(chatRoom);
            } else {
                presenter.markChatRoomAsSpam(chatRoom, !spam);
            }
            return true;
        });
        menu.show();
    }

    @Override
    public void onNewChatMessageReceived(List<ChatRoom> newChatRooms) {
        presenter.refresh();
    }

    @Override
    public void showCurrentSection(ChatRoomStatus status, String title, boolean animateChanges) {
        if (isFinishing()) return;
        int section = status == ChatRoomStatus.SPAM ? R.string.chats_spam
                : status == ChatRoomStatus.ARCHIVE ? R.string.chats_archive : R.string.chats_active;
        sectionTitle.setText(title == null ? getString(section) : getString(section) + " · " + title);
        getView().findViewById(R.id.tab_active).setSelected(status == ChatRoomStatus.ACTIVE);
        getView().findViewById(R.id.tab_archive).setSelected(status == ChatRoomStatus.ARCHIVE);
        getView().findViewById(R.id.tab_spam).setSelected(status == ChatRoomStatus.SPAM);
    }

    @Override
    public void showChatRooms(List<ChatRoom> chatRooms) {
        if (isFinishing()) return;
        emptyView.setVisibility(View.GONE);
        adapter.setItems(chatRooms);
    }

    @Override
    public void showChatRoomsRemoved(List<ChatRoom> chatRooms) {
        if (isFinishing()) return;
        for (ChatRoom chatRoom : chatRooms) {
            adapter.removeItem(chatRoom);
        }
        if (!adapter.hasData()) {
            showEmptyState();
        }
    }

    @Override
    public void showLoading(boolean animate) {
        if (isFinishing()) return;
        refresh.setRefreshing(animate);
    }

    @Override
    public void showErrorRetry() {
        emptyView.setText(R.string.chats_retry);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyState() {
        adapter.setItems(java.util.Collections.<ChatRoom>emptyList());
        emptyView.setText(R.string.chats_empty);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEnableChatDialog() {
        new AlertDialog.Builder(getActivityContext())
                .setMessage(R.string.chats_enable_chat)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.chats_enable, (dialog, which) -> presenter.enableChatReceiving())
                .show();
    }

    @Override
    public void restoreScrollPosition() {
        list.scrollToPosition(request.getSelectedItemIndex());
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.MESSAGES;
    }

    @Override
    protected CharSequence getTitle() {
        return "Messages";
    }

    @Override
    public String getPageName() {
        return "Messages";
    }
}
