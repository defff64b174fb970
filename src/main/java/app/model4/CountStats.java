/*
 * Mutable counters for a collection's chapters, downloads and reads, plus a list of names that can
 * be searched. Each count is a plain int set and read on its own; nothing derives one from
 * another.
 */
package app.model4;

import java.util.ArrayList;

public class CountStats {
    private int totalCount = 0;         //所有数量
    private int chapterCount = 0;       //所有章节数
    private int pendingCount = 0;       //待下载
    private int finishedCount = 0;          //完成
    private int errorCount = 0;         //错误
    private int skipCount = 0;          //跳过
    private int readCount = 0;          //已读章节
    private int downloadCount = 0;      //已下载
    private int queueCount = 0;         //等待任务
    /**
     * Public and starts empty; callers may replace it, even with null, which hasNames allows for.
     */
    public ArrayList<String> names = new ArrayList<>();

    /**
     * Linear, case-sensitive equals scan; a null or empty list gives false, and so does a null
     * name.
     */
    public boolean containsName(String name) {
        if (hasNames()) {
            for (String key : names) {
                if(key.equals(name)){
                    return true;
                }
            }
        }
        return false;
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getQueueCount() {
        return queueCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getReadCount() {
        return readCount;
    }


    public void setTotalCount(int count) {
        totalCount = count;
    }

    public void setChapterCount(int count) {
        this.chapterCount = count;
    }

    public boolean hasNames() {
        return names != null && names.size() > 0;
    }

    public void setQueueCount(int count) {
        this.queueCount = count;
    }

    public void setPendingCount(int count) {
        this.pendingCount = count;
    }

    public void setFinishedCount(int count) {
        this.finishedCount = count;
    }

    public void setErrorCount(int count) {
        this.errorCount = count;
    }

    public void setSkipCount(int count) {
        this.skipCount = count;
    }

    public void setReadCount(int count) {
        this.readCount = count;
    }

    public void setDownloadCount(int count) {
        this.downloadCount = count;
    }

    /**
     * Unlike names, this starts null.
     */
    public java.util.ArrayList<String> typeCounts;
}
