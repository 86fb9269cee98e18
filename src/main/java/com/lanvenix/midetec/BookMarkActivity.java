/*
 * Shows a two-page ViewPager: chapters at page 0 and bookmarks at page 1, switched by two tabs.
 * For TXT books, chapters are loaded in the background from the engine or parsed from the file,
 * and the result comes back through handleMessage. For EPUB books, a TOCAdapter is built over the
 * reader's table-of-contents tree and bound to chapterList. Bookmarks load the first time page 1
 * is selected and are converted into reader Bookmark objects. Choosing a row closes this screen
 * and moves FBReaderApp to that position.
 */
package com.lanvenix.midetec;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.midetec.annotation.ViewHelper;
import com.lanvenix.midetec.domain.BookChapter;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.engine.IBookChapterEngine;
import com.lanvenix.midetec.listitem.adapter.BookMarkAdapter;
import com.lanvenix.midetec.ui.MyListView;
import com.lanvenix.midetec.util.FileUtils;
import com.lanvenix.midetec.util.MyTask;
import com.lanvenix.midetec.util.SyncDataUtils;
import com.lanvenix.midetec.preference.BundleParamName;
import com.lanvenix.midetec.domain.BookType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.geometerplus.android.fbreader.ZLTreeAdapter;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * As Handler.Callback it receives the MyTask results in handleMessage under the codes passed to
 * each task.
 */
public class BookMarkActivity extends BaseActivity implements Handler.Callback {
  /**
   * PROCESS_TREE_ITEM_ID and READ_BOOK_ITEM_ID are context-menu ids. BOOK_CHAPTER_ITEM and
   * BOOK_MARK_ITEM are pager positions. GET_BOOKMARK_FINISH and GET_BOOKCHAPTER_FINISH are message
   * codes; the equal values do not clash because each group is used apart.
   */
  private static final int PROCESS_TREE_ITEM_ID = 0;
  private static final int READ_BOOK_ITEM_ID = 1;
  private static final int BOOK_CHAPTER_ITEM = 0;
  private static final int BOOK_MARK_ITEM = 1;
  private static final int GET_BOOKMARK_FINISH = 1;
  private static final int GET_BOOKCHAPTER_FINISH = 2;

  
  private ViewPager pager;
  private List<View> pagerViews;
  private MyListView bookMarkList, chapterList;
  private View bookMarkBg, chapterBg;
  private FBReaderApp fbreader;
  private List<BookChapter> chapters;
  private LinkedList<Bookmark> bookmarks;
  private TOCAdapter myAdapter;
  private IBookChapterEngine bookChapterEngine;
  /**
   * The TOC node that getView paints gray.
   */
  private ZLTree<?> mySelectedItem;

  /**
   * This field hides BaseActivity.handler and is created in initData with this activity as its
   * callback.
   */
  private Handler handler;
  
  private Entry entry;
  
  /**
   * 设置要显示的页面
   */
  @Override
  public void setContentView () {
    // BaseActivity.onCreate calls this hook; ViewHelper.init runs after the layout is set.
    this.setContentView(R.layout.activity_bookmarks);
    ViewHelper.init(this);
  }
  
  /**
   * 显示Epub小说章节信息
   */
  private void setupEpubChapter () {
    FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
    TOCTree root = fbreader.Model.TOCTree;
    // TOCAdapter binds itself to chapterList, so this must run after initData has inflated that
    // list.
    myAdapter = new TOCAdapter(root);
    ZLTextWordCursor cursor = fbreader.BookTextView.getStartCursor();
    int index = cursor.getParagraphIndex();
    if (cursor.isEndOfParagraph()) {
      ++index;
    }
    // The reader's current TOC element becomes the selected and highlighted row.
    TOCTree treeToSelect = fbreader.getCurrentTOCElement();
    myAdapter.selectItem(treeToSelect);
    mySelectedItem = treeToSelect;
  }

  @Override
  public void findIDs () {
    pagerViews = new ArrayList<View>();
    pager = (ViewPager) findViewById(R.id.vp_bookmark);
    // bookMarkBg holds the view_chapter tab and chapterBg holds the view_bookmark tab;
    // setCheckStatus depends on this pairing.
    bookMarkBg = findViewById(R.id.view_chapter);
    chapterBg = findViewById(R.id.view_bookmark);
  }

