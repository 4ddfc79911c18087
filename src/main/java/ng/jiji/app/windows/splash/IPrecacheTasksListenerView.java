/*
 * Callbacks that AppPreCacheDataTask uses to report progress and completion.
 */
package ng.jiji.app.windows.splash;

import android.content.Context;

interface IPrecacheTasksListenerView {
  void showProgressMessage(int progressText, int progress);
  void onDataLoadingCompleted();
  Context getApplicationContext();
}
