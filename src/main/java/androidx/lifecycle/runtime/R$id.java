/*
 * Exposes one mutable static integer identifier, view_tree_lifecycle_owner, to callers.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static int view_tree_lifecycle_owner = 2131099769;
}
