/*
 * Binds one opinion row: likes, rating icon, date, author line, comment text and avatar. It then
 * builds the replies as nested child rows inside a linear container. Replies are not recycled:
 * each bind clears the container and inflates a fresh holder per reply, and that holder fills its
 * own replies one level deeper. The number of replies listed is capped by maxReplies, after which
 * a show-more row stands in for the rest. Reply, like, block and nested-row clicks all go to one
 * shared listener, which finds the opinion through each view's tag.
 */
package ng.jiji.app.pages.opinions.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ng.jiji.app.R;
import ng.jiji.bl_entities.opinion.OpinionItem;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.utils.texts.TextUtils;
import ng.jiji.views.animations.AnimUtils;
import ng.jiji.views.image.AvatarImageView;

public class OpinionItemViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT = R.layout.item_feedback_new;
    /**
     * Lines a long comment shows before the show-more control appears. Elsewhere, a max-lines
     * value of 100 stands for the expanded state.
     */
    private static final int DEFAULT_COMMENT_LINES = 2;

    protected final View.OnClickListener listener;

    protected final AvatarImageView userPhoto;
    protected final ImageView feedbackIcon;
    protected final TextView date, feedbackUserName, comment;
    protected final TextView likesCount;
    protected final View
            reply, like, feedbackBlock, likesCountIcon, showMore;

    protected final LinearLayout repliesContainer;

    /**
     * Nesting depth, 1 for a top-level row. Each child gets one more, and depth controls the
     * indentation of deeper replies.
     */
    private int level = 1, maxReplies;

    public OpinionItemViewHolder(View itemView, View.OnClickListener listener, int maxReplies) {
        super(itemView);
        this.listener = listener;

        date = itemView.findViewById(R.id.date);
        feedbackIcon = itemView.findViewById(R.id.feedback_icon);

        feedbackUserName = (TextView) itemView.findViewById(R.id.feedback_user);
        userPhoto = itemView.findViewById(R.id.profile_photo);

        likesCount = itemView.findViewById(R.id.likes_count);
        likesCountIcon = itemView.findViewById(R.id.likes_count_icon);

        comment = (TextView) itemView.findViewById(R.id.feedback_text);

        showMore = itemView.findViewById(R.id.show_more);
        // Tapping the text acts like tapping show more, using the item stored on that control.
        comment.setOnClickListener(v -> {
            expandComment((OpinionItem)showMore.getTag());
        });
        // The comment starts at full height until fillComment measures it.
        comment.setMaxLines(100);
        showMore.setOnClickListener(v -> {
            expandComment((OpinionItem) v.getTag());
        });

        like = itemView.findViewById(R.id.like);
        like.setOnClickListener(listener);

        reply = itemView.findViewById(R.id.reply);
        reply.setOnClickListener(listener);

        feedbackBlock = itemView.findViewById(R.id.feedback_block);
        // The block may be absent from the inflated layout, so every use of it is null-checked.
        if (feedbackBlock != null) {
            feedbackBlock.setOnClickListener(listener);
        }

        repliesContainer = (LinearLayout) itemView.findViewById(R.id.replies_container);

        this.maxReplies = maxReplies;
    }

    /**
     * Marks the item expanded so a later bind keeps it open, then hides show more. A tap on text
     * that is already at 100 lines is passed on as a click on the whole opinion block.
     */
    private void expandComment(OpinionItem item) {
        if (item != null) {
            item.setExpanded(true);
        }
        showMore.setVisibility(View.GONE);
        if (comment.getMaxLines() >= 100) {
            // already expanded: treat the click as a click on the whole opinion
            if (feedbackBlock != null) {
                feedbackBlock.callOnClick();
            }
        } else {
            comment.setMaxLines(100);
        }
    }

    public void fill(OpinionItem item, ImageLoader imageLoader, int size) {
        // Tags let the shared listener tell which opinion a reply or block click belongs to.
        reply.setTag(item);
        if (feedbackBlock != null) {
            feedbackBlock.setTag(item);
        }

        fillLikes(item);
        fillIcon(item);
        fillDate(item);
        fillUserName(item);
        fillComment(item);

        // Width is 32dp converted to pixels, e.g. 64 at a density of 2.0.
        imageLoader
                .load(item.getAvatarUrl())
                .scale(ImageView.ScaleType.CENTER_CROP)
                .width((int) (32 * userPhoto.getResources().getDisplayMetrics().density))
                .at(size)
                .lowPriority(true)
                .placeHolder(R.drawable.profile, ImageView.ScaleType.CENTER_CROP)
                .errorState(false)
                .intoView(userPhoto);

        // Replies are built last, after this row's own views are filled.
        fillReplies(item, imageLoader, size);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMaxReplies(int maxReplies) {
        this.maxReplies = maxReplies;
    }

    /**
     * Rebuilds the nested reply rows from scratch. A null or empty reply list hides the container.
     */
    public void fillReplies(OpinionItem item, ImageLoader imageLoader, int size) {
        if (repliesContainer == null) {
            return;
        }
        repliesContainer.removeAllViews();
        if (item.getReplies() == null || item.getReplies().isEmpty()) {
            repliesContainer.setVisibility(View.GONE);
            return;
        }

        // With maxReplies 3 and 5 replies, the countdown starts at 3: two replies show and the
        // third slot becomes the show-more row. With 2 replies and hasMoreReplies set, it starts
        // at 2, so the second slot turns into show more. Otherwise it starts at Integer.MAX_VALUE
        // and no show-more row appears.
        int maxReplies = this.maxReplies < item.getReplies().size() ? this.maxReplies : (item.getHasMoreReplies() ? item.getReplies().size() : Integer.MAX_VALUE);
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        // Running count of replies not yet listed, used for the show-more label.
        int repliesCount = item.getReplyCount();

        for (OpinionItem reply : item.getReplies()) {
            maxReplies--;
            // A reply flagged for forced display is listed even past the limit. The first unforced
            // reply beyond it becomes the show-more row and ends the loop.
            if (maxReplies <= 0 && !reply.getForceDisplay()) {
                OpinionShowMoreRepliesViewHolder moreViewHolder = new OpinionShowMoreRepliesViewHolder(inflater.inflate(OpinionShowMoreRepliesViewHolder.LAYOUT, repliesContainer, false), listener);
                // If subtraction has brought the running count to zero or below, the label falls
                // back to the item's full reply count.
                moreViewHolder.fill(reply, imageLoader, repliesCount <= 0 ? item.getReplyCount() : repliesCount, size);
                repliesContainer.addView(moreViewHolder.itemView);
                break;
            }

            OpinionItemViewHolder viewHolder = null;
            if (reply.isMy()) {
                // Children get the configured limit from the field, not the local countdown.
                viewHolder = new MyOpinionViewHolder(inflater.inflate(MyOpinionViewHolder.LAYOUT, repliesContainer, false), listener, this.maxReplies);
            } else {
                viewHolder = new OpinionItemViewHolder(inflater.inflate(LAYOUT, repliesContainer, false), listener, this.maxReplies);
            }
            viewHolder.setLevel(level + 1);
            viewHolder.fill(reply, imageLoader, size);

            // From level 3 on, this container's left margin is zeroed so deeper replies stop
            // indenting further. setLayoutParams applies the changed margin.
            if (level >= 3 && repliesContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) repliesContainer.getLayoutParams()).leftMargin = 0;
                repliesContainer.setLayoutParams(repliesContainer.getLayoutParams());
            }

            repliesContainer.addView(viewHolder.itemView);
            // Removes the listed reply and its own replies from the count. For example, 10 minus a
            // reply with 2 sub-replies leaves 7.
            repliesCount -= reply.getReplyCount() + 1;
        }
        repliesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A negative cached line count means the comment was never measured. The text is laid out at
     * full height, counted after layout via post, and the count is stored on the item so later
     * binds skip measuring.
     */
    private void fillComment(OpinionItem item) {
        comment.setText(TextUtils.html(item.getComment()));
        if (item.getCalculatedLinesCount() < 0) {
            comment.setMaxLines(100);
            comment.post(() -> {
                int lines = comment.getLineCount();
                item.setCalculatedLinesCount(lines);
                // Expanded items and comments of 2 lines or fewer show in full. Longer ones are
                // cut to 2 lines with show more, which carries the item in its tag.
                if (item.isExpanded() || lines <= DEFAULT_COMMENT_LINES) {
                    showMore.setVisibility(View.GONE);
                } else {
                    comment.setMaxLines(DEFAULT_COMMENT_LINES);
                    showMore.setVisibility(View.VISIBLE);
                    showMore.setTag(item);
                }
            });
        } else {
            if (item.isExpanded() || item.getCalculatedLinesCount() <= DEFAULT_COMMENT_LINES) {
                comment.setMaxLines(100);
                showMore.setVisibility(View.GONE);
            } else {
                comment.setMaxLines(DEFAULT_COMMENT_LINES);
                showMore.setVisibility(View.VISIBLE);
                showMore.setTag(item);
            }
        }
    }

    protected void fillDate(OpinionItem item) {
        if (item.getEdited()) {
            date.setText(String.format("%s | edited", item.getDate()));
        } else {
            date.setText(item.getDate());
        }
    }

    /**
     * The count and its icon appear only when there is at least one like.
     */
    protected void fillLikes(OpinionItem item) {
        if (item.getLikesCount() > 0) {
            likesCount.setText(String.valueOf(item.getLikesCount()));
            likesCount.setVisibility(View.VISIBLE);
            likesCountIcon.setVisibility(View.VISIBLE);
        } else {
            likesCount.setVisibility(View.GONE);
            likesCountIcon.setVisibility(View.GONE);
        }
        like.setSelected(item.getLiked());

        like.setTag(item);
        // Each bind re-enables the button and tags it with the item for the shared listener.
        like.setEnabled(true);
    }

    /**
     * An empty rating gives resource 0, so no icon is set. Unknown ratings get the positive icon.
     * A null rating would throw a NullPointerException from the string switch.
     */
    protected void fillIcon(OpinionItem item) {
        int iconRes = 0;
        switch (item.getRating()) {
            case "":
                iconRes = 0;
                break;
            case "excellent":
                iconRes = R.drawable.ic_positive;
                break;
            case "positive":
                iconRes = R.drawable.ic_positive;
                break;
            case "good":
                iconRes = R.drawable.ic_positive;
                break;
            case "neutral":
                iconRes = R.drawable.ic_neutral;
                break;
            case "negative":
                iconRes = R.drawable.ic_negative;
                break;
            case "bad":
                iconRes = R.drawable.ic_negative;
                break;
            default:
                iconRes = R.drawable.ic_positive;
                break;

        }
        feedbackIcon.setImageResource(iconRes);
    }

    /**
     * Bold author name, followed by the replied-to user's name when the item has one.
     */
    protected void fillUserName(OpinionItem item) {
        if (item.getReplyOpinionUserName() != null) {
            feedbackUserName.setText(TextUtils.htmlFormat("<b>%s</b> &nbsp; <font color=\"#99B2BF\">reply to %s</font>",
                    item.getUserName(), item.getReplyOpinionUserName()));
        } else {
            feedbackUserName.setText(TextUtils.htmlFormat("<b>%s</b>", item.getUserName()));
        }
    }

    /**
     * Updates the like button and count after a like toggles, animating the count in when liked
     * and out when unliked. Alpha is reset to 1 first because the zero-likes branch leaves it at
     * 0.
     */
    public void showLikeChanged(OpinionItem item) {
        like.setEnabled(true);
        like.setSelected(item.getLiked());

        if (item.getLikesCount() > 0) {
            likesCount.setText(String.valueOf(item.getLikesCount()));
            likesCount.setVisibility(View.VISIBLE);
            likesCount.setAlpha(1);
            if (item.getLiked()) {
                AnimUtils.somethingAdded(likesCount);
            } else {
                AnimUtils.somethingRemoved(likesCount, likesCount);
            }
            likesCountIcon.setVisibility(View.VISIBLE);
        } else {
            likesCount.setVisibility(View.GONE);
            likesCount.setAlpha(0);
            likesCountIcon.setVisibility(View.GONE);
        }
    }
}
