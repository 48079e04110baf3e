package com.zenrono.reader.category.adapters;

/**
 * Adapter of BlockCategoryActivity; that screen builds no views from it.
 */
public class BlockCategoryViewAdapter {

	public BlockCategoryViewAdapter() {
	}
}
