// Stand-in for AndroidX Selection's StorageStrategy (not served here): the selection is kept in memory only.
package androidx.recyclerview.selection;

public final class StorageStrategy<K>
{
    private StorageStrategy()
    {
    }

    public static StorageStrategy<Long> createLongStorage()
    {
        return new StorageStrategy<>();
    }
}
