package app.typed;

/**
 * A source that reads a value of the requested type.
 */
public interface ValueSource {
    <T> T read(Class<T> type);
}
