package limits;

/**
 * Caps the item count of a list adapter.
 */
public final class ItemCountLimiter {

    private ItemCountLimiter() {
    }

    public static int limit(int size, int max) {
        return Math.min(size, max);
    }
}
