/*
 * Loads an attribute's icon from a URL at a given width and height and delivers the Drawable
 * through a callback; as a LifecycleObserver it can be registered with a lifecycle.
 */
package ng.jiji.app.pages.advert.interfaces;

import android.graphics.drawable.Drawable;

import androidx.lifecycle.LifecycleObserver;

import ng.jiji.utils.interfaces.IBaseRequestCallback;

public interface IAttributeIconLoader extends LifecycleObserver {

    void loadAttributeIcon(int attributeId, String url, IBaseRequestCallback<Drawable> callback, int width, int height);

    void clear();

}
