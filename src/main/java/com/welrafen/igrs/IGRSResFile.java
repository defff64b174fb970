/*
 * Reads a resource media file into memory, decrypting it with KCryptor when its first 16 bytes say
 * so, then walks an optional INX/KUR prefix, a media file header and a run of tagged frames
 * (3-byte tag, 4-byte length) into fixed lyric, script and resource slots. Lyric and script
 * payloads are decrypted by media type: type 5 decodes lyrics with ScriptCrypt and the header key
 * and keeps scripts as read, and any other type uses KurCrypt on both. Resource frames only record
 * picture entries, and getPic later copies picture bytes by offset and length out of the retained
 * fileByte. So open must run before the getters, and close drops that buffer.
 */
package com.welrafen.igrs;

import com.welrafen.kcrypt.KCryptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public
class IGRSResFile {
    /**
     * Eight lyric slots; initFiled gives each the type equal to its index, so a lookup by type 0
     * to 7 always finds one.
     */
    private LRCField[] lrcFields = new LRCField[8];
    private SCRField[] scrFields = new SCRField[2];
    private RESField[] resFields = new RESField[2];
    /**
     * The whole decoded file; picture entry offsets are positions in this buffer, which getPic
     * reads from.
     */
    private byte[] fileByte = null;
    /**
     * Passed to OutputStream.write(int), which writes only its low byte, ahead of the date bytes.
     */
    private static final int downloadDatePos = 0x43;
    /**
     * Parsed by open only when still null; its media type selects the decryption path for lyrics
     * and scripts and the entry layout for resources.
     */
    IGRSMediaFileHeader mediaFileHeader=null;

    public IGRSResFile() {
        super();
        initFiled();
    }

    /**
     * Linear search by type; returns null for a type no slot has, such as the -1 that
     * getTypeByName gives for an unknown name.
     */
    private LRCField getLrcField(int type) {
        for (int i = 0; i < 8; i++)
            if (lrcFields[i].getType() == type) {
                return lrcFields[i];
            }
        return null;
    }

    private RESField getResField(int type) {
        for (int i = 0; i < 2; i++)
            if (resFields[i].getType() == type) {
                return resFields[i];
            }
        return null;
    }

    private SCRField getScrField(int type) {
        for (int i = 0; i < 2; i++)
            if (scrFields[i].getType() == type) {
                return scrFields[i];
            }
        return null;
    }

    /**
     * Must run before any lookup, because the lookups call getType on every slot and a null slot
     * would throw.
     */
    private
    void initFiled() {
        for (int i = 0; i < 8; i++) {
            lrcFields[i]=new LRCField();
            lrcFields[i].setType(i);
        }
        for (int i = 0; i < 2; i++) {
            scrFields[i]=new SCRField();
            scrFields[i].setType(i);
        }
        for (int i = 0; i < 2; i++) {
            resFields[i]=new RESField();
            resFields[i].setType(i);
        }
    }

    /**
     * Decrypts the payload in place before storing it, using ScriptCrypt with the header key bytes
     * for media type 5 and KurCrypt with its default key otherwise, including when there is no
     * header. An unknown name yields type -1 and a null slot, so the last line then throws.
     */
    private void setLrcField(String name, byte[] value) throws Exception {
        int lrctype = LRCField.getTypeByName(name);
        if (mediaFileHeader!=null&&mediaFileHeader.getMediaType()==5) {//档案音乐只加密歌词
            ScriptCrypt.decodeAlbum(value,mediaFileHeader.getIgrsKey().getBytes());
        } else {
            KurCrypt.crypt(value, value.length);
        }
        getLrcField(lrctype).setLrc(value);
    }

    private void setScrField(String name, byte[] value) throws Exception {
        int scrType = SCRField.getTypeByName(name);
        // Scripts stay as read only for media type 5; the bytes then become a String in the
        // platform default charset.
        if (mediaFileHeader==null||mediaFileHeader.getMediaType()!=5) {//档案音乐不加密介绍
           KurCrypt.crypt(value, value.length);
        }
        getScrField(scrType).setScr(new String(value));
    }

