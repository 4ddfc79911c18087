package ng.jiji.app.pages.chat.view;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.api.RequestBuilder;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.config.StickerPrefs;
import ng.jiji.app.managers.adcontacts.AdItemListInfo;
import ng.jiji.app.managers.adcontacts.AdItemReferral;
import ng.jiji.app.pages.chat.AdvertChatModel;
import ng.jiji.app.pages.chat.AdvertChatPresenter;
import ng.jiji.app.pages.chat.IAdvertChatView;
import ng.jiji.app.pages.chat.model.IStickerLoader;
import ng.jiji.app.pages.chat.model.StickerGroup;
import ng.jiji.app.views.bars.AppTab;
import ng.jiji.audio.player.AudioPlayingState;
import ng.jiji.base.presenter.BasePresenter;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.chat.ChatImageAttachment;
import ng.jiji.bl_entities.chat.ChatImageAttachments;
import ng.jiji.bl_entities.chat.ChatMessageItem;
import ng.jiji.bl_entities.chat.ChatMessageStatus;
import ng.jiji.bl_entities.chat.ChatMessageSuggestion;
import ng.jiji.bl_entities.chat.ChatShowContactsItem;
import ng.jiji.bl_entities.chat.ConversationInfo;
import ng.jiji.bl_entities.chat.IChronologicalItem;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.utils.dates.DateFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat with one user about one advert: the messages with their statuses, a box to type in,
 * photos, stickers and voice messages to send, the suggested first messages, and a menu to
 * archive the chat or mark the user as spam.
 */
