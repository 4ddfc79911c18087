/*
 * RecyclerView adapter base holding the construction context and a registry of data binders keyed
 * by view type, which subclasses query.
 */
package ng.jiji.views.adapters;

import android.content.Context;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final SparseArray<IDataBinder> viewBinders = new SparseArray<>();

    private final Context context;

    public Adapter(Context context) {
        this.context = context;
    }

    /**
     * Gives null for unregistered types; a wrong Binder type is not caught here but where the
     * result is used.
     */
    @SuppressWarnings("unchecked")
    protected <Binder extends IDataBinder> Binder getViewBinder(int viewType) {
        return (Binder) viewBinders.get(viewType);
    }

    /**
     * Registering a type again replaces its binder.
     */
    public final void addViewBinder(int viewType, IDataBinder binder) {
        viewBinders.put(viewType, binder);
    }

    public Context getContext() {
        return context;
    }

}
