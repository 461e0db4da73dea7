package json.collection;

/**
 * Tells which declared types an adapter handles.
 */
public interface JsonTypeFactory {
    boolean supports(Class<?> type);
}
