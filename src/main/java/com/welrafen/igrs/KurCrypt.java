/*
 * Symmetric RC4-style byte cipher. The constructor turns a key into a 256-entry permutation. Each
 * private crypt call XORs bytes with a keystream drawn from a fresh copy of that permutation. The
 * static entry points cut a buffer into 256-byte blocks and restart the keystream for each block,
 * so each block is XORed with the same sequence. Running crypt twice with the same key restores
 * the input.
 */
package com.welrafen.igrs;

import java.io.IOException;

public class KurCrypt {
    private static byte[] defKey="1b7d4fg8a34d2fg3".getBytes();
    private byte[] theSbox;

    private KurCrypt(byte[] theKey) {
        super();
        theSbox=new byte[257];
        initialSBox(theKey);
    }

    /**
     * Works on a copy so the keyed permutation is reused unchanged across blocks; & 0xff turns
     * signed bytes into indexes 0 to 255.
     */
    private void crypt(byte[] btFilebuf, int fileSize,int offset) {
        byte[] bTemp=new byte[257];
        System.arraycopy(theSbox,0,bTemp,0,257);
        int s = 0;
        int t = 0;
        for (int x=0;x<fileSize;x++){
            s=(s+1)%256;
            t=(t+(bTemp[s]&0xff))%256;
            byte btTmp=bTemp[s];
            bTemp[s]=bTemp[t];
            bTemp[t]=btTmp;
            byte k=bTemp[((bTemp[s]&0xff)+(bTemp[t]&0xff))%256];
            btFilebuf[x+offset]=(byte)(k^btFilebuf[x+offset]);
            
        }
    }

    /**
     * The key is repeated cyclically to fill 256 bytes (a 16-byte key appears 16 times) and then
     * drives the swaps. An empty key throws on key[0].
     */
    private void initialSBox(byte[] key) {
        byte[] bTemp=new byte[257];
        for (int x=0;x<257;x++) {
            theSbox[x]=0;
            bTemp[x]=0;
        }
        for (int x=0;x<256;x++)
            theSbox[x]=(byte)x;

        int nKeyLen = key.length;
        int k = 0;
        for (int y=0;y<256;y++){
            if (k==nKeyLen)
                k=0;
            
            bTemp[y]=key[k++];
        }

        int t = 0;
        for (int y=0;y<256;y++){
            t=(t+(theSbox[y]&0xff)+(bTemp[y]&0xff))%256;
            byte btTmp=theSbox[y];
            theSbox[y]=theSbox[t];
            theSbox[t]=btTmp;
        }
    }

    /**
     * Blocks run 256 bytes at increasing offsets, so 600 bytes are processed as 256, 256 and 88
     * starting at 0, 256 and 512; fileSize must not exceed the array length.
     */
    public static void crypt(byte[] date, int fileSize) 
                                    throws IOException {
        int preSize=0;
        int readSize=fileSize;
        KurCrypt kc=new KurCrypt(defKey);
        while (preSize<fileSize) {
            readSize = fileSize-preSize;
            if (readSize>=256)
                readSize=256;
            kc.crypt(date,readSize,preSize);
            preSize+=readSize;
        }
   
    }

    public static void crypt(byte[] date, int fileSize,String cryptKey) 
                                    throws IOException {
        int preSize=0;
        int readSize=fileSize;
        // The key string is turned into bytes in the platform default charset.
        KurCrypt kc=new KurCrypt(cryptKey.getBytes());
        while (preSize<fileSize) {
            readSize = fileSize-preSize;
            if (readSize>=256)
                readSize=256;
            kc.crypt(date,readSize,preSize);
            preSize+=readSize;
        }
   
    }
}
