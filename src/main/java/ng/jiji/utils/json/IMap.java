package ng.jiji.utils.json;

public interface IMap extends IReadableMap, IWritableMap {
}
