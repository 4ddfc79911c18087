/*
 * Base class for page view models: it holds the LiveData channels a page's view observes for
 * instant messages and their click listener, alerts, progress, a close request and a page to open,
 * plus a shared HTTP error check.
 */
package ng.jiji.app.common.page.base.viewmodel

import android.view.View

import androidx.core.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ng.jiji.app.api.PageRequest
import ng.jiji.bl_entities.alert.AlertData
import ng.jiji.utils.interfaces.Status

abstract class BaseViewModel : ViewModel() {

    var pageRequest: PageRequest? = null

    val instantMessageData = MutableLiveData<Pair<Int, String?>>()
    val instantMessageListenerData = MutableLiveData<View.OnClickListener?>()

    val alertData = MutableLiveData<AlertData?>()
    val progressData = MutableLiveData<Boolean?>()

    val needToClose = MutableLiveData<Boolean?>()

    val pageRequestToOpen = MutableLiveData<PageRequest?>()

    /**
     * callback for http calls
     */
    fun handleError(status: Status): Boolean {
        // Only S_ERROR posts a connection message and returns true; postValue lets the HTTP
        // callback call this off the main thread.
        if (status == Status.S_ERROR) {
            instantMessageData.postValue(Pair(1000, "Connection Error"))
            return true
        }
        return false
    }


}
