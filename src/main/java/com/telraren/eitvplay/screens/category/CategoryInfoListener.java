package com.telraren.eitvplay.screens.category;

import com.telraren.eitvcloudapi.model.Category;

/**
 * The category list's listener: CategoryInfoFragment gets it from BaseActivity.showCategoryInfo.
 * Told when a category is picked (the same callback as MediaItemListener's).
 */
public interface CategoryInfoListener {
    /**
     * Gets the category object from the list itself, not the row built for it.
     */
    void onCategoryClick(Category.CategoryInfo categoryInfo);
}
