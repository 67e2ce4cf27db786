/*
 * Splits one chapter's text file, mapped read-only into memory, into screen-width lines and
 * fixed-height pages, and draws the current page on a Canvas with a header and a footer. The
 * header holds the chapter title and chapter number; the footer holds the page count, the time and
 * a battery bitmap. openBook maps the chapter's file and calls getPagePoint, which runs pageDown
 * from offset 0 to the end to record every page's starting byte offset in point. pageDown is then
 * run again from the chosen start to fill mLines, which onDraw renders. nextPage and prePage move
 * the index page within point, or open the neighbouring chapter, and report the change to the
 * listener. They share curBeginPos as the byte cursor, and it is left at the end of the page just
 * read.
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
import com.velreria.hongdou.read.utils.FileUtils;
import com.velreria.hongdou.read.utils.ScreenUtils;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 小说加载工厂
 */
public class PageLocalFactory {
    /**
     * Zero-based index into chaptersList of the chapter that is mapped and shown.
     */
    int currentChapter;
    private int tempChapter;
    /**
     * Ascending byte offsets where each page of the current chapter starts; after getPagePoint the
     * first entry is 0.
     */
    private List<Integer> point = new ArrayList<>();
    /**
     * Index into point of the page on screen.
     */
    private int page = 0;
    /**
     * Start offset of the page shown before the last successful nextPage or prePage call;
     * cancelPage returns to it together with tempChapter.
     */
    private int oldPoint;
    /**
     * Byte cursor into mbBuff. pageDown starts reading here and moves it past what it consumed, so
     * after a call it holds the start of the following page.
     */
    private int curBeginPos = 0;
    /**
     * Size in bytes of the mapped chapter file; every reading loop stops at this bound.
     */
    private int mbBufferLen;
    private int mWidth;
    private int mHeight;
    private int mFontSize;
    private int mLineSpace;
    private int mVisibleHeight;         // 绘制内容的高
    private int mVisibleWidth;          // 绘制内容的宽
    private int marginWidth;
    private int marginHeight;
    /**
     * Lines that fit on a page; pageDown recomputes it as paragraph gaps use up height.
     */
    private int mPageLineCount;
    private MappedByteBuffer mbBuff;

    private List<String> mLines = new ArrayList<>();
    private String bookId;
    private Paint mPaint;
    private Paint mBottomPaint;             //画笔
    private Bitmap mBookPageBg;
    private Rect rectF;
    private Context mContext;
    private int textHeight;
    private DecimalFormat decimalFormat;
    private SimpleDateFormat dateFormat;
    /**
     * Pixel width of "00:00" in the footer paint, used to place the clock left of the battery.
     */
    private int timeLen = 0;
    private Bitmap batteryBitmap;
    private int batteryWidth;
    private int battery = 40;
    /**
     * Kept from the last file longer than 10 bytes that getBookFile opened; a shorter file leaves
     * the previous chapter's value in place.
     */
    private String charset = "UTF-8";

    boolean isChapterChange = false;
    /**
     * While set, the next nextPage call re-reads the current page instead of advancing, then
     * clears the flag.
     */
    private boolean isKeepNowPage = false;  //是否保存当前页(改变字体时为true)
    private List<BookChaptersEntity.BookChapterBean> chaptersList;

    /**
     * Total chapter count shown in the header. It is set from outside and is not derived from
     * chaptersList.
     */
    private int count;
    private OnReadStateChangeListener listener;

    public void setCount(int pCount) {
        count = pCount;
    }