  /**
   * 初始化数据
   */
  @Override
  public void initData () {
    // The page order added below, chapter view first and bookmark view second, must match
    // BOOK_CHAPTER_ITEM and BOOK_MARK_ITEM.
    bookChapterEngine = HzPlatform.getBeanFactory().getBean(IBookChapterEngine.class);
    handler = new Handler(this);
    // The intent must carry the Entry under OPEN_BOOK, because entry.getType() is read here and in
    // setListener without a null check.
    entry = getIntent().getParcelableExtra(BundleParamName.OPEN_BOOK);
    View bookMarkView = View.inflate(this, R.layout.bookmarks_item, null);
    View bookChapter = View.inflate(this, R.layout.chapter_item, null);
    bookMarkList = (MyListView) bookMarkView.findViewById(R.id.lv_bookmark_list);
    chapterList = (MyListView) bookChapter.findViewById(R.id.lv_chapter_list);
    pagerViews.add(bookChapter);
    pagerViews.add(bookMarkView);
    fbreader = (FBReaderApp) FBReaderApp.Instance();
    pager.setCurrentItem(0);
    setCheckStatus(0);
    pager.setAdapter(new MyPagerAdapter());

    // 1为TXT，2为EPUB
    switch (entry.getType()) {
    case BookType.TXT:
      if (chapters == null) {
        new MyTask<List<BookChapter>>(this, handler, GET_BOOKCHAPTER_FINISH) {
          @Override
          protected List<BookChapter> doInBackground (Void... params) {
            return getBookChapters();
          }
        }.execute();
      }
      break;
    case BookType.EPUB:
      setupEpubChapter();
      break;

    }
    syncCatalogAndBookmark();
  }
  
  /**
   * 同步本地-目录-服务器数据
   */
  private void syncCatalogAndBookmark() {
    // Both syncs are started with the application each time the screen is initialised.
    SyncDataUtils.syncBookChapter(application);
    SyncDataUtils.syncBookmark(application);

  }

  /**
   * 获取书签
   * 
   * @return
   */
  private LinkedList<Bookmark> getBookMark () {
    // Runs on the MyTask background thread. It returns an empty list when the reader has no Model
    // or the engine finds nothing. Otherwise each stored mark is tagged with the id and title of
    // the book open in the reader, plus its own title, tpc and po.
    LinkedList<Bookmark> bookMarks = new LinkedList<Bookmark>();
    List<com.lanvenix.midetec.domain.Bookmark> myBookmarks = bookChapterEngine.findBookmarksByEntry(entry);
    if (fbreader.Model != null) {
      long bookId = fbreader.Model.Book.getId();
      if (myBookmarks != null && myBookmarks.size() > 0) {
        String title = fbreader.Model.Book.getTitle();
        for (com.lanvenix.midetec.domain.Bookmark mark : myBookmarks) {
          Bookmark convert = new Bookmark(bookId, title, mark.getTitle(), mark.getTpc(), mark.getPo());
          bookMarks.addLast(convert);
        }
        return bookMarks;
      }
    }
    return bookMarks;
  }
  
  /** 注釋：Bookmark内包含了书籍id、bookTitle、bookmarkTitle、tpc、po,然后根据这个信息来打开制定的书籍 */
  private void gotoBookmark (Bookmark bookmark) {
    // When the bookmark's book is already open, the reader jumps within it. Otherwise the book is
    // loaded by id and opened at the bookmark. If no book has that id, an error is shown. This
    // screen finishes before the reader moves.
    bookmark.onOpen();
    FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
    long bookId = bookmark.getBookId();
    if (fbreader.Model != null && fbreader.Model.Book.getId() == bookId) {
      finish();
      fbreader.gotoBookmark(bookmark);
    } else {
      Book book = Book.getById(bookId);
      if (book != null) {
        finish();
        fbreader.openBook(book, bookmark, null);
      } else {
        UIUtil.showErrorMessage(this, "cannotOpenBook");
      }
    }
  }

