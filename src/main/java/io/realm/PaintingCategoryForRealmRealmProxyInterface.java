/*
 * Declares the category proxy's accessors; id has only a getter, so it cannot be changed through
 * this interface.
 */
package io.realm;

public interface PaintingCategoryForRealmRealmProxyInterface {
    public int realmGet$id();
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$state();
    public void realmSet$state(int value);
    public int realmGet$index();
    public void realmSet$index(int value);
}
