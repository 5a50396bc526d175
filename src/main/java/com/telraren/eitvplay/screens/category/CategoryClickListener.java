package com.telraren.eitvplay.screens.category;

/**
 * The category screen's listener: CategoryFragment gets it from BaseActivity.showCategory.
 * Its callbacks come with that fragment.
 */
public interface CategoryClickListener {
}
