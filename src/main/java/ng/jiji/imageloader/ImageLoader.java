package ng.jiji.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ng.jiji.imageloader.cache.ImagesMemoryCache;
import ng.jiji.imageloader.tasks.PhotoReadBitmapTask;
import ng.jiji.networking.base.INetworkStatusLogger;
import ng.jiji.networking.tasks.FileDownloadTask;
import ng.jiji.utils.images.FileCache;
import ng.jiji.utils.images.ImageUtils;
import ng.jiji.utils.threads.LIFOThreadQueue;

/**
 * Loads bitmaps into ImageViews through a memory cache, a file cache and the network. Results are
 * posted to the main thread. A result is shown only if the view still expects the same URL.
 */
public class ImageLoader {

	private static final int DEFAULT_IMAGE_LOAD_RETRIES = 2;

	/**
	 * Callers store entries under the URL with the size limit appended, but removeAll takes the
	 * plain URL.
	 */
	public interface IBitmapMemory {
		boolean contains(String uri);
		Bitmap get(String uri);
		void put(String uri, Bitmap bmp);
		void setErrorLogger(INetworkStatusLogger logger);
		void removeAll(String url);
		
		void clear();
	}
	
	/**
	 * Bound to the main looper so displayers and onFinish callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler( Looper.getMainLooper() );
	
	private ExecutorService executorService;
	private ExecutorService networkingExecutorService;
	private IBlurHashGenerator blurHashGenerator;

	private final FileCache fileCache;
	private final IBitmapMemory memory = new ImagesMemoryCache();

	/**
	 * Maps each view to the URL it should currently show; a worker drops its result when this no
	 * longer matches. Weak keys mean views discarded by the UI are not kept alive here.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap( new WeakHashMap<>() );
	/**
	 * URLs claimed by a running task. Whoever adds a URL must remove it, or other tasks for that
	 * URL wait the full timeout.
	 */
	private final Set<String> currentlyLoadingUrls = Collections.synchronizedSet( new HashSet<>() );
	private boolean isFifo=false;
	private int threadCount;
	private boolean separateDownload;
	private boolean showStubImageWhileDownloading;
	private boolean fadeInAfterDownload;
	private boolean alwaysCheckIfDownloaded;
	private INetworkStatusLogger errorLogger;

	public ImageLoader(Context context, int threadCount, boolean isFifo) {

		fileCache = new FileCache(context.getApplicationContext());

		this.isFifo = isFifo;
		this.threadCount = threadCount;
		
		initThreadPool();

		showStubImageWhileDownloading = true;
		fadeInAfterDownload = true;
		alwaysCheckIfDownloaded = false;
	}

	public ImageLoader(Context context) {
		this(context, 3, false);
	}

	public ImageLoader(Context context, int threadCount) {
		this(context, threadCount, false);
	}

	/**
	 * Called from the constructor before withSeparateDownload can set the flag. So the two-pool
	 * branch is taken only when resume() rebuilds the pools after a shutdown.
	 */
	private void initThreadPool() {
		BlockingQueue<Runnable> queue = isFifo ? new LinkedBlockingQueue<Runnable>() : new LIFOThreadQueue();
		if (separateDownload) {
			executorService = new ThreadPoolExecutor( 1, threadCount+4, 4000l, TimeUnit.MILLISECONDS, queue );
			networkingExecutorService = new ThreadPoolExecutor( 1, threadCount, 2000l, TimeUnit.MILLISECONDS, isFifo ? new LinkedBlockingQueue<Runnable>() : new LIFOThreadQueue() );
		} else {
			executorService = new ThreadPoolExecutor( threadCount, threadCount, 0l, TimeUnit.MILLISECONDS, queue );
			networkingExecutorService = null;
		}
	}
	
	/**
	 * False after stopTasksAndClearMemory; loads are then silently not queued until resume().
	 */
	private boolean hasExecutorService() {
		return executorService != null && !executorService.isShutdown() && !executorService.isTerminated();
	}

