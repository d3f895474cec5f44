// Stand-in for the search dialog library's ir.mirrajabi.searchdialog.core.Searchable (no registry
// serves it). Written from the app's callers: models implement getTitle(), which the dialog shows
// and filters on.
package ir.mirrajabi.searchdialog.core;

public interface Searchable {
    String getTitle();
}
