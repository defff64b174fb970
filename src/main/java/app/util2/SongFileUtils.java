/*
 * Gathers static helpers for song data on disk: checking storage, finding and deleting cached song
 * resources, and reading and writing small binary record files. Paths come from the shared
 * CacheKeys.FileStorage.pathResolver and file operations go through DataCacheUtil.INSTANCE, while
 * RecordStore decides which files are still referenced and must survive deletion. The three record
 * readers and their writers share one layout: a 10-byte header from buildHeader carrying the
 * payload length, then fixed-size records. Each writer finishes by calling encryptFileInPlace, and
 * each reader checks the first 16 bytes for KCryptor encryption and decrypts the whole buffer
 * before parsing. Asset readers, copy and rename helpers, and an SVGA import that parses a
 * decrypted temporary copy complete the set.
 */
package app.util2;

import android.os.Environment;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import app.download2.RecordStore;
import app.emoji.bean.DecibelPoint;
import app.emoji.bean.NoteRecord;
import app.emoji.bean.SizeInfo;
import app.pay.Md5Util;

import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGAParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SongFileUtils {
    /**
     * 判断SD卡的存储空间可用情况
     *
     * @return boolean
     */
    public static boolean isStorageAvailable() {
        // Starts false so that an exception from the state query or from the fallback makes the
        // method report storage as unavailable.
        boolean flag = false;

        try
        {
            String state = Environment.getExternalStorageState();
            // "shared" and "mounted" are the Environment state strings for storage exported over
            // USB mass storage and for storage mounted for reading and writing; the first is
            // reported as unusable, the second as usable.
            if((state != null) && (state.equals("shared")))
            {
                flag = false;
            }else if((state != null) && (state.equals("mounted")))
            {
                flag = true;
            }else
            {
                // Any other state, including null, falls back to whether the app's internal files
                // directory can be obtained.
                flag = hasFilesDir();
            }
        }catch(Exception exception)
        {
            System.out.println("异常");
        }

        return flag;
    }

    /**
     * 判断是否能获取
     *
     * @return boolean
     */
    private static boolean hasFilesDir()
    {
        return HeroApplication.getInstance().getFilesDir() != null;
    }
    /**
     * 删除未被记录引用的多余文件
     */
    public static void cleanOrphanFiles()
    {
        /**
         * 取出所有的文件
         */
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        // Two directories are scanned, the ones the resolver gives for an empty key and for a null
        // key; entry names are later joined to these strings with no separator added, so each must
        // already end with one.
        String basePath = resolver.resolveBasePath("");
        String songPath = resolver.resolveBasePath(null);

        File file1 = new File(basePath);
        File file2 = new File(songPath);
        // list() gives bare entry names rather than full paths, and returns null when the path is
        // not a readable directory, which leaves that folder out.
        String folders1[] = file1.exists() ? file1.list() : null;
        String folders2[] = file2.exists() ? file2.list() : null;

        // Stays null when both folders are missing or empty, which skips the whole cleanup below.
        ArrayList<String> paths = null;
        /**
         * 将文件路径存入arrayList
         */
        if(folders1 != null && folders1.length > 0)
        {
            paths = new ArrayList<String>();
            for(int i = 0; i < folders1.length; i++)
                paths.add(basePath + folders1[i]);

        }

        if(folders2 != null && folders2.length > 0)
        {
            if(paths == null) paths = new ArrayList<String>();
            for(int i = 0; i < folders2.length; i++)
                paths.add(songPath + folders2[i]);
        }
        if(paths != null && paths.size() > 0){
            /**
             * 将已保存的文件去掉
             */
            ArrayList<String> names = RecordStore.getInstance().queryAllRecordNames();
            if(names != null && names.size() > 0) {
                for (int i = 0; i < names.size(); i++) {
                    // Walks backwards so that remove(j) shifts only entries already checked; a
                    // forward loop would skip the element that slides into index j.
                    for(int j=paths.size()-1;j>=0;j--) {
                        if (paths.get(j) != null && names.get(i) != null) {
                            if(paths.get(j).contains(names.get(i))){
                                paths.remove(j);
                            }
                        }
                    }
                }
            }
            if (paths.size() > 0) {
                 /*
                 * 将多余文件删除
                 */
                for (int j = 0; j < paths.size(); j++) {
                    String path = paths.get(j);
                    if (path != null) {
                        // Paths containing copy_wav or magic_wav are kept even though no record
                        // names them.
                        if (!path.contains("copy_wav") && !path.contains("magic_wav")) {
                            DataCacheUtil.INSTANCE.deleteFile(path);
                        }
                    }
                }
            }
        }
    }

    public static void deleteSongFiles(String path)
    {
        // A blank path deletes nothing; the same string is the key passed to each resolver method
        // below.
        if(path.trim().length() <= 0)
            return;
        // The files are kept while a chorus record still refers to this key.
        if(!RecordStore.getInstance().hasChorusRecord(path))
        {
            CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
            // Only the cache, lyric and tone files for the key are removed here; word, score and
            // record-info files are handled by deleteCachedFiles.
            DataCacheUtil.INSTANCE.deleteFile(resolver.resolveCachePath(path));
            DataCacheUtil.INSTANCE.deleteFile(resolver.resolveLrcPath(path));
            // The tone file and its .templrc sidecar share one base path, so the sidecar name is
            // built by appending to it.
            String toneBase = resolver.resolveToneFile(path);
            DataCacheUtil.INSTANCE.deleteFile(toneBase + ".templrc");
            DataCacheUtil.INSTANCE.deleteFile(toneBase);
        }
    }

    public static void deleteCachedFiles(String path)
    {
        if(path == null || path.trim().length() <= 0)
            return;
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        // The lyric file is deleted unconditionally and first; the word, score and record-info
        // files below are removed only when no record holds this song id.
        DataCacheUtil.INSTANCE.deleteFile(AppUtils.fixMp3Path(resolver.resolveLrcPath(path)));

        if(!RecordStore.getInstance().hasRecordSongId(path))
        {
            DataCacheUtil.INSTANCE.deleteFile(AppUtils.fixMp3Path(resolver.resolveWordPath(path)));
            DataCacheUtil.INSTANCE.deleteFile(resolver.resolveScorePath(path));
            DataCacheUtil.INSTANCE.deleteFile(resolver.resolveRecordInfo(path));
        }
    }

    /**
     * 读取原声数据   时长
     *
     * @param path
     *            存储路径
     * @return SizeInfo[]
     */
    public static SizeInfo[] readTimedShortValues(String path)
    {
        // Returns null when the file cannot be opened or when the header announces no whole 8-byte
        // record; exceptions are swallowed, so a failure after allocation returns the array with
        // its unfilled slots still null.
        SizeInfo pass_datas[] = null;
        SizeInfo temp_data = null;
        InputStream inputStream=null;
        try {
            inputStream =new FileInputStream(path);
            // The buffer is sized by available() and filled by a single read call, so the whole
            // file is expected to arrive in one read.
            int length=inputStream.available();
            byte[] szTmp = new byte[length];
            inputStream.read(szTmp, 0, length);

            // Only a file of at least 16 bytes can carry the KCryptor marker; shorter files, such
            // as the bare 10-byte header of an empty list, are never encrypted by
            // encryptFileInPlace and are parsed as they are.
            if(length >= 16) {
                byte[] szTmpdecode = new byte[16];
                System.arraycopy(szTmp, 0, szTmpdecode, 0, 16);
                // The whole buffer is decrypted, not just the first 16 bytes, and parsing then
                // runs on an in-memory stream over the plain bytes.
                if (KCryptor.isEncrypted(szTmpdecode)) {
                    byte[] szContent = KCryptor.decrypt(szTmp);
                    inputStream.close();
                    inputStream = new ByteArrayInputStream(szContent);
                } else {
                    inputStream.close();
                    inputStream = new ByteArrayInputStream(szTmp);
                }
            } else {
                inputStream.close();
                inputStream = new ByteArrayInputStream(szTmp);
            }
            byte[] head =new byte[10];
            byte[] time=new byte[4];
            byte[] shortValue=new byte[4];

            inputStream.read(head, 0, 10);
            // Header bytes 0 and 1 are the marker written by buildHeader and bytes 2 to 5 the
            // payload length in bytes; bytes 6 to 9 are skipped.
            System.arraycopy(head, 2, time, 0, 4);
            //是8的倍数  时间4个byte  音量4个byte
            int arraySize=ByteUtils.bytesToInt(time,false)/8;
            // This early return still closes the stream through the finally block.
            if(arraySize <= 0) return null;

            pass_datas=new SizeInfo[arraySize];
            for (int i=0;i<arraySize;i++){
                inputStream.read(time, 0, 4);
                int timeInt= ByteUtils.bytesToInt(time,false);

                inputStream.read(shortValue, 0, 4);

                // The time keeps all four bytes, while the 4-byte value field is reduced to a
                // short by ByteUtils.firstByteAsShort.
                temp_data =new SizeInfo(timeInt, ByteUtils.firstByteAsShort(shortValue));

                pass_datas[i]=temp_data;
            }

            inputStream.close();
        }catch(Exception exception){}
        finally
        {
            if(inputStream != null)
                try
                {
                    inputStream.close();
                }catch(IOException exception){}
        }
        return pass_datas;
    }
    public static void writeTimedShortValues(String path, ArrayList<SizeInfo> datas)
    {
        // Writes the layout parsed by readTimedShortValues, width as the time and height as the
        // value, then encrypts in place; a null list writes nothing, while an empty list still
        // writes a 10-byte header that stays unencrypted and reads back as null.
        if(datas == null)
            return;
        FileOutputStream outputStream = null;
        try{
            File file = new File(path);
            // Parent directories are created first because createNewFile throws when the folder is
            // missing; an existing file is instead truncated when the FileOutputStream opens it.
            if(!file.exists())
            {
                DataCacheUtil.INSTANCE.createFileDir(path);
                file.createNewFile();
            }
            outputStream = new FileOutputStream(file);

            int arraySize=datas.size();
            // The header stores the payload size in bytes, not the record count: 3 records give
            // 24.
            outputStream.write(buildHeader(arraySize*8));
            for(int j=0;j<arraySize;j++){
                outputStream.write(ByteUtils.intToBytes(datas.get(j).getWidth(), false));
                outputStream.write(ByteUtils.intToBytes(datas.get(j).getHeight(), false));
            }
            outputStream.flush();
            // Encryption runs after the flush, reading the file back from disk and overwriting it
            // with the encrypted bytes; a failure there is caught below and only printed.
            encryptFileInPlace(file);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            if(outputStream != null)
                try
                {
                    outputStream.close();
                }catch(IOException e)
                {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 读取原声数据   时长   音量值
     *
     * @param path
     *            存储路径
     * @return NoteRecord[]
     */
    public static NoteRecord[] readNoteRecords(String path, boolean short_content)
    {
        // short_content must match the flag used by writeNoteRecords, since it selects 5-byte or
        // 8-byte records; a mismatch gives a wrong record count and misaligned values.
        NoteRecord pass_datas[] = null;
        NoteRecord temp_data = null;
        InputStream inputStream=null;
        try {
            inputStream =new FileInputStream(path);
            int length=inputStream.available();
            byte[] szTmp = new byte[length];
            inputStream.read(szTmp, 0, length);

            if(length >= 16) {
                byte[] szTmpdecode = new byte[16];
                System.arraycopy(szTmp, 0, szTmpdecode, 0, 16);
                if (KCryptor.isEncrypted(szTmpdecode)) {
                    byte[] szContent = KCryptor.decrypt(szTmp);
                    inputStream.close();
                    inputStream = new ByteArrayInputStream(szContent);
                } else {
                    inputStream.close();
                    inputStream = new ByteArrayInputStream(szTmp);
                }
            } else {
                inputStream.close();
                inputStream = new ByteArrayInputStream(szTmp);
            }
            byte[] head =new byte[10];
            byte[] time=new byte[4];

            inputStream.read(head, 0, 10);
            System.arraycopy(head, 2, time, 0, 4);
            //短格式每条5个byte，否则8个byte
            int arraySize;
            // Short format: 20 payload bytes give 4 records; long format: 24 payload bytes give 3.
            if(short_content)
                arraySize=ByteUtils.bytesToInt(time,false)/5;
            else arraySize=ByteUtils.bytesToInt(time,false)/8;
            // A header announcing less than one whole record closes the stream and returns null.
            if(arraySize <= 0){
                inputStream.close();
                return null;
            }

            pass_datas=new NoteRecord[arraySize];
            byte[] value=new byte[4];
            for (int i=0;i<arraySize;i++){
                inputStream.read(time, 0, 4);
                int timeInt= ByteUtils.bytesToInt(time,false);
                int volume;
                if(short_content){
                    inputStream.read(value,0,1);
                    // The single byte is a signed Java byte, so the short format holds volumes
                    // from -128 to 127; a value of 200 written by writeNoteRecords comes back as
                    // -56.
                    volume = value[0];
                }else {
                    inputStream.read(value, 0, 4);
                    volume= ByteUtils.bytesToInt(value,false);
                }

                temp_data =new NoteRecord(timeInt,volume);

                pass_datas[i]=temp_data;
            }

            inputStream.close();
        }catch(Exception exception){}
        // Null is returned on any exception before the array is allocated, since exceptions are
        // swallowed here.
        return pass_datas;
    }
    public static void writeNoteRecords(String path, ArrayList<NoteRecord> datas,boolean short_content)
    {
        // A null list writes nothing; an empty one writes only the 10-byte header, which stays
        // unencrypted because it is under 16 bytes.
        if(datas == null)
            return;
        FileOutputStream outputStream = null;
        try{
            File file = new File(path);
            if(!file.exists())
            {
                DataCacheUtil.INSTANCE.createFileDir(path);
                file.createNewFile();
            }
            outputStream = new FileOutputStream(file);

            int arraySize=datas.size();
            // The record size here must agree with readNoteRecords: 5 bytes per record in short
            // form, 8 otherwise.
            if(short_content)
                outputStream.write(buildHeader(arraySize*5));
            else outputStream.write(buildHeader(arraySize*8));
            for(int j=0;j<arraySize;j++){
                outputStream.write(ByteUtils.intToBytes(datas.get(j).getTime(), false));
                // OutputStream.write(int) keeps only the low 8 bits of the value, which is the one
                // byte the short reader expects after each 4-byte time.
                if(short_content)
                    outputStream.write(datas.get(j).getValue());
                else outputStream.write(ByteUtils.intToBytes(datas.get(j).getValue(), false));
            }
            outputStream.flush();
            encryptFileInPlace(file);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            if(outputStream != null)
                try
                {
                    outputStream.close();
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
        }
    }
    /**
     * 读取原声数据分贝
     *
     * @param path
     *            存储路径
     * @return DecibelPoint[]
     */
    public static DecibelPoint[] readTimedValues(String path)
    {
        // Same decryption and 8-byte record layout as readTimedShortValues, with each 4-byte value
        // field reduced by ByteUtils.firstByteAsShort into a DecibelPoint.
        DecibelPoint pass_datas[] = null;
        DecibelPoint temp_data = null;
        InputStream inputStream=null;
        try {
            inputStream =new FileInputStream(path);
            int length=inputStream.available();
            byte[] szTmp = new byte[length];
            inputStream.read(szTmp, 0, length);

            if(length >= 16) {
                byte[] szTmpdecode = new byte[16];
                System.arraycopy(szTmp, 0, szTmpdecode, 0, 16);
                if (KCryptor.isEncrypted(szTmpdecode)) {
                    byte[] szContent = KCryptor.decrypt(szTmp);
                    inputStream.close();
                    inputStream = new ByteArrayInputStream(szContent);
                } else {
                    inputStream.close();
                    inputStream = new ByteArrayInputStream(szTmp);
                }
            } else {
                inputStream.close();
                inputStream = new ByteArrayInputStream(szTmp);
            }
            byte[] head =new byte[10];
            byte[] time=new byte[4];
            byte[] shortValue=new byte[4];

            inputStream.read(head, 0, 10);
            System.arraycopy(head, 2, time, 0, 4);
            //是8的倍数  时间4个byte  音量4个byte
            int arraySize=ByteUtils.bytesToInt(time,false)/8;
            // A header announcing fewer than 8 payload bytes returns null here.
            if(arraySize <= 0) return null;

            pass_datas=new DecibelPoint[arraySize];
            for (int i=0;i<arraySize;i++){
                inputStream.read(time, 0, 4);
                int timeInt= ByteUtils.bytesToInt(time,false);

                inputStream.read(shortValue, 0, 4);

                temp_data =new DecibelPoint(timeInt, ByteUtils.firstByteAsShort(shortValue));

                pass_datas[i]=temp_data;
            }

            inputStream.close();
        }catch(Exception exception){}
        return pass_datas;
    }

    public static void writeTimedValues(String path, ArrayList<DecibelPoint> datas)
    {
        // Pairs with readTimedValues; the header counts 8 bytes per record, so
        // ByteUtils.shortToPaddedBytes must yield 4 bytes for the reader's offsets to line up.
        if(datas == null)
            return;
        FileOutputStream outputStream = null;
        try{
            File file = new File(path);
            if(!file.exists())
            {
                DataCacheUtil.INSTANCE.createFileDir(path);
                file.createNewFile();
            }
            outputStream = new FileOutputStream(file);

            int arraySize=datas.size();
            outputStream.write(buildHeader(arraySize*8));
            for(int j=0;j<arraySize;j++){
                outputStream.write(ByteUtils.intToBytes(datas.get(j).getTime(), false));
                outputStream.write(ByteUtils.shortToPaddedBytes(datas.get(j).getValue()));
            }
            outputStream.flush();
            encryptFileInPlace(file);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            if(outputStream != null)
                try
                {
                    outputStream.close();
                }catch(IOException e)
                {
                    e.printStackTrace();
                }
        }
    }

    private static byte[] buildHeader(int len){
        // Layout: two 0xFF marker bytes, the length at offsets 2 to 5 where every reader copies it
        // from, then 4 zero bytes. For len 24, bytes 2 to 5 hold 24 as encoded by
        // ByteUtils.intToBytes with the same flag the readers pass to bytesToInt.
        byte[] head=new byte[10];
        head[0]=-1;
        head[1]=-1;
        byte[] bytes=ByteUtils.intToBytes(len,false);
        System.arraycopy(bytes,0,head,2,bytes.length);
        head[6]=0x00;
        head[7]=0x00;
        head[8]=0x00;
        head[9]=0x00;
        return head;
    }

    /**
     * 对指定文件进行加密，已加密或不足16个byte的文件不处理。
     *
     * @param file
     *            要加密的文件。
     * @throws Exception
     *             读取或加密失败时抛出异常。
     */
    private static void encryptFileInPlace(File file) throws Exception {
        InputStream is = null;

        try {
            // A missing file is left alone without error.
            if (file.exists()) {
                try {
                    is = new FileInputStream(file);
                    // The whole file is read into memory and the input stream closed before the
                    // same file is reopened for writing.
                    int nLen = is.available();
                    byte[] szContent = new byte[nLen];
                    is.read(szContent, 0, nLen);
                    is.close();
                    // Files under 16 bytes, and files whose first 16 bytes KCryptor already
                    // recognises as encrypted, are left unchanged, so a second call does not
                    // encrypt twice.
                    if (nLen >= 16) {
                        try {
                            byte[] szTmpdecode = new byte[16];
                            System.arraycopy(szContent, 0, szTmpdecode, 0, 16);
                            if (!KCryptor.isEncrypted(szTmpdecode)) {
                                byte[] szContentEncode = KCryptor
                                        .encrypt(szContent);
                                OutputStream os = new FileOutputStream(file);
                                try {
                                    os.write(szContentEncode, 0,
                                            szContentEncode.length);
                                    os.flush();
                                } finally {
                                    os.close();
                                }
                            }
                        } catch (Exception ex) {
                            throw ex;
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // Any read, encryption or write failure is printed and rethrown as a plain
                    // Exception carrying the localized encrpy_fail string; the original exception
                    // is only printed, not attached.
                    throw new Exception(HeroApplication.getInstance().getResources()
                            .getString(R.string.encrpy_fail));
                }
            }
        } finally {
            if (is != null) {
                try {
                    // The stream was already closed after reading; closing a FileInputStream again
                    // has no effect.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断文件是否存在，不存在，则暂认可用
     *
     * @param filesize
     *            文件大小，单位为byte
     * @param path
     *            存储路径
     * @return boolean
     */
    public static boolean isFileAtLeast(long filesize, String path)
    {
        // A missing file counts as large enough, so true is returned; otherwise a 500-byte file
        // passes for filesize 500 but fails for 501.
        if(!DataCacheUtil.INSTANCE.fileExists(path))
            return true;

        return new File(path).length() >= filesize;
    }

    public static byte[] readAssetBytes(String fileName)
    {
        // Returns the asset's raw bytes, or null if it cannot be opened or read; no decryption is
        // done, unlike readAssetText.
        byte[] szContent = null;
        InputStream is = null;

        try
        {
            try
            {
                is = HeroApplication.getInstance().getAssets().open(fileName);
                // Sized by available() and filled by one read call.
                int nLen = is.available();

                szContent = new byte[nLen];
                is.read(szContent);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return szContent;
    }

    /**
     * 读取assets目录下的txt文件中的内容
     */
    public static String readAssetText(String fileName)
    {
        String returnStr = null;
        InputStream is = null;

        try
        {
            try
            {
                is = HeroApplication.getInstance().getAssets().open(fileName);
                int size = is.available();

                byte[] buffer = new byte[size];
                is.read(buffer);
                byte[] szContentMainContent = buffer;
                // Unlike the record readers, the whole buffer goes to isEncrypted with no 16-byte
                // length check.
                if(KCryptor.isEncrypted(buffer))
                    szContentMainContent = KCryptor.decrypt(buffer);
                // Decoded as UTF-8; any failure leaves the result null.
                returnStr = new String(szContentMainContent, "UTF-8");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return returnStr;
    }

    public static boolean checkStorageForSong(Object songInstance, Object chorusInstance, int songType)
    {
        // Checks run in order and stop at the first failure: storage availability, then a
        // DataCacheUtil storage check for song types 3, 6 and 7, then the song instance for types
        // 3 and 6, then the chorus instance for types 7 and 8. Example: type 7 with a null chorus
        // instance passes the first two checks and returns false with the song_no_exit toast.
        if(!isStorageAvailable())
        {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
            return false;
        }

        boolean isTypeResolved = songType == 3 || songType == 6 || songType == 7;
        // No toast is shown by this method when this check fails.
        if(isTypeResolved && !DataCacheUtil.INSTANCE.checkStorageAvailable())
        {
            return false;
        }

        boolean isFromSong = songType == 3 || songType == 6;
        if(isFromSong && songInstance == null)
        {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
            return false;
        }

        boolean isFromChorus = songType == 7 || songType == 8;

        if(isFromChorus && chorusInstance == null)
        {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
            return false;
        }

        return true;
    }

    public static boolean hasSongFiles(String modelKey, String songName, int mode, int scoreScheme, boolean isResolveSong, String toneKey, int songType)
    {
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        // Prefers the audio saved under songName_mp3 and falls back to the plain songName, both
        // passed through AppUtils.fixWavPath.
        String path = AppUtils.fixWavPath(resolver.resolveBasePath(songName + "_mp3"));
        if (!DataCacheUtil.INSTANCE.fileExists(path)) {
            path = AppUtils.fixWavPath(resolver.resolveBasePath(songName));
        }
        boolean flag;
        // Type 3 in mode 2, and scheme 4, need only the audio; scheme 0 with isResolveSong instead
        // needs the tone file for toneKey and the songName_temptone file, without checking the
        // audio; every other case needs the audio.
        if(songType == 3 && mode == 2)
            flag = DataCacheUtil.INSTANCE.fileExists(path);
        else if(scoreScheme == 4)
            flag = DataCacheUtil.INSTANCE.fileExists(path);
        else if(scoreScheme == 0 && isResolveSong)
        {
            String toneFile = resolver.resolveToneFile(toneKey);
            String toneDataFile = resolver.resolveBasePath(songName + "_temptone");
            flag = DataCacheUtil.INSTANCE.fileExists(toneFile) && DataCacheUtil.INSTANCE.fileExists(toneDataFile);
        }
        else
            flag = DataCacheUtil.INSTANCE.fileExists(path);
        return flag;
    }

    private static boolean hasAllFiles(int scoreScheme, String modelKey, String songName, boolean isResolveSong)
    {
        boolean flag = true;
        // Audio is looked up as basePath_mp3, then basePath, then basePath_mix; the last candidate
        // is kept even if it is also missing, so the existence checks below fail.
        String basePath = CacheKeys.FileStorage.pathResolver.resolveBasePath(songName);
        String path = AppUtils.fixWavPath(basePath + "_mp3");
        if (!DataCacheUtil.INSTANCE.fileExists(path)) {
            path = AppUtils.fixWavPath(basePath);
        }
        if (!DataCacheUtil.INSTANCE.fileExists(path)) {
            path = AppUtils.fixWavPath(basePath + "_mix");
        }
        try
        {
            File file = new File(path);
            if(scoreScheme == 4)
            {
                if (!file.exists())
                    flag = false;
            }
            else if(scoreScheme == 0 && isResolveSong)
            {
                // Scheme 0 with isResolveSong needs five files: the score model for modelKey, the
                // audio, and the _temptone, _temptotalscore and _tempwordscore files beside it;
                // any missing one clears the flag.
                String toneFile = basePath + "_temptone";
                File toneDataFile = new File(toneFile);
                String totalToneFile = basePath + "_temptotalscore";
                File totalToneDataFile = new File(totalToneFile);
                String wordToneFile = basePath + "_tempwordscore";
                File wordToneDataFile = new File(wordToneFile);
                File modelFile = new File(CacheKeys.FileStorage.pathResolver.resolveScorePath(modelKey));
                if(!modelFile.exists() || !file.exists())
                    flag = false;
                if(!toneDataFile.exists())
                    flag = false;
                if(!totalToneDataFile.exists())
                    flag = false;
                if(!wordToneDataFile.exists())
                    flag = false;
            }
            else
            {
                if (!file.exists())
                    flag = false;
            }
        }
        catch(Exception exception)
        {
            // Any exception while checking counts as not ready.
            flag = false;
        }
        return flag;
    }

    private static boolean hasPlayableResource(String modelKey, String songName, int scoreScheme, int songType)
    {
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        boolean flag = true;
        String path = AppUtils.fixWavPath(resolver.resolveBasePath(songName) + "_mp3");
        if (!DataCacheUtil.INSTANCE.fileExists(path)) {
            path = AppUtils.fixWavPath(resolver.resolveBasePath(songName));
        }
        if (!DataCacheUtil.INSTANCE.fileExists(path)) {
            path = AppUtils.fixWavPath(resolver.resolveBasePath(songName) + "_mix");
        }
        // Song type 3 and scheme 4 need only the audio; every other case also needs the score
        // model file for modelKey.
        if(songType == 3)
        {
            if (!DataCacheUtil.INSTANCE.fileExists(path))
                flag = false;
        }
        else if(scoreScheme == 4)
        {
            if (!DataCacheUtil.INSTANCE.fileExists(path))
                flag = false;
        }
        else
        {
            String modelFile = resolver.resolveScorePath(modelKey);
            if (!DataCacheUtil.INSTANCE.fileExists(path) || !DataCacheUtil.INSTANCE.fileExists(modelFile))
                flag = false;
        }
        return flag;
    }


    public static boolean isFileReady(int songType,String modelKey,String songName,int scoreScheme,boolean isResolveSong)
    {
        // Song type 0 takes the stricter hasAllFiles check; every other type uses
        // hasPlayableResource, which needs no temp score files.
        if(songType == 0)
            return hasAllFiles(scoreScheme, modelKey, songName, isResolveSong);
        else
        return hasPlayableResource(modelKey, songName, scoreScheme, songType);
    }

    /**
     * 查看原唱文件是否存在
     */
    public static boolean hasCachedFile(String song_id)
    {
        // The cache path for song_id passes through AppUtils.fixMp3Path before the existence
        // check.
        return DataCacheUtil.INSTANCE.fileExists(AppUtils.fixMp3Path(CacheKeys.FileStorage.pathResolver.resolveCachePath(song_id)));
    }

    public static boolean hasScoreFile(String modelKey, int scoreScheme)
    {
        // Scheme 4 needs no score model, so it counts as present.
        if(scoreScheme == 4)
            return true;

        return DataCacheUtil.INSTANCE.fileExists(CacheKeys.FileStorage.pathResolver.resolveScorePath(modelKey));
    }

    public static boolean hasWordFile(String wordId, int songType)
    {
        // Type 3 looks for the song file resolved from wordId; other types look for the word file,
        // passed through AppUtils.fixMp3Path.
        if(songType == 3)
            return DataCacheUtil.INSTANCE.fileExists(CacheKeys.FileStorage.pathResolver.resolveSongFile(wordId));
        else return DataCacheUtil.INSTANCE.fileExists(AppUtils.fixMp3Path(CacheKeys.FileStorage.pathResolver.resolveWordPath(wordId)));
    }

    public static boolean hasLyricFile(String song_id)
    {
        return DataCacheUtil.INSTANCE.fileExists(AppUtils.fixMp3Path(CacheKeys.FileStorage.pathResolver.resolveLrcPath(song_id)));
    }

    /**
     * 是否存在<br/>
     * 歌曲已记录时，检查对应的文件是否存在；否则视为存在
     *
     * @param modelKey
     * @param songName
     * @param scoreScheme
     * @param mode
     * @param song_id
     * @return
     */
    public static boolean isResourceReady(String modelKey,String songName,int scoreScheme,int mode,String song_id)
    {
        boolean flag = true;
        // Songs for which RecordStore.isHeadSetOn is false count as ready without any file check.
        if(RecordStore.getInstance().isHeadSetOn(songName))
        {
            CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
            // Mode 3 checks the cache file for song_id; otherwise scheme 3 checks the song file
            // for modelKey and any other scheme the word file for modelKey. None of these paths
            // goes through fixMp3Path, unlike hasCachedFile and hasWordFile.
            String makced=resolver.resolveWordPath(modelKey);
            if(mode == 3)
                makced= resolver.resolveCachePath(song_id);
            else{
                if(scoreScheme == 3)
                    makced= resolver.resolveSongFile(modelKey);
            }
            if(!DataCacheUtil.INSTANCE.fileExists(makced)){
                flag = false;
            }
        }
        return flag;
    }

    public static void copyFileIfExists(String fromPath, String toPath)
    {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try
        {
            int byteRead = 0;
            File oldfile = new File(fromPath);
            // A missing source makes the method do nothing and leaves any existing destination
            // untouched.
            if (oldfile.exists())
            { // 文件存在时
                inputStream = new FileInputStream(fromPath); // 读入原文件
                byte[] buffer = new byte[1024];
                // The destination is deleted before the output stream opens it; the copy then runs
                // in 1 KB chunks until read returns -1.
                DataCacheUtil.INSTANCE.deleteFile(toPath);
                outputStream = new FileOutputStream(toPath);
                while ((byteRead = inputStream.read(buffer)) != -1)
                    outputStream.write(buffer, 0, byteRead);
                outputStream.flush();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(inputStream != null)
                try
                {
                    inputStream.close();
                }catch (Exception e){}
            if(outputStream != null)
                try
                {
                    outputStream.close();
                }catch (Exception e){}
        }
    }

    /**
     * 读取文件内容
     */
    public static byte[] readFileBytes(String path)
    {
        byte[] result = null;
        // A null or blank path returns null, and so does an IOException while opening or reading.
        if(path == null || path.trim().length() <= 0)
            return result;
        InputStream inputStream=null;

        try {
            inputStream =new FileInputStream(path);
            // The buffer is sized by available() and filled by a single read call.
            int length=inputStream.available();
            byte[] szTmp = new byte[length];
            inputStream.read(szTmp, 0, length);

            result = szTmp;
        }catch(IOException exception){}
        finally
        {
            if(inputStream != null)
                try
                {
                    inputStream.close();
                }catch(IOException exception){}
        }

        return result;
    }

    /**
     * 对源文件按原路径重命名
     *
     * @param fromPath
     *            原文件路径
     * @param toPath
     *            需要重命名成的目标路径
     */
    public static void renameFile(String fromPath, String toPath)
    {
        File file = new File(fromPath);
        // Nothing happens when the source does not exist.
        if(!file.exists())
            return;

        File title = new File(toPath);
        file.renameTo(title);
    }

    public static byte[] readBytesSafely(String filepath)
    {
        try
        {
            // Any exception from the decrypting read is printed and turned into null.
            return DataCacheUtil.INSTANCE.readDecryptedBytes(filepath);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    public static String encryptName(String filename)
    {
        // A null or blank name yields an empty string; otherwise the MD5 of the name with the
        // fixed suffix encrypt appended, using UTF-8.
        if(filename == null || filename.trim().length() <= 0)
            return "";
        return Md5Util.md5(filename + "encrypt", "UTF-8");
    }

    public static byte[] readStreamBytes(InputStream response) throws IOException
    {
        // Reads to end of stream in 4 KB chunks; the caller keeps ownership of the stream, which
        // is not closed here.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] readBuffer = new byte[4096];
        int readChars = 0;
        while(-1 != (readChars = response.read(readBuffer)))
        {
            outputStream.write(readBuffer, 0, readChars);
        }
        byte[] szContent = outputStream.toByteArray();
        return szContent;
    }

    public static void copyEncryptedFile(String from_path, String dest_path)
    {
        try
        {
            // The destination receives the decrypted bytes, so the copy is plain even when the
            // source was encrypted; a null read writes nothing.
            byte[] szContentDecode = DataCacheUtil.INSTANCE.readDecryptedBytes(from_path);
            if(szContentDecode != null)
                DataCacheUtil.INSTANCE.writeFile(dest_path, szContentDecode, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void importFile(String file_path, final SVGAParser.ParseCompletion callback)
    {
        try
        {
            // The temporary name is the source path with copy_ and the current milliseconds
            // appended directly, so it lands beside the source and differs per call.
            final String copy_path = file_path.concat("copy_" + System.currentTimeMillis());

            byte[] szContentDecode = DataCacheUtil.INSTANCE.readDecryptedBytes(file_path);
            // The parser reads this decrypted copy, never the possibly encrypted source.
            DataCacheUtil.INSTANCE.writeFile(copy_path, szContentDecode, false);

            // If the copy was not written, neither callback runs.
            if(DataCacheUtil.INSTANCE.fileExists(copy_path))
            {
                FileInputStream inputStream = new FileInputStream(copy_path);

                SVGAParser parser = new SVGAParser(HeroApplication.getInstance());
                // app.util2.Md5Util is named in full because the single-type import of
                // app.pay.Md5Util would otherwise shadow it; the MD5 of the copy path serves as
                // the parser's cache key.
                parser.decodeFromInputStream(inputStream, app.util2.Md5Util.stringMd5(copy_path), new SVGAParser.ParseCompletion()
                {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem)
                    {
                        // The caller's callback runs first and the temporary copy is deleted
                        // afterwards, on success and on error alike; with a null callback the copy
                        // is still removed.
                        if(callback != null)
                            callback.onComplete(videoItem);
                        DataCacheUtil.INSTANCE.deleteFile(copy_path);
                    }

                    @Override
                    public void onError()
                    {
                        if(callback != null)
                            callback.onError();
                        DataCacheUtil.INSTANCE.deleteFile(copy_path);
                    }
                }, true, null, null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
