package com.zenrono.reader.category.view;

/**
 * A view showing course categories, as held by CategoryHolderView.
 */
public interface CategoryView {

}
