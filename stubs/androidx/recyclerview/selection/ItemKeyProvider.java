// Stand-in for AndroidX Selection's ItemKeyProvider (not served here): only the members this app calls.
package androidx.recyclerview.selection;

public abstract class ItemKeyProvider<K>
{
    protected ItemKeyProvider(int scope)
    {
    }

    public abstract K getKey(int position);

    public abstract int getPosition(K key);
}