    /**
     * Both times are epoch milliseconds and integer division truncates, so 36 hours since the
     * download gives 1. Needs a header from open or setMediaFileHeader.
     */
    public long getDaysFromDownload() {//从下载到现在经过的天数
        long downloadDate = mediaFileHeader.getDownloadDate();
        long now = (new Date()).getTime();
        return (now - downloadDate)/(1000*60*60*24);
    }

    public String getLrc() {//获取第一个有效的歌词

        // LR2 wins over LRC; if LR2 is empty the LRC text is returned even when it is empty too.
        String lrc = getLrcField(LRCField.LR2).getLrc();
        if (!lrc.equals(""))
            return lrc;
        return getLrcField(LRCField.LRC).getLrc();

    }

    public byte[] getPic(String name) {//获取指定名字的图片
        return getPic(name, RESField.RES);
    }

    public int getPicCount() {//获取图片数量
        return getPicCount(RESField.RES);
    }

    /**
     * Tries script slot 0, then slot 1, and falls back to "" when both are empty.
     */
    public String getScr() {//获取第一个有效的介绍
        String scr = getScrField(0).getScr();
        if (!scr.equals("")) {
            return scr;
        
        }
        scr = getScrField(1).getScr();
        if (!scr.equals("")) {
            return scr;
            
        }
      return "";
        
    }

    public void open(String fileName) throws Exception {

        InputStream file = null;
        InputStream fileIn = null;
        byte[] buf = null;
        try {

            File f = new File(fileName);
            // A missing file returns without error and leaves every slot empty; a file under 16
            // bytes does the same after being read.
            if (!f.exists())
                return;

            file = new FileInputStream(f);
            // available() is taken as the file size, and one read is expected to fill the whole
            // buffer.
            int fileLength = file.available();
            buf = new byte[fileLength];

            file.read(buf, 0, fileLength);
            if (fileLength < 16)
                return;

            byte[] preek = new byte[16];
            System.arraycopy(buf, 0, preek, 0, 16);

            // Only the first 16 bytes decide; the decrypted result becomes fileByte, so later
            // picture offsets refer to the plaintext.
            if (KCryptor.isEncrypted(preek)) {
                fileByte = KCryptor.decrypt(buf);
                fileIn = new ByteArrayInputStream(fileByte);
            }else {
                fileByte = buf;
                fileIn = new ByteArrayInputStream(buf);
            }
            int start=0;
            byte[] inxBuf = new byte[3];
            byte[] len = new byte[4];
            fileIn.read(inxBuf);//INX
            String tag = new String(inxBuf);
            // With an INX prefix its body is skipped; if the next tag is KUR its length is read
            // but its body is not skipped, so the header is read right after that length.
            if (tag.equals("INX")) {
                fileIn.read(len);
                long inxLen=ByteArrayToNumeral.toLong(len);
                fileIn.skip(inxLen);
                inxBuf = new byte[3];
                fileIn.read(inxBuf);

                tag = new String(inxBuf);
                if (tag.equals("KUR")) {
                    len = new byte[4];
                    fileIn.read(len);
                    inxLen=ByteArrayToNumeral.toLong(len);
                    
                    
                }

            }else {
                // Without INX, the 3 bytes already consumed are the start of the header, so
                // start=3 tells the header read to put them back.
                start=3;
            }
            if (mediaFileHeader==null) {
                mediaFileHeader=new IGRSMediaFileHeader();
                mediaFileHeader.setEncryptionMode((byte)0x11);
                int mediaFileHeaderLen = mediaFileHeader.getSize();
                buf = new byte[mediaFileHeaderLen];

                // Puts the consumed bytes at the front and reads only the rest; a 100-byte header
                // here takes 3 copied bytes plus 97 read.
                if (start>0) {//重读
                    for (int i = 0; i < start; i++) {
                        buf[i]=inxBuf[i];  
                    }
                }
                fileIn.read(buf, start, mediaFileHeaderLen-start);
                mediaFileHeader.setBuf(buf);
            }
            

            // The loop stops on a short tag or length read, an unknown tag family, or a payload
            // length that is negative or larger than the bytes left; zero-length frames are passed
            // over with no payload.
            while (true) {
                inxBuf = new byte[3];
                if (fileIn.read(inxBuf) < 3)
                    break;

                len = new byte[4];
                if (fileIn.read(len) < 4)
                    break;

                long length = ByteArrayToNumeral.toLong(len);
                if (length == 0) {
                    continue;
                }
                // The first two characters pick the family (LR, SC, RE); the full three-character
                // name picks the slot.
                String frameTag = new String(inxBuf, 0, 2);
                String name = new String(inxBuf, "UTF-8");
                if (frameTag.equals("LR")) {

                    if (length < 0 || length > fileIn.available())
                        break;
                    byte[] lrcByte = new byte[(int) length];
                    if (fileIn.read(lrcByte, 0, (int) length) < length)
                        break;
                    setLrcField(name, lrcByte);
                } else if (frameTag.equals("SC")) {
                    if (length < 0 || length > fileIn.available())
                        break;
                    byte[] scrByte = new byte[(int) length];
                    if (fileIn.read(scrByte, 0, (int) length) < length)
                        break;
                    setScrField(name, scrByte);
                } else if (frameTag.equals("RE")) {
                    // Resource frames consume their head, entries and picture data from the stream
                    // themselves, so length is not checked against the bytes left.
                    setResField(name, length, fileIn);
                } else
                    break;

            } 

        } catch (Exception ex) {
            // Any failure is printed and rethrown as a new Exception carrying only the message, so
            // the caller loses the original type and stack trace.
            System.out.println("igrs file open ex:"+ex.getMessage());

            throw(new Exception(ex.getMessage()));
        } 

        finally {
            try {
                if (fileIn != null) 
                    fileIn.close();
                
                if (file != null) 
                    file.close();

            } catch (IOException e) {
            }
        }
    }