  /**
   * 获取目录
   * 
   * @return
   */
  private List<BookChapter> getBookChapters () {
    // Runs in the background. Chapters stored by the engine are preferred. When none exist, they
    // are parsed from the file and saved on another thread, so returning does not wait for the
    // save. The cast assumes FileUtils.getBookChapter returns a LinkedList.
    List<BookChapter> catalogs = bookChapterEngine.findBookChaptersByEntry(entry);
    if (catalogs == null || catalogs.size() == 0) {
      catalogs = FileUtils.getBookChapter(this, entry);
      final LinkedList<BookChapter> createCatalogs = (LinkedList<BookChapter>) catalogs;
      new Thread(new Runnable() {
        @Override
        public void run () {
          bookChapterEngine.saveCatalogsFromClient(createCatalogs);
        }
      }).start();
    }
    return catalogs;
  }

  @Override
  public void setListener () {
    findViewById(R.id.view_chapter).setOnClickListener(this);
    findViewById(R.id.view_bookmark).setOnClickListener(this);
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected (int position) {
        // TXT chapters load only while chapters is null, but the EPUB adapter is rebuilt on every
        // visit to page 0.
        switch (position) {
        case BOOK_CHAPTER_ITEM:
          setCheckStatus(0);
          switch (entry.getType()) {
          case BookType.TXT:
            if (chapters == null) {
              new MyTask<List<BookChapter>>(BookMarkActivity.this, handler, GET_BOOKCHAPTER_FINISH) {
                @Override
                protected List<BookChapter> doInBackground (Void... params) {
                  return getBookChapters();
                }
              }.execute();
            }
            break;
          case BookType.EPUB:
            setupEpubChapter();
            break;

          }
          break;
        case BOOK_MARK_ITEM:
          setCheckStatus(1);

          // An empty result still sets bookmarks to a non-null list, so bookmarks load at most
          // once per screen.
          if (bookmarks == null) {
            new MyTask<LinkedList<Bookmark>>(BookMarkActivity.this, handler, GET_BOOKMARK_FINISH) {
              @Override
              protected LinkedList<Bookmark> doInBackground (Void... params) {
                return getBookMark();
              }
            }.execute();
          }

          break;

        }
      }

      @Override
      public void onPageScrollStateChanged (int state) {

      }
    });

    bookMarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        // The list only gets an adapter when bookmarks is non-empty, so any clicked position
        // indexes a loaded list.
        gotoBookmark(bookmarks.get(position));
      }

    });
    // Only TXT books get this listener; EPUB chapter rows are served by TOCAdapter instead.
    if (entry.getType() == BookType.TXT) {
      chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
          finish();
          FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
          fbreader.gotoChapter(chapters.get(position));
        }
      });
    }
  }

  /**
   * 用于接收子線程的消息
   * @param msg
   */
  @Override
  public boolean handleMessage (Message msg) {
    // Returning false lets the Handler's own handleMessage run as well. The casts assume each
    // message carries the type its task returned.
    switch (msg.what) {
    case GET_BOOKMARK_FINISH:
      bookmarks = (LinkedList<Bookmark>) msg.obj;
      if (bookmarks != null && bookmarks.size() > 0) {
        bookMarkList.setAdapter(new BookMarkAdapter(this, bookmarks));
      }
      break;
    case GET_BOOKCHAPTER_FINISH:
      chapters = (List<BookChapter>) msg.obj;
      refreshChapterList();
      break;
    }
    return false;
  }
  
  private void refreshChapterList () {
    // With null or empty chapters, the list keeps whatever adapter it had.
    if (chapters != null && chapters.size() > 0) {
      chapterList.setAdapter(new BookMarkAdapter(this, chapters));
    }
  }

  @Override
  public void onClick (View v) {
    // super.onClick hides the keyboard and updates createTime before the page changes.
    super.onClick(v);
    switch (v.getId()) {
    case R.id.view_chapter:
      pager.setCurrentItem(0);
      break;
    case R.id.view_bookmark:
      pager.setCurrentItem(1);
      break;
    }
  }

  /**
   * 切换书签和章节模式
   * @param position
   */
  private void setCheckStatus (int position) {
    // For position 1, chapterList's tab (view_bookmark) gets read_mulu_bg_o and view_chapter gets
    // read_mulu_bg. Position 0 gives the reverse, so the selected tab always shows the _o
    // drawable.
    chapterBg.setBackgroundResource((1 == position) ? R.drawable.read_mulu_bg_o : R.drawable.read_mulu_bg);
    bookMarkBg.setBackgroundResource((0 != position) ? R.drawable.read_mulu_bg : R.drawable.read_mulu_bg_o);
  }

  @Override
  public void netWorkChange (int status) {
    super.netWorkChange(status);
  }

  /**
   * Each page's view serves as its own key, so isViewFromObject is an identity check and the same
   * two views are reused.
   */
  class MyPagerAdapter extends PagerAdapter {

    @Override
    public int getCount () {
      return pagerViews.size();
    }

    @Override
    public boolean isViewFromObject (View container, Object obj) {
      return container == obj;
    }

    @Override
    public Object instantiateItem (ViewGroup container, int position) {
      container.addView(pagerViews.get(position));
      return pagerViews.get(position);
    }

    @Override
    public void destroyItem (ViewGroup container, int position, Object object) {
      container.removeView(pagerViews.get(position));
    }

  }

  @Override
  public boolean onContextItemSelected (MenuItem item) {
    // These ids are the ones TOCAdapter.onCreateContextMenu adds; the menu's position selects the
    // node in myAdapter.
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    final TOCTree tree = (TOCTree) myAdapter.getItem(menuInfo.position);
    switch (item.getItemId()) {
    case PROCESS_TREE_ITEM_ID:
      myAdapter.runTreeItem(tree);
      return true;

    case READ_BOOK_ITEM_ID:
      myAdapter.openBookText(tree);
      return true;

    default:
      return super.onContextItemSelected(item);
    }
  }

  /** Epub目录树适配器 */
  private final class TOCAdapter extends ZLTreeAdapter {
    TOCAdapter (TOCTree root) {
      // Passes chapterList to ZLTreeAdapter so the tree is shown in the chapter page.
      super(chapterList, root);
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
      TOCTree tree = (TOCTree) getItem(position);
      // Only nodes with children get a menu. The first item toggles the node and is labelled
      // collapseTree or expandTree from the "tocView" resource; the second opens the text.
      if (tree.hasChildren()) {
        menu.setHeaderTitle(tree.getText());
        final ZLResource resource = ZLResource.resource("tocView");
        menu.add(0, PROCESS_TREE_ITEM_ID, 0, resource.getResource(isOpen(tree) ? "collapseTree" : "expandTree").getValue());
        menu.add(0, READ_BOOK_ITEM_ID, 0, resource.getResource("readText").getValue());
      }
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
      // convertView is reused when given. The selected node gets opaque gray (0xff808080) and all
      // other rows are transparent.
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_mark_item, parent, false);
      }
      final TOCTree tree = (TOCTree) getItem(position);
      convertView.setBackgroundColor(((tree == mySelectedItem) ? 0xff808080 : 0x00000000));
      setIcon((ImageView) convertView.findViewById(R.id.circle), tree);
      ((TextView) convertView.findViewById(R.id.tv_book_mark_item_info)).setText(tree.getText());
      return convertView;
    }

    void openBookText (TOCTree tree) {
      final TOCTree.Reference reference = tree.getReference();
      // A node without a reference does nothing. Otherwise the current position is recorded as an
      // invisible bookmark, and the reader jumps to the node's paragraph; a node titled "封面" goes
      // to paragraph 0 instead.
      if (reference != null) {
        finish();
        FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
        fbreader.addInvisibleBookmark();
        fbreader.BookTextView.gotoPosition((("封面".equals(tree.getText())) ? 0 : reference.ParagraphIndex), 0, 0);
        fbreader.showBookTextView();
      }
    }

    @Override
    protected boolean runTreeItem (ZLTree<?> tree) {
      // When the base adapter does not handle the node, it is opened as text. This method always
      // reports the item as handled.
      if (!super.runTreeItem(tree)) {
        openBookText((TOCTree) tree);
      }
      return true;
    }
  }

  @Override
  protected void onDestroy () {
    // Both lists are cleared before the base class unregisters receivers and removes this activity
    // from the list.
    chapters = null;
    bookmarks = null;
    super.onDestroy();
  }
}
