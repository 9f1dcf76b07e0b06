/*
 * Shows downloads on two pager pages, unfinished on page 0 and finished on page 1, and opens on
 * the page chosen from the download records. onCreate sets the layout, then looks up the views,
 * builds the two fragments and their pager adapter, and finally attaches the click listeners. The
 * select-all and delete methods reach each page's list adapter through its fragment. Checks are
 * written into the adapter's checkedMap, keyed by item URL, while deletion is driven by the
 * adapter's selectedItems count.
 */
package com.drabedex.android.songgroup1;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.songgroup1.adapter.DownloadAdapter;
import com.drabedex.android.songgroup1.adapter.DownloadingAdapter;
import com.drabedex.android.songgroup1.adapter.TabPagerAdapter;
import com.drabedex.android.songgroup1.db.FileDao;
import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.fragment.FragmentPageDownload;
import com.drabedex.android.songgroup1.fragment.FragmentPageDownloaded;

import java.util.ArrayList;
import java.util.List;

public class MyDownActivity extends AbsCommonActivity { //Fragment所在的Activity
    
    Context context;
    TextView titleText;
    ImageView backButton;
    ImageView selectButton;
    LinearLayout editBar;
    LinearLayout selectAllTab;
    LinearLayout deleteTab;
    TextView downloadingLabel;
    TextView downloadedLabel;
    View downloadingIndicator;
    View downloadedIndicator;
    RelativeLayout downloadingButton;
    RelativeLayout downloadedButton;
    
    ViewPager viewPager;
    
    FragmentPageDownload downloadingFragment;
    FragmentPageDownloaded downloadedFragment;
    