    /**
     * Stamps the header with the current time, then writes the position byte and the date bytes to
     * the file. It returns without writing if the file is absent, and it discards any exception
     * raised while writing.
     */
    public void saveDownloadDate(String fileName) {
        long downloadDate=(new Date()).getTime();
        mediaFileHeader.setDownloadDate(downloadDate);

        byte[] data = mediaFileHeader.getDownloadDateBuf();
        OutputStream file = null;

        try {
            File f = new File(fileName);
            if (!f.exists())
                return;
            file = new FileOutputStream(f);
            file.write(downloadDatePos);
            file.write(data);



        } catch (Exception ex) {
        } finally {
            try {

                if (file != null)
                    file.close();
            } catch (IOException e) {
            }
        }


    }


    /**
     * Parses a resource block held in an array: the head, then one entry per picture. For media
     * type 5 each entry takes 16 bytes, copied into a 20-byte buffer, its offset is raised by 4
     * and the head resets names afterwards. Otherwise each 20-byte entry is followed by its
     * picture data, which pos skips: with head size H and a first picture of L bytes, the second
     * entry starts at H+20+L.
     */
    public void setResField(String name, byte[] value) throws Exception {
        RESField resField=getResField(RESField.getTypeByName(name));
        resField.setLength(value.length);
        int pos=0;
        int headLen=ResHead.getHeadSize();//头长度
        int entryLen = ResEntry.getEntrySize();//入口长度
        byte[] resHead = new byte[headLen];
        System.arraycopy(value,pos,resHead, 0, headLen); 
        pos+=headLen;
        ResHead rh=new ResHead();
        rh.setbuf(resHead);
        resField.setHead(rh);
        
        if (null!=mediaFileHeader&&mediaFileHeader.getMediaType()==5) {
            entryLen=entryLen-4;//少4个字节
            for (int i = 0; i < rh.getPicCount(); i++) {
                    byte[] pl = new byte[ResEntry.getEntrySize()];
                    System.arraycopy(value,pos,pl, 0, entryLen);; 
                    pos+=entryLen;
                    ResEntry rele=new ResEntry();
                    rele.setBuf(pl);
                    rele.setOffset(rele.getOffset()+4);
                    rh.addEntry(rele);
                }
            rh.resetNames();
        } else {
            for (int i = 0; i < rh.getPicCount(); i++) {
                byte[] pl = new byte[entryLen];
                System.arraycopy(value,pos,pl, 0, entryLen);; 
                pos+=entryLen;
                ResEntry rele=new ResEntry();
                rele.setBuf(pl);
                rh.addEntry(rele);
                pos+=rele.getLength();//跳过图片数据，
            }
        }
        
        
    } 
    

