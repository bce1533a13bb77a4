/*
 * Holds one public compile-time int constant, layoutId, and nothing else.
 */
package resources;

public final class ResourceIds {
    public static final int layoutId = 2131230940;
}
