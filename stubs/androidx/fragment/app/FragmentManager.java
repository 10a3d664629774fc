// Stand-in for AndroidX FragmentManager (not served here): the per-activity object that pager adapters take.
package androidx.fragment.app;

public class FragmentManager
{
}
