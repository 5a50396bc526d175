package com.telraren.eitvplay.screens.category;

/**
 * The category list's listener: CategoryInfoFragment gets it from BaseActivity.showCategoryInfo.
 * Its callbacks come with that fragment.
 */
public interface CategoryInfoListener {
}
