/*
 * Builds the search panel: a keyword field, an all-app check box, and optional category check
 * boxes and channel radio buttons. A submission becomes one of three requests. The instance flags
 * decide which option lists appear. Each list comes from a setter or, when that list is empty,
 * from the API, with channel pages fetched one after another until the last. Checking one kind of
 * option clears the others, so a submission is scoped to the whole app, to categories or to a
 * channel. runSearch stores the query and the call, and onResponse and onFailure use them to
 * report results or failure to the SearchListener.
 */
package com.telraren.eitvplay.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ChannelInfoList;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.Search;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Provides a search widget, this fragment contains a keyword text field and two lists of search options.
 * The category and channel search lists get their data from the api.
 * Searching has some types: general text keyword search, category search and channel search.
 * If no instance configuration is available, only general field text will be displayed.
 */
public class SearchFragment extends BaseFragment implements Callback {

    // the layout that will contain all the other components
    private LinearLayout searchMainLayout;
    // the keyword text field
    private CustomInputField searchInput;
    // the widget with the list of categories
    private LinearLayout categoriesLayout;
    // the widget with the list of channels
    private RadioGroup channelsList;
    /**
     * Option lists, given by the setters or filled by onResponse; the channel list grows page by
     * page.
     */
    private CategoryInfoList categoryInfoList;
    private ChannelInfoList channelInfoList;
    // all categories or channels title
    private AppCompatTextView categoriesTitle;
    private AppCompatTextView channelsTitle;
    // when checked, the search runs over the whole app
    private AppCompatCheckBox allAppCheck;
    // the button to carry the search action
    private AppCompatButton searchButton;
    // this is the listener that will receive the search actions and results
    private SearchListener searchListener;
    /**
     * Query of the search in flight, passed back with its result; set back to null once that
     * search ends.
     */
    private SearchQuery currentQuery;

