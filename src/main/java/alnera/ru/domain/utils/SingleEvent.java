package alnera.ru.domain.utils;

/**
 * A value that is handed out once: get() gives it the first time and null afterwards, so a screen
 * that observes it again (after a rotation) does not act on it twice.
 */
public class SingleEvent<T> {
    private final T value;
    private boolean handled = false;

    public SingleEvent(T value) {
        this.value = value;
    }

    public synchronized T get() {
        if (handled) return null;
        handled = true;
        return value;
    }
}
