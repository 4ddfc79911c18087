/*
 * Feeds the picker grid from a MediaStore cursor over external images, newest id first, placed
 * behind two fixed tiles. Grid position 0 is the camera tile, position 1 is the library tile, and
 * any position n ≥ 2 shows cursor row n − 2. The selection is a set of cursor row indexes kept
 * here but changed by the activity; getSelectedImagesPaths maps those indexes back to file paths
 * through the cursor. reloadIfNeeded must run before image cells are drawn or paths are read.
 * releaseResources closes the cursor, so the next reload queries again and resets the selection.
 */
package ng.jiji.app.pages.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.annimon.stream.Stream;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ng.jiji.app.R;

/**
 * Displays checkable list of all the gallery images
 */
class GalleryImageAdapter extends BaseAdapter {

	private Context appContext;
	private LayoutInflater inflater;
	
	private final GalleryImageLoader imageLoader;
	private Cursor imageCursor;
	
	private final View.OnClickListener listener;
	
	private final int cellSize;
	
	/**
	 * Maps each queried column name to its cursor index. It is filled once per query so getView
	 * and getSelectedImagesPaths skip the name lookup for every row.
	 */
	private final Map<String, Integer> indexMap = new HashMap<String, Integer>();
	
	/**
	 * The three types, with getViewTypeCount returning 3, ensure the GridView only recycles a cell
	 * into a position that uses the same layout.
	 */
	private final int TYPE_CAMERA_ITEM = 0;
	private final int TYPE_EXTERNAL_GALLERY = 1;
	private final int TYPE_INAPP_GALLERY = 2;
	
	GalleryImageAdapter(Context context, View.OnClickListener clickListener, int size) {
		super();
		
		imageLoader = new GalleryImageLoader(context);
		appContext = context;
		listener = clickListener;
		inflater = LayoutInflater.from(context);
		cellSize = size;
	}
	
	void reloadIfNeeded() {
		// A query runs only when there is no open cursor. The selection is replaced at the same
		// moment because its indexes refer to rows of the previous cursor.
		if (imageCursor == null || imageCursor.isClosed()) {

			selection = new HashSet<Integer>();
			
			String[] columns = new String[] {
					// for the image id (used later with MediaStore.Images.Thumbnails to get cached thumbnails)
					MediaStore.Images.Media._ID,
					
					// for the path to the original image file (full path with file name)
					MediaStore.Images.Media.DATA
			};
			
			// Ordering by _ID descending puts the highest id at row 0.
			imageCursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media._ID + " DESC");
			
			// cache column indexes
			indexMap.clear();
			Stream.of(columns).forEach(c -> indexMap.put(c, imageCursor.getColumnIndex(c)));
		}
	}

	@Override
	public int getCount() {
        // The two fixed tiles are always counted. With no cursor the grid has 2 cells; with 10
        // images it has 12.
        return ((imageCursor == null) ? 0 : imageCursor.getCount()) + 2;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_CAMERA_ITEM;
		} else if (position == 1) {
			return TYPE_EXTERNAL_GALLERY;
		} else {
			return TYPE_INAPP_GALLERY;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position_, View itemView_, ViewGroup parent_) {
		
		// Tiles are configured only when first inflated. A recycled view of the same type already
		// has its height and listener.
		if (position_ == 0) {
			// Camera item
			
			if (itemView_ == null) {
				itemView_ = inflater.inflate(R.layout.item_pick_camera, parent_, false);
				itemView_.setMinimumHeight(cellSize);
				itemView_.setOnClickListener(listener);
				// The height is forced through layout params as well as the minimum, so the cell
				// is exactly cellSize tall rather than at least that tall.
				itemView_.getLayoutParams().height = cellSize;
			}
			return itemView_;
		} else if (position_ == 1) {
			// Open Gallery item
			
			if (itemView_ == null) {
				itemView_ = inflater.inflate(R.layout.item_pick_library, parent_, false);
				itemView_.setMinimumHeight(cellSize);
				itemView_.setOnClickListener(listener);
				itemView_.getLayoutParams().height = cellSize;
			}
			return itemView_;
		} else {

			// in-app gallery element

			final int position = position_ - 2;

			GalleryImageAdapter.ViewHolder holder;

			if (itemView_ == null) {
				itemView_ = inflater.inflate(R.layout.item_pick_image, parent_, false);
				holder = new GalleryImageAdapter.ViewHolder(itemView_);
				itemView_.setMinimumHeight(cellSize);
				itemView_.setTag(holder);
				itemView_.setOnClickListener(listener);
				itemView_.getLayoutParams().height = cellSize;
			} else {
				holder = (GalleryImageAdapter.ViewHolder) itemView_.getTag();
			}

			// The cursor is shared with getSelectedImagesPaths, so it must be repositioned before
			// every read.
			imageCursor.moveToPosition(position);

			// Recycled cells keep the last row's indicator, so the checked state is set from the
			// selection on every bind.
			boolean isChecked = selection.contains(position);
			holder.setChecked(isChecked);
			// The holder stores the row index, which the activity later reads to toggle this cell
			// in the selection.
			holder.setImage(position, imageCursor.getInt(indexMap.get(MediaStore.Images.Media._ID)),
					imageCursor.getString(indexMap.get(MediaStore.Images.Media.DATA)), cellSize, imageLoader);

			return itemView_;
		}
		
	}
	
	private Set<Integer> selection;
	Set<Integer> getSelection() {
		return selection;
	}
	
	/**
	 * Every path is followed by "|". Order follows HashSet iteration over the row indexes, not the
	 * order in which images were tapped.
	 */
	String getSelectedImagesPaths() {
		StringBuilder builder = new StringBuilder("");
		for (int i : selection) {
			imageCursor.moveToPosition(i);
			builder.append(imageCursor.getString(indexMap.get(MediaStore.Images.Media.DATA)));
			builder.append("|");
		}
		return builder.toString();
	}

	void releaseResources() {
		// The field is nulled so reloadIfNeeded sees no cursor and queries again.
		if (imageCursor != null && !imageCursor.isClosed()) {
			imageCursor.close();
			imageCursor = null;
		}
	}
	
	
	
	/**
	 * Caches the thumbnail and indicator views of one image cell. position holds the cursor row
	 * bound most recently.
	 */
	static class ViewHolder {
		
		private View checkedIndicator;
		private ImageView imageView;
		private int position;

		ViewHolder(View itemView) {
			imageView = (ImageView) itemView.findViewById(R.id.imgThumb);
			checkedIndicator = itemView.findViewById(R.id.chkImage);
		}

		public int getPosition() {
			return position;
		}
		
		public void setChecked(boolean checked) {
			// GONE rather than INVISIBLE removes the indicator from layout while it is unchecked.
			checkedIndicator.setVisibility(checked ? View.VISIBLE : View.GONE);
		}
		
		void setImage(int position, int imageId, String imagePath,
                      int size,
                      GalleryImageLoader loader) {
			this.position = position;
			// Both the file path and the MediaStore id go to the loader, along with the target
			// cell size.
			loader.loadImageFromFileOrGalleryId(imageView, imagePath, imageId, size);
		}
		
	}

}
