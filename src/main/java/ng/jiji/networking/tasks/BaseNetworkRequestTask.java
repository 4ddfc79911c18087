/*
 * Runs one API request on a worker thread and hands the outcome back through an Android Handler.
 * run calls performRequest, which lets the HTTP service prepare the request, executes it, and on
 * status 599 with no result asks the service for a backup host and tries again. The resulting
 * NetworkResponse is stored for getResponse and then posted as a message unless the request was
 * cancelled. The request object carries the state between these steps: its result, status, error
 * body and headers are read after the last attempt.
 */
package ng.jiji.networking.tasks;

import android.os.Handler;
import android.os.Message;

import ng.jiji.networking.base.NetworkResponse;
import ng.jiji.networking.builder.IApiHttpService;
import ng.jiji.networking.http.HttpStatus;
import ng.jiji.networking.requests.BaseNetworkRequest;
import ng.jiji.utils.interfaces.Status;

public class BaseNetworkRequestTask<ResponseType> implements Runnable{

	/**
	 * Message code for the result; the message's obj is the NetworkResponse.
	 */
	public final static int MSG_NOTIFY_RESULT = 6;

	final Handler resultHandler;

	private NetworkResponse<ResponseType> response;
	private final BaseNetworkRequest<ResponseType> request;
	private IApiHttpService apiHttpService;

	public BaseNetworkRequestTask(IApiHttpService apiHttpService, BaseNetworkRequest<ResponseType> request, Handler resultHandler) {
		this.apiHttpService = apiHttpService;
		this.request = request;

		this.resultHandler = resultHandler;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The response is stored before posting, so getResponse stays null until performRequest
		// has finished.
		sendResponse(response = performRequest(request));
	}

	protected void sendResponse(NetworkResponse<ResponseType> response) {
		// Nothing is posted when there is no handler or the request was cancelled, though the
		// response is still kept for getResponse.
		if (this.resultHandler != null && !isCancelled())  {
			// send notification to handler
			Message completeMessage = resultHandler.obtainMessage(MSG_NOTIFY_RESULT, response);
			resultHandler.sendMessage(completeMessage);
		}
	}

	protected NetworkResponse<ResponseType> performRequest(BaseNetworkRequest<ResponseType> request) {

		this.apiHttpService.prepareRequest(request);

		// Counts every attempt, including the first: failures decrement 3 to 2 and then 1, each
		// followed by a retry, and the third failure reaches 0 and breaks, so there are at most
		// three calls in total.
		int retries = 3;
		String errorReportUrl = null;

		ResponseType result = request.performNetworkRequest();

		// on connection errors retry through backup hosts
		while (result == null && !request.isCancelled()
				&& request.getResponseStatus() == 599) {

			--retries;

			// Exhausting the attempts clears the URL so that no backup host is recorded below.
			if (retries <= 0) {
				// no host was reachable, keep the current one
				errorReportUrl = null;
				break;
			}

			// A null return means no backup host is available, so the loop stops and the failed
			// result is kept.
			errorReportUrl = this.apiHttpService.prepareRequestForRetry(request);

			if (errorReportUrl == null) {
				break;
			}

			result = request.performNetworkRequest();
		}

		// Any URL left over from the last retry preparation is passed to the service as the
		// reachable backup host.
		if (errorReportUrl != null) {
			this.apiHttpService.setReachableBackupHost(errorReportUrl);
		}

		NetworkResponse<ResponseType> response;
		if (result != null) {
			response = new NetworkResponse<>(result);

		} else {
			// With no result, the final status code is mapped to an API Status and the server's
			// error body is attached.
			Status status = HttpStatus.apiStatusForErrorCode(request.getResponseStatus());
			response = new NetworkResponse<>(status, request.getErrorBody());
		}

		// Headers and the raw status code are copied on both the success and the failure path.
		response.setResponseHeaders(request.getResponseHeaders());
		response.setStatusCode(request.getResponseStatus());

		return response;
	}

	/**
	 * @return the response
	 */
	public NetworkResponse<ResponseType> getResponse() {
		return response;
	}

	/**
	 * @return the request
	 */
	public BaseNetworkRequest<ResponseType> getRequest() {
		return request;
	}

	boolean isCancelled() {
		return request.isCancelled();
	}
}
