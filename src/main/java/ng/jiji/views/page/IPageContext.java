package ng.jiji.views.page;

import android.content.Context;
import android.content.Intent;

/**
 * What a screen (an activity or a page) offers to the views and forms it hosts: its contexts,
 * starting activities for a result, and running an action once permissions are granted.
 */
public interface IPageContext {

    Context getActivityContext();

    Context getApplicationContext();

    void startActivityForResult(Intent intent, int requestCode);

    void runWithPermissions(String[] permissions, int requestCode, Runnable action);
}
