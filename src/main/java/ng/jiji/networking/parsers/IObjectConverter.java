package ng.jiji.networking.parsers;

/**
 * A parser that also writes the model back into its stored form.
 */
public interface IObjectConverter<TModel, TStorage> extends IObjectParser<TModel> {

    void write(TModel data, TStorage storage) throws Exception;
}