    /**
     * Adds one check box per category, tagged with its CategoryInfo so submitSearch can read the
     * id back. The title is shown only when at least one category exists, and nothing is added
     * without a context.
     */
    private void addCategoryCheckboxes() {
        Instance currentInstance = getInstance();
        TypeInfo categoryInf = currentInstance.instanceInfo.categoryInfo;
        if (categoryInf != null) {
            categoriesTitle.setText(categoryInf.title);
        }

        final Context context = getContext();
        if (context != null) {
            // Checking a category clears every channel and the all-app box; unchecking does
            // nothing, and several categories may be checked together.
            CompoundButton.OnCheckedChangeListener categoryChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // uncheck all the channel options
                        for (int index = 0; index < channelsList.getChildCount(); ++index) {
                            View view = channelsList.getChildAt(index);
                            if (view instanceof AppCompatRadioButton) {
                                AppCompatRadioButton radioButton = (AppCompatRadioButton) view;
                                radioButton.setChecked(false);
                            }
                        }
                        allAppCheck.setChecked(false);
                    }
                }
            };

            if (categoryInfoList != null && !categoryInfoList.list.isEmpty()) {
                categoriesTitle.setVisibility(View.VISIBLE);

                for (Category.CategoryInfo categoryInfo : categoryInfoList.list) {
                    CheckBox checkBox = new AppCompatCheckBox(context);
                    checkBox.setText(categoryInfo.name);
                    InstanceStyler.applyCheckableStyle(checkBox, getInstance());
                    // With no instance, or outside a dark theme, the default search text color
                    // replaces the styled one.
                    if (getInstance() == null || !InstanceStyler.isDarkTheme())
                        checkBox.setTextColor(getResources().getColor(R.color.search_general_text_color));
                    checkBox.setTag(categoryInfo);
                    checkBox.setOnCheckedChangeListener(categoryChangeListener);
                    categoriesLayout.addView(checkBox);
                }
            }
        }
    }

    /**
     * Adds one radio button per channel into the radio group, tagged with its ChannelInfo, built
     * the same way as the category boxes.
     */
    private void addChannelRadioButtons() {
        Instance currentInstance = getInstance();
        TypeInfo channelInf = currentInstance.instanceInfo.channelInfo;
        if (channelInf != null) {
            channelsTitle.setText(channelInf.title);
        }

        final Context context = getContext();
        if (context != null) {
            // Checking a channel clears every category and the all-app box.
            CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // uncheck all the category options
                        for (int index = 0; index < categoriesLayout.getChildCount(); ++index) {
                            View view = categoriesLayout.getChildAt(index);
                            if (view instanceof AppCompatCheckBox) {
                                AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                                checkBox.setChecked(false);
                            }
                        }
                        allAppCheck.setChecked(false);
                    }
                }
            };

            if (channelInfoList != null && !channelInfoList.list.isEmpty()) {
                channelsTitle.setVisibility(View.VISIBLE);

                for (ChannelInfo channelInfo : channelInfoList.list) {
                    RadioButton radioButton = new AppCompatRadioButton(context);
                    radioButton.setText(channelInfo.name);
                    InstanceStyler.applyCheckableStyle(radioButton, getInstance());
                    if (getInstance() == null || !InstanceStyler.isDarkTheme())
                        radioButton.setTextColor(getResources().getColor(R.color.search_general_text_color));
                    radioButton.setTag(channelInfo);
                    radioButton.setOnCheckedChangeListener(checkChangeListener);
                    channelsList.addView(radioButton);
                }
            }
        }
    }

    /**
     * Every search here starts at page 1. The stored query lets onResponse hand the result back
     * with the query that produced it. The stored call is what onResponse and onFailure compare
     * replies against. The subclasses are tested before the plain keyword fallback.
     */
    private void runSearch(SearchQuery query) {
        currentQuery = query;
        if (query instanceof CategorySearchQuery) {
            CategorySearchQuery categoryQuery = (CategorySearchQuery) query;
            httpCall = HttpRequester.searchCategories(this, categoryQuery.keyword, categoryQuery.categoryIds, 1);
        } else if (query instanceof ChannelSearchQuery) {
            ChannelSearchQuery channelSearchQuery = (ChannelSearchQuery) query;
            httpCall = HttpRequester.searchChannels(this, channelSearchQuery.keyword, channelSearchQuery.channelId, 1);
        } else {
            httpCall = HttpRequester.search(this, query.keyword, 1);
        }
    }

    /**
     * Runs on the button or the keyboard search action; an empty keyword or a missing listener
     * does nothing. Scope is chosen in order: all-app box checked, then any checked categories,
     * then the first checked channel. With none of these nothing is sent, and the keyword stays in
     * the field.
     */
    private void submitSearch() {
        String searchString = searchInput.getText();
        if (searchString.isEmpty() || searchListener == null) {
            return;
        }
        // hide the keyboard
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
        // After a whole-app search the box simply stays checked.
        if (allAppCheck.isChecked()) {
            SearchQuery query = new SearchQuery();
            query.keyword = searchString;
            runSearch(query);
            searchListener.onSearchSubmitted();
            searchInput.setText("");
        } else {
            // collect the ids of the checked categories
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < categoriesLayout.getChildCount(); ++index) {
                View view = categoriesLayout.getChildAt(index);
                if (view instanceof AppCompatCheckBox) {
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                    if (checkBox.isChecked()) {
                        Object checkBoxTag = checkBox.getTag();
                        if (checkBoxTag instanceof Category.CategoryInfo) {
                            Category.CategoryInfo info = (Category.CategoryInfo) checkBox.getTag();
                            if (builder.length() > 0) {
                                builder.append(",");
                            }
                            builder.append(info.id);
                        }
                    }
                }
            }
            // Categories are tried before channels, so a channel is read only when no category box
            // is checked.
            if (builder.length() > 0) {
                CategorySearchQuery categorySearchQuery = new CategorySearchQuery();
                categorySearchQuery.keyword = searchString;
                categorySearchQuery.categoryIds = builder.toString();
                runSearch(categorySearchQuery);
                searchListener.onSearchSubmitted();
                searchInput.setText("");
                // Checking the all-app box fires its listener, which clears every option, so the
                // panel returns to whole-app scope after each scoped search.
                allAppCheck.setChecked(true);
            } else {
                String channelId = null;
                // look for the checked channel
                for (int index = 0; index < channelsList.getChildCount(); ++index) {
                    View view = channelsList.getChildAt(index);
                    if (view instanceof AppCompatRadioButton) {
                        AppCompatRadioButton radioButton = (AppCompatRadioButton) view;
                        if (radioButton.isChecked()) {
                            ChannelInfo info = (ChannelInfo) radioButton.getTag();
                            channelId = info.id;
                            // Only the first checked channel counts.
                            break;
                        }
                    }
                }
                if (channelId != null) {
                    ChannelSearchQuery channelSearchQuery = new ChannelSearchQuery();
                    channelSearchQuery.keyword = searchString;
                    channelSearchQuery.channelId = channelId;
                    runSearch(channelSearchQuery);
                    searchListener.onSearchSubmitted();
                    searchInput.setText("");
                    allAppCheck.setChecked(true);
                }
            }
        }
    }

    /**
     * Apply styles from an instance, use this method to set initial instance styles only.
     *
     * @param instance the instance object
     */
    public void applyInstanceStyles(Instance instance) {
        InstanceStyler.styleBackground(searchMainLayout, instance);
        InstanceStyler.styleInputField(searchInput, instance);
        InstanceStyler.applyCheckableStyle(allAppCheck, instance);
        InstanceStyler.styleBodyText(categoriesTitle, instance);
        InstanceStyler.styleBodyText(channelsTitle, instance);
        InstanceStyler.styleButton(searchButton, instance);
    }

    /**
     * Set the category list used for the search options. If it is not empty, it is used instead of requesting it.
     *
     * @param categoryInfoList the wrapper object for the category list
     */
    public void setCategoryInfoList(CategoryInfoList categoryInfoList) {
        this.categoryInfoList = categoryInfoList;
    }

    /**
     * Set the channel list used for the search options. If it is not empty, it is used instead of requesting it.
     *
     * @param channelInfoList the wrapper object for the channel list
     */
    public void setChannelInfoList(ChannelInfoList channelInfoList) {
        this.channelInfoList = channelInfoList;
    }

    /**
     * Set a listener to receive the search actions and results.
     *
     * @param searchListener the listener to this fragment
     */
    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Three kinds of reply arrive here, told apart by body type: the category list, pages of the
     * channel list and search results.
     */
    @Override
    public void onResponse(Call httpCall, Response response) {
        if (response.isSuccessful()) {
            if (response.body() instanceof CategoryInfoList) {
                // A category reply replaces any list given by the setter.
                categoryInfoList = ((CategoryInfoList) response.body());
                addCategoryCheckboxes();
            }
            if (response.body() instanceof ChannelInfoList) {
                ChannelInfoList channelInfoList = ((ChannelInfoList) response.body());
                // The first channel page becomes the list; later pages append their items and
                // replace the pagination with the newer one.
                if (this.channelInfoList == null) {
                    this.channelInfoList = channelInfoList;
                } else {
                    this.channelInfoList.list.addAll(channelInfoList.list);
                    this.channelInfoList.pagination = channelInfoList.pagination;
                }
                Pagination pagination = this.channelInfoList.pagination;
                // While pages remain, the next one is requested, e.g. current 2 and last false
                // asks for page 3; the radio buttons are added once, after the last page arrives.
                if (!pagination.last) {
                    HttpRequester.requestChannelList(this, pagination.current + 1);
                } else {
                    addChannelRadioButtons();
                }
            }
            if (response.body() instanceof Search) {
                Search search = (Search) response.body();
                if (searchListener != null) {
                    searchListener.onSearchResult(currentQuery, search);
                }
                // Cleared only with the search's own reply; the option lists' replies keep it.
                currentQuery = null;
            }
        } else if (httpCall == this.httpCall && searchListener != null) {
            // An unsuccessful reply to the search itself ends it as failed.
            searchListener.onSearchFailed(new HttpException(response));
            currentQuery = null;
        }
    }

    @Override
    public void onFailure(Call httpCall, Throwable t) {
        // A cancelled call, or one for the option lists, reports nothing to the listener.
        if (httpCall.isCanceled() || httpCall != this.httpCall) {
            return;
        }
        if (searchListener != null) {
            searchListener.onSearchFailed(t);
        }
        // The query is cleared whether or not a listener is set.
        currentQuery = null;
    }

    // ----------------------------------------------------------------- //
    // OVERRIDDEN FRAGMENT METHODS                                       //
    // ----------------------------------------------------------------- //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_layout, container, false);
        searchMainLayout = rootView.findViewById(R.id.search_main_layout);
        searchButton = rootView.findViewById(R.id.search_button);
        searchInput = rootView.findViewById(R.id.search_input_field);
        allAppCheck = rootView.findViewById(R.id.search_all_app_check);
        categoriesLayout = rootView.findViewById(R.id.search_categories_list);
        categoriesTitle = rootView.findViewById(R.id.search_categories_list_title);
        channelsList = rootView.findViewById(R.id.search_channels_list);
        channelsTitle = rootView.findViewById(R.id.search_channels_list_title);

        // assign instance style to the fragment components
        applyInstanceStyles(getInstance());

        // Checking the all-app box clears every category and channel; unchecking it leaves the
        // options as they are.
        CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // uncheck all the category and channel options
                    for (int index = 0; index < categoriesLayout.getChildCount(); ++index) {
                        View view = categoriesLayout.getChildAt(index);
                        if (view instanceof AppCompatCheckBox) {
                            AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                            checkBox.setChecked(false);
                        }
                    }
                    for (int index = 0; index < channelsList.getChildCount(); ++index) {
                        View view = channelsList.getChildAt(index);
                        if (view instanceof AppCompatRadioButton) {
                            AppCompatRadioButton radioButton = (AppCompatRadioButton) view;
                            radioButton.setChecked(false);
                        }
                    }
                }
            }
        };
        allAppCheck.setOnCheckedChangeListener(allCheckListener);

        // Titles start hidden and are shown by the add methods only when their list has items.
        categoriesTitle.setVisibility(View.GONE);
        channelsTitle.setVisibility(View.GONE);
        // With no instance only the keyword field, all-app box and button are set up, and no
        // option lists are requested.
        if (getInstance() == null) {
            return rootView;
        }
        InstanceInfo instanceInfo = getInstance().instanceInfo;
        // Each list appears only when the instance enables it. A non-empty preset list is used
        // directly; otherwise the list is requested, with channels starting at page 1.
        if (instanceInfo.app_search_category) {
            if (categoryInfoList != null && !categoryInfoList.list.isEmpty()) {
                addCategoryCheckboxes();
            } else {
                HttpRequester.requestCategoryList(this, false);
            }
        } else {
            categoriesLayout.setVisibility(View.GONE);
        }
        if (instanceInfo.app_search_channel) {
            if (channelInfoList != null && !channelInfoList.list.isEmpty()) {
                addChannelRadioButtons();
            } else {
                HttpRequester.requestChannelList(this, 1);
            }
        } else {
            channelsList.setVisibility(View.GONE);
        }

        // With both lists hidden, the all-app box cannot be clicked, as there is nothing else to
        // choose.
        if (categoriesLayout.getVisibility() == View.GONE && channelsList.getVisibility() == View.GONE) {
            allAppCheck.setClickable(false);
        } else {
            allAppCheck.setClickable(true);
        }

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits; other actions return false and are
                // left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });
        return rootView;
    }
    // ----------------------------------------------------------------- //
}
