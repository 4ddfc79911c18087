package ng.jiji.app.fields.images;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.jiji.app.net.requests.image.IImageUploadInfo;
import ng.jiji.app.utils.Utils;
import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.imageloader.IImageLoaderHelper;
import ng.jiji.utils.collections.Lists;
import ng.jiji.utils.texts.Strings;
import ng.jiji.views.adapters.BaseItemAdapter;
import ng.jiji.views.cells.TypedViewHolder;
import ng.jiji.views.recyclerview.dragdrop.IDragAndDropListener;
import ng.jiji.views.recyclerview.dragdrop.IItemTouchHelperAdapter;

import org.json.JSONArray;

/**
 * Holds the ad's photos after a single "add photo" header and allows drag-and-drop reordering. The
 * photo at index 0 is the main one.
 */
public class ImagesAdapter extends BaseItemAdapter<AdImageInfo, PostThumbViewHolder> implements IItemTouchHelperAdapter {

	private IImageLoaderHelper imageLoaderHelper;
	private final IDragAndDropListener dragListener;
	private int minimumItemCount = 0;
	private boolean errorState;// errorState - это признак того, что при загрузке фото произошла ошибка.
	private PostNewImageViewHolder addNewImageViewHolder;
	private final Map<String, PostThumbViewHolder> uploadsViews = Collections.synchronizedMap(new HashMap<>());// идентификатор загрузки -> ViewHolder

	private boolean dragEnabled = true;
	private boolean isItemDragged = false;

	private PostThumbViewHolder mainImageViewHolder;

	ImagesAdapter(Context context, IImageLoaderHelper imageLoaderHelper, View.OnClickListener listener, IDragAndDropListener dragListener) {
		super(context, listener);
		this.dragListener = dragListener;
		this.imageLoaderHelper = imageLoaderHelper;
		this.errorState = false;
		// Stays null until setImages. The header binding below treats null as zero photos.
		itemList = null;
	}

	public List<AdImageInfo> getItemList() {
		return itemList;
	}

	void createAddNewImageViewHolder(RecyclerView recycler) {
		addNewImageViewHolder = new PostNewImageViewHolder(inflate(PostNewImageViewHolder.LAYOUT, recycler), listener);
		addHeader(addNewImageViewHolder);
	}

	@Override
	protected void onBindHeaderFooterHolder(TypedViewHolder holder, int position) {
		super.onBindHeaderFooterHolder(holder, position);
		if (holder == addNewImageViewHolder) {// устанавливаем состояние плашки "добавить фото"
			addNewImageViewHolder.fill(errorState, minimumItemCount, itemList == null ? 0 : itemList.size());
		}
	}

	public void setImageLoaderHelper(IImageLoaderHelper imageLoaderHelper) {
		this.imageLoaderHelper = imageLoaderHelper;
	}

	// устанавливает сколько фоток нужно для подачи. Пока их меньше, на плашке надпись Add N photos
	void setMinimumItemCount(int count) {
		this.minimumItemCount = count;
		notifyHeaderChanged(addNewImageViewHolder);
	}

	void setErrorState(boolean error) {
		this.errorState = error;
		notifyHeaderChanged(addNewImageViewHolder);
	}

	public void setImages(List<AdImageInfo> images) {
		errorState = false;
		// The held views belong to the task ids of the old list, so they are dropped before the
		// new items are bound.
		uploadsViews.clear();
		setItems(images);
	}

	private void printDebugState() {
		JSONArray arr = new JSONArray();
		for (AdImageInfo item : itemList) {
			if (item instanceof IImageUploadInfo) {
				IImageUploadInfo upload = (IImageUploadInfo)item;
				arr.put("ts_" + upload.getTaskId() + "_" + upload.getState().toString());
			} else {
				arr.put("im_" + item.getId());
			}
		}
		Utils.log(arr.toString());
	}

	void setImageUploadProgress(IImageUploadInfo info) {
		// обновляем состояние загрузки в itemList
		int pos = -1;// позиция элемента списка itemList с изображением
		for (AdImageInfo item : itemList) {
			if (!(item instanceof IImageUploadInfo)) continue;
			IImageUploadInfo upload = (IImageUploadInfo)item;
			// There is no break, so every item with this task id is updated and pos ends at the
			// last match.
			if (Strings.compare(upload.getTaskId(), info.getTaskId())) {
				upload.updateState(info);
				pos = itemList.indexOf(item);
			}
		}

		// ищем ViewHolder через связку taskId -> ViewHolder (uploadsViews).
		// она заполняется в onBindItemViewHolder и очищается в setImages
		// если его там нет - найти ViewHolder не у кого
		PostThumbViewHolder holder = uploadsViews.get(info.getTaskId());
		if (holder == null) {
			// ViewHolder не найден - обновляем элемент через адаптер
			if (pos >= 0) {
				// Item indexes and adapter positions differ, so the index is converted first.
				notifyItemChanged(getAdapterPosition(pos));
			}
			return;
		}

		holder.setUploadProgress(info);

		// загрузка завершена (UPLOAD_SUCCESS или UPLOAD_FATAL_ERROR) - ViewHolder больше не отслеживаем
		switch (info.getState()) {
			case UPLOAD_SUCCESS:
			case UPLOAD_FATAL_ERROR:
				uploadsViews.remove(info.getTaskId());
				break;
			default: break;
		}
	}

