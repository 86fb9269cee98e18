package com.lanvenix.midetec.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推荐书籍
 *
 * A book of the recommended list or of an online search (/api/recommend/books,
 * /api/search/books). id is the book id (it becomes Entry.bid when the book is added), cover an
 * image id, type the book format (1 TXT, 2 EPUB). add is kept on the client only: it marks a book
 * already added to the shelf in this list.
 */
public class RecommendBook implements Parcelable {

    /**
     * Fields are read back in exactly the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<RecommendBook> CREATOR = new Creator<RecommendBook>() {
        @Override
        public RecommendBook createFromParcel(Parcel source) {
            // The no-argument constructor is used, and the private fields are set directly. That
            // is allowed because this class is nested in RecommendBook.
            RecommendBook book = new RecommendBook();
            book.id = source.readString();
            book.name = source.readString();
            book.author = source.readString();
            book.intro = source.readString();
            book.cover = source.readInt();
            book.ct = source.readString();
            book.type = source.readInt();
            // The boolean travels as an int, 1 or 0, matching writeInt in writeToParcel.
            book.add = source.readInt() != 0;
            return book;
        }

        @Override
        public RecommendBook[] newArray(int size) {
            return new RecommendBook[size];
        }
    };

    private String id;
    private String name;
    private String author;
    private String intro;
    private int cover;
    private String ct;
    private int type;
    /**
     * add is not part of the server reply. It is written to the parcel, so the flag survives when
     * the book is parceled.
     */
    private boolean add;

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The write order here must match createFromParcel above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(intro);
        dest.writeInt(cover);
        dest.writeString(ct);
        dest.writeInt(type);
        // A new field must be written last here and read at the same position in createFromParcel.
        // A mismatch shifts every later value.
        dest.writeInt(add ? 1 : 0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getCover() {
        return cover;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
