package com.bridania.master.search;

/**
 * One search hit; the search issue adds its fields.
 */
public class SearchResultItem {
}