    /**
     * Lists every entry name of the first resource slot, one per line.
     */
    public String testGetPicNames() {//用来测试档案存在全部图片名字
        ResHead reshead=resFields[0].getHead();
        String ret="";
        for (int i = 0; i < reshead.getEntryCount(); i++) {
            ret+=reshead.entryAt(i).getName()+"\n";
        }
        return ret;
    }

    /**
     * Returns the bytes of the first entry in the slot whose name matches, copied from fileByte at
     * its offset. It returns null when no entry matches, when there is no buffer (before open or
     * after close), or when the length lies outside 0 to fileByte.length. If offset plus length
     * runs past the end, the tail of the result stays zero.
     */
    public byte[] getPic(String name, int resType) {
        ResHead reshead = getResField(resType).getHead();
        int i = 0;
        for (;i < reshead.getPicCount();i++) {
            ResEntry resEntry=reshead.entryAt(i);
            if (name.equals(resEntry.getName())) {
                long offset = resEntry.getOffset();
                long length = resEntry.getLength();
                if (fileByte == null || length < 0 || length > fileByte.length)
                    return null;
                InputStream in = null;
                byte ret[] = null;
                try {
                    in = new ByteArrayInputStream(fileByte);
                    in.skip(offset);
                    ret = new byte[(int) length];
                    in.read(ret);
                    in.close();
                    in = null;
                } catch (IOException ie) {
                    return null;
                }
                
                return ret;
            }
        }
        
        return null;
    }

    public int getPicCount(int resType) {
        ResHead reshead=getResField(resType).getHead();
        // The RESField constructor supplies an empty head, so null appears only if setHead stored
        // one.
        if (reshead!=null)
            return reshead.getEntryCount();
        return 0;
    }

    public String getLrc(int lrType) {
        return getLrcField(lrType).getLrc();
    }

    public String getScr(int scrType) {
        return getScrField(scrType).getScr();
    }

    /**
     * Stream form of the array overload, reading at open's current position. For media type 5
     * entries are 16 bytes with offsets raised by 4 and no picture data follows them. Otherwise
     * each entry's picture bytes are skipped so the stream lands on the next entry or frame.
     * length is only recorded.
     */
    private void setResField(String name, long length, InputStream fileIn) 
                        throws Exception {
        RESField resField=getResField(RESField.getTypeByName(name));
        resField.setLength(length);
        int headLen=ResHead.getHeadSize();//头长度
        int entryLen = ResEntry.getEntrySize();//入口长度
        byte[] resHead = new byte[headLen];
        fileIn.read(resHead);
        ResHead rh=new ResHead();
        rh.setbuf(resHead);
        resField.setHead(rh);

        if (null!=mediaFileHeader&&mediaFileHeader.getMediaType()==5) {
            entryLen=entryLen-4;//少4个字节
            for (int i = 0; i < rh.getPicCount(); i++) {
                    byte[] pl = new byte[entryLen];
                    fileIn.read(pl); 
                    ResEntry rele=new ResEntry();
                    rele.setBuf(pl);
                    rele.setOffset(rele.getOffset()+4);
                    rh.addEntry(rele);
                }
            rh.resetNames();
        } else {
            for (int i = 0; i < rh.getPicCount(); i++) {
                byte[] pl = new byte[entryLen];
                fileIn.read(pl); 
                ResEntry rele=new ResEntry();
                rele.setBuf(pl);
                rh.addEntry(rele);
                fileIn.skip(rele.getLength());//跳过图片数据，
            }
        }


    } 

    /**
     * Only the buffer is dropped, so getPic returns null afterwards while the parsed slots and
     * header remain.
     */
    public void close() {
        fileByte=null;
    }

    public short getListenCount() {
        // Throws unless a header was parsed by open or set by setMediaFileHeader.
        return mediaFileHeader.getListenCount();
    }

    public void saveListenCount(short listenCount,String fileName) {
    
    }

    /**
     * A header set before open is kept instead of being parsed from the file, and its media type
     * then governs decryption.
     */
    public void setMediaFileHeader(IGRSMediaFileHeader mediaFileHeader) {
        this.mediaFileHeader = mediaFileHeader;
    }
}
