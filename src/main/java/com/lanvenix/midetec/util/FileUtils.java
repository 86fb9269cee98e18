/*
 * Finds, names and indexes book files for the reader. Suffixes sit in parallel arrays where a book
 * type counts from 1: 1 is ".txt" and 2 is ".epub". bookFormat holds the suffixes currently
 * accepted, so setBookFormat changes what later scans and isBook calls return. Folder walks
 * collect plain files breadth-first, and getBooks then drops files whose suffix is not accepted.
 * For a book, getBookChapter picks a charset with getEncoding, reads the file line by line and
 * keeps lines matching one combined heading regex as chapters.
 */
package com.lanvenix.midetec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.Formatter;
import android.widget.Toast;

import com.lanvenix.midetec.R;
import com.lanvenix.midetec.cache.FileCache;
import com.lanvenix.midetec.domain.BookType;
import com.lanvenix.midetec.domain.BookChapter;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.MyFile;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class FileUtils {
	/**
	 * Shared static state read by every scan and by isBook, so one setBookFormat call affects all
	 * callers.
	 */
	public static List<String> bookFormat = new ArrayList<String>();
	private static String[] formats = { ".txt", ".epub" };
	/**
	 * Icon per suffix, matched to formats by index; the two arrays must stay the same length.
	 */
	private static int[] ids = { R.drawable.local_txt, R.drawable.local_epub };
	private static HashMap<String, Integer> imageIds = new HashMap<String, Integer>();
	/**
	 * A single character class of Arabic digits and Chinese numerals; the patterns append + to
	 * match numbers of any length.
	 */
	private static String CNUM = "[0-9|〇一二三四五六七八九十百千零壹贰叁肆伍陆柒捌玖拾佰仟万]";

	/**
	 * Each pattern is one heading form; they are joined into one alternation below, so a line
	 * counts as a heading if any one of them matches.
	 */
	private static String[] patterns = { "^([\\s|\\[\\*])*第" + CNUM + "+(章|回|卷|集|节).{0,50}$",
			"^([\\s|\\[\\*])*[0-9|\\.]+.{0,50}$",
			"^([\\s|\\[\\*])*.{0,10}[卷|第]" + CNUM + "+.{0,50}$",
			"^([\\s|\\[\\*])*chapter.*$" ,"^\\s*.{0,4}?序.{0,3}$" };
 
	private static Pattern chapterReg = null;

	static {
		// 匹配如下格式：
		// 第**章/回/卷/集/节
		// 以"数字."起始的标题(如4.**)
		// 卷**,第**
		// 不限于中文，可用于英文
		StringBuilder sb = new StringBuilder();
		for (String pattern : patterns) {
			sb.append(pattern + "|");
		}
		// Drops the trailing separator; an empty last alternative would match the empty string and
		// make find() succeed on every line.
		sb.deleteCharAt(sb.length() - 1);
		// CASE_INSENSITIVE lets "Chapter 3" match the chapter alternative.
		chapterReg = Pattern.compile(sb.toString(), Pattern.MULTILINE
				| Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}
	static {
		// Both the icon map and the default filter are built from formats, so a new suffix needs a
		// drawable at the same index in ids.
		for (int i = 0; i < formats.length; i++) {
			imageIds.put(formats[i], ids[i]);
			bookFormat.add(formats[i]);
		}
	}

	/**
	 * 1 keeps only ".txt", 2 keeps only ".epub", any other value restores all formats. The
	 * type-indexed lookups below read formats, so a filter does not change a type's suffix.
	 */
	public static void setBookFormat(int i) {
		bookFormat.clear();
		// Example: setBookFormat(2) adds formats[1], ".epub"; 0 or 3 fall through to all formats.
		switch (i) {
		case 1:
		case 2:
			bookFormat.add(formats[i - 1]);
			break;
		default:
			bookFormat.addAll(Arrays.asList(formats));
		}
	}

	public static String getDate(long date) {
		// The day field is not zero-padded while the others are; a new formatter is made per call
		// with the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-d HH:mm:ss")
				.format(new Date(date));
	}

	public static String getFileSize(Context context, long fileSize) {
		return Formatter.formatFileSize(context, fileSize);
	}

	public static String getCacheFilePath(File base, String tag, int type) {
		// type counts from 1; below 1 or above formats.length throws
		// ArrayIndexOutOfBoundsException. Example: tag "42" with type 2 gives base path +
		// "/42.epub".
		return base.getAbsolutePath() + "/" + tag + formats[type - 1];
	}

	public static String getBookName(String bid, int type) {
		return bid + formats[type - 1];
	}

	public static Bitmap getFileFormatBitmap(Context context, MyFile file) {
		String absolute = file.getAbsolutePath();
		Bitmap bitmap = null;
		// The suffix keeps its dot so it can key imageIds; a path with no dot makes lastIndexOf
		// return -1 and substring throw. The lookup is case-sensitive, so ".TXT" takes the
		// fallback icon.
		String suffix = absolute.substring(absolute.lastIndexOf("."));
		if (imageIds.get(suffix) != null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					imageIds.get(suffix));
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.local_txt);
		}
		return bitmap;
	}

	public static int getFileItems(File file) {
		int result = 0;
		// Starts from all entries and subtracts non-book plain files, so folders always count.
		// Example: 2 folders, 2 .txt files and 1 .jpg give 5 - 1 = 4; an unreadable folder gives
		// 0.
		if (file.listFiles() != null) {
			result = file.listFiles().length;
			for (File f : file.listFiles()) {
				if (!f.isDirectory()) {
					if (!isBook(f)) {
						result--;
					}
				}
			}
		}
		return result;
	}

	public static String getFilePath(Entry entry) {
		// Same name as getBookName, placed in FileCache.downloadFile.
		return new File(FileCache.downloadFile, entry.getBid()
				+ formats[entry.getType() - 1]).getAbsolutePath();
	}

	public static boolean hasBook(String bid, int type) {
		// False when the SD card check fails or the download folder cannot be listed.
		if (SDCardUtils.checkSDCardAvailable()) {
			File file = new File(FileCache.downloadFile, getBookName(bid, type));
			File[] filesArray = FileCache.downloadFile.listFiles();
			if (filesArray != null) {
				List<File> files = Arrays.asList(filesArray);
				// File.equals compares path names, so the book is found only if a listed child's
				// path equals the built path exactly.
				return files.contains(file);
			}
		}
		return false;
	}

	public static List<File> getAllBook(List<String> list) {
		List<File> files = new ArrayList<File>();
		// Each path is either walked as a folder or taken as a single file; getBooks then filters
		// the combined list.
		for (String path : list) {
			File file = new File(path);
			// 如果是目录
			if (file.isDirectory()) {
				getAllFile(files, file);
			} else {
				files.add(file);
			}
		}
		return getBooks(files);
	}

	/**
	 * 获取所有书籍文件
	 * 
	 * @return
	 */
	public static List<File> getAllBook() {
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		List<File> all = getAllFile(externalStorageDirectory);
		return getBooks(all);
	}

	private static List<File> getBooks(List<File> all) {
		// Removing through the iterator lets the list change while it is walked; the caller's list
		// is filtered in place and returned.
		Iterator<File> iterator = all.iterator();
		while (iterator.hasNext()) {
			File file = iterator.next();
			// 判断后缀名是否是书籍
			if (!bookFormat.contains("." + getFileRegex(file.getAbsolutePath()))) {
				iterator.remove();
			}
		}
		return all;
	}

	public static String getFileRegex(String name) {
		// Text after the last dot in lower case, without the dot; with no dot, lastIndexOf + 1 is
		// 0 and the whole name comes back.
		return name.substring(name.lastIndexOf(".") + 1).toLowerCase();
	}

	public static String getSuffix(int type) {
		// Ignores the current bookFormat filter.
		return formats[type - 1];
	}

	public static boolean isBook(File file) {
		boolean result = true;
		// Only the file name is checked, so a dot in a parent folder does not count; the suffix is
		// lowercased before the lookup.
		if (file.getName().lastIndexOf(".") != -1) {
			String suffix = file.getName().substring(
					file.getName().lastIndexOf("."));
			if (bookFormat.contains(suffix.toLowerCase())) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 遍历该目录下的文件和文件夹个数
	 * 
	 * @param file
	 * @return
	 */
	public static String getItemString(MyFile file) {
		String result = "";
		int childItems = file.getChildItems();
		if (childItems == 0) {
			result = "空目录";
		} else {
			result = childItems + "项";
		}
		return result;
	}

	/**
	 * Walks the folder and its subfolders and adds every file found; an unreadable folder
	 * (listFiles returns null) is skipped.
	 */
	public static void getAllFile(List<File> list, File rootfiles) {
		LinkedList<File> files = new LinkedList<File>();
		// The LinkedList acts as a FIFO queue, so files come out level by level; results are
		// appended without clearing list, and a root that is a plain file is added itself.
		files.add(rootfiles);
		while (files.size() > 0) {
			File tmpFile = files.removeFirst();
			if (tmpFile.isDirectory()) {
				File[] filesArray = tmpFile.listFiles();

				if (filesArray != null) {
					for (File file : filesArray) {
						files.add(file);
					}
				}
			} else {
				list.add(tmpFile);
			}
		}
	}

	public static List<File> getAllFile(File rootfiles) {
		// Same breadth-first walk as above, into a new list.
		List<File> returnList = new ArrayList<File>();
		LinkedList<File> files = new LinkedList<File>();
		files.add(rootfiles);
		while (files.size() > 0) {
			File tmpFile = files.removeFirst();
			if (tmpFile.isDirectory()) {
				File[] filesArray = tmpFile.listFiles();

				if (filesArray != null) {
					for (File file : filesArray) {
						files.add(file);
					}
				}
			} else {
				returnList.add(tmpFile);
			}
		}
		return returnList;
	}

	public static String getSimpleName(String name) {
		// Cuts at the last dot; a name without a dot makes substring throw.
		return name.substring(0, name.lastIndexOf("."));
	}

	/**
	 * 排序并去掉重复元素
	 * 
	 * @param list
	 * @return
	 */
	public static <T extends Comparable<T>> List<T> sortList(List<T> list) {
		// Elements whose compareTo returns 0 collapse to one, and the list must support clear and
		// addAll. Example: [3, 1, 3] becomes [1, 3].
		TreeSet<T> treeSet = new TreeSet<T>();
		treeSet.addAll(list);
		list.clear();
		list.addAll(treeSet);
		return list;
	}

	/**
	 * 获取章节列表
	 * 
	 * @param context
	 * @param entry
	 * 
	 * @return
	 */
	
	public static LinkedList<BookChapter> getBookChapter(Context context, Entry entry) { 
        LinkedList<BookChapter> chapters = new LinkedList<BookChapter>();  
        // Declared outside try so finally can close it when a read fails or no encoding is found.
        InputStream inputStream = null;
        try {  
            String line = null; 
            // 当前行数  
            int num = 0;  
            // 上一次匹配的行数（尚无匹配时为-2，不与任何一行相邻）  
            int preNum = -2;  
            // Closed in finally as well, for a null encoding or a read that throws.
            inputStream = new FileInputStream(entry.getPath());  
            // getEncoding opens the file a second time, separately from inputStream.
            String encoding = getEncoding(entry.getPath(), entry.getType());
            if (encoding != null) {
            	BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, encoding));
                // Lines of 120 characters or more are never headings.
                while ((line = reader.readLine()) != null) {    
                	// 章节 
                	if (line.length() < 120 && chapterReg.matcher(line).find() ) {
                		// num counts only non-blank lines, so a heading directly after the
                		// previous heading (blank lines between are ignored) makes a contents run:
                		// the earlier one is removed if it was added, the later one is not added,
                		// and preNum advances. A run of adjacent matches therefore yields no
                		// chapter, and the chapter before the run stays.
                		if (num == preNum + 1) {
                            preNum++;  
                            if (chapters.size() > 0 && chapters.getLast().getPc() == num - 1) {
                            	chapters.removeLast();
							}
                        } else {  
                            // pc stores num, the 0-based count of non-blank lines before this one;
                            // surrounding whitespace is trimmed from the title.
                            chapters.addLast(new BookChapter(entry.getBid(), line.replaceAll("^\\s+|\\s+$", ""), num));
                            preNum = num;
                        }
                	}
                    // Counting after the heading check makes each heading's num its own index.
                    if (!sp.matcher(line).find()) {
                        num++;
                    }
                }  
                // Closing the reader also closes inputStream.
                IOUtils.closeStream(reader);
            } else {
            	// Without an encoding the list stays empty; Toast.makeText needs a thread with a
            	// Looper.
            	Toast.makeText(context, R.string.chapter_error, Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException e) {  
            // A missing file returns an empty list; an IOException mid-read returns the chapters
            // found so far.
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {
            IOUtils.closeStream(inputStream);
        }  
        return chapters;  
    }  
	/**
	 * Matches empty or whitespace-only lines, which are left out of num.
	 */
	static Pattern sp = Pattern.compile("^\\s*$");
	private static String getEncoding(String path, int type) {
		String result = null;
		// Only TXT books go through detection; every other type is read as UTF-8.
		switch (type) {
		case BookType.TXT:
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(path);
				CharsetDetector detector = new CharsetDetector();
				String[] chineseCharset = detector.detectChineseCharset(inputStream);
				if (chineseCharset != null && chineseCharset.length > 0) {
					// Takes the detector's first candidate; no candidates or a failed read leave
					// result null, which getBookChapter reports with a toast.
					result = chineseCharset[0];
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeStream(inputStream);
			}
			
			break;
		default:
			result = "utf-8";
		}
		return result;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath
	 * @return 文件是否存在
	 */
	public static boolean isFileExist(String filePath) {
		// Paths rejected by StringUtils.isNotEmptyWithTrim give false without touching the file
		// system.
		if (StringUtils.isNotEmptyWithTrim(filePath)) {
			File file = new File(filePath);
			return file.exists();
		}
		return false;
	}
	
	public static File getFileFromBytes(byte[] b, String outputFile) {  
        File ret = null;  
        BufferedOutputStream stream = null;  
        try {  
            // ret is set before opening, so the File comes back even when writing fails; an
            // existing file is overwritten.
            ret = new File(outputFile);  
            FileOutputStream fstream = new FileOutputStream(ret);  
            stream = new BufferedOutputStream(fstream);  
            stream.write(b);  
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            if (stream != null) {  
                try {  
                    // Closing the buffered stream flushes it and closes fstream; if opening
                    // failed, stream is null and nothing is closed.
                    stream.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
        return ret;  
    }  
}
