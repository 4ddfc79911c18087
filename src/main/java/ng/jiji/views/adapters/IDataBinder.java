package ng.jiji.views.adapters;

/**
 * Binds data of one view type into its view holder; Adapter keeps one per view type.
 */
public interface IDataBinder<Holder, Data> {

    void bind(Holder holder, Data data);
}
