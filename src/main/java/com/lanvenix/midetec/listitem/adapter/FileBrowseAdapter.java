/*
 * Lists files and folders, where each row is a ListViewItem that builds its own view and reports
 * its type. When no view is recycled, getView creates one through the item and attaches a
 * FileHolder or FolderHolder as its tag according to type. It then binds the MyFile value into
 * that holder. Checked state lives in a CheckItemService built over the same list view and item
 * list. File rows read their checkbox state from its selections, and getSelectFiles turns those
 * selections into the selected plain files.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.midetec.CheckItemService;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.MyFile;
import com.lanvenix.midetec.listitem.ListViewItem;
import com.lanvenix.midetec.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

//既要获取文件，还要获取文件夹
public class FileBrowseAdapter extends BaseAdapter {
	private List<ListViewItem> fileItems;
	private CheckItemService<ListViewItem> service;
	private Context context;
	
	/**
	 * Both holder fields are reassigned on each bind and read right after, so they only point at
	 * the row currently being bound.
	 */
	private FileHolder fileHolder;
	private FolderHolder folderHolder;
	
	public static final int FILE_ITEM = 1;
	public static final int FOLDER_ITEM = 2;
	/**
	 * Android expects view types from 0 to getViewTypeCount()-1, so a count of 3 covers the type
	 * values 1 and 2.
	 */
	public static final int ITEM_COUNT = 3;
	protected static final String TAG = "FileAdapter";
	
	static class FolderHolder{
		ImageView folderIcon;
		TextView folderName;
		TextView itemCount;
	}
	static class FileHolder{
		ImageView fileIcon;
		TextView fileName;
		TextView fileType;
		TextView fileSize;
		CheckBox isChecked;
	}
	
	public FileBrowseAdapter(Context context, ListView list, List<ListViewItem> files){
		this.context = context;
		this.fileItems = files;
		service = new CheckItemService<ListViewItem>(list, files);
	}
	
	@Override
	public int getCount() {
		return fileItems.size();
	}

	@Override
	public Object getItem(int position) {
		return fileItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public boolean isEnabled(int position) {
		// Rows whose item reports disabled cannot be clicked or selected in the list.
		return fileItems.get(position).isEnabled();
	}

	@Override
	public int getItemViewType(int position) {
		return fileItems.get(position).type();
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem fileItem = fileItems.get(position);
		// Android recycles views only within the same view type, so a reused view's tag already
		// holds the holder matching fileItem.type().
		if(convertView == null){
			convertView = fileItem.getView(context);
			switch(fileItem.type()){
			  case FILE_ITEM:
			      initFileHolder(convertView);
				  break;
			  case FOLDER_ITEM:
				  initFolderHolder(convertView);
				  break;
			}
		}
		// Every item's value is cast to MyFile, so each ListViewItem here must wrap one; types
		// other than 1 or 2 get no holder and no binding.
		MyFile myFile = (MyFile) fileItems.get(position).getValue();
		switch(fileItem.type()){
			case FILE_ITEM:
				setFileValue(myFile, fileItem, convertView, position);
				break;
			case FOLDER_ITEM:
				setFolderValue(myFile, convertView);
				break;
		}
		return convertView;
	}
	
	private void setFolderValue(MyFile myFile, View convertView) {
		folderHolder = (FolderHolder) convertView.getTag();
		
		folderHolder.folderName.setText(myFile.getFileName());
		folderHolder.itemCount.setText(FileUtils.getItemString(myFile));
	}
	private void setFileValue(MyFile myFile, ListViewItem fileItem, 
			View convertView, int position){
		fileHolder = (FileHolder) convertView.getTag();
		
		fileHolder.fileIcon.setImageBitmap(FileUtils.getFileFormatBitmap(context, myFile));
        fileHolder.fileName.setText(myFile.getFileName());
        fileHolder.fileType.setText(myFile.getFileType());
        
        fileHolder.fileSize.setText(FileUtils.getFileSize(context, myFile.getFileSize()));
        
        // Marks which row position this checkbox belongs to.
        fileHolder.isChecked.setTag(position);
        // Checked state is recomputed from the service on every bind, so a recycled row does not
        // keep another row's tick.
        fileHolder.isChecked.setChecked(service.getSelects().contains(fileItem));
	}
	
	private void initFolderHolder(View convertView) {
		folderHolder = new FolderHolder();
		folderHolder.folderIcon = (ImageView) convertView.findViewById(R.id.file_item_icon);
		folderHolder.folderName = (TextView) convertView.findViewById(R.id.file_item_name);
		folderHolder.itemCount = (TextView) convertView.findViewById(R.id.file_item_count);
		convertView.setTag(folderHolder);
	}
	private void initFileHolder(View convertView) {
		fileHolder = new FileHolder();
		fileHolder.fileIcon = (ImageView) convertView.findViewById(R.id.iv_filebrowse_file_icon);
		fileHolder.fileName = (TextView) convertView.findViewById(R.id.tv_filebrowse_file_name);
		fileHolder.fileSize = (TextView) convertView.findViewById(R.id.tv_filebrowse_file_size);
		fileHolder.fileType = (TextView) convertView.findViewById(R.id.tv_filebrowse_type);
		fileHolder.isChecked = (CheckBox) convertView.findViewById(R.id.cb_filebrowse_checked);
		convertView.setTag(fileHolder);
	}

	/**
	 * This and setCheckListener only forward to the service, which holds the selection mode and
	 * the post-click callback.
	 */
	public void setCheck(CheckItemService.CheckModel model){
		service.setCheck(model);
	}
	
	public void setCheckListener(CheckItemService.PostItemClick postClick){
		service.setPostClick(postClick);
	}
	
	public List<MyFile> getSelectFiles(){
		// Returns a new list in the order of service.getSelects(); it is empty when nothing is
		// selected.
		List<MyFile> files = new ArrayList<MyFile>();
		for(ListViewItem item : service.getSelects()){
			// Items whose value is not a MyFile are skipped, and so are folders (select all takes
			// every row), since only book files can be added.
			if(item.getValue() instanceof MyFile && !((MyFile) item.getValue()).isDirectory()){
				files.add((MyFile) item.getValue());
			}
		}
		return files;
	}
}