	public ImageLoader withErrorLogger(INetworkStatusLogger logger) {
		errorLogger = logger;
		memory.setErrorLogger(logger);
		return this;
	}

	public ImageLoader withBlurGenerator(IBlurHashGenerator generator) {
		this.blurHashGenerator = generator;
		return this;
	}

	public ImageLoader withSeparateDownload() {
		if (networkingExecutorService == null || networkingExecutorService.isShutdown() || networkingExecutorService.isTerminated()) {
			networkingExecutorService = new ThreadPoolExecutor( 1, threadCount, 2000l, TimeUnit.MILLISECONDS, isFifo ? new LinkedBlockingQueue<Runnable>() : new LIFOThreadQueue() );
		}
		this.separateDownload = true;
		return this;
	}

	// Set whether to show a stub picture immediately, even before downloading the image
	public void setShowStubImageWhileDownloading(boolean showStubImageWhileDownloading) {
		this.showStubImageWhileDownloading = showStubImageWhileDownloading;
	}

	public void loadImageFile(ImageView imageView, String imageToLoad, int limitSizes, int stubImage) {
		IImageLoadingStateDisplayer displayer = new StubImageDecorator( stubImage, ImageView.ScaleType.CENTER_INSIDE, false );
		PhotoToLoad photoToLoad = new PhotoToLoad(imageToLoad, 0, imageView, ImageView.ScaleType.CENTER_CROP, displayer, limitSizes);
		try {
			displayer.showLoadingState(photoToLoad, ImageLoadingState.PENDING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		executorService.execute(new DisplayTask(photoToLoad));
	}


	public void loadImageUrl(String imageUrl, ImageView imageView, ImageView.ScaleType scaleType, int stubId, ImageView.ScaleType stubScale, int limitSizes) {
		IImageLoadingStateDisplayer displayer;
		if (blurHashGenerator == null) {
			displayer = new StubImageDecorator(stubId, stubScale, shouldAnimateImageAppearanceAfterLongLoad());
		} else {
			String hash = blurHashGenerator.generateNextBlur(imageUrl);
			displayer = new BlurHashImageDecorator(hash, shouldAnimateImageAppearanceAfterLongLoad());
		}
		PhotoToLoad photoToLoad = new PhotoToLoad(imageUrl, 0, imageView, scaleType, displayer, limitSizes);
		loadImage(photoToLoad, System.currentTimeMillis());
	}

	public ImageLoadBuilder load(String imageUrl) {
		return new ImageLoadBuilder(imageUrl);
	}

	/**
	 * A larger value is loaded first, per priority(long). Low priority halves the clock so it
	 * ranks below any normal request. Each pack position subtracts 100: with t = 1,000,000 and
	 * nInPack = 3, normal gives 999,700 and low gives 499,700.
	 */
	private static long getImageLoadingPriority(int nInPack, boolean lowPriority) {
		long t = System.currentTimeMillis();
		return (lowPriority ? t / 2 : t) - (nInPack * 100);
	}


	void loadImage(PhotoToLoad photoToLoad) {
		loadImage(photoToLoad, getImageLoadingPriority(0, false));
	}

	private void loadImage(PhotoToLoad photoToLoad, long priority) {
		ImageView imageView = photoToLoad.getImageView();
		if (imageView==null) {
			return;
		}
		// No URL: show the empty state and drop the mapping, so a task still running for the
		// view's previous URL sees it as reused and does not overwrite the stub.
		if (photoToLoad.getUrl() == null || photoToLoad.getUrl().isEmpty() || photoToLoad.getUrl().equals("null")) {
			// no url specified, getting stub
			photoToLoad.getImageLoadingStateDisplayer().showLoadingState(photoToLoad, ImageLoadingState.EMPTY);
			imageView.setTag(R.id.img_url_tag, photoToLoad.getUrl());
			try {
				imageViews.remove(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		try {
			if (photoToLoad.getUrl().startsWith("file://")) {
				String imageToLoad = photoToLoad.getUrl().substring(7);
				if (!imageToLoad.startsWith("/")) {
					imageToLoad = "/" + imageToLoad;
				}
				// scale so small images can stay small
				Bitmap bitmap = ImageUtils.readDownscaledBitmap(new File(imageToLoad), photoToLoad.getLimitSizes());
				if (bitmap != null) {
					photoToLoad.getImageLoadingStateDisplayer().showImage(photoToLoad, bitmap, ImageLoadingState.LOADED_FROM_FILE);
					imageView.setTag(R.id.img_url_tag, imageToLoad);
				} else {
					photoToLoad.getImageLoadingStateDisplayer().showLoadingState(photoToLoad, ImageLoadingState.ERROR);
					imageView.setTag(R.id.img_url_tag, null);
				}
			} else {
				if (imageViewHasAlreadyLoadedThisUrl(imageView, photoToLoad.getUrl())) {
					return;
				}
				// Registered before the task is queued so the worker's reuse check passes. A later
				// call with another URL replaces this entry and the older result is discarded.
				imageViews.put(imageView, photoToLoad.getUrl());
				String url = photoToLoad.getUrl() + photoToLoad.getLimitSizes();
				Bitmap bmp = memory.get(url);

				if (bmp == null || bmp.isRecycled()){
					if (showStubImageWhileDownloading) {
						photoToLoad.getImageLoadingStateDisplayer().showLoadingState(photoToLoad, ImageLoadingState.PENDING);
						imageView.setTag(R.id.img_url_tag, null);
					}
					// With a shut-down pool the stub stays and nothing is loaded.
					if (hasExecutorService())
						executorService.execute(new SynchronizedPhotosLoader( photoToLoad, priority, needToSynchronizeSameUrlLoading(), shouldDownloadInSeparateThreadPool() ));
				} else {
					if (!isImageViewReused(imageView, photoToLoad.getUrl())) {
						photoToLoad.getImageLoadingStateDisplayer().showImage(photoToLoad, bmp, ImageLoadingState.LOADED_FROM_MEMORY);
						imageView.setTag(R.id.img_url_tag, photoToLoad.getUrl());
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener may be called synchronously on the calling thread (null URL, local file) or
	 * later from PhotoReadBitmapTask.
	 */
	public void loadImageBitmap(String url, final IBitmapListener bitmapListener) {
		if (url == null) {
			bitmapListener.onFail();
			return;
		}
		try {
			if (url.startsWith("file://")) {
				String imageToLoad = url.substring(7);
				if (!imageToLoad.startsWith("/")) {
					imageToLoad = "/" + imageToLoad;
				}
				Bitmap bitmap = ImageUtils.readDownscaledBitmap(new File(imageToLoad), 3000);
				if (bitmap != null) {
					bitmapListener.onBitmap(bitmap);
				} else {
					bitmapListener.onFail();
				}
			} else {
				File f = fileCache.getFile(url);
				PhotoReadBitmapTask task = new PhotoReadBitmapTask(url, f, bitmapListener);
				task.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmapListener.onFail();
		}
	}

	/**
	 * Blocking; run only off the main thread. Only HTTP 200 counts as success. Other codes are
	 * logged and give null, while download failures propagate as throwables.
	 */
	private Bitmap getBitmapFromUrl(String url, File cacheFile, int limitSizes) throws Throwable {

		long startTime = errorLogger==null ? 0 : System.currentTimeMillis();
		int responseCode = FileDownloadTask.downloadFileOrThrow(cacheFile, url, DEFAULT_IMAGE_LOAD_RETRIES);
		if (responseCode==200) {
			if (errorLogger!=null) {
				errorLogger.logSuccess(url, System.currentTimeMillis() - startTime );
			}
			return ImageUtils.readDownscaledBitmap(cacheFile, limitSizes);

		} else {
			if (errorLogger!=null) {
				errorLogger.logError(url, responseCode);
			}
			return null;
		}
	}

	private Bitmap getBitmapFromFile(File cacheFile, int limitSizes) {

		return cacheFile.canRead() ? ImageUtils.readDownscaledBitmap(cacheFile, limitSizes) : null;

	}

	/**
	 * Blocking helper that tries the file cache first, then downloads into the same cache file.
	 * Returns null for a null or "null" URL or on any failure.
	 */
	public static Bitmap getBitmapFromFileOrUrl(String url, FileCache fileCache, int getWidth) {
		if (url==null || url.equalsIgnoreCase("null"))
			return null;

		File f = fileCache.getFile(url);

		//from SD cache
		if (f.canRead()) {
			Bitmap b = ImageUtils.readDownscaledBitmap(f, getWidth);
			if (b != null)
				return b;
		}

		//from web
		int responseCode = FileDownloadTask.downloadFile(f, url, DEFAULT_IMAGE_LOAD_RETRIES);
		if (responseCode==200) {
			Bitmap compressed = ImageUtils.readDownscaledBitmap(f, getWidth);
			if (compressed != null) {
				return compressed;
			}
		}

		return null;
	}

	public boolean rotateCache(ImageView imageView, String url, int rotation, int getWidth) {
		if (url==null)
			return false;
		boolean result = false;
		try {
			File f = fileCache.getFile(url);
			if (!f.canRead() && url.startsWith("file://")) {
				f = new File(URI.create(url));
			}
			if (f.canRead()) {
				//from SD cache
				OutputStream os = null;
				try {
					Bitmap b = ImageUtils.readDownscaledBitmap(f, getWidth);

					if (b != null) {
						Matrix matrix = new Matrix();

						matrix.postRotate(-rotation);
						Bitmap preview = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
						b.recycle();
						os = new BufferedOutputStream(new FileOutputStream(f));
						preview.compress(Bitmap.CompressFormat.PNG, 100, os);
						preview.recycle();
						result = true;
					}
				} catch (Exception e){
					e.printStackTrace();
				}
				finally {
					try {
						if (os != null)
							os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		try {
			memory.removeAll(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imageView!=null) {
			try {
				imageViews.remove(imageView);
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	/**
	 * The second argument is inverted: true lets a repeated request for the URL a view already
	 * holds be skipped. This call also always re-enables the stub while downloading.
	 */
	public void setFadeAfterDownload(boolean fadeAfterDownload, boolean alwaysCheckIfDownloaded) {
		this.fadeInAfterDownload = fadeAfterDownload;
		this.showStubImageWhileDownloading = true;
		this.alwaysCheckIfDownloaded = !alwaysCheckIfDownloaded;
	}

	public void setCanSkipOnReuse(boolean canSkipOnReuse) {
		this.alwaysCheckIfDownloaded = !canSkipOnReuse;
	}
	/**
	 * Check if the ImageView is reused, which means that it has a new URL to load image from.
	 * This check is necessary because there can be a bitmap already fetched and
	 * set to the recycled ImageView before a new loading task is launched for that ImageView.
	 */
	private boolean isImageViewReused(ImageView imageView, String url) {
		String urlTag = imageViews.get(imageView);
		return (urlTag == null || !urlTag.equals(url));
	}

	/**
	 * When alwaysCheckIfDownloaded is set, every request is reloaded even for an unchanged URL.
	 */
	private boolean imageViewHasAlreadyLoadedThisUrl(ImageView imageView, String url) {
		if (alwaysCheckIfDownloaded){
			return  false;
		}
		String urlTag = imageViews.get(imageView);
		return (urlTag != null && urlTag.equals(url));
	}


	/**
	 * shutdownNow interrupts workers; tasks treat interruption and rejection as a quiet exit
	 * without display.
	 */
	public void stopTasksAndClearMemory()
	{
		imageViews.clear();
		memory.clear();
		currentlyLoadingUrls.clear();
		if (hasExecutorService()) {
			executorService.shutdownNow();
			if (shouldDownloadInSeparateThreadPool()) {
				networkingExecutorService.shutdownNow();
			}
		}
	}

	public void resume() {
		if (!hasExecutorService()) {
			initThreadPool();
		}
	}



	private boolean shouldAnimateImageAppearanceAfterLongLoad() {
		return fadeInAfterDownload;
	}

	/**
	 * Same-URL claims are only taken when threadCount exceeds 1.
	 */
	private boolean needToSynchronizeSameUrlLoading() {
		return threadCount>1;
	}

	/**
	 * An image already in memory for this width finishes at once, posted to the main thread.
	 */
	public void cacheImage(String url, int widthPx, long priority, Runnable onFinish) {
		if (memory.contains(url + widthPx)) {
			handler.post(onFinish);
		} else {
			if (hasExecutorService()) {
				executorService.execute(new PhotosCacher(url, widthPx, onFinish, needToSynchronizeSameUrlLoading(), shouldDownloadInSeparateThreadPool(), priority ));
			}
		}
	}

	public void precacheImages(List<String> images, int widthPx, boolean lowPriority) {
		if (hasExecutorService()) {
			int p = 0;
			long t = System.currentTimeMillis();
			// Normal precache ranks 5 s ahead of the current clock, above view loads issued within
			// 5 s. Low priority ranks below all normal requests. Each later image in the list gets
			// 100 less.
			long bounds = lowPriority ? t / 2 - 5000 : t + 5000;
			for (String image : images) {
				if (memory.contains(image + widthPx)) {
					continue;
				} else {
					executorService.execute(new PhotosCacher(image, widthPx, needToSynchronizeSameUrlLoading(), shouldDownloadInSeparateThreadPool(), bounds - p * 100 ));
					++p;
				}
			}
		}
	}


	public void reset() {
		try {
			memory.clear();
			imageViews.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public File cacheFile(String imageToShare) {
		return fileCache.getFile(imageToShare);
	}

	public boolean isImageLoading(String url) {
		return currentlyLoadingUrls.contains(url);
	}

	public interface IBitmapListener {
		void onBitmap(Bitmap bmp);
		void onFail();
	}

	private class SynchronizedPhotosLoader extends PhotosNetworkLoader implements LIFOThreadQueue.ISortableRunnable {

		private boolean synchronizeSameUrlLoading;
		private final boolean downloadInSeprateThread;

		/**
		 * The copy runs on the networking pool and must download itself rather than hand off
		 * again.
		 */
		SynchronizedPhotosLoader(SynchronizedPhotosLoader loader){
			super( loader );
			this.downloadInSeprateThread = false;
		}

		SynchronizedPhotosLoader(PhotoToLoad photoToLoad, long priority, boolean synchronizeSameUrlLoading, boolean downloadInSeparateThread ){
			super( photoToLoad, priority );
			this.synchronizeSameUrlLoading = synchronizeSameUrlLoading;
			this.downloadInSeprateThread = downloadInSeparateThread;
		}

		public void run() {

			if (synchronizeSameUrlLoading) {
				try {
					// True only if this task now owns the claim; on timeout it proceeds unclaimed
					// and must not release the URL.
					synchronizeSameUrlLoading = waitWhileUrlIsLoading( photoToLoad.getUrl(), 10000 );
				} catch (InterruptedException e) {
					return;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

			ImageView imageView = photoToLoad.getImageView();
			if (imageView==null || isImageViewReused(imageView, photoToLoad.getUrl()))
				return;

			Bitmap bmp = null;
			ImageLoadingState loadingState;

			try {
				String imgName = photoToLoad.getUrl()+photoToLoad.getLimitSizes();
				// Rechecked after waiting because the task that held the claim may have just
				// cached this URL.
				Bitmap bitmap = memory.get(imgName);
				if (bitmap != null && !bitmap.isRecycled()) {
					bmp = bitmap;
					loadingState = ImageLoadingState.LOADED_FROM_MEMORY;
				} else if (!photoToLoad.getUrl().equalsIgnoreCase("null")){
					//from SD cache
					File f = fileCache.getFile(photoToLoad.getUrl());
					bmp = f.canRead() ? ImageUtils.readDownscaledBitmap(f, photoToLoad.getLimitSizes()) : null;

					if (bmp == null) {
						if (downloadInSeprateThread) {
							// Release the claim before handing off so the URL isn't held while the
							// copy waits in the networking queue. Clearing the flag keeps the
							// finally block from removing a claim this task no longer owns.
							if (synchronizeSameUrlLoading) {
								synchronizeSameUrlLoading = false;
								currentlyLoadingUrls.remove(photoToLoad.getUrl());
							}
							networkingExecutorService.execute(new SynchronizedPhotosLoader( this ));
							return;
						} else {
							bmp = getBitmapFromUrl( photoToLoad.getUrl(), f, photoToLoad.getLimitSizes() );
							loadingState = bmp == null ? ImageLoadingState.ERROR : ImageLoadingState.LOADED_FROM_NETWORK;
						}
					} else {
						loadingState = ImageLoadingState.LOADED_FROM_FILE;
					}
					if (bmp != null) {
						memory.put(imgName, bmp);
					}
				} else {
					return;
				}



			} catch (Throwable th){
				loadingState = ImageLoadingState.ERROR;
				// Interruption or rejection ends the task without logging or updating the view.
				if (th instanceof InterruptedIOException || th instanceof InterruptedException || th instanceof RejectedExecutionException)
					return;
				if (errorLogger != null) {
					errorLogger.logThrowable(photoToLoad.getUrl(), th);
				}
			} finally {
				if (synchronizeSameUrlLoading) {
					currentlyLoadingUrls.remove(photoToLoad.getUrl());
				}
			}

			// On error the mapping is dropped so a later request for the same URL is not skipped
			// as already loaded.
			if (!isImageViewReused(imageView, photoToLoad.getUrl())) {
				if (bmp == null){
					loadingState = ImageLoadingState.ERROR;
				}
				if (loadingState == ImageLoadingState.ERROR) {
					imageViews.remove(imageView);
				}
				BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad, loadingState);

				handler.post(bd);
			}
		}

	}

	private class PhotosNetworkLoader implements LIFOThreadQueue.ISortableRunnable {

		private final long priorityTimeStamp;
		final PhotoToLoad photoToLoad;
		private boolean synchronizeSameUrlLoading;

		PhotosNetworkLoader(PhotosNetworkLoader loader){
			this.priorityTimeStamp = loader.priorityTimeStamp;
			this.photoToLoad = loader.photoToLoad;
			this.synchronizeSameUrlLoading = loader.synchronizeSameUrlLoading;
		}

		PhotosNetworkLoader(PhotoToLoad photoToLoad, long priorityTimeStamp){
			this.photoToLoad = photoToLoad;
			this.priorityTimeStamp = priorityTimeStamp;
		}

		public long getExecutionPriority() {
			return priorityTimeStamp;
		}

		/**
		 * Always downloads, overwriting the cache file; memory and file caches were checked by the
		 * task that handed off.
		 */
		public void run() {


			if (synchronizeSameUrlLoading) {
				try {
					synchronizeSameUrlLoading = waitWhileUrlIsLoading( photoToLoad.getUrl(), 10000 );
				} catch (InterruptedException e) {
					return;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

			Bitmap bmp = null;
			ImageLoadingState loadingState;

			try {
				//from SD cache
				File f = fileCache.getFile(photoToLoad.getUrl());

				bmp = getBitmapFromUrl( photoToLoad.getUrl(), f, photoToLoad.getLimitSizes() );
				loadingState = bmp == null ? ImageLoadingState.ERROR : ImageLoadingState.LOADED_FROM_NETWORK;

				if (bmp != null) {
					memory.put(photoToLoad.getUrl()+photoToLoad.getLimitSizes(), bmp);
				}

			} catch (Throwable th){
				loadingState = ImageLoadingState.ERROR;
				// Checks the thread's interrupt flag, not the exception type as the other tasks
				// do.
				if (Thread.currentThread().isInterrupted())
					return;
				if (errorLogger != null) {
					errorLogger.logThrowable(photoToLoad.getUrl(), th);
				}
			} finally {
				if (synchronizeSameUrlLoading) {
					currentlyLoadingUrls.remove(photoToLoad.getUrl());
				}
			}

			ImageView imageView = photoToLoad.getImageView();
			if (imageView==null || isImageViewReused(imageView, photoToLoad.getUrl()))
				return;

			BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad, loadingState);

			handler.post(bd);

		}

		/**
		 * Polls every 100 ms, timeout / 100 times: 10000 gives 100 tries. A timeout under 100
		 * never tries and returns false.
		 */
		boolean waitWhileUrlIsLoading(String url, int timeout) throws InterruptedException {
			for (int t= timeout /100; t>0; --t){
				if (currentlyLoadingUrls.add( url )) {
					return true;
				}
				Thread.sleep( 100 );
			}
			Log.w( "image", "failed to wait "+timeout+"ms for: "+url );
			return false;
		}

	}

	private class PhotosCacher implements LIFOThreadQueue.ISortableRunnable {

		private final String url;
		private final int limitSizes;
		private final Runnable onFinish;
		private boolean synchronizeSameUrlLoading;
		private final boolean downloadInSeparateThreadPool;
		private final long timestamp;

		PhotosCacher(PhotosCacher photosCacher){
			this.onFinish = photosCacher.onFinish;
			this.url = photosCacher.url;
			this.limitSizes = photosCacher.limitSizes;
			this.synchronizeSameUrlLoading = photosCacher.synchronizeSameUrlLoading;
			this.downloadInSeparateThreadPool = false;

			this.timestamp = photosCacher.timestamp;
		}

		PhotosCacher(String url, int widthPx, boolean synchronizeSameUrlLoading, boolean downloadInSeparateThreadPool, long ts){
			this( url, widthPx, null, synchronizeSameUrlLoading, downloadInSeparateThreadPool, ts );
		}

		PhotosCacher(String url, int widthPx, Runnable onFinish, boolean synchronizeSameUrlLoading, boolean downloadInSeparateThreadPool, long ts){
			this.url = url;
			this.limitSizes = widthPx;
			this.onFinish = onFinish;
			this.synchronizeSameUrlLoading = synchronizeSameUrlLoading;
			this.downloadInSeparateThreadPool = downloadInSeparateThreadPool;

			this.timestamp = ts;
		}

		PhotosCacher copy() {
			return new PhotosCacher( this );
		}

		/**
		 * Unlike the loaders this does not wait: if another task holds the URL it reports finished
		 * at once, though the bitmap may not be cached yet.
		 */
		public void run() {

			// another task is already loading this url, nothing to do here
			if (synchronizeSameUrlLoading && !currentlyLoadingUrls.add( url )) {
				if (onFinish!=null) {
					handler.post(onFinish);
				}
				return;
			}

			try {
				String imgName = url+limitSizes;
				Bitmap bitmap = memory.get(imgName);
				if (bitmap != null && !bitmap.isRecycled()) {
					return;
				}
				if (url== null || url.equalsIgnoreCase("null"))
					return;

				//from SD cache
				File f = fileCache.getFile(url);
				Bitmap bmp = getBitmapFromFile(f, limitSizes );


				if (bmp == null) {
					// The claim is released and the flag cleared before copy(), so the copy
					// neither owns nor releases the claim.
					if (downloadInSeparateThreadPool) {
						if (synchronizeSameUrlLoading) {
							currentlyLoadingUrls.remove(url);
							synchronizeSameUrlLoading = false;
						}
						networkingExecutorService.execute(copy());
						return;
					} else {
						bmp = getBitmapFromUrl( url, f, limitSizes );
					}
				}

				if (bmp != null){
					memory.put(imgName, bmp);
				}
			} catch (Throwable th){
				if (th instanceof InterruptedIOException || th instanceof InterruptedException || th instanceof RejectedExecutionException)
					return;
				if (errorLogger != null) {
					errorLogger.logThrowable(url, th);
				}
			} finally {
				if (synchronizeSameUrlLoading) {
					currentlyLoadingUrls.remove(url);
				}
			}

			if (onFinish!=null) {
				handler.post(onFinish);
			}

		}

		public long getExecutionPriority() {
			return timestamp;
		}
	}

	private boolean shouldDownloadInSeparateThreadPool() {
		return separateDownload;
	}

	public class ImageLoadBuilder {

		private String url;
		private int position = 0;
		private IImageLoadingStateDisplayer imageLoadingStateDisplayer;
		private int limitSizes;
		/**
		 * -1 means unset; intoView then computes a normal priority, so an explicit -1 is replaced
		 * too.
		 */
		private long priority=-1;
		private boolean useFileCache = true;
		private boolean useMemoryCache = true;
		private int tryCount = 3;
		private boolean allowErrorState = false;
		private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

		private ImageLoadBuilder(String imageUrl) {
			this.url = imageUrl;
		}

		public ImageLoadBuilder useFileCache(boolean value) {
			this.useFileCache = value;
			return this;
		}

		public ImageLoadBuilder at(int position) {
			this.position = position;
			return this;
		}

		public ImageLoadBuilder withTryCount(int tryCount) {
			this.tryCount = tryCount;
			return this;
		}

		public ImageLoadBuilder placeHolder(int stubId, ImageView.ScaleType stubImageScaleType) {
			this.imageLoadingStateDisplayer = new StubImageDecorator(stubId, stubImageScaleType, shouldAnimateImageAppearanceAfterLongLoad());
			return this;
		}

		/**
		 * An explicit hash wins over the generator; the plain stub is used only when neither
		 * exists.
		 */
		public ImageLoadBuilder placeHolder(String blurHash, int stubId, ImageView.ScaleType stubImageScaleType) {
			if (blurHash==null && blurHashGenerator == null) {
				this.imageLoadingStateDisplayer = new StubImageDecorator(stubId, stubImageScaleType, shouldAnimateImageAppearanceAfterLongLoad());
			} else {
				String hash = blurHash==null ? blurHashGenerator.generateNextBlur(url) : blurHash;
				this.imageLoadingStateDisplayer = new BlurHashImageDecorator(hash, shouldAnimateImageAppearanceAfterLongLoad());
			}
			return this;
		}

		public ImageLoadBuilder width(int widthPx) {
			this.limitSizes = widthPx;
			return this;
		}

		/**
		 * Sets load priority. Higher value means higher priority - will be loaded first.
		 * You may use System.currentTimeMilis() to get "natural" LIFO behaviour
		 */
		public ImageLoadBuilder priority(long priority) {
			this.priority = priority;
			return this;
		}

		public ImageLoadBuilder lowPriority(boolean lowPriority) {
			this.priority = getImageLoadingPriority(position, lowPriority);
			return this;
		}

		public ImageLoadBuilder errorState(boolean value) {
			allowErrorState = value;
			return this;
		}


		public ImageLoadBuilder scale(ImageView.ScaleType scaleType) {
			this.scaleType = scaleType;
			return this;
		}

		public void intoView(ImageView imageView) {
			// Falls back to the view's current width, which is 0 before layout.
			if (limitSizes == 0) {
				limitSizes = imageView.getWidth();
			}
			PhotoToLoad photoToLoad = new PhotoToLoad(url, position, imageView, scaleType, imageLoadingStateDisplayer, limitSizes);
			photoToLoad.setAllowFileCache(useFileCache);
			photoToLoad.setAllowMemoryCache(useMemoryCache);
			photoToLoad.setAllowErrorState(allowErrorState);
			if (priority == -1) {
				priority = getImageLoadingPriority(position, false);
			}
			loadImage(photoToLoad, priority);
		}

	}
}
