package ng.jiji.networking.tasks;

import android.os.AsyncTask;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ng.jiji.utils.interfaces.OnFinishListener;
import ng.jiji.utils.streams.Streams;

/**
 * Downloads url into destinationFile off the main thread and hands the listener an HTTP code or a
 * code of its own. 1400 means the URL is null or "null", and 1500 an unexpected exception. 599
 * means every attempt threw, and 1700 an interrupted download.
 */
public class FileDownloadTask extends AsyncTask<Void, Void, Integer> {

	private final static int READ_TIMEOUT = 30 * 1000;
	private final static int BUFFER_SIZE = 32 * 1024;

	private final String url;
	private final File destinationFile;
	private final OnFinishListener listener;

	public FileDownloadTask(String url, File destinationFile, OnFinishListener listener) {
		this.url = url;
		this.destinationFile = destinationFile;
		this.listener = listener;
	}

	private static String fixHttpsScheme(String url) {
		if (url != null && url.startsWith("//") && !url.startsWith("///")) {
			url = "https:" + url;
		}
		return url;
	}

	/**
	 * Drains the error body and releases the connection. Failures are only logged, and a null
	 * connection yields null.
	 */
	private static String readErrorStreamAndCloseConnection(HttpURLConnection connection) {
		String result = null;

		if (connection != null) {
			try {
				InputStream in = connection.getErrorStream();
				if (in != null) {
					result = Streams.readInputStream(in);
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Returns the response code, and only a 200 writes the file. On any throwable the streams are
	 * closed, a partly written file is deleted and the throwable is rethrown.
	 */
	private static int downloadFileImpl(File destinationFile, String url) throws Throwable {
		InputStream in = null;
		OutputStream out = null;

		URL serverUrl = new URL(fixHttpsScheme(url));
		HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();

		connection.setConnectTimeout(READ_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setInstanceFollowRedirects(true);

		int code;
		try {
			code = connection.getResponseCode();

			if (code == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();

				out = new FileOutputStream(destinationFile);

				byte[] buffer = new byte[BUFFER_SIZE];
				int read;
				// read returns -1 at end of stream; zero-length reads are skipped.
				while ((read = in.read(buffer, 0, BUFFER_SIZE)) >= 0) {
					if (read > 0) {
						out.write(buffer, 0, read);
					}
				}

				out.close();
				// the file is complete, keep it even if closing the rest fails
				out = null;
				in.close();
				in = null;

				connection.disconnect();

				return code;
			}

		} catch (Throwable t) {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					//do nothing
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					//do nothing
				}

				// The file is deleted only when the output was opened, so an earlier failure
				// leaves any existing file alone.
				try {
					if (destinationFile.exists()) {
						destinationFile.delete();
					}
				} catch (Exception e) {
					//do nothing
				}
			}

			try {
				readErrorStreamAndCloseConnection(connection);
			} catch (Throwable e) {
				//do nothing
			}

			throw t;
		}

		// Non-200 codes end here, after the error body has been drained.
		try {
			readErrorStreamAndCloseConnection(connection);
		} catch (Throwable e) {
			//do nothing
		}

		return code;
	}

	/**
	 * Codes 500, 502, 503 and 504, and exceptions other than interruptions, are retried
	 * recursively. With retries = 1 there are at most two attempts, and the last code is returned.
	 */
	public static int downloadFile(File destinationFile, String url, int retries) {
		try {
			int code = downloadFileImpl(destinationFile, url);

			switch (code) {
				case HttpURLConnection.HTTP_INTERNAL_ERROR:
				case HttpURLConnection.HTTP_BAD_GATEWAY:
				case HttpURLConnection.HTTP_UNAVAILABLE:
				case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
					if (retries > 0) {
						code = downloadFile(destinationFile, url, retries - 1);
					}
					break;
			}

			return code;

		} catch (Throwable t) {
			t.printStackTrace();

			// An interrupted thread or interrupted I/O counts as a cancelled download and is never
			// retried.
			if (!Thread.currentThread().isInterrupted()
					&& !(t instanceof InterruptedIOException)
					&& !(t instanceof InterruptedException)) {
				if (retries > 0) {
					return downloadFile(destinationFile, url, retries - 1);
				} else {
					return 599;
				}
			}

			// download canceled
			return 1700;
		}
	}

	/**
	 * Makes at most retries + 1 attempts. On the last attempt any code is returned, and an
	 * exception from it is thrown. Interruptions are thrown at once.
	 */
	public static int downloadFileOrThrow(File destinationFile, String url, int retries) throws Throwable {
		int code = 599;

		Throwable error = null;
		do {
			try {
				code = downloadFileImpl(destinationFile, url);

				switch (code) {
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
					case HttpURLConnection.HTTP_BAD_GATEWAY:
					case HttpURLConnection.HTTP_UNAVAILABLE:
					case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
						if (retries > 0) {
							break;
						}

					// Falls through on purpose, so a retryable code is returned once no retries
					// remain.
					default:
						return code;
				}

			} catch (Throwable t) {
				error = t;

				if (Thread.currentThread().isInterrupted()
						|| error instanceof InterruptedIOException
						|| error instanceof InterruptedException) {

					throw error;
				}
			}
		} while (--retries >= 0);

		if (error != null) {
			throw error;
		} else {
			return code;
		}
	}

	/**
	 * Writes the body to the file and also returns it as an in-memory stream, or null on failure.
	 * Only 502, 503, 504 and IOExceptions are retried here.
	 */
	public static InputStream downloadToFileAndReturnStream(File destinationFile, String url, int retries) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) (new URL(fixHttpsScheme(url))).openConnection();

			connection.setConnectTimeout(READ_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setInstanceFollowRedirects(true);

			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) { // 200
				long size;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					size = connection.getContentLengthLong();
				} else {
					size = connection.getContentLength();
				}
				// An unknown or empty length sizes the buffer at 32 KiB * 30 = 960 KiB. This is
				// only the initial capacity.
				if (size <= 0) size = BUFFER_SIZE * 30;

				InputStream in = connection.getInputStream();
				OutputStream fileOut = new FileOutputStream(destinationFile);
				ByteArrayOutputStream out = new ByteArrayOutputStream((int) size);

				byte[] buffer = new byte[BUFFER_SIZE];
				int read;
				while ((read = in.read(buffer, 0, BUFFER_SIZE)) >= 0) {
					if (read > 0) {
						fileOut.write(buffer, 0, read);
						out.write(buffer, 0, read);
					}
				}

				fileOut.close();
				in.close();
				out.close();

				connection.disconnect();

				return new ByteArrayInputStream(out.toByteArray());

			} else {
				//error
				switch (code) {
					case HttpURLConnection.HTTP_BAD_GATEWAY:
					case HttpURLConnection.HTTP_UNAVAILABLE:
					case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
						try {
							readErrorStreamAndCloseConnection(connection);
						} catch (Exception e) {
							//do nothing
						}

						//retry
						if (retries > 0) {
							return downloadToFileAndReturnStream(destinationFile, url, retries - 1);
						} else {
							return null;
						}
					default:
						try {
							readErrorStreamAndCloseConnection(connection);
						} catch (Exception e) {
							//do nothing
						}
						return null;
				}
			}

		} catch (IOException e) {
			try {
				readErrorStreamAndCloseConnection(connection);
			} catch (Exception ee) {
				//do nothing
			}

			//retry
			if (retries > 0) {
				return downloadToFileAndReturnStream(destinationFile, url, retries - 1);
			}

			e.printStackTrace();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		return null;
	}

	@Override
	protected Integer doInBackground(Void... voids) {
		try {
			if (url == null
					|| url.equalsIgnoreCase("null")) {
				return 1400;
			}

			// Any readable existing file counts as already downloaded and skips the network.
			if (destinationFile.canRead()) {
				return HttpURLConnection.HTTP_OK;
			}

			// One retry, so at most two attempts.
			return downloadFile(destinationFile, url, 1);

		} catch (Exception e) {
			e.printStackTrace();
			return 1500;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null) {
			listener.onFinish(result);
		}
	}
}
