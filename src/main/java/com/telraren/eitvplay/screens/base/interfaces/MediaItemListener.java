package com.telraren.eitvplay.screens.base.interfaces;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;

/**
 * Told when a media or a category is picked in a list.
 */
public interface MediaItemListener {
    /**
     * The picked row may be built from just an id and a name.
     */
    void onMediaClick(GeneralMediaInfo mediaInfo);

    void onCategoryClick(Category.CategoryInfo categoryInfo);
}