    PageLocalFactory(Context context, String bookId,List<BookChaptersEntity.BookChapterBean> chaptersList) {
        this(context, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(),
                SettingManager.getInstance().getReadFontSize(), bookId,chaptersList);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param width
     * @param height
     */
    private PageLocalFactory(Context context, int width, int height, int fontSize, String bookId,List<BookChaptersEntity.BookChapterBean> chaptersList) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        mFontSize = fontSize;
        // Line gap is two thirds of the font size: a font of 48 px gives a gap of 32 px and a line
        // pitch of 80 px.
        mLineSpace = mFontSize * 2 / 3;

        int bottomTextSize = ScreenUtils.dpToPxInt(12);
        marginWidth = ScreenUtils.dpToPxInt(15);
        marginHeight = ScreenUtils.dpToPxInt(15);
        mVisibleWidth = mWidth - marginWidth * 2;

        decimalFormat = new DecimalFormat("#0.00");
        dateFormat = new SimpleDateFormat("HH:mm");

        rectF = new Rect(0, 0, mWidth, mHeight);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mFontSize);
        mPaint.setColor(ContextCompat.getColor(context, R.color.chapter_content_day));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPaint.setLetterSpacing(0.1f);              //设置字符间距
        }

        mBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBottomPaint.setTextSize(bottomTextSize);
        mBottomPaint.setColor(ContextCompat.getColor(MainApplication.getContext(), R.color.chapter_title_day));

        Rect rect = new Rect();
        // The footer text height is measured from the bounds of the package-name string in the
        // footer paint.
        mBottomPaint.getTextBounds(context.getPackageName(), 0, context.getPackageName().length(), rect);
        textHeight = rect.height();

        LogUtils.e(mHeight);
        LogUtils.e(marginHeight+textHeight+mFontSize);
        // Header and footer each reserve margin, footer text height and one font height. Example:
        // height 1920, margin 45, text 30, font 48 gives 1920 − 123×2 = 1674 px and 1674/80 = 20
        // lines.
        mVisibleHeight = mHeight - (marginHeight+textHeight+mFontSize)*2;            // 绘制内容的高
        mPageLineCount = mVisibleHeight / (mFontSize + mLineSpace);          // 可显示的行数

        timeLen = (int) mBottomPaint.measureText("00:00");

        this.bookId = bookId;
        this.chaptersList = chaptersList;
    }

    //获取文件
    private File getBookFile(int chapter) {
        File file = FileUtils.getChapterFile(bookId, chapter);
        // Charset detection is skipped for files of 10 bytes or less, the same threshold openBook
        // uses to reject a chapter.
        if (file != null && file.length() > 10) {
            charset = FileUtils.getCharset(file);      //获取编码类型
        }
        return file;
    }

    public void openBook() {
        openBook(new int[]{0, 0});
    }

    /**
     * 打开书籍文件
     * <p>
     * 1.将文件映射到缓冲
     * 2.获取每页的起始位置数组
     * 3.读取当前界面
     */
    private void openBook(int[] position) {
        openBook(0, position);
    }

    /**
     * Returns 1 once the chapter is mapped, paginated and its page read into mLines. It returns 0
     * for a file of 10 bytes or less or on an IOException; in that case currentChapter is already
     * changed, but point and mbBuff still hold the earlier chapter.
     */
    int openBook(int chapter, int[] position) {
        LogUtils.e("openBook");
        currentChapter = chapter;
        int chapterCount = chaptersList.size();
        if (currentChapter > chapterCount) {
            currentChapter = chapterCount;
        }
        final String path = getBookFile(currentChapter).getPath();
        try {
            File file = new File(path);
            long length = file.length();
            if (length > 10) {
                mbBufferLen = (int) length;
                // The mapping stays valid after the file is closed.
                try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    mbBuff = raf.getChannel().map(
                            FileChannel.MapMode.READ_ONLY, 0, length);
                }
                // Only position[0] is used: it is the page start that getPagePoint looks for to
                // set page.
                nowPoint = position[0];
                isChapterChange = true;
                // getPagePoint leaves curBeginPos at the chapter's end, so it is moved back to the
                // wanted start before pageDown fills mLines.
                getPagePoint();
                curBeginPos = nowPoint;
                mLines = pageDown();
                return 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 画页面
     *
     * @param canvas
     */
    public synchronized void onDraw(Canvas canvas) {

        //清除画布
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        LogUtils.e("第" + (currentChapter + 1) + "章 | 第" + (page + 1) + "页 | 共" + point.size() + "页");

        // With no lines, only the transparent clear happens; no background, header or footer is
        // drawn.
        if (mLines.size() > 0) {
            int y = marginHeight + textHeight;
            //绘制背景
            if (mBookPageBg != null) {
                canvas.drawBitmap(mBookPageBg, null, rectF, null);
            } else {
                canvas.drawColor(Color.WHITE);
            }

            //绘制章名
            canvas.drawText(chaptersList.get(currentChapter).getTitle().length() > 15 ?
                            chaptersList.get(currentChapter).getTitle().substring(0, 15) + "..." :
                            chaptersList.get(currentChapter).getTitle()
                    , marginWidth, y, mBottomPaint);

            //绘制章数
            String pro = (currentChapter + 1) + "/" + count + "章";
            int proWidth = (int) mBottomPaint.measureText(pro);
            canvas.drawText(pro, mWidth - marginWidth - proWidth, y, mBottomPaint);

            y += mFontSize;

            String outString="";
            boolean haveTitle=false;

            //绘制正文
            for (int i = 0; i < mLines.size(); i++) {
                String line = mLines.get(i);
                y += mFontSize;
                LogUtils.e(line);

                // Once any line holds one of the title marks, haveTitle stays true for the rest of
                // the page; the marks are stripped from the line.
                if (line.contains(mContext.getString(R.string.befor_title_mark))||
                        line.contains(mContext.getString(R.string.behind_title_mark)))
                {
                    haveTitle=true;
                    line = line.trim().replace(mContext.getString(R.string.befor_title_mark), "").trim()
                            .replace(mContext.getString(R.string.behind_title_mark), "");
                }

                boolean isTitle = false;
                String titleText=null;
                if (!chaptersList.isEmpty())
                {
                     titleText=chaptersList.get(currentChapter).getTitle();
                }

                // Only the second line (i == 1) is compared with the chapter title. If the title
                // has a space, only the text before the first space must appear: for "第一章 开始" the
                // line needs only "第一章".
                if (i==1)
                {
                    if (titleText.contains(" "))
                    {
                        isTitle = line.contains(titleText.substring(0, titleText.indexOf(" ")));
                    }
                    else
                    {
                        isTitle=line.contains(titleText);
                    }
                }

                // The title is drawn centred, bold, at 1.2× size. Characters are dropped from its
                // end until it fits the screen width minus both margins.
                if (haveTitle && !chaptersList.isEmpty()&&isTitle) {
                    mPaint.setTextSize(mFontSize*1.2f);
                    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    String title = chaptersList.get(currentChapter).getTitle().trim();

                    boolean outOf = true;
                    int length = title.length();
                    while (outOf)
                    {
                        Rect rect = new Rect();
                        mPaint.getTextBounds(title, 0, length, rect);

                        if (rect.width() > DpiUtils.getWidth() - marginWidth * 2)
                        {
                            length--;
                            mPaint.setTextSize(mFontSize*1.2f);
                        }
                        else {
                            outOf=false;
                        }
                    }
                    // The cut-off tail is kept in outString and drawn centred on the next line (i
                    // == 2) in place of that line's own text.
                    outString = title.substring(length, title.length());
                    title = title.substring(0, length);
                    LogUtils.e(outString);
                    LogUtils.e(title);

                    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    if (!TextUtils.isEmpty(title)) {
                        float textLength = mPaint.measureText(title);
                        canvas.drawText(title,(mWidth-textLength)/2,y,mPaint);
                    }

                    // The paint is restored to normal size and typeface so the following body
                    // lines are not drawn bold or enlarged.
                    mPaint.setTextSize(mFontSize);
                    mPaint.setTypeface(Typeface.DEFAULT);
                }
                else if (i==2 &&!TextUtils.isEmpty(outString))
                {
                    mPaint.setTextSize(mFontSize*1.2f);
                    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    float textLength = mPaint.measureText(outString);
                    canvas.drawText(outString,(mWidth-textLength)/2,y,mPaint);

                    mPaint.setTextSize(mFontSize);
                    mPaint.setTypeface(Typeface.DEFAULT);
                }
                else {

                    // A trailing "@" is the paragraph-end marker added by pageDown. It is dropped
                    // and an extra line gap is added, matching the paraSpace that pageDown
                    // reserved.
                    if (line.trim().endsWith("@")) {
                        canvas.drawText(line.substring(0,line.length()-1), marginWidth, y, mPaint);
                        y += mLineSpace;
                    } else {
                        canvas.drawText(line, marginWidth, y, mPaint);
                    }
                }

                y += mLineSpace;
            }

            //绘制底部电池图
            if (batteryBitmap != null) {
                // The battery is drawn right-aligned, 11 dp above the bottom margin line.
                canvas.drawBitmap(batteryBitmap, mWidth - marginWidth - batteryWidth, mHeight - marginHeight - ScreenUtils.dpToPxInt(11), mBottomPaint);
            }
            //绘制底部页数
            String pageString = "";
            if (!point.isEmpty()) {
                pageString = (page + 1) + "/" + point.size() + "页";
            }
            canvas.drawText(pageString, marginWidth, mHeight - marginHeight, mBottomPaint);

            //绘制底部时间
            String mTime = dateFormat.format(new Date());
            // The clock sits left of the battery with a 3 dp gap; both offsets use batteryWidth,
            // which stays 0 until convertBetteryBitmap succeeds.
            canvas.drawText(mTime, mWidth - marginWidth - batteryWidth - timeLen - ScreenUtils.dpToPxInt(3), mHeight - marginHeight, mBottomPaint);

            //保存进度
            SettingManager.getInstance().saveReadProgress(bookId, currentChapter, point.get(page), curBeginPos);
        }
    }

    /**
     * 读取下一页
     *
     * @return
     */
    private List<String> pageDown() {
        String strParagraph = "";
        List<String> lines = new ArrayList<>();
        int paraSpace = 0;                                                          //段落间距

        // The budget is reset each call, because the loop below shrinks it as paragraph gaps
        // accumulate.
        mPageLineCount = mVisibleHeight / (mFontSize + mLineSpace);

        while (lines.size() < mPageLineCount && curBeginPos < mbBufferLen) {
            byte[] paraBuffer = readParagraphForward(curBeginPos);      //读取一个段落
            // The cursor moves past the whole paragraph, including its newline byte; any unshown
            // remainder is given back further down.
            curBeginPos += paraBuffer.length;
            try {
                strParagraph = new String(paraBuffer, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // This stripped copy only tests whether the paragraph is blank; the text that is laid
            // out is strParagraph.
            String string = strParagraph.replace(mContext.getString(R.string.space), "").replace("\r", "")
                    .replace("\n", "").replace("\r\n", "").trim();
            //跳过空段落
            if (!TextUtils.isEmpty(string)) {
                //查找要替换的字符
                if (strParagraph.contains(mContext.getString(R.string.space))) {
                    strParagraph = strParagraph.replaceAll(mContext.getString(R.string.space), mContext.getString(R.string.chapter_space));
                }
                //处理换行符
                strParagraph = strParagraph.replaceAll("\r\n", "  ").replaceAll("\n", " ");

                boolean isAll = true;
                while (strParagraph.length() > 0) {
                    //返回在最大宽度下,有多少个字符数
                    int paintSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
                    lines.add(strParagraph.substring(0, paintSize));
                    strParagraph = strParagraph.substring(paintSize);

                    //当前页满了,就停止操作
                    if (lines.size() >= mPageLineCount) {
                        isAll = false;
                        break;
                    }

                }

                //设置换行符
                if (isAll) {
                    // Only a paragraph that ended on this page gets the "@" marker, so a split
                    // paragraph shows no gap at the page break.
                    lines.set(lines.size() - 1, lines.get(lines.size() - 1) + "@");
                }

                if (strParagraph.length() != 0) {
                    try {
                        //当前页满了,段落未显示完,重新设置结束点(需要加上编码占用的字节)
                        curBeginPos -= (strParagraph).getBytes(charset).length;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (isAll)
                    paraSpace += mLineSpace;                                       //每展示一段(段间距)+mLineSpace
                mPageLineCount = (mVisibleHeight - paraSpace+ mLineSpace) / (mFontSize + mLineSpace);  //更新一页展示行数

            }
        }

        //记录每页的起始位置
        if (point.isEmpty()) {
            // The first call stores the start of page one and, when the chapter goes on, its end.
            // Later calls append only a larger offset still inside the chapter, so reading a
            // known page again adds nothing.
            point.add(0);
            if (curBeginPos < mbBufferLen)
                point.add(curBeginPos);
        } else if (point.get(point.size() - 1) < curBeginPos &&
                curBeginPos < mbBufferLen) {
            point.add(curBeginPos);
        }

        return lines;
    }

    /**
     * Page start offset that getPagePoint looks up in point to set page.
     */
    private int nowPoint;
    /**
     * 获得页面分割位置，在打开时确定总页数
     */
    private void getPagePoint() {
        // The chapter is paginated from byte 0, so point holds every page start in order.
        point.clear();
        curBeginPos = 0;
        while (curBeginPos < mbBufferLen) {
            pageDown();
        }

        LogUtils.e(point);
        for (int i = 0; i < point.size(); i++)
        {
            // page becomes the index whose start equals nowPoint exactly. If no start matches,
            // page keeps its previous value.
            if (point.get(i) == nowPoint) {
                page = i;
                break;
            }
        }
    }

    /**
     * 读取下一段落
     *
     * @return
     */
    private byte[] readParagraphForward(int curEndPos) {
        int i;
        int nParaSize = 0;
        for (i = curEndPos; i < mbBufferLen; i++) {
            byte b0 = mbBuff.get(i);
            if (b0 == 0x0a) {
                i += 1;
                break;
            }
        }
        nParaSize = i - curEndPos;
        byte[] buf = new byte[nParaSize];
        for (i = 0; i < nParaSize; i++) {
            buf[i] = mbBuff.get(curEndPos + i);
        }
        return buf;
    }

    /**
     * 读取上一段落
     *
     * @return
     */
    private byte[] readParagraphBack(int curBeginPos) {
        int i;
        for (i = curBeginPos - 1; i > 0; i--) {
            if (mbBuff.get(i) == 0x0a && i != curBeginPos - 1) {
                i += 1;
                break;
            }
        }
        int nParaSize = curBeginPos - i;
        byte[] buf = new byte[nParaSize];
        for (int j = 0; j < nParaSize; j++) {
            buf[j] = mbBuff.get(i + j);
        }
        return buf;
    }

    public boolean hasNextPage() {
        // True while a later chapter exists or the current chapter has a later page.
        return currentChapter < (chaptersList.size() - 1) ||
                page < point.size() - 1;
    }

    public boolean hasPrePage() {
        // True when not on the first chapter, or when on the first chapter past its first page.
        return currentChapter > 0 ||
                currentChapter == 0 && page > 0;
    }

    /**
     * 下一页
     */
    public BookStatus nextPage() {
        BookStatus status;
        // isKeepNowPage lets a re-read pass even when there is nothing further to read.
        if (!hasNextPage() && !isKeepNowPage) {
            status = BookStatus.NO_NEXT_PAGE;
        } else {
            //记录当前章节信息
            tempChapter = currentChapter;
            // The current chapter and page start are saved so cancelPage can undo this move.
            if (page < point.size() && page >= 0)
                oldPoint = point.get(page);

            // On the last page the next chapter opens at its start. While isKeepNowPage is set,
            // the current page is read again instead, even at the book's end, which setTextFont
            // and setPercent rely on.
            if (page >= point.size() - 1 && !isKeepNowPage) {
                //加载下一章
                currentChapter++;
                // On success openBook has already paginated the chapter and filled mLines from
                // offset 0; the steps below repeat that from page 0 and notify the listener.
                int ret = openBook(currentChapter, new int[]{0, 0});
                if (ret == 0) {
                    onLoadChapterFailure(currentChapter);
                    //重置
                    currentChapter--;
                    // point still belongs to the current chapter here, since openBook does not
                    // repaginate when it returns 0. The cursor is therefore set to that chapter's
                    // last page start.
                    curBeginPos = point.get(point.size() - 1);
                    status = BookStatus.NEXT_CHAPTER_LOAD_FAILURE;
                } else {

                    getPagePoint();          //重新获取当前章节分页
                    page = 0;
                    mLines.clear();
                    curBeginPos = point.get(page);
                    mLines = pageDown();
                    onPageChanged(currentChapter, page);
                    status = BookStatus.LOAD_SUCCESS;
                }
            } else {
                // A requested re-read is consumed once, with page left where setTextFont or
                // setPercent put it.
                if (!isKeepNowPage) {
                    page++;
                } else {
                    isKeepNowPage = false;
                }

                LogUtils.e(tempChapter + "|" + oldPoint + "|page=" + page);

                // If page is outside point, curBeginPos keeps its value and the page is read from
                // there.
                if (page < point.size() && page >= 0)
                    curBeginPos = point.get(page);

                mLines.clear();
                mLines = pageDown();
                onPageChanged(currentChapter, page);
                status = BookStatus.LOAD_SUCCESS;
            }
        }
        return status;
    }

    public boolean isChapterChange() {
        return isChapterChange;
    }

    public void setChapterChange(boolean pChapterChange) {
        isChapterChange = pChapterChange;
    }

    /**
     * 上一页
     */
    public BookStatus prePage() {
        BookStatus status;
        if (!hasPrePage()) {
            status = BookStatus.NO_PRE_PAGE;
        } else {
            tempChapter = currentChapter;

            if (page < point.size() && page >= 0)
                oldPoint = point.get(page);

            // From the first page, the previous chapter is opened and moved to its last page.
            if (page <= 0) {
                currentChapter--;
                int ret = openBook(currentChapter, new int[]{0, 0});
                if (ret == 0) {
                    onLoadChapterFailure(currentChapter);
                    // On failure the chapter index is restored; point was not changed by the
                    // failed open.
                    currentChapter++;
                    status = BookStatus.PRE_CHAPTER_LOAD_FAILURE;
                } else {
                    getPagePoint();
                    if (point.size() > 0) {
                        page = point.size() - 1;
                    }
                    if (page < point.size() && page >= 0)
                        curBeginPos = point.get(page);

                    mLines.clear();
                    mLines = pageDown();
                    onPageChanged(currentChapter, page);
                    status = BookStatus.LOAD_SUCCESS;
                }
            } else {
                page--;

                if (page < point.size() && page >= 0)
                    curBeginPos = point.get(page);
                mLines.clear();
                mLines = pageDown();
                onPageChanged(currentChapter, page);
                status = BookStatus.LOAD_SUCCESS;
            }
        }
        return status;
    }

    /**
     * 取消页面跳转
     */
    public void cancelPage() {

        // Reopens the chapter saved before the last move at its saved page start, so getPagePoint
        // can find the page index again.
        currentChapter = tempChapter;
        curBeginPos = oldPoint;
        LogUtils.e(currentChapter + "|" + curBeginPos);

        //重置当前章
        int ret = openBook(currentChapter, new int[]{curBeginPos, 0});
        if (ret == 0) {
            onLoadChapterFailure(currentChapter);
        }
    }

    public int[] getPosition() {
        // Holds chapter index, start of the shown page and curBeginPos, which is the end of that
        // page after pageDown.
        int position[] = new int[3];
        position[0] = currentChapter;
        position[1] = point.get(page);
        position[2] = curBeginPos;

        return position;
    }

    public String getHeadLineStr() {
        String leadString = "";

        // Needs at least two lines. On a chapter's first page, index min(3, size − 1) skips the
        // lines that may hold the title: with 2 lines it takes index 1.
        if (mLines != null && mLines.size() > 1)
            leadString = (page != 0 ? mLines.get(0) : mLines.get(Math.min(3, mLines.size() - 1)));
        return leadString;
    }

    /**
     * 设置工厂画笔字体大小
     *
     * @param fontsize 字体大小
     */
    public void setTextFont(int fontsize) {
        // Line gap and visible height are derived from the font size exactly as in the
        // constructor.
        mFontSize = fontsize;
        mLineSpace = mFontSize * 2 / 3;
        mPaint.setTextSize(mFontSize);

        mVisibleHeight = mHeight - (marginHeight+textHeight+mFontSize)*2;            // 绘制内容的高
        mPageLineCount = mVisibleHeight / (mFontSize + mLineSpace);  // 可显示的行数

        // Page starts change with the font size, so the chapter is paginated again. The page
        // shown is looked up by its start; if no new page starts there, its index stays. page is
        // clamped to the new last page, and nextPage, seeing isKeepNowPage, reads that page
        // without advancing.
        isKeepNowPage = true;
        if (page < point.size() && page >= 0)
            nowPoint = point.get(page);
        getPagePoint();
        if (page >= point.size()) {
            page = point.size() - 1;
        }

        // With isKeepNowPage set, this re-reads the kept page and redraws it at the new size.
        nextPage();
    }

    /**
     * 设置画笔颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor, int titleColor) {
        // The first colour is for body text and the title drawn in the body; the second is for the
        // header and footer.
        mPaint.setColor(textColor);
        mBottomPaint.setColor(titleColor);
    }

    /**
     * 获取字体大小
     *
     * @return
     */
    public int getTextFont() {
        return mFontSize;
    }

    /**
     * 设置当前阅读进度
     *
     * @param persent
     */
    public void setPercent(int persent) {
        // Example: 10 000 bytes at 37% gives offset 3700. With page starts [0, 1800, 3600, 5400]
        // the loop picks page 2, whose start is the last one at or below 3700.
        curBeginPos = (int) (mbBufferLen * persent / 100.0f);
        // The page holding that offset is read in place, as after a font change.
        page = 0;
        while (page < point.size() - 1 && point.get(page + 1) <= curBeginPos)
            page++;
        // nextPage then reads from point[page], so the requested offset is rounded down to that
        // page's start.
        isKeepNowPage = true;
        if(curBeginPos==0)
            nextPage();
        else
            nextPage();
    }

    public void setBgBitmap(Bitmap bg) {
        LogUtils.e("setBgBitmap");
        mBookPageBg = bg;
    }

    public void setOnReadStateChangeListener(OnReadStateChangeListener listener) {
        this.listener = listener;
    }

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

    public void convertBetteryBitmap() {
        // The battery is drawn by inflating a ProgressBar and snapshotting it. Themes 0 to 5 each
        // choose a progress drawable, with themes 1 and 3 sharing one.
        ProgressBar batteryView = (ProgressBar) LayoutInflater.from(mContext).inflate(R.layout.layout_battery_progress, null);
        int drawableId = 0;
        switch (SettingManager.getInstance().getReadTheme()) {
            case 0:
                drawableId = R.drawable.seekbar_battery_bg;
                break;
            case 1:
                drawableId = R.drawable.seekbar_battery_bg_1;
                break;
            case 2:
                drawableId = R.drawable.seekbar_battery_bg_2;
                break;
            case 3:
                drawableId = R.drawable.seekbar_battery_bg_1;
                break;
            case 4:
                drawableId = R.drawable.seekbar_battery_bg_4;
                break;
            case 5:
                drawableId = R.drawable.seekbar_battery_night_bg;
                break;
        }

        batteryView.setProgressDrawable(ContextCompat.getDrawable(mContext, drawableId));
        batteryView.setProgress(battery);
        batteryView.setDrawingCacheEnabled(true);
        // The view is measured at exactly 26 × 14 dp and laid out so the drawing cache has a fixed
        // size.
        batteryView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPxInt(26), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPxInt(14), View.MeasureSpec.EXACTLY));
        batteryView.layout(0, 0, batteryView.getMeasuredWidth(), batteryView.getMeasuredHeight());

        batteryView.buildDrawingCache();
        // createBitmap copies the cache, so the bitmap stays usable after destroyDrawingCache; its
        // width sets where onDraw places the battery and the clock.
        batteryBitmap = Bitmap.createBitmap(batteryView.getDrawingCache());
        if (batteryBitmap != null) {
            batteryWidth = batteryBitmap.getWidth();
        }
        batteryView.setDrawingCacheEnabled(false);
        batteryView.destroyDrawingCache();

    }

    public void setBattery(int battery) {
        this.battery = battery;
        // The battery bitmap is rebuilt on every level change.
        convertBetteryBitmap();
    }

    public void setTime(String time) {

    }

    public void recycle() {
        // Both bitmaps are freed and set to null, so a later onDraw falls back to a white
        // background and draws no battery.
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
