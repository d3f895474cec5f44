// Stand-in for the search dialog library's ir.mirrajabi.searchdialog.core.SearchResultListener (no
// registry serves it). Written from the app's callers: told which item was chosen, its position in
// the list the dialog was given, and the dialog itself, which the caller dismisses.
package ir.mirrajabi.searchdialog.core;

public interface SearchResultListener<T extends Searchable> {
    void onSelected(BaseSearchDialogCompat dialog, T item, int position);
}