public class AdvertChatPage extends BasePage
        implements IAdvertChatView, INewChatMessagesObserver, IStickerLoader {

    private static final int REQUEST_PICK_PHOTO = 7301;

    private AdvertChatPresenter presenter;
    private ChatSuggestionsDelegate suggestionsDelegate;
    private ImageLoader imageLoader;
    private Map<String, String> stickerUrls;

    private FeedAdapter adapter;
    private RecyclerView list;
    private EditText chatText;
    private LinearLayout suggestions;
    private LinearLayout stickers;
    private LinearLayout attachmentsView;

    private MediaRecorder recorder;
    private String recordingPath;
    private MediaPlayer player;

    public AdvertChatPage() {
        layout = R.layout.fragment_user_advert_chat;
    }

    @Override
    protected BasePresenter<?> presenter() {
        return presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int myUserId = JijiApp.app().getProfileManager().getJijiUserId();
        int userId = request.getParams() == null ? 0 : request.getParams().optInt("user_id");
        int advertId = request.getParams() == null ? 0 : request.getParams().optInt("advert_id");
        presenter = new AdvertChatPresenter(this, new AdvertChatModel(getApplicationContext(), advertId, userId, myUserId));
        suggestionsDelegate = new ChatSuggestionsDelegate(getActivity(), presenter);
        imageLoader = new ImageLoader(getApplicationContext(), 2);

        list = view.findViewById(R.id.list);
        chatText = view.findViewById(R.id.chat_text);
        suggestions = view.findViewById(R.id.suggestions);
        stickers = view.findViewById(R.id.stickers);
        attachmentsView = view.findViewById(R.id.attachments);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(new ChatUITheme(getApplicationContext()), new DateFormatter(null));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy < 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                    presenter.loadOlderMessages();
                }
            }
        });

        for (int id : new int[]{R.id.send, R.id.attach, R.id.sticker_button, R.id.record, R.id.call,
                R.id.chat_menu, R.id.advert_title, R.id.user_name}) {
            view.findViewById(id).setOnClickListener(this);
        }
        fillStickers();
        refreshStickersIfOld();

        presenter.setInitialData(request);
        presenter.present();
    }

    /** The sticker sets are fetched again once a day, in the background, and shown when they come. */
    private void refreshStickersIfOld() {
        final StickerPrefs prefs = new StickerPrefs(getApplicationContext());
        if (System.currentTimeMillis() - prefs.getUpdateTime() < TimeUnit.DAYS.toMillis(1)) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            NetworkResponse<List<StickerGroup>> response = JijiApp.app().getApi().getAllStickers((data, headers) -> {
                List<StickerGroup> groups = new ArrayList<>();
                JSONArray sprites = new JSONObject(data).optJSONArray("sprites");
                StickerGroup.Parser parser = new StickerGroup.Parser();
                for (int i = 0; sprites != null && i < sprites.length(); i++) {
                    if (sprites.optJSONObject(i) != null) {
                        groups.add(parser.parse(sprites.optJSONObject(i)));
                    }
                }
                return groups;
            });
            if (response.isSuccess() && response.getResult() != null) {
                prefs.saveStickerGroups(response.getResult());
                stickers.post(() -> {
                    if (!isFinishing()) fillStickers();
                });
            }
        });
    }

    private void fillStickers() {
        stickers.removeAllViews();
        stickerUrls = new java.util.LinkedHashMap<>();
        List<StickerGroup> groups = new StickerPrefs(getApplicationContext()).getStickerGroups();
        if (groups != null) {
            for (StickerGroup group : groups) {
                stickerUrls.putAll(group.getStickers());
            }
        }
        int size = getResources().getDimensionPixelSize(R.dimen.talks_height);
        for (String stickerId : stickerUrls.keySet()) {
            ImageView sticker = new ImageView(getContext());
            sticker.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            sticker.setId(R.id.sticker_item);
            sticker.setTag(stickerId);
            sticker.setOnClickListener(this);
            loadSticker(stickerId, sticker);
            stickers.addView(sticker);
        }
    }

    @Override
    public void loadSticker(String stickerId, ImageView target) {
        String url = stickerUrls == null ? null : stickerUrls.get(stickerId);
        if (url == null) {
            target.setImageResource(R.drawable.sticker_placeholder);
        } else {
            imageLoader.loadImageUrl(url, target, ImageView.ScaleType.FIT_CENTER,
                    R.drawable.sticker_placeholder, ImageView.ScaleType.FIT_CENTER, target.getLayoutParams().width);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send) {
            presenter.sendTextMessage(chatText.getText().toString(), null);
            chatText.setText("");
        } else if (id == R.id.attach) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(pick, getString(R.string.chat_photo)), REQUEST_PICK_PHOTO);
        } else if (id == R.id.sticker_button) {
            stickers.setVisibility(stickers.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.sticker_item) {
            stickers.setVisibility(View.GONE);
            presenter.sendSticker((String) v.getTag());
        } else if (id == R.id.record) {
            toggleRecording((Button) v);
        } else if (id == R.id.call) {
            presenter.showContacts();
        } else if (id == R.id.chat_menu) {
            showChatMenu(v);
        } else if (id == R.id.advert_title) {
            presenter.openAdvert();
        } else if (id == R.id.user_name) {
            presenter.openUserAds();
        } else if (id == R.id.suggestion) {
            suggestionsDelegate.onQuickMessageClicked((ChatMessageSuggestion) v.getTag());
        } else if (id == R.id.attachments) {
            presenter.removeAttachment((Long) v.getTag());
        } else if (id == R.id.msg_container || id == R.id.sticker) {
            showMessageMenu(v, (ChatMessageItem) v.getTag());
        } else if (id == R.id.message) {
            openMessageMedia((ChatMessageItem) v.getTag());
        } else {
            super.onClick(v);
        }
    }

    private void showChatMenu(View anchor) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(Menu.NONE, R.id.tab_archive, Menu.NONE, R.string.chat_archive);
        menu.getMenu().add(Menu.NONE, R.id.tab_spam, Menu.NONE,
                presenter.isSpam() ? R.string.chat_not_spam : R.string.chat_mark_spam);
        menu.getMenu().add(Menu.NONE, R.id.user_name, Menu.NONE, R.string.chat_user_ads);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.tab_archive) {
                presenter.archiveConversation();
            } else if (item.getItemId() == R.id.tab_spam) {
                presenter.markUserAsSpam(!presenter.isSpam());
            } else {
                presenter.openUserAds();
            }
            return true;
        });
        menu.show();
    }

    private void showMessageMenu(View anchor, ChatMessageItem message) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        if (message.getStatus() == ChatMessageStatus.ERROR) {
            menu.getMenu().add(Menu.NONE, R.id.send, Menu.NONE, R.string.chat_send);
        }
        menu.getMenu().add(Menu.NONE, R.id.chat_menu, Menu.NONE, R.string.chat_delete);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.send) {
                presenter.resendMessage(message);
            } else {
                presenter.deleteMessage(message);
            }
            return true;
        });
        menu.show();
    }

    private void openMessageMedia(ChatMessageItem message) {
        if (message.hasImage()) {
            previewImages(message.getImages(), 0);
        } else if (message.hasAudio()) {
            if (player != null) {
                player.release();
                player = null;
                showAudioMessageState(message, AudioPlayingState.STOPPED);
                return;
            }
            player = new MediaPlayer();
            try {
                player.setDataSource(message.getAudioFileUrl());
                player.setOnCompletionListener(mp -> {
                    mp.release();
                    player = null;
                    showAudioMessageState(message, AudioPlayingState.STOPPED);
                });
                player.prepare();
                player.start();
                showAudioMessageState(message, AudioPlayingState.PLAYING);
            } catch (Exception e) {
                e.printStackTrace();
                player.release();
                player = null;
            }
        }
    }

    private void toggleRecording(Button button) {
        if (recorder == null) {
            runWithPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 7302, () -> {
                try {
                    recordingPath = new File(getApplicationContext().getCacheDir(),
                            "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setOutputFile(recordingPath);
                    recorder.prepare();
                    recorder.start();
                    button.setText(R.string.chat_stop);
                } catch (Exception e) {
                    e.printStackTrace();
                    recorder = null;
                }
            });
        } else {
            try {
                recorder.stop();
                presenter.sendAudio(recordingPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            button.setText(R.string.chat_voice);
        }
    }

    @Override
    protected void onModalActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_PHOTO) {
            super.onModalActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked photo is copied to a file of the app, which is then uploaded.
        Uri uri = data.getData();
        File file = new File(getApplicationContext().getCacheDir(), "chat_photo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getApplicationContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        presenter.attachImage(file.getAbsolutePath());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onLeave();
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onNewChatMessageReceived(List<ng.jiji.bl_entities.chat.ChatRoom> newChatRooms) {
        // Messages of this chat show in it; those of other chats get a notice here.
        if (!presenter.onNewChatMessages(newChatRooms) && !newChatRooms.isEmpty()) {
            showInstantMessage(2000, getString(R.string.chat_new_message_from, newChatRooms.get(0).getUserName()));
        }
    }

    // ---- IAdvertChatView ----

    @Override
    public void showConversationInfo(ConversationInfo conversationInfo, AdItem advert) {
        if (isFinishing()) return;
        View root = getView();
        ((TextView) root.findViewById(R.id.user_name)).setText(conversationInfo.getUserName());
        String status = conversationInfo.getUserResponseTimeMessage() != null
                ? conversationInfo.getUserResponseTimeMessage() : conversationInfo.getUserStatus();
        ((TextView) root.findViewById(R.id.user_status)).setText(status);
        TextView advertTitle = root.findViewById(R.id.advert_title);
        advertTitle.setText(advert == null ? null : advert.getTitle());
        advertTitle.setVisibility(advert == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        if (isFinishing()) return;
        getView().findViewById(R.id.loading).setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void scrollToEnd() {
        if (isFinishing() || adapter.getItemCount() == 0) return;
        list.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void setupChatBox(boolean enabled, boolean allowAttach) {
        View root = getView();
        chatText.setEnabled(enabled);
        root.findViewById(R.id.send).setEnabled(enabled);
        root.findViewById(R.id.sticker_button).setEnabled(enabled);
        root.findViewById(R.id.record).setEnabled(enabled && allowAttach);
        root.findViewById(R.id.attach).setEnabled(enabled && allowAttach);
    }

    @Override
    public void setShowContactEnabled(boolean enabled) {
        getView().findViewById(R.id.call).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNewAttachmentUploadStarted(String filePath) {
        showInstantMessage(1000, getString(R.string.chat_uploading, 1));
    }

    @Override
    public void updateAttachmentUploadProgress(String taskId, int bytes, int totalFileLength, long timePassedSinceTaskStart) {
        // The number of uploads in progress is shown with the attachments.
    }

    @Override
    public void showAttachmentUploadCancelled(String filepath) {
        // The photo is dropped from the uploads; showAttachments redraws them.
    }

    @Override
    public void showAudioMessageState(ChatMessageItem message, AudioPlayingState playingState) {
        if (isFinishing()) return;
        adapter.playing = playingState == AudioPlayingState.PLAYING ? message : null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAudioPlayingProgress(ChatMessageItem message, int position, int duration) {
        showAudioMessageState(message, AudioPlayingState.PLAYING);
    }

    @Override
    public void previewImages(JSONArray images, int position) {
        String url = images.optString(position, null);
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void showChatFeed(List<IChronologicalItem> chats, boolean hasMore) {
        if (isFinishing()) return;
        adapter.items = new ArrayList<>(chats);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showBuyerAttention(boolean show) {
        if (isFinishing()) return;
        getView().findViewById(R.id.buyer_attention).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showAttachments(ChatImageAttachments attachments, Collection<String> uploadingFiles) {
        if (isFinishing()) return;
        attachmentsView.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.talks_height);
        for (ChatImageAttachment attachment : attachments) {
            ImageView image = new ImageView(getContext());
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            image.setId(R.id.attachments);
            image.setTag(attachment.getId());
            image.setOnClickListener(this);
            imageLoader.loadImageUrl(attachment.getPath(), image, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.sticker_placeholder, ImageView.ScaleType.CENTER_CROP, size);
            attachmentsView.addView(image);
        }
        if (!uploadingFiles.isEmpty()) {
            TextView uploading = new TextView(getContext());
            uploading.setText(getString(R.string.chat_uploading, uploadingFiles.size()));
            attachmentsView.addView(uploading);
        }
    }

    @Override
    public void fillSuggestionsBlock(List<ChatMessageSuggestion> items) {
        if (isFinishing()) return;
        suggestions.removeAllViews();
        for (ChatMessageSuggestion suggestion : items) {
            Button button = new Button(getContext());
            button.setId(R.id.suggestion);
            button.setText(suggestion.getLabel());
            button.setTag(suggestion);
            button.setOnClickListener(this);
            suggestions.addView(button);
        }
    }

    @Override
    public void showCallSlowReplyUser(boolean show) {
        if (isFinishing()) return;
        getView().findViewById(R.id.user_status).setSelected(show);
    }

    @Override
    public void showUserDeleted() {
        setupChatBox(false, false);
        showInstantMessage(1000, R.string.chat_user_deleted);
    }

    @Override
    public void openAdvert(AdItem advert) {
        open(RequestBuilder.makeAdvert(advert, new AdItemListInfo(AdItemReferral.DIRECT, 0)));
    }

    @Override
    public void openMessages(boolean showSpam) {
        ng.jiji.app.api.PageRequest messages = RequestBuilder.makeUserMessages();
        messages.setRegionId((showSpam ? ng.jiji.bl_entities.chat.ChatRoomStatus.SPAM
                : ng.jiji.bl_entities.chat.ChatRoomStatus.ACTIVE).ordinal());
        open(messages);
    }

    @Override
    public void openUserAds(int userId, ConversationInfo conversationInfo) {
        open(RequestBuilder.makeProfileAds(userId, conversationInfo.getUserName(),
                conversationInfo.getUserAvatarUrl(), conversationInfo.getUserStatus()));
    }

    @Override
    public void showRateAppIfNeeded() {
        callbacks.rateApp(1);
    }

    @Override
    public void updateAudioUploadProgress(String taskId, int position, int duration, String fileLength) {
        // A voice message shows as sending until it is uploaded and sent.
    }

    @Override
    public void showContactPhoneNumber(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    @Override
    protected AppTab getBottomBarTab() {
        return AppTab.MESSAGES;
    }

    @Override
    public String getPageName() {
        return "Chat";
    }

    /**
     * The messages (mine on one side, the other user's on the other, each as text or sticker) and
     * the notes that the user viewed the contacts.
     */
    private class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ChatUITheme uiTheme;
        private final DateFormatter dateFormatter;
        List<IChronologicalItem> items = new ArrayList<>();
        ChatMessageItem playing;

        FeedAdapter(ChatUITheme uiTheme, DateFormatter dateFormatter) {
            this.uiTheme = uiTheme;
            this.dateFormatter = dateFormatter;
        }

        @Override
        public int getItemViewType(int position) {
            IChronologicalItem item = items.get(position);
            if (!(item instanceof ChatMessageItem)) {
                return ShowContactsViewHolder.LAYOUT;
            }
            ChatMessageItem message = (ChatMessageItem) item;
            if (message.hasSticker()) {
                return message.isMine() ? MyStickerMessageViewHolder.LAYOUT : BaseStickerMessageViewHolder.LAYOUT;
            }
            return message.isMine() ? MyMessageViewHolder.LAYOUT : BaseMessageViewHolder.LAYOUT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            if (viewType == MyMessageViewHolder.LAYOUT) {
                return new MyMessageViewHolder(view, AdvertChatPage.this);
            } else if (viewType == BaseMessageViewHolder.LAYOUT) {
                return new BaseMessageViewHolder(view, AdvertChatPage.this);
            } else if (viewType == MyStickerMessageViewHolder.LAYOUT) {
                return new MyStickerMessageViewHolder(view, AdvertChatPage.this);
            } else if (viewType == BaseStickerMessageViewHolder.LAYOUT) {
                return new BaseStickerMessageViewHolder(view);
            }
            return new ShowContactsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IChronologicalItem item = items.get(position);
            if (holder instanceof BaseMessageViewHolder) {
                ((BaseMessageViewHolder) holder).fill((ChatMessageItem) item, uiTheme, dateFormatter);
                holder.itemView.setActivated(item.equals(playing));
            } else if (holder instanceof BaseStickerMessageViewHolder) {
                ((BaseStickerMessageViewHolder) holder).fill((ChatMessageItem) item, uiTheme, AdvertChatPage.this, dateFormatter);
            } else {
                ((ShowContactsViewHolder) holder).fill((ChatShowContactsItem) item);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
