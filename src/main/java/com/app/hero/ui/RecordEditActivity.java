/*
 * Edits either the name or the lyrics of one recorded song, chosen by the "editType" extra (1 for
 * name, otherwise lyrics), with the record taken from the "recordData" extra. initViews shows one
 * of the two edit areas. The name is preloaded with the "(清唱)" marker removed, and the lyrics are
 * read from the file resolved from the record's file key. "完成" first runs validateInput, then
 * writes only a changed value. A name gets the marker back and is stored through RecordStore.
 * Lyrics have their format detected and saved, and the lyric file is rewritten. In both cases the
 * record info is rebuilt, encrypted and stored, and the new value is returned as a RESULT_OK
 * extra.
 */
package com.app.hero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import com.welrafen.kcrypt.KCryptor;

import app.download2.LocalSongLoader;
import app.download2.RecordStore;

import app.emoji.bean.CacheRecInfo;

import app.util2.DataCacheUtil;
import app.util2.CacheKeys.FileStorage;
import app.util2.ToastDialogHelper;

public class RecordEditActivity extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Values of the "editType" extra. Only typeName is tested, so any other value, for example 2
     * or 0, opens the lyric editor.
     */
    private final int typeName = 1;
    private final int typeLyric = 2;
    private int editType = typeName;
    private CacheRecInfo recordInfo = null;
    private EditText nameEdit = null;
    private EditText lyricEdit = null;
    private ImageView clearButton = null;

    /**
     * A name must be non-blank and at most 30 UTF-8 bytes, checked without the marker that is
     * appended later. For example, ten CJK characters take 30 bytes and pass, while eleven take 33
     * and fail. Lyrics only need to be non-blank. If the encoding throws, the error is logged and
     * the input is accepted.
     */
    private boolean validateInput() {
        if (editType == typeName) {
            String sngNmae = nameEdit.getText().toString();
            if (sngNmae == null || sngNmae.trim().length() <= 0) {
                ToastDialogHelper.showWarningToast("歌名不能为空");
                return false;
            } else
                try {
                    byte[] temp = sngNmae.getBytes("UTF-8");
                    if (temp != null && temp.length > 30) {
                        ToastDialogHelper.showWarningToast("歌名过长");
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else {
            String lrcContent = lyricEdit.getText().toString();
            if (lrcContent == null || lrcContent.trim().length() <= 0) {
                ToastDialogHelper.showWarningToast("歌词不能为空");
                return false;
            }
        }
        return true;
    }

    private void readIntent() {
        // Falls back to the name editor when the extra is missing.
        editType = getIntent().getIntExtra("editType", typeName);
        recordInfo = (CacheRecInfo) getIntent().getSerializableExtra("recordData");
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(editType == typeName ? "编辑歌名" : "修改歌词");
        View backLayout = findViewById(R.id.topLeftLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        TextView rightText = (TextView) findViewById(R.id.topRightTV);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
        View rightLayout = findViewById(R.id.topRightLayout);
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(this);
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.record_name_edit);
        nameEdit.setOnTouchListener(this);
        nameEdit.addTextChangedListener(textWatcher);
        clearButton = (ImageView) findViewById(R.id.clear_iv);
        lyricEdit = (EditText) findViewById(R.id.lyric_edit);
        if (editType == typeName) {
            findViewById(R.id.edit_record_lyric_layout).setVisibility(View.GONE);
            findViewById(R.id.edit_record_name_layout).setVisibility(View.VISIBLE);
            if (recordInfo != null && recordInfo.getAlbumId() != null) {
                String name = recordInfo.getAlbumId();
                // replace removes every occurrence of the marker, not just a trailing one.
                if (name.contains("(清唱)")) {
                    name = name.replace("(清唱)", "");
                }
                nameEdit.setText(name);
                nameEdit.setSelection(name.length());
            }
        } else {
            findViewById(R.id.edit_record_name_layout).setVisibility(View.GONE);
            findViewById(R.id.edit_record_lyric_layout).setVisibility(View.VISIBLE);
            if (recordInfo != null && recordInfo.getFileKey() != null) {
                // The lyric path comes from the record's file key. The editor stays empty when the
                // read returns null.
                String pathLrc = FileStorage.pathResolver.resolveLrcPath(recordInfo.getFileKey());
                String lrcContent = DataCacheUtil.INSTANCE.readUtf8String(pathLrc);
                if (lrcContent != null) {
                    lyricEdit.setText(lrcContent);
                    lyricEdit.setSelection(lrcContent.length());
                }
            }
        }
        // The clear control empties only the name field, which also hides clearButton through
        // textWatcher.
        findViewById(R.id.clear_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.topRightLayout) {
            if (!validateInput()) {
                return;
            }
            if (editType == typeName) {
                if (recordInfo != null) {
                    // The marker is re-added before comparing, so a name equal to the stored
                    // albumId writes nothing and sets no result.
                    String newName = nameEdit.getText().toString() + "(清唱)";
                    if (newName != null && !newName.equals(recordInfo.getAlbumId())) {
                        // The name update is stored before the record info. If encoding or
                        // encryption then fails, the name change is kept and the result is still
                        // set.
                        RecordStore.getInstance().updateRecordSongName(recordInfo.getFileKey(), newName);
                        try {
                            recordInfo.setAlbumId(newName);
                            // The record info is rebuilt after setAlbumId, encoded as UTF-8,
                            // encrypted with KCryptor and stored against the file key.
                            RecordStore.getInstance().updateRecordInfoCheck(recordInfo.getFileKey(),
                                    KCryptor.encrypt(recordInfo.buildRecInfo().getBytes("UTF-8")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent data = new Intent();
                        data.putExtra("songName", newName);
                        setResult(RESULT_OK, data);
                    }
                }
                finish();
            } else {
                if (recordInfo != null) {
                    String pathLrcSrc = FileStorage.pathResolver.resolveLrcPath(recordInfo.getFileKey());
                    String newLrcContent = lyricEdit.getText().toString();
                    // Compared with the file's current text. A null old value never equals the new
                    // text, so the lyrics are written.
                    String oldLrcContent = DataCacheUtil.INSTANCE.readUtf8String(pathLrcSrc);
                    if (newLrcContent != null && !newLrcContent.equals(oldLrcContent)) {
                        // The detected format is stored both through updateLrcType and in the
                        // record info via setFileSize. It is also returned to the caller as
                        // "lyricType".
                        int format = LocalSongLoader.getInstance().lyricFormatOf(newLrcContent);
                        RecordStore.getInstance().updateLrcType(format, recordInfo.getFileKey());
                        try {
                            recordInfo.setFileSize(format);
                            RecordStore.getInstance().updateRecordInfoCheck(recordInfo.getFileKey(),
                                    KCryptor.encrypt(recordInfo.buildRecInfo().getBytes("UTF-8")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DataCacheUtil.INSTANCE.writeFile(pathLrcSrc, newLrcContent.getBytes(java.nio.charset.StandardCharsets.UTF_8), true);
                        Intent data = new Intent();
                        data.putExtra("lyricType", format);
                        setResult(RESULT_OK, data);
                    }
                }
                // Shown even when the lyrics were unchanged and nothing was written.
                ToastDialogHelper.showSuccessToast("修改完成");
                finish();
            }
        } else if (view.getId() == R.id.clear_layout) {
            nameEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_edit_activity_layout);
        readIntent();
        initTitleBar();
        initViews();
    }

    /**
     * Shows clearButton only while the name field has text. A null or empty value hides it.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                String content = s.toString();
                if (content != null && content.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Turns swipe-back off while a finger is down on the name field and back on when it lifts.
     * Returning false lets the EditText still handle the touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.record_name_edit) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setSwipeEnabled(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                setSwipeEnabled(true);
            }
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