    /**
     * Insertion order fixes page indices: 0 is the unfinished page and 1 the finished page, and
     * currentPage indexes into this order.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Keeps its default 0 when neither query below finds a row, so the pager then opens on the
     * unfinished page.
     */
    int currentPage;
	boolean editMode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_mgr);
        // Kept as the Context for dialogs, toasts and FileDao queries.
        context = this;
        // Order matters: initViews and bindListeners dereference the views found here and would
        // throw NullPointerException if run first.
        findViews();
        initViews();
        bindListeners();
    }
    
    @Override
    protected void findViews() {
        titleText = (TextView) findViewById(R.id.titleText);
        backButton = (ImageView) findViewById(R.id.backButton);
        selectButton = (ImageView) findViewById(R.id.selectAllButton);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        editBar = (LinearLayout) findViewById(R.id.tab_btn_download);
        selectAllTab = (LinearLayout) findViewById(R.id.tab_btn_downloaded);
        deleteTab = (LinearLayout) findViewById(R.id.tab_btn_delete);
        downloadingLabel = (TextView) findViewById(R.id.tab_label_download);
        downloadedLabel = (TextView) findViewById(R.id.tab_label_downloaded);
        downloadingIndicator = findViewById(R.id.tab_indicator_download);
        downloadedIndicator = findViewById(R.id.tab_indicator_downloaded);
        downloadingButton = (RelativeLayout) findViewById(R.id.tab_btn_download_layout);
        downloadedButton = (RelativeLayout) findViewById(R.id.tab_btn_downloaded_layout);
    }
    
    @Override
    protected void initViews() {
        downloadingIndicator.setVisibility(View.VISIBLE);
        downloadedIndicator.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("下载管理");
        downloadingFragment = new FragmentPageDownload(); // 下载中
        downloadedFragment = new FragmentPageDownloaded(); // 已下载完
        fragments.add(downloadingFragment);
        fragments.add(downloadedFragment);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        
        // Page changes are reported to a listener that holds this activity.
        adapter.setPageChangeListener(new PageChangeListener(this));
        // 有未完成的下载时显示下载中页，否则有已完成的下载时显示已下载页
        List<FileModel> downloadingList = FileDao.queryFiles(context, " states = 0 and progress < 100 ");
        // A null result and an empty result are treated alike and fall through to the
        // finished-downloads query.
        if (downloadingList != null && downloadingList.size() > 0) {
            currentPage = 0;
        } else {
            // Only queried when nothing is unfinished. Example: 0 unfinished rows and 3 rows at
            // progress 100 give page 1; both empty leave page 0.
            List<FileModel> downloadedList = FileDao.queryFiles(context, " states = 0 and progress = 100 ");
            if (downloadedList != null && downloadedList.size() > 0) {
                currentPage = 1;
            }
        }
        // Runs after the adapter has been attached to viewPager, so the chosen index refers to the
        // two fragments added above.
        viewPager.setCurrentItem(currentPage); 
    }
    
    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new BackClickListener(this));
        downloadingButton.setOnClickListener(new DownloadingButtonListener(this));
        downloadedButton.setOnClickListener(new DownloadedButtonListener(this));
        selectButton.setOnClickListener(new SelectClickListener(this));
        selectAllTab.setOnClickListener(new SelectAllTabListener(this));
        deleteTab.setOnClickListener(new DeleteTabListener(this));
    }
    
    //设置全选或反选
    void setDownloadingAllChecked(final boolean checked) {
        // Each adapter item's URL is mapped to the given flag, so items that share a URL share one
        // checkedMap entry.
        DownloadingAdapter downloadingAdapter = downloadingFragment.getAdapter();
        for(int i=0;i<downloadingAdapter.getCount(); i++){
        	downloadingAdapter.checkedMap.put(downloadingAdapter.items.get(i).getUrl(),checked);   	
        }
        // Without this notify the visible rows keep showing their old check state.
        downloadingAdapter.notifyDataSetChanged();   	
    }
    
    //设置全选或反选
    void setDownloadedAllChecked(final boolean checked) {
        // Same rule as setDownloadingAllChecked, applied to the finished-downloads adapter.
        DownloadAdapter downloadedAdapter = downloadedFragment.getAdapter();
        for(int i=0;i<downloadedAdapter.getCount(); i++){
        	downloadedAdapter.checkedMap.put(downloadedAdapter.items.get(i).getUrl(),checked);   
        }
        downloadedAdapter.notifyDataSetChanged();
    }
    
    //删除下载中的选中项目
    void deleteSelectedDownloading() {
        DownloadingAdapter downloadingAdapter = downloadingFragment.getAdapter();
        System.out.println("=================下载中==选中的数据=="+downloadingAdapter.selectedItems.size());
        // The confirmation decision rests on selectedItems, not checkedMap. The count is handed to
        // the delete listener with the adapter.
        int count = downloadingAdapter.selectedItems.size();
        if (count > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("删除")
                    .setMessage("您确定要删除数据吗？")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok,
                            new DeleteDownloadingListener(this, count, downloadingAdapter));
            // Back or a touch outside dismisses the dialog and deletes nothing, the same as
            // Cancel.
            builder.setCancelable(true);
            builder.create().show();
        } else {
            // With zero selected items a toast is shown and no dialog appears.
            Toast.makeText(context, "请选择数据", Toast.LENGTH_SHORT).show();
        }
    }
    
  //删除完成中选中项目
    void deleteSelectedDownloaded(){
    	
    	// The stored "ischecknum" value is reset to 0 before the selection is checked, even when
    	// nothing ends up being deleted.
    	AppUtils.putInt(context, 0, "ischecknum");
    	
	    DownloadAdapter downloadedAdapter = downloadedFragment.getAdapter();
	    System.out.println("=====已下载==选中的数据=="+downloadedAdapter.selectedItems.size());
	    int count = downloadedAdapter.selectedItems.size();
	    if (count > 0) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context)
	                .setTitle("删除")
	                .setMessage("您确定要删除数据吗？")
	                .setNegativeButton(android.R.string.cancel, null)
	                .setPositiveButton(android.R.string.ok,
	                        new DeleteDownloadedListener(this, count, downloadedAdapter));
	        builder.setCancelable(true);
	        builder.create().show();
	    } 
	    else {
	        Toast.makeText(context, "请选择数据", Toast.LENGTH_SHORT).show();
	    }
    }
    
    
    /**
     * Deletion of the file and its record is left entirely to AppUtils.deleteFile.
     */
    void removeFile(FileModel file) {
        AppUtils.deleteFile(file, context);
    }
    
}