	@Override
	protected long getItemId(int position, AdImageInfo item) {
		// A positive server id is used as is. An upload without one uses the hash of its task id,
		// so its id stays the same while its progress changes. Anything else falls back to
		// hashCode.
		if (item.getId() > 0) {
			return item.getId();
		} else if (item instanceof IImageUploadInfo) {
			return (((IImageUploadInfo)item).getTaskId()).hashCode();
		}
		return item.hashCode();
	}

	@Override
	protected int getItemLayout(AdImageInfo adImageInfo) {
		return PostThumbViewHolder.LAYOUT;
	}

	@Override
	protected PostThumbViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		if (viewType == PostThumbViewHolder.LAYOUT) {
			final PostThumbViewHolder holder = new PostThumbViewHolder(inflate(PostThumbViewHolder.LAYOUT, parent), listener);
			// Returning false leaves the long press unconsumed. A drag only starts while dragging
			// is enabled.
			holder.itemView.setOnLongClickListener(view -> {
				if (dragEnabled) {
					dragListener.startDrag(holder);
				}
				return false;
			});
			return holder;
		}
		return super.onCreateItemViewHolder(parent, viewType);
	}

	@Override
	protected void onBindItemViewHolder(PostThumbViewHolder holder, int position) {
		AdImageInfo info = itemList.get(position);

		// A recycled holder no longer shows the upload it was bound to before.
		uploadsViews.values().remove(holder);
		if (info instanceof IImageUploadInfo) {
			uploadsViews.put(((IImageUploadInfo)info).getTaskId(), holder);
		}

		// Here position indexes itemList directly. The holder bound at index 0 is remembered so
		// onDragFinished can tell whether the main photo moved.
		boolean isMain = position == 0;
		if (isMain) {
			mainImageViewHolder = holder;
		}

		holder.fill(info, imageLoaderHelper);
		holder.showIsMain(isMain);
	}

	void removeImage(String uploadTaskId) {
		int position = Lists.findIndex(itemList, (v) -> (v instanceof IImageUploadInfo) && Strings.compare(((IImageUploadInfo)v).getTaskId(), uploadTaskId));
		if (position >= 0) {
			Lists.removeIf(itemList, (v) -> (v instanceof IImageUploadInfo) && Strings.compare(((IImageUploadInfo)v).getTaskId(), uploadTaskId));
			// If the count is 1 after the removal, the whole set is redrawn instead of animating a
			// single removal.
			if (getItemCount() == 1) {
				notifyDataSetChanged();
			} else {
				notifyItemRemoved(getAdapterPosition(position));
			}
		}
		// The mapping is dropped even when no item matched.
		uploadsViews.remove(uploadTaskId);
	}

	//region drag&drop

	@Override
	public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
		// This is reset here and set by onItemMove, so onDragFinished knows whether the order
		// actually changed.
		isItemDragged = false;
		dragListener.onDragStarted();
		if (addNewImageViewHolder != null) {
			addNewImageViewHolder.setDeactivated(true);
		}
	}

	private void notifyImageChanged(int imageIndex) {
		notifyItemChanged(getAdapterPosition(imageIndex));
	}

	@Override
	public void onDragFinished(RecyclerView.ViewHolder viewHolder) {
		dragListener.onDragFinished(isItemDragged);
		if (addNewImageViewHolder != null) {
			addNewImageViewHolder.setDeactivated(false);
		}

		if (isItemDragged) {
			// The main mark is only recomputed when something moved. Dragging the main photo to
			// index 2 clears its mark and rebinds the new index 0. Dragging another photo to index
			// 0 rebinds index 1, which holds the former main photo.
			boolean isMainImage = getItemIndex(viewHolder.getAdapterPosition()) == 0;
			// сравниваем с основной и вносим коррективы в статус
			if (viewHolder == mainImageViewHolder) {
				if (!isMainImage) {
					mainImageViewHolder = null;
					notifyImageChanged(0);
				}
			} else if (isMainImage) {
				mainImageViewHolder = (PostThumbViewHolder)viewHolder;
				if (itemsCount() >= 1) {
					notifyImageChanged(1);
				}
			}
			((PostThumbViewHolder) viewHolder).showIsMain(isMainImage);
		}
	}

	@Override
	public boolean onItemMove(RecyclerView.ViewHolder src, RecyclerView.ViewHolder dst) {
		int srcPosition = src.getAdapterPosition();
		int dstPosition = dst.getAdapterPosition();
		// Adapter positions are turned into item indexes. A destination past the last item appends
		// to the end.
		if (dstPosition == srcPosition) return false;
		int srcIndex = getItemIndex(srcPosition);
		int dstIndex = getItemIndex(dstPosition);
		if (dstIndex >= itemList.size()) {
			itemList.add(itemList.remove(srcIndex));
		} else {
			itemList.add(dstIndex, itemList.remove(srcIndex));
		}
		notifyItemMoved(srcPosition, dstPosition);
		isItemDragged = true;
		return true;
	}

	void setDragAndDropEnabled(boolean enable) {
		this.dragEnabled = enable;
	}

	//endregion

}
