/*
 * Splits a book's chapter text into screen pages and draws the current page onto a Canvas, with a
 * header, a body and a footer. The text comes from one of two sources. When localPath is empty,
 * each chapter is a file mapped into memory and offsets count bytes. Otherwise one local book file
 * is read whole into a string and cut into chapters by stored start and end points, and offsets
 * count chars. openBook loads a chapter and calls getPagePoint, which runs pageDown from offset 0
 * to fill point with every page start; pageDown then runs once more from the current start to fill
 * mLines for onDraw. nextPage, prePage, setTextFont, setPercent and cancelPage move page,
 * curBeginPos and currentChapter together and report through the listener, while onDraw saves
 * reading progress each time it draws.
 */
package com.velreria.hongdou.read.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.velreria.hongdou.MainApplication;
import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.BookChaptersEntity;
import com.velreria.hongdou.read.manager.SettingManager;
import com.velreria.hongdou.read.manager.ThemeManager;
import com.velreria.hongdou.read.utils.FileUtils;
import com.velreria.hongdou.read.utils.ScreenUtils;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.LogUtils;
import com.velreria.hongdou.utils.ViewUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PageFactory {

    private Context mContext;
    // 绘制内容的宽和高
    private int mWidth;
    private int mHeight;
    /**
     * Start offsets of the current chapter's pages in reading order, followed by one end marker
     * that getPagePoint adds. The marker is the chapter length, or a repeat of the last start when
     * the final pass yielded no lines. For pages starting at 0, 900 and 1800 in a 2500-unit
     * chapter it holds [0, 900, 1800, 2500].
     */
    private List<Integer> point = new ArrayList<>();
    /**
     * Index into point of the page being shown; getAllPage gives the largest valid value.
     */
    private int page = 0;
    /**
     * Read cursor of pageDown. It is set to a page's start before the call and is left at that
     * page's end after it, which is why onDraw and getPosition report it as a second offset.
     */
    private int curBeginPos = 0;
    private OnReadStateChangeListener listener;
    // 文件内容的画笔
    private Paint mPaint;
    private Paint mBottomPaint;
    private int bottomTextHeight;
    // 字体大小
    private int mFontSize;
    private int marginWidth; // 左右与边缘的距离
    private int marginHeight; // 上下与边缘的距离
    // 行间距
    private int mLineSpace;
    private int mPageLineCount; // 每页可以显示的行数
    // 相关变量
    private MappedByteBuffer mbBuff; // 内存映射文件
    /**
     * Byte length of the mapped chapter file, or char length of chapterFile in local-book mode;
     * curBeginPos and every entry of point are bounded by it.
     */
    private int mbBufferLen; // 缓冲区长度
    /**
     * Offset that getPagePoint looks up in point to choose page after repaginating; if it matches
     * no page start, page keeps its old value.
     */
    private int nowPoint; // 当前绘制起始位置
    /**
     * Total chapter count printed in the header after the current chapter number; set only through
     * setCount.
     */
    private int count;
    private Bitmap mBookPageBg;
    private int mVisibleWidth; // 绘制内容的宽
    private int mVisibleHeight; // 绘制内容的高
    private List<String> mLines = new ArrayList<>();
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Pixel width of "00:00" in the footer paint, measured once so the clock can be placed against
     * the battery icon.
     */
    private int timeLen = 0;
    /**
     * Battery level drawn by convertBatteryBitmap as the progress of a ProgressBar; it is 40 until
     * setBattery is called.
     */
    private int battery = 40;
    private Bitmap batteryBitmap;
    private int batteryWidth;
    /**
     * Charset for decoding chapter bytes and for counting pushed-back bytes in pageDown.
     * getBookFile replaces it with the detected charset of each chapter file longer than 10 bytes,
     * and local-book mode reads its file with whatever value it holds then.
     */
    private String charset = "UTF-8";
    /**
     * In local-book mode, the part of chapterFile that pageDown has not yet consumed; when it is
     * empty, pageDown reads paragraphs from the mapped buffer instead.
     */
    private String copy_chapter = null;
    private String bookId;
    /**
     * Set by pageDown when its pass produced no lines, so that getPagePoint drops a trailing page
     * made only of blank paragraphs.
     */
    private boolean redundantPage = false;
    private List<BookChaptersEntity.BookChapterBean> chaptersList;
    /**
     * Whether the paragraph pageDown is reading starts there rather than continuing one split
     * across pages; an indent is prepended only in the first case.
     */
    private boolean isChapterBegin = true;
    int currentChapter;

    public void setCount(int count) {
        this.count = count;
    }

    private String localPath;
    private String bookFile;
    private String chapterFile;

    /**
     * Page start and chapter saved by nextPage and prePage before they move, so that cancelPage
     * can reopen the page that was shown.
     */
    private int oldPoint;
    private int tempChapter;
    private Rect rectF;
    /**
     * Set true each time openBook loads a chapter; cleared only through setChapterChange.
     */
    boolean isChapterChange = false;
    private boolean isKeepNowPage = false;

    private PageFactory(Context context, int width, int height, int fontSize, String bookId, List<BookChaptersEntity.BookChapterBean> chaptersList) {
        this.mContext = context;
        this.mWidth = width;
        this.mHeight = height;
        this.mFontSize = fontSize;
        // Integer two thirds of the font size, so a 45px font gives a 30px gap between lines.
        this.mLineSpace = mFontSize * 2 / 3;
        int bottomTextSize = ScreenUtils.dpToPxInt(12f);
        this.marginWidth = ScreenUtils.dpToPxInt(15);
        this.marginHeight = ScreenUtils.dpToPxInt(15);
        this.mVisibleWidth = mWidth - marginWidth * 2;
        rectF = new Rect(0, 0, mWidth, mHeight);
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mFontSize);
        mPaint.setColor(ContextCompat.getColor(context, R.color.chapter_content_day));
        // setLetterSpacing exists only from API 21, so older devices draw with the default
        // spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPaint.setLetterSpacing(0.1f);
        }
        mBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBottomPaint.setTextSize(bottomTextSize);
        mBottomPaint.setColor(ContextCompat.getColor(MainApplication.getContext(), R.color.chapter_title_day));
        Rect rect = new Rect();
        // Footer text height is taken from the bounds of the package name drawn in the footer
        // paint.
        mBottomPaint.getTextBounds(context.getPackageName(), 0, context.getPackageName().length(), rect);
        bottomTextHeight = rect.height();
        // A band of margin plus footer text height plus one font line is taken at both top and
        // bottom. With height 1920, margin 45, footer text 30 and font 45 that leaves 1920 - 2*120
        // = 1680px, which holds 1680 / 75 = 22 lines.
        mVisibleHeight = mHeight - (marginHeight + bottomTextHeight + mFontSize) * 2;
        // First estimate only; pageDown recomputes the line count as paragraphs end.
        mPageLineCount = mVisibleHeight / (mFontSize + mLineSpace);
        timeLen = (int) mBottomPaint.measureText("00:00");
        this.bookId = bookId;
        this.chaptersList = chaptersList;
    }

    /**
     * Sizes the page to the full screen and uses the font size saved in settings.
     */
    PageFactory(Context context, String bookId, List<BookChaptersEntity.BookChapterBean> chaptersList) {
        this(context, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), SettingManager.getInstance().getReadFontSize(), bookId, chaptersList);
    }


    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Returns the chapter file and, as a side effect, detects its charset, which pageDown then
     * uses to decode the mapped bytes.
     */
    private File getBookFile(int chapterId) {
        File file = FileUtils.getChapterFile(bookId, chapterId);
        if (file != null && file.length() > 10) {
            charset = FileUtils.getCharset(file);
        }
        return file;
    }

    public void openBook() {
        openBook(new int[]{0, 0});
    }

    private void openBook(int[] pos) {
        openBook(0, pos);
    }

    /**
     * Loads chapter chapterId and opens the page that starts at pos[0], returning 1 on success. It
     * returns 0 when the chapter file is 10 bytes or shorter, or when reading throws. After
     * pagination, getPagePoint picks the page index by matching pos[0], and mLines holds that
     * page's lines.
     */
    int openBook(int chapterId, int[] pos) {
        boolean result = false;
        if (TextUtils.isEmpty(localPath)) {
            currentChapter = chapterId;
            int chapterNumber = chaptersList.size();
            // The index is capped at the list size before use.
            if (currentChapter > chapterNumber) {
                currentChapter = chapterNumber;
            }
            File file = getBookFile(currentChapter);
            String bookPath = file.getPath();
            try {
                file = new File(bookPath);
                long fileLength = file.length();
                // Files of 10 bytes or less count as not loaded, so the method returns 0 and
                // callers report a load failure.
                if (fileLength > 10) {
                    mbBufferLen = (int) fileLength;
                    // 通过FileChannel把章节文件映射到内存中
                    // The mapping stays valid after the file is closed.
                    try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                        mbBuff = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, fileLength);
                    }
                    // Order matters here. nowPoint must be set before getPagePoint so the right
                    // page index is found, and curBeginPos must be reset afterwards because
                    // pagination leaves the cursor at the chapter end.
                    nowPoint = pos[0];
                    isChapterChange = true;
                    getPagePoint();
                    curBeginPos = nowPoint;
                    mLines = pageDown();
                    result = true;//加载文件成功
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            currentChapter = chapterId;
            int chapterNumber = chaptersList.size();
            if (currentChapter > chapterNumber) {
                currentChapter = chapterNumber;
            }
            // The whole local book is read once and cached in bookFile, so later chapter loads
            // only slice it. readLine drops "\r\n" and "\n" alike, so the cached text ends every
            // line with "\n".
            if (TextUtils.isEmpty(bookFile)) {
                try {
                    File file = new File(localPath);
                    LogUtils.e("type======" + charset);
                    InputStreamReader isr = new InputStreamReader(new FileInputStream(file.getPath()), charset);
                    BufferedReader br = new BufferedReader(isr);
                    StringBuffer sb = new StringBuffer("");
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    bookFile = sb.toString();
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
            // Chapter text is the slice between the chapter's stored start and end char offsets,
            // so mbBufferLen and all page offsets in this mode count chars, not bytes.
            chapterFile = bookFile.substring(chaptersList.get(chapterId).getStart_point_local(), chaptersList.get(chapterId).getEnd_point_local());
            mbBufferLen = chapterFile.length();
            nowPoint = pos[0];
            isChapterChange = true;
            getPagePoint();
            curBeginPos = nowPoint;
            mLines = pageDown();
            result = true;//加载文件成功
        }
        return result ? 1 : 0;

    }

    /**
     * When mLines is empty, only the cleared canvas remains. Otherwise it paints the background,
     * the header, the body lines with title and paragraph handling, and the footer, then saves the
     * chapter, the shown page's start and its end as reading progress.
     */
    public synchronized void onDraw(Canvas c) {
        // 清除画布
        c.drawColor(0, PorterDuff.Mode.CLEAR);
        if (mLines.size() > 0) {
            int BorderPointTop = marginHeight + bottomTextHeight;
            if (mBookPageBg != null)
                c.drawBitmap(mBookPageBg, null, rectF, null);
            else
                c.drawColor(Color.WHITE);
            // Header, left side: the chapter title, cut to its first 15 chars plus "..." when
            // longer. Right side: the chapter number out of count.
            c.drawText(chaptersList.get(currentChapter).getTitle().length() > 15 ? chaptersList.get(currentChapter).getTitle().substring(0, 15) + "..." : chaptersList.get(currentChapter).getTitle(), marginWidth, BorderPointTop, mBottomPaint);
            String chapterPageIndex = (currentChapter + 1) + "/" + count + "章";
            int currentPageLen = (int) mBottomPaint.measureText(chapterPageIndex);
            c.drawText(chapterPageIndex, mWidth - marginWidth - currentPageLen, BorderPointTop, mBottomPaint);
            //得到一开始的纵坐标
            int y = BorderPointTop + mFontSize;
            String end_title = "";
            boolean haveTitle=false;
            for (int j = 0; j < mLines.size(); j++) {
                String strLine = mLines.get(j);
                y += mFontSize;
                // Both title marks are removed from any line holding either of them, and haveTitle
                // then stays true for the rest of this page.
                if (strLine.contains(mContext.getString(R.string.befor_title_mark)) || strLine.contains(mContext.getString(R.string.behind_title_mark))) {
                    haveTitle=true;
                    //去除换行缩进
                    strLine = strLine.trim().replace(mContext.getString(R.string.befor_title_mark), "").trim().replace(mContext.getString(R.string.behind_title_mark), "");
                }
                boolean isTitle=false;
                String chapter_title = null;
                if (!chaptersList.isEmpty()) {
                    chapter_title = chaptersList.get(currentChapter).getTitle();
                }
                // Only the second line (index 1) is tested against the chapter title. If the title
                // has a space, the line must contain the part before the first space; if not, the
                // title must contain the line.
                if (!TextUtils.isEmpty(chapter_title)&&j==1) {
                    strLine=strLine.trim().replace("  ", "").trim().replace("@", "");
                    strLine=strLine.replace("　　","");
                    if (chapter_title.contains(" ")) {
                        isTitle = strLine.contains(chapter_title.substring(0, chapter_title.indexOf(" ")));
                    } else {
                        isTitle = chapter_title.contains(strLine.trim());
                    }
                }
                //章标题大于一行时，将作如下处理
                if (haveTitle&& !chaptersList.isEmpty() && isTitle) {
                    mPaint.setTextSize(mFontSize * 1.2f);
                    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    String title = chaptersList.get(currentChapter).getTitle().trim();
                    boolean istrue = true;
                    int paintTextLeng = title.length();
                    while (istrue) {
                        Rect rect = new Rect();
                        mPaint.getTextBounds(title, 0, paintTextLeng, rect);
                        if (rect.width() > DpiUtils.getWidth() - marginWidth * 2) {
                            paintTextLeng--;
                            mPaint.setTextSize(mFontSize * 1.2f);
                        } else {
                            istrue = false;
                        }
                    }
                    end_title = title.substring(paintTextLeng, title.length());
                    title = title.substring(0, paintTextLeng);
                    //设置标题的粗体
                    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    if (!TextUtils.isEmpty(title)) {
                        float start_pointX = mPaint.measureText(title);
                        c.drawText(title, (mWidth - start_pointX) / 2, y, mPaint);
                    }
                    mPaint.setTextSize(mFontSize);
                    mPaint.setTypeface(Typeface.DEFAULT);
                } else if (j == 2 && !TextUtils.isEmpty(end_title)) {
                    mPaint.setTextSize(mFontSize * 1.2f);
                    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    float start_pointX = mPaint.measureText(end_title);
                    c.drawText(end_title, (mWidth - start_pointX) / 2, y, mPaint);
                    mPaint.setTextSize(mFontSize);
                    mPaint.setTypeface(Typeface.DEFAULT);
                } else if (strLine.trim().endsWith("@")) {
                    //段尾去掉@标志后绘制，并多留一个行间距
                    String str = strLine.substring(0, strLine.length() - 1);
                    c.drawText(str, marginWidth, y, mPaint);
                    // This gap matches the paraSpace that pageDown reserved for each finished
                    // paragraph, so the drawn lines stay within mVisibleHeight.
                    y += mLineSpace;
                } else {
                    c.drawText(strLine, marginWidth, y, mPaint);
                }

                y += mLineSpace;

            }
            // 绘制底部的字
            // 绘制电池
            if (batteryBitmap != null)
                c.drawBitmap(batteryBitmap, mWidth - marginWidth - batteryWidth, mHeight - marginHeight - ScreenUtils.dpToPxInt(11), mBottomPaint);
            //绘制页数
            String page_num = "";
            if (!point.isEmpty()) {
                // Page numbers count from 1 out of getAllPage()+1 pages, so with point [0, 900,
                // 1800, 2500] the last page reads 3 of 3.
                page_num = (page + 1) + "/" + (getAllPage() + 1) + "页";
            }
            c.drawText(page_num, marginWidth, mHeight - marginHeight, mBottomPaint);
            //绘制时间
            String mTime = dateFormat.format(new Date());
            // The clock sits 3dp left of the battery icon; batteryWidth stays 0 until a battery
            // bitmap has been built.
            c.drawText(mTime, mWidth - marginWidth - batteryWidth - timeLen - ScreenUtils.dpToPxInt(3), mHeight - marginHeight, mBottomPaint);
            if (point.size() > page) {
                // Progress is saved only when point has an entry for page. It stores the page
                // start and curBeginPos, which after pageDown is that page's end.
                SettingManager.getInstance().saveReadProgress(bookId, currentChapter, point.get(page), curBeginPos);
            }
        }
    }

    /**
     * 从curBeginPos开始读取一页的内容，并记录分页位置
     */
    private List<String> pageDown() {
        String mStrParagraph = "";

        // Fills at most mPageLineCount lines from curBeginPos and leaves curBeginPos at the first
        // unshown char or byte. It also appends that position to point when it is a new page
        // start.
        List<String> lines = new ArrayList<>();
        int paraSpace = 0;
        mPageLineCount = mVisibleHeight / (mFontSize + mLineSpace); // 可以显示的行数
        // In local-book mode, the indent rule depends on the char before curBeginPos: a page at
        // offset 0 or right after "\n" starts a paragraph, otherwise it continues one.
        // copy_chapter is then reset to the text from curBeginPos onward.
        if (!TextUtils.isEmpty(localPath)) {
            if (curBeginPos > 0) {
                String sub = chapterFile.substring(curBeginPos - 1, curBeginPos);
                if (sub.equals("\n") || sub.equals("\r\n")) {
                    isChapterBegin = true;
                } else {
                    isChapterBegin = false;
                }
            } else {
                isChapterBegin = true;
            }
            copy_chapter = chapterFile.substring(curBeginPos, chapterFile.length());
        }
        while (lines.size() < mPageLineCount && curBeginPos < mbBufferLen) {
            // Mapped mode reads through the next newline byte and advances by the byte count.
            // Local mode takes the next "\n"-ended piece of copy_chapter and advances by its char
            // count.
            if (TextUtils.isEmpty(copy_chapter)) {
                byte[] paraBuf = readParagraphForward(curBeginPos); // 读取一个段落
                curBeginPos += paraBuf.length; // 每次读取后，记录结束点位置，该位置是段落结束位置
                try {
                    mStrParagraph = new String(paraBuf, charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                mStrParagraph = getChapterParagraph(copy_chapter);
                curBeginPos += mStrParagraph.length();
            }
            // Paragraphs made only of spaces, tabs and line ends are consumed but add no line.
            String strReplace = mStrParagraph.replace(mContext.getString(R.string.space), "").replace("\t", "").replace("\n", "").replace("\r\n", "").trim();
            if (TextUtils.isEmpty(strReplace)) {
                // 如果是空字符，那么直接换下一行读取
            } else {
                //段首统一缩进
                if (mStrParagraph.contains(mContext.getString(R.string.space))) {
                    // Every occurrence of the space string becomes the chapter indent. A paragraph
                    // with neither string gets the indent only when it starts on this page rather
                    // than continuing from the previous one.
                    mStrParagraph = mStrParagraph.replaceAll(mContext.getString(R.string.space), mContext.getString(R.string.chapter_space));
                } else if (!mStrParagraph.contains(mContext.getString(R.string.chapter_space)) && isChapterBegin) {
                    mStrParagraph = mContext.getString(R.string.chapter_space) + mStrParagraph.trim();
                }
                // Line ends left in the paragraph become spaces, so breakText measures one run of
                // text.
                mStrParagraph = mStrParagraph.replaceAll("\r\n", "  ").replaceAll("\n", " ");
                boolean end = true; //段落是否已全部放入本页
                while (mStrParagraph.length() > 0) {
                    // breakText returns how many leading chars fit in mVisibleWidth, and each such
                    // run becomes one line.
                    int paintSize = mPaint.breakText(mStrParagraph, true, mVisibleWidth, null);
                    if (paintSize > mStrParagraph.length()) {
                        paintSize = mStrParagraph.length();
                    }
                    lines.add(mStrParagraph.substring(0, paintSize));
                    mStrParagraph = mStrParagraph.substring(paintSize);
                    // The loop stops as soon as the page is full, even when that line ended the
                    // paragraph, so such a paragraph gets no "@" and no extra gap.
                    if (lines.size() >= mPageLineCount) {
                        end = false;
                        break;
                    }
                }
                //在每段结束之后加一个标志
                if (end) {
                    lines.set(lines.size() - 1, lines.get(lines.size() - 1) + "@");
                }
                //未放下的内容退回，留给下一页
                if (mStrParagraph.length() != 0) {
                    try {
                        if (!TextUtils.isEmpty(copy_chapter)) {
                            // Local mode pushes the unshown text back by chars and prepends it to
                            // copy_chapter; mapped mode pushes back its byte length in charset.
                            // Either way the next page starts exactly at the first unshown char.
                            curBeginPos -= mStrParagraph.length();
                            copy_chapter = mStrParagraph + copy_chapter;
                        } else {
                            curBeginPos -= (mStrParagraph).getBytes(charset).length;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (end) {
                    paraSpace += mLineSpace;
                }
                // Each finished paragraph costs one extra gap, and the last line needs no gap
                // below it, hence the added mLineSpace. With height 1500, font 45 and gap 30, zero
                // finished paragraphs give 1530 / 75 = 20 lines and two give 1470 / 75 = 19.
                mPageLineCount = (mVisibleHeight - paraSpace + mLineSpace) / (mFontSize + mLineSpace);
                isChapterBegin = true;
            }

        }
        // The first pass of a pagination records both 0 and the first page end. Later passes add
        // their end only when it moves forward and lies before the chapter end, so reading an
        // already recorded page adds nothing.
        if (point.isEmpty()) {
            point.add(0);
            point.add(curBeginPos);
        } else if (point.get(point.size() - 1) < curBeginPos && curBeginPos < mbBufferLen) {
            point.add(curBeginPos);
        }
        if (lines.isEmpty()) {
            redundantPage = true;
        } else {
            redundantPage = false;
        }
        return lines;
    }

    /**
     * Returns the text up to and including the first "\n" and moves copy_chapter past it. Text
     * without "\n" is returned whole, leaving copy_chapter as it was, and empty input gives null.
     */
    private String getChapterParagraph(String chapter) {
        if (TextUtils.isEmpty(chapter)) {
            return null;
        } else {
            LogUtils.e("原文章：" + chapter);
            if (chapter.contains("\n")) {
                int p = chapter.indexOf("\n");
                String sub = chapter.substring(0, p + 1);
                LogUtils.e("截取文章：" + sub);
                copy_chapter = chapter.substring(sub.length(), chapter.length());
                LogUtils.e("截取后文章：" + copy_chapter);
                return sub;
            } else {
                return chapter;
            }
        }
    }

    /**
     * Returns the index of the last page: the size of point minus its end marker, minus one more
     * when the marker repeats the start of a trailing empty page. [0, 900, 1800, 2500] gives 2,
     * and [0, 900, 1800, 1800] gives 1.
     */
    private int getAllPage() {
        if (point.isEmpty()) {
            return 0;
        } else {
            return point.get(point.size() - 2).equals(point.get(point.size() - 1)) ? point.size() - 3 : point.size() - 2;
        }
    }

    /**
     * 计算本章所有分页的起始位置
     */
    private void getPagePoint() {
        // Repaginates from offset 0, calling pageDown until the cursor reaches the chapter end.
        // mLines is not touched, so callers must read the shown page again afterwards.
        point.clear();
        curBeginPos = 0;
        while (curBeginPos < mbBufferLen) {
            pageDown();
        }
        if (redundantPage) {
            point.add(point.get(point.size() - 1));
        } else {
            point.add(mbBufferLen);
        }
        // The last entry is the end marker, so only real page starts are matched against nowPoint.
        for (int i = 0; i < point.size() - 1; i++) {
            if (point.get(i) == nowPoint) {
                page = i;
                break;
            }
        }
    }

    /**
     * @return byte[]
     * @Title: readParagraphForward
     * @Description: 读取下一段落（包含结尾的换行符）
     */
    private byte[] readParagraphForward(int nFromPos) {
        // Returns the bytes from nFromPos through the next '\n' byte, or to the buffer end when
        // there is none. In UTF-8 the byte 0x0A occurs only as a newline, so a paragraph never
        // ends inside a multi-byte character.
        int i;

        for (i = nFromPos; i < mbBufferLen; i++) {
            if (mbBuff.get(i) == '\n') {
                i++;
                break;
            }
        }

        int nParaSize = i - nFromPos;
        byte[] buf = new byte[nParaSize];
        for (i = 0; i < nParaSize; i++) {
            buf[i] = mbBuff.get(nFromPos + i);
        }

        return buf;
    }

    /**
     * @return byte[]
     * @Title: readParagraphBack
     * @Description: 读取上一段落
     */
    private byte[] readParagraphBack(int nFromPos) {
        // Returns the bytes of the paragraph that ends at nFromPos, scanning back from nFromPos -
        // 1 and ignoring a newline right before nFromPos. For "ab\ncd\n" and nFromPos 6, the scan
        // skips index 5, stops at the '\n' at 2 and returns the 3 bytes "cd\n"; with no earlier
        // newline it returns from index 0.
        int nEnd = nFromPos;
        int i;

        for (i = nEnd - 1; i > 0; i--) {
            if (mbBuff.get(i) == '\n' && i != nEnd - 1) {
                i++;
                break;
            }
        }
        int nParaSize = nEnd - i;
        int j;
        byte[] buf = new byte[nParaSize];

        for (j = 0; j < nParaSize; j++) {
            buf[j] = mbBuff.get(i + j);
        }

        return buf;
    }

    /**
     * True while a later chapter exists or the current chapter still has pages after this one.
     */
    public boolean hasNextPage() {
        return (currentChapter < chaptersList.size() - 1) || (page < getAllPage());
    }

    /**
     * True while an earlier chapter exists or the shown page is not the first one.
     */
    public boolean hasPrePage() {
        return (currentChapter > 0) || ((currentChapter == 0) && (page > 0));
    }

    public BookStatus nextPage() {
        if (!hasNextPage() && !isKeepNowPage) {
            return BookStatus.NO_NEXT_PAGE;
        } else {
            // Saved for cancelPage before anything moves.
            tempChapter = currentChapter;

            if (page < point.size() && page >= 0) {
                oldPoint = point.get(page);
            }
            // isKeepNowPage is set by setTextFont and setPercent. It makes this call redraw the
            // current page index after repagination instead of advancing, at the book's end too.
            if (page >= getAllPage() && !isKeepNowPage) {
                // Past the last page, the next chapter is opened at offset 0. On failure, the
                // chapter index is restored and the cursor is set to the last entry of point.
                currentChapter++; // 下一章
                int flag = openBook(currentChapter, new int[]{0, 0});
                if (flag == 0) {
                    onLoadChapterFailure(currentChapter);
                    currentChapter--;
                    if (!point.isEmpty()) {
                        curBeginPos = point.get(point.size() - 1);
                    }
                    return BookStatus.NEXT_CHAPTER_LOAD_FAILURE;
                } else {
                    // Page 0 of the newly opened chapter is read from its start.
                    getPagePoint();
                    page = 0;
                    mLines.clear();
                    curBeginPos = point.get(page);
                    mLines = pageDown();
                    onPageChanged(currentChapter, page);
                    return BookStatus.LOAD_SUCCESS;
                }


            } else {
                // With isKeepNowPage set the index stays, so the same page is read again from its
                // start in point.
                if (!isKeepNowPage) {
                    page++; //下一页
                } else {
                    isKeepNowPage = false;
                }
                if (page < point.size() && page >= 0) {
                    curBeginPos = point.get(page);
                }
                mLines.clear();
                mLines = pageDown();
                onPageChanged(currentChapter, page);
                return BookStatus.LOAD_SUCCESS;
            }

        }
    }

    public boolean isChapterChange() {
        return isChapterChange;
    }

    public void setChapterChange(boolean chapterChange) {
        isChapterChange = chapterChange;
    }

    public BookStatus prePage() {

        BookStatus bookStatus = BookStatus.LOAD_SUCCESS;

        if (!hasPrePage()) {
            return BookStatus.NO_PRE_PAGE;
        } else {
            tempChapter = currentChapter;
            if (page < point.size() && page >= 0) {
                oldPoint = point.get(page);
            }
            // From the first page it opens the previous chapter and shows that chapter's last
            // page. On failure, the chapter index is restored and PRE_CHAPTER_LOAD_FAILURE is
            // returned without reading a new page.
            if (page <= 0) {
                currentChapter--;
                int flag = openBook(currentChapter, new int[]{0, 0});
                if (flag == 0) {
                    onLoadChapterFailure(currentChapter);
                    currentChapter++;
                    bookStatus = BookStatus.PRE_CHAPTER_LOAD_FAILURE;
                } else {
                    getPagePoint();
                    page = getAllPage();
                    if (page < point.size() && page >= 0) {
                        curBeginPos = point.get(page);
                    }
                    mLines.clear();
                    mLines = pageDown();
                    onPageChanged(currentChapter, page);
                    bookStatus = BookStatus.LOAD_SUCCESS;
                }
            } else {
                page--; //上一页
                if (page < point.size() && page >= 0) {
                    curBeginPos = point.get(page);
                }
                mLines.clear();
                mLines = pageDown();
                onPageChanged(currentChapter, page);
                bookStatus = BookStatus.LOAD_SUCCESS;
            }
        }

        return bookStatus;
    }


    /**
     * 取消翻页，回到翻页前的章节和位置
     */
    public void cancelPage() {
        // Restores the chapter and page start saved by the last nextPage or prePage and reopens
        // them, so getPagePoint finds the page index from that start. A failed reload is only
        // reported to the listener.
        currentChapter = tempChapter;
        curBeginPos = oldPoint;
        int flag = openBook(currentChapter, new int[]{curBeginPos, 0});
        if (flag == 0) {
            onLoadChapterFailure(currentChapter);
        }
    }

    /**
     * Returns the chapter, the start of the shown page and curBeginPos, which after pageDown is
     * that page's end.
     */
    public int[] getPosition() {
        return new int[]{currentChapter, point.get(page), this.curBeginPos};
    }

    public String getHeadLineStr() {
        if (mLines == null || mLines.size() <= 1) {
            return "";
        } else {
            // Later pages return their first line; a chapter's first page returns its fourth line,
            // or its last line when it has fewer.
            return (page != 0) ? mLines.get(0) : mLines.get(Math.min(3, mLines.size() - 1));
        }
    }

    /**
     * 向外设置字体大小
     *
     * @param fontsize
     */
    public void setTextFont(int fontsize) {
        // Recomputes the body metrics the same way the constructor does, then repaginates and
        // redraws the page in place.
        mFontSize = fontsize;
        mLineSpace = mFontSize * 2 / 3;
        mPaint.setTextSize(mFontSize);
        mVisibleHeight = mHeight - (marginHeight + bottomTextHeight + mFontSize) * 2;
        mPageLineCount = mVisibleHeight / (mFontSize + mLineSpace);
        isKeepNowPage = true;
        // The page shown is looked up again by its start; if no new page starts there, its index stays.
        if (page < point.size() && page >= 0) {
            nowPoint = point.get(page);
        }
        getPagePoint();
        // A larger font can leave the chapter with fewer pages, so the kept index is capped at the
        // new last page.
        if (page > getAllPage()) {
            page = getAllPage();
        }
        // With isKeepNowPage set, nextPage reads the page at the kept index instead of advancing.
        nextPage();
    }

    public void setTextColor(int textColor, int chapterColor) {

        mPaint.setColor(textColor);
        mBottomPaint.setColor(chapterColor);
    }

    public int getTextFont() {
        return mFontSize;
    }

    public void setPercent(int percent) {
        // Percent of the chapter length, so 37 percent of a 5000-unit chapter gives offset 1850.
        curBeginPos = (int) (mbBufferLen * percent / 100.0f);
        // The page holding that offset is read in place, as after a font change.
        page = 0;
        // Advances while the next page starts at or before the offset. With starts [0, 900, 1800,
        // 2500], offset 1850 stops at page 2.
        while (page < getAllPage() && point.get(page + 1) <= curBeginPos) {
            page++;
        }
        // nextPage then shows that page from its own start, not from the computed offset.
        isKeepNowPage = true;
        if (curBeginPos == 0) {
            nextPage();
        } else {
            nextPage();
        }
    }

    /**
     * onDraw stretches this bitmap over the whole page; with null it paints white instead.
     */
    public void setBgBitmap(Bitmap bg) {
        mBookPageBg = bg;
    }

    /************************* 监听器 ********************************/

    public void setOnReadStateChangeListener(
            OnReadStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Each helper forwards to the listener only when one is set.
     */
    private void onChapterChanged(int chapter) {
        if (listener != null) {
            listener.onChapterChanged(chapter);
        }
    }

    private void onPageChanged(int chapter, int page) {
        if (listener != null) {
            listener.onPageChanged(chapter, page);
        }
    }

    private void onLoadChapterFailure(int chapter) {
        if (listener != null) {
            listener.onLoadChapterFailure(chapter);
        }
    }

    public void convertBatteryBitmap() {
        // Builds the battery icon by rendering an off-screen ProgressBar into a bitmap.
        ProgressBar batteryView = (ProgressBar) LayoutInflater.from(mContext).inflate(R.layout.layout_battery_progress, null);
        int background = 0;
        // The progress drawable follows the reading theme; themes 2 and 4 use the same one.
        switch (SettingManager.getInstance().getReadTheme()) {
            case 0:
                background = R.drawable.seekbar_battery_bg_0;
                break;
            case 1:
                background = R.drawable.seekbar_battery_bg;
                break;
            case 2:
                background = R.drawable.seekbar_battery_bg_1;
                break;
            case 3:
                background = R.drawable.seekbar_battery_bg_2;
                break;
            case 4:
                background = R.drawable.seekbar_battery_bg_1;
                break;
            case 5:
                background = R.drawable.seekbar_battery_bg_4;
                break;
            case ThemeManager.NIGHT:
                background = R.drawable.seekbar_battery_night_bg;
                break;
        }
        // The frame is tinted with the footer text colour so the icon matches the footer.
        batteryView.setBackgroundDrawable(ViewUtils.changeDrawableColor(batteryView.getBackground(), mBottomPaint.getColor()));
        batteryView.setProgressDrawable(ContextCompat.getDrawable(mContext, background));
        batteryView.setProgress(battery);
        batteryView.setDrawingCacheEnabled(true);
        // The view is measured to exactly 26 by 14 dp and laid out by hand, since a view never
        // attached to a window has no size until this is done.
        batteryView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPxInt(26f), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPxInt(14f), View.MeasureSpec.EXACTLY));
        batteryView.layout(0, 0, batteryView.getMeasuredWidth(),
                batteryView.getMeasuredHeight());
        batteryView.buildDrawingCache();
        batteryBitmap = Bitmap.createBitmap(batteryView.getDrawingCache());
        if (batteryBitmap != null) {
            // batteryWidth comes from the bitmap, so onDraw can place both icon and clock against
            // the right margin.
            batteryWidth = batteryBitmap.getWidth();
        }
        batteryView.setDrawingCacheEnabled(false);
        batteryView.destroyDrawingCache();
    }


    /**
     * Stores the level and rebuilds the icon, which shows on the next onDraw.
     */
    public void setBattery(int battery) {
        this.battery = battery;
        convertBatteryBitmap();
    }

    public void setTime(String time) {
    }


    /**
     * Recycles both bitmaps and clears the fields, after which onDraw paints a white background
     * and no battery icon until they are set again.
     */
    public void recycle() {
        if (mBookPageBg != null && !mBookPageBg.isRecycled()) {
            mBookPageBg.recycle();
            mBookPageBg = null;
        }
        if (batteryBitmap != null && !batteryBitmap.isRecycled()) {
            batteryBitmap.recycle();
            batteryBitmap = null;
        }
    }

}
