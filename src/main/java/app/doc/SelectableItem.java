package app.doc;

/**
 * Marks a view holder whose item can be selected.
 */
public interface SelectableItem
{
}
