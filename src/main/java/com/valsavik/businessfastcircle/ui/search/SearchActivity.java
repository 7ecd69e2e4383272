/*
 * Shows the search entry screen: a back button, a default search link and a table of search
 * categories built at runtime from the search_category string array. showSearchCategoryData lays
 * the categories out three per row, with thin vertical dividers between them. Each category opens
 * a screen chosen by its position in the array. The default link and the back button are handled
 * in onClick.
 */
package com.valsavik.businessfastcircle.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.ui.message.SearchContentActivity;
import com.valsavik.businessfastcircle.util.DisplayUtil;

public class SearchActivity extends BaseActivity {
    private ImageView mBackIV;
    private TableLayout mCategoryContainerTAL;
    private TextView mDefaultTV;

    @Override
    public void initView() {
        mBackIV = byId(R.id.iv_activity_search_back);
        mCategoryContainerTAL = byId(R.id.tal_activity_search_category_container);
        mDefaultTV = byId(R.id.tv_activity_search_default);
    }

    @Override
    public void initData() {
        // Builds the category table at startup. It relies on mCategoryContainerTAL already having
        // been found in initView.
        showSearchCategoryData();
    }

    @Override
    public void initEvent() {
        mBackIV.setOnClickListener(this);
        mDefaultTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_activity_search_back:
                finish();
                break;
            case R.id.tv_activity_search_default:
                // The default link opens the content search with the fixed key "default" and not
                // with a category.
                SearchContentActivity.open(mActivity, "default");
                break;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search;
    }

    private void showSearchCategoryData() {
        String[] searchCategory = getResources().getStringArray(R.array.search_category);
        int height = TableLayout.LayoutParams.WRAP_CONTENT;
        // Each cell gets a third of the screen width, less two 0.5dp dividers and two 40dp
        // amounts. For example, if dpToPx gives 1.5 and 120 on a 1080-pixel screen, the width is
        // (1080 - 3 - 240) / 3 = 279 pixels after the int cast.
        int width = (int) ((DisplayUtil.getScreenWidth(mActivity) - DisplayUtil.dpToPx(mActivity, 0.5f) * 2 - DisplayUtil.dpToPx(mActivity, 40) * 2) / 3);

        TableRow tableRow = null;
        View item;
        TextView searchCategoryTV;
        TableRow.LayoutParams params;
        View verticalLine;
        for (int i = 0; i < searchCategory.length; i++) {
            // three categories per row
            if (i % 3 == 0) {
                // A row is created at indexes 0, 3, 6 and so on. Because i starts at 0, tableRow
                // is never null when an item is added below.
                tableRow = new TableRow(mActivity);
                TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
                tableRowParams.setMargins(0, (int) DisplayUtil.dpToPx(mActivity, 35), 0, 0);
                tableRow.setLayoutParams(tableRowParams);
                mCategoryContainerTAL.addView(tableRow);
            }
            // The item is inflated with no parent, so its XML root layout params are not applied.
            // That is why width and height are set by hand just after.
            item = mInflater.inflate(R.layout.item_search_category, null);
            searchCategoryTV = item.findViewById(R.id.tv_item_search_category);
            searchCategoryTV.setText(searchCategory[i]);

            params = new TableRow.LayoutParams(width, height);
            item.setLayoutParams(params);
            tableRow.addView(item);

            // A divider follows the first and second item of each row but not the third. With five
            // categories, the second row holds items 3 and 4, and both are followed by a divider.
            if ((i + 1) % 3 != 0) {
                verticalLine = mInflater.inflate(R.layout.layout_vertical_line, null);
                params = new TableRow.LayoutParams((int) DisplayUtil.dpToPx(mActivity, 0.5f), (int) DisplayUtil.dpToPx(mActivity, 20));
                verticalLine.setLayoutParams(params);
                tableRow.addView(verticalLine);
            }

            // The loop index is copied to a final local so the anonymous listener can read it.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position 0 opens the content search with "friend_group". Positions 1 to 5
                    // open SearchResultActivity with one result type each. Any further category
                    // does nothing when clicked.
                    switch (position) {
                        case 0:
                            SearchContentActivity.open(mActivity, "friend_group");
                            break;
                        case 1:
                            SearchResultActivity.open(mActivity, SearchResultActivity.TYPE_ARTICLE);
                            break;
                        case 2:
                            SearchResultActivity.open(mActivity, SearchResultActivity.TYPE_SHOP);
                            break;
                        case 3:
                            SearchResultActivity.open(mActivity, SearchResultActivity.TYPE_EALBUM);
                            break;
                        case 4:
                            SearchResultActivity.open(mActivity, SearchResultActivity.TYPE_VR);
                            break;
                        case 5:
                            SearchResultActivity.open(mActivity, SearchResultActivity.TYPE_BFRIEND);
                            break;
                    }
                }
            });
        }
    }
}
